// Stand-in for the okhttplib file download callback (saves the body into a folder, onSuccess(path)).
package com.rachel.okhttplib.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileResponse extends BaseCallback {
    private final String url;
    private final String destDir;

    public FileResponse(String url, String destDir) {
        this.url = url;
        this.destDir = destDir;
    }

    public abstract void onSuccess(String filePath);

    public abstract void onProgress(int progress);

    @Override
    public void handleResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            postFailure("HTTP " + response.code() + " " + response.message());
            return;
        }
        String name = url == null ? "" : url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = "download";
        File dir = new File(destDir);
        dir.mkdirs();
        final File file = new File(dir, name);
        long total = response.body().contentLength(), done = 0;
        int last = -1;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(percent);
                        }
                    });
                }
            }
        } finally {
            out.close();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(file.getAbsolutePath());
            }
        });
    }
}
