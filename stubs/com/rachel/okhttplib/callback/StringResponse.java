// Stand-in for the okhttplib string callback (onSuccess with the 2xx body, else onFailure).
package com.rachel.okhttplib.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringResponse extends BaseCallback {
    public abstract void onSuccess(String response);

    @Override
    public void handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            postFailure("HTTP " + response.code() + " " + response.message());
            return;
        }
        final String body = response.body().string();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(body);
            }
        });
    }
}
