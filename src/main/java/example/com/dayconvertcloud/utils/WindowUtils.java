/*
 * Converts between dp and pixels using the display density.
 */
package example.com.dayconvertcloud.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and unit helpers.
 */
public class WindowUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /** Screen width in dp. */
    public static int getAndroiodScreenProperty(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The cast truncates: 1080px at density 2.75 is 392.7, returned as 392.
        return (int) (dm.widthPixels / dm.density);
    }
}
