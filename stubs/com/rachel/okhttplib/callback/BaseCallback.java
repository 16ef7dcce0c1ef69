// Stand-in for the okhttplib callback base (results delivered on the main thread).
package com.rachel.okhttplib.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Response;

public abstract class BaseCallback {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onFailure(Object errorObj);

    /** Called on the OkHttp thread; must post results to the main thread. */
    public abstract void handleResponse(Response response) throws IOException;

    public void onUploadProgress(int progress) {
    }

    public void postFailure(final Object error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure(error);
            }
        });
    }

    public void postUploadProgress(final int progress) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onUploadProgress(progress);
            }
        });
    }
}
