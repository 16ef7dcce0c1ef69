/*
 * Wraps Glide loads into ImageViews, and skips the load when the context is an Activity that is
 * already destroyed. It also supplies a circular crop transform. The round loader centre-crops the
 * picture to a square of its shorter side and paints it through a circle that fills that square.
 */
package example.com.dayconvertcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Image loading helpers over Glide.
 */
public class GlideUtils {

    public static void loadImageView(Context mContext, String path, ImageView mImageView) {
        // Contexts that are not an Activity, such as the application context, always pass this
        // check.
        if (destroyed(mContext)) return;
        Glide.with(mContext).load(path).into(mImageView);
    }

    /** Loads the image cropped to a circle. */
    public static void loadImageViewRound(Context mContext, String path, ImageView mImageView) {
        if (destroyed(mContext)) return;
        Glide.with(mContext).load(path).transform(new CircleTransform(mContext)).into(mImageView);
    }

    /** A screen closed before its reply came: Glide refuses to load for a destroyed activity. */
    private static boolean destroyed(Context context) {
        // Activity.isDestroyed exists from API 17, so this check needs that level.
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    static class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The requested outWidth and outHeight are not used; the side is the source's shorter
            // side, so for a 400x300 source size is 300, x is 50 and y is 0, which keeps the
            // middle 300x300.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // Reuses a pooled bitmap of the square size when Glide has one, and otherwise
            // allocates a new one.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP only affects pixels outside the square, and the circle lies entirely inside
            // it.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The radius is half the side and the centre is (r, r), so the circle touches all four
            // edges; a side of 300 gives r = 150.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide keys cached transformed images by this id, so it must differ from other
            // transforms' ids and must change if the drawing changes.
            return "GlideUtils.CircleTransform";
        }
    }
}
