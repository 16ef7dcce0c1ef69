// Stand-in for the okhttplib form POST builder (application/x-www-form-urlencoded).
package com.rachel.okhttplib.builder;

import com.rachel.okhttplib.callback.BaseCallback;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostBuilder extends OkhttpRequestBuilder<PostBuilder> {
    public PostBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    Request buildRequest(BaseCallback callback) {
        FormBody.Builder b = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) b.add(e.getKey(), e.getValue());
        return new Request.Builder().url(url).post(b.build()).build();
    }
}
