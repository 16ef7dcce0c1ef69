/*
 * Declares the app's JPush message permission name as a constant.
 */
package example.com.dayconvertcloud;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "example.com.dayconvertcloud.permission.JPUSH_MESSAGE";
    }
}
