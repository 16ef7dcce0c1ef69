// Stand-in for the okhttplib prepared call (enqueue with a string or file callback).
package com.rachel.okhttplib.builder;

import com.rachel.okhttplib.callback.BaseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RequestCall {
    private final OkhttpRequestBuilder<?> builder;

    RequestCall(OkhttpRequestBuilder<?> builder) {
        this.builder = builder;
    }

    public void enqueue(final BaseCallback callback) {
        builder.client.newCall(builder.buildRequest(callback)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.postFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    callback.handleResponse(response);
                } catch (IOException e) {
                    callback.postFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
