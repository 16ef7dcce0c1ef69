/*
 * Reads versionName from the package info the PackageManager holds for this app's own package. If
 * that lookup throws NameNotFoundException, the stack trace is printed and "" is returned instead.
 */
package example.com.dayconvertcloud.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version name of the installed app.
 */
public class VersionUtils {

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
