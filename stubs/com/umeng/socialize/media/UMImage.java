// Stand-in for Umeng share's UMImage (thumbnail from a URL or a resource id; kept only).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
