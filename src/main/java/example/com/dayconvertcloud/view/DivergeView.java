/*
 * Each startDiverges call builds an Item that starts at the bottom centre and ends at endPoint or
 * the top centre, with two random control points. A 3 s decelerating animator then stores the
 * item's progress and invalidates on each frame. onDraw places every live item on its cubic Bezier
 * curve at that progress, with alpha falling from 255 to 0. The animator's end listener removes
 * the item, so items holds only flights still under way.
 */
package example.com.dayconvertcloud.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Floating likes: each startDiverges(tag) sends the provider's bitmap for that tag from the
 * bottom centre along a random curve to the end point, fading out on the way.
 */
public class DivergeView extends View {

    public interface DivergeViewProvider {
        Bitmap getBitmap(Object obj);
    }

    /**
     * Per-flight state: the bitmap, the four Bezier points, and a progress from 0 to 1 set by the
     * animator.
     */
    private static class Item {
        Bitmap bitmap;
        PointF start, control1, control2, end;
        float progress;
    }

    private DivergeViewProvider provider;
    private PointF endPoint;
    private final List<Item> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Random random = new Random();

    public DivergeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDivergeViewProvider(DivergeViewProvider provider) {
        this.provider = provider;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    public void startDiverges(Object obj) {
        // Before layout the size is 0 and random.nextInt(0) would throw, so the call is ignored.
        if (provider == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap = provider.getBitmap(obj);
        if (bitmap == null) {
            return;
        }
        final Item item = new Item();
        int w = getWidth(), h = getHeight();
        item.bitmap = bitmap;
        // Centred horizontally, with the bitmap's bottom edge on the view's bottom, since onDraw
        // centres the bitmap on the curve point.
        item.start = new PointF(w / 2f, h - bitmap.getHeight() / 2f);
        // Items keep a reference to the PointF given to setEndPoint, so changing that object's x
        // or y moves flights already under way; a later setEndPoint call does not.
        item.end = endPoint != null ? endPoint : new PointF(w / 2f, 0);
        // Random x on the lower and upper thirds makes each path sway differently; in a 300x900
        // view the control points sit at y 600 and 300.
        item.control1 = new PointF(random.nextInt(w), h * 2 / 3f);
        item.control2 = new PointF(random.nextInt(w), h / 3f);
        items.add(item);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        // Decelerating: the item covers most of its path early and slows near the end.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For ofFloat, getAnimatedValue returns a boxed Float, hence the cast.
                item.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                items.remove(item);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Item item : items) {
            float t = item.progress, u = 1 - t;
            // Cubic Bezier u³P0 + 3u²tP1 + 3ut²P2 + t³P3: t = 0 gives the start, t = 1 the end,
            // and t = 0.5 weights the four points 1/8, 3/8, 3/8, 1/8.
            float x = u * u * u * item.start.x + 3 * u * u * t * item.control1.x + 3 * u * t * t * item.control2.x + t * t * t * item.end.x;
            float y = u * u * u * item.start.y + 3 * u * u * t * item.control1.y + 3 * u * t * t * item.control2.y + t * t * t * item.end.y;
            // Alpha is 255·(1−t): fully opaque at launch, 127 halfway, and invisible at the end.
            paint.setAlpha((int) (255 * u));
            // Subtracting half the bitmap size makes the curve point the bitmap's centre.
            canvas.drawBitmap(item.bitmap, x - item.bitmap.getWidth() / 2f, y - item.bitmap.getHeight() / 2f, paint);
        }
    }
}
