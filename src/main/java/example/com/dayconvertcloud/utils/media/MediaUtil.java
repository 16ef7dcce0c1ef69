/*
 * Formats a millisecond count as minutes and seconds, dropping partial seconds. Minutes are not
 * capped at 59: 3,725,000 ms gives 62:05.
 */
package example.com.dayconvertcloud.utils.media;

import java.util.Locale;

/**
 * Media time formatting.
 */
public class MediaUtil {

    /** Milliseconds to "mm:ss". */
    public static String parseTimeToString(int time) {
        int seconds = time / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
