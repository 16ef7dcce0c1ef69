// Stand-in for the okhttplib GET builder (params go to the query string).
package com.rachel.okhttplib.builder;

import com.rachel.okhttplib.callback.BaseCallback;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetBuilder extends OkhttpRequestBuilder<GetBuilder> {
    public GetBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    Request buildRequest(BaseCallback callback) {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) b.addQueryParameter(e.getKey(), e.getValue());
        return new Request.Builder().url(b.build()).get().build();
    }
}
