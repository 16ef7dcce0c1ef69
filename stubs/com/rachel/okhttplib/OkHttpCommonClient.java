// Stand-in for the okhttplib async HTTP wrapper's client (GET / form POST / multipart upload over OkHttp).
package com.rachel.okhttplib;

import com.rachel.okhttplib.builder.GetBuilder;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpCommonClient {
    private static OkHttpCommonClient instance;
    private OkHttpClient okHttpClient;

    public static synchronized OkHttpCommonClient getInstance() {
        if (instance == null) instance = new OkHttpCommonClient();
        return instance;
    }

    public void setOkhttpClient(OkHttpClient client) {
        this.okHttpClient = client;
    }

    private OkHttpClient client() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public GetBuilder getBuilder() {
        return new GetBuilder(client());
    }

    public PostBuilder postBuilder() {
        return new PostBuilder(client());
    }

    public PostFormBuilder postUploadFile() {
        return new PostFormBuilder(client());
    }
}
