// Stand-in for Umeng share's PlatformConfig (platform keys; unused since sharing goes through Android's chooser).
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
