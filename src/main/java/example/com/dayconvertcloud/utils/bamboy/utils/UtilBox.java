/*
 * A single UtilBox, created on first use, groups four helper objects reached through public
 * fields. blurImageView shrinks the ImageView's bitmap to a quarter, box-averages it horizontally
 * then vertically, and shows the smaller blurred copy. getDrawing renders the window's decor view
 * into a new bitmap. hidePopupWindow fades a root view out, then hides it and its background.
 */
package example.com.dayconvertcloud.utils.bamboy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Helpers used by BlurUtil: bitmap blur, screen capture, device info and popup animation.
 */
public class UtilBox {
    private static UtilBox box;
    public UtilBitmap bitmap = new UtilBitmap();
    public UtilUI ui = new UtilUI();
    public UtilInfo info = new UtilInfo();
    public UtilAnim anim = new UtilAnim();

    /**
     * Creates the box on the first call and returns the same instance on every later call.
     */
    public static UtilBox getBox() {
        if (box == null) {
            box = new UtilBox();
        }
        return box;
    }

    public static class UtilBitmap {
        /** Blurs the ImageView's bitmap; a larger level blurs more. */
        public void blurImageView(Context context, ImageView img, float level) {
            Drawable d = img.getDrawable();
            // Only bitmap-backed drawables are blurred; any other drawable, or an empty ImageView,
            // leaves the view unchanged.
            if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
                return;
            }
            Bitmap src = ((BitmapDrawable) d).getBitmap();
            // Quarter size in each direction, at least 1 px: a 1000x600 bitmap becomes 250x150,
            // which cuts the work and adds blur from the scale-down itself.
            int w = Math.max(1, src.getWidth() / 4);
            int h = Math.max(1, src.getHeight() / 4);
            // copy yields a mutable ARGB_8888 bitmap, so setPixels can write into it and its
            // pixels are packed as pass expects.
            Bitmap out = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
            int[] px = new int[w * h];
            int[] tmp = new int[w * h];
            out.getPixels(px, 0, w, 0, 0, w, h);
            // level is truncated with a floor of 1, so 0.5 and 1.9 both give a radius of 1.
            int r = Math.max(1, (int) level);
            // Two 1-D passes together make a (2r+1)x(2r+1) box blur: tmp receives the row result,
            // then the column pass writes back into px.
            pass(px, tmp, w, h, r, true);
            pass(tmp, px, w, h, r, false);
            out.setPixels(px, 0, w, 0, 0, w, h);
            img.setImageBitmap(out);
        }

        /**
         * The window is clipped at the edges and divided by its real count n, so border pixels
         * average fewer neighbours; with r = 2 the first pixel averages 3 values.
         */
        private static void pass(int[] in, int[] out, int w, int h, int r, boolean horiz) {
            int len = horiz ? w : h;
            int lines = horiz ? h : w;
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < len; i++) {
                    int a = 0, cr = 0, cg = 0, cb = 0, n = 0;
                    for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                        // The index walks along a row or along a column depending on horiz, so one
                        // method serves both passes.
                        int p = in[horiz ? l * w + k : k * w + l];
                        // Alpha is taken with >>> so the sign bit does not spread into the sum;
                        // the colour channels are masked to 8 bits.
                        a += p >>> 24;
                        cr += (p >> 16) & 255;
                        cg += (p >> 8) & 255;
                        cb += p & 255;
                        n++;
                    }
                    out[horiz ? l * w + i : i * w + l] = (a / n) << 24 | (cr / n) << 16 | (cg / n) << 8 | cb / n;
                }
            }
        }
    }

    public static class UtilUI {
        /** Capture of the activity's window, or null while it has no size yet. */
        public Bitmap getDrawing(Activity activity) {
            View decor = activity.getWindow().getDecorView();
            // A decor view that has not been laid out has zero size and createBitmap would throw
            // for it, so null is returned instead.
            if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
                return null;
            }
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // Paints the current view tree into the bitmap synchronously.
            decor.draw(new Canvas(bmp));
            return bmp;
        }
    }

    public static class UtilInfo {
        public int getPhoneSDK() {
            return Build.VERSION.SDK_INT;
        }
    }

    public static class UtilAnim {
        /** Fades out the popup root and its background, then hides them. */
        public void hidePopupWindow(final View root, final View bg) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only after the fade ends; bg is not animated itself, so
                    // it keeps its look until this hides it.
                    root.setVisibility(View.GONE);
                    bg.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            root.startAnimation(fade);
        }
    }
}
