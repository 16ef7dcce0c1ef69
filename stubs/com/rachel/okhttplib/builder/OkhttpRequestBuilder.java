// Stand-in for the okhttplib request builder base (url + params, then builder() -> call).
package com.rachel.okhttplib.builder;

import com.rachel.okhttplib.callback.BaseCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class OkhttpRequestBuilder<B extends OkhttpRequestBuilder<B>> {
    final OkHttpClient client;
    String url;
    final Map<String, String> params = new LinkedHashMap<>();

    OkhttpRequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B putParams(String key, String value) {
        params.put(key, value == null ? "" : value);
        return (B) this;
    }

    public RequestCall builder() {
        return new RequestCall(this);
    }

    abstract Request buildRequest(BaseCallback callback);
}
