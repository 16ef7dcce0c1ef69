// Stand-in for the okhttplib multipart upload builder (files + fields, upload progress).
package com.rachel.okhttplib.builder;

import com.rachel.okhttplib.callback.BaseCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostFormBuilder extends OkhttpRequestBuilder<PostFormBuilder> {
    private final List<String[]> parts = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder(OkHttpClient client) {
        super(client);
    }

    public PostFormBuilder addFile(String name, String fileName, File file) {
        files.add(new Object[]{name, fileName, file});
        return this;
    }

    public PostFormBuilder addPart(String name, String value) {
        parts.add(new String[]{name, value == null ? "" : value});
        return this;
    }

    @Override
    Request buildRequest(final BaseCallback callback) {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) b.addFormDataPart(e.getKey(), e.getValue());
        for (String[] p : parts) b.addFormDataPart(p[0], p[1]);
        for (Object[] f : files) {
            String fileName = (String) f[1];
            String type = URLConnection.guessContentTypeFromName(fileName);
            MediaType mt = MediaType.parse(type != null ? type : "application/octet-stream");
            b.addFormDataPart((String) f[0], fileName, RequestBody.create(mt, (File) f[2]));
        }
        final RequestBody body = b.build();
        RequestBody progressBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;
                    int last = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        int percent = total > 0 ? (int) (written * 100 / total) : 0;
                        if (percent != last) {
                            last = percent;
                            callback.postUploadProgress(percent);
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
        return new Request.Builder().url(url).post(progressBody).build();
    }
}
