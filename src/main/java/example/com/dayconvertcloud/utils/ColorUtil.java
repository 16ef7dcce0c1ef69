/*
 * Builds ARGB color ints. Each variant takes the red, green and blue bytes out of a color and
 * rebuilds it with Color.argb, using either the given alpha or 255 for a fully opaque result. The
 * string variants first parse the color with Color.parseColor, which throws
 * IllegalArgumentException for text it cannot read.
 */
package example.com.dayconvertcloud.utils;

import android.graphics.Color;

/**
 * 颜色相关类
 */
public class ColorUtil {
    /**
     * 将颜色字符串处理成对应的颜色并透明化
     *
     * @param colorStr String型的颜色字符串格式定义，详见 Color.parseColor()
     * @param alpha    透明度范围是[0-255]
     */
    public static int parserColor(String colorStr, int alpha) {
        int color = Color.parseColor(colorStr);
        // Masking before shifting drops the original alpha byte; for 0x80FF8000 this gives red
        // 0xFF, green 0x80 and blue 0x00.
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        // alpha is passed through as given; nothing here limits it to the 0 to 255 range.
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * 将颜色处理成指定透明度的对应的颜色
     *
     * @param color 对应的color
     * @param alpha 透明度范围是[0-255]
     */
    public static int parserColor(int color, int alpha) {
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * 将颜色处理成不透明的对应的颜色
     *
     * @param color 对应的color
     */
    public static int parserColor(int color) {
        int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        // A fixed alpha of 255 replaces whatever alpha the input color had.
        return Color.argb(255, red, green, blue);
    }

    /**
     * 将颜色字符串处理成对应的颜色
     *
     * @param colorStr String型的颜色字符串格式定义，详见 Color.parseColor()
     */
    public static int parserColor(String colorStr) {
        // Unlike the overloads above, this returns the parsed alpha unchanged.
        return Color.parseColor(colorStr);
    }
}
