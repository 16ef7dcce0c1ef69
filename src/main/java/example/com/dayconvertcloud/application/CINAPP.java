/*
 * Holds process-wide state: the Application instance, a shared OkHttpClient and the session fields
 * in the "user" SharedPreferences file. onCreate must run before getInstance, toastMsg or any
 * session accessor is used, because it sets both the instance and the preferences. Each request
 * sent through okHttpClient passes ServerInterceptor, which can redirect it per request.
 */
package example.com.dayconvertcloud.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dou361.dialogui.DialogUIUtils;

import java.io.IOException;

import cn.jpush.android.api.JPushInterface;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: shared OkHttpClient and the logged-in session (uid 0 = logged out), kept in
 * SharedPreferences. When the system property app.server (a base URL) is set, every request of
 * okHttpClient goes to that server's scheme/host/port with path and query kept.
 */
public class CINAPP extends Application {
    private static CINAPP instance;
    /**
     * Built once when the class loads, with the interceptor that applies the app.server override.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new ServerInterceptor()).build();
    private SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every session getter and setter goes through this preferences object; until this line sp
        // is null.
        sp = getSharedPreferences("user", MODE_PRIVATE);
        DialogUIUtils.init(this);
        JPushInterface.init(this);
    }

    public static CINAPP getInstance() {
        return instance;
    }

    /**
     * Callable from any thread. Off the main thread the toast is posted to the main looper,
     * because showing a toast needs a looper thread.
     */
    public static void toastMsg(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The property is read again on each request, so setting or clearing it affects the
            // next call without rebuilding the client. A value HttpUrl cannot parse leaves the
            // request unchanged.
            String server = System.getProperty("app.server");
            HttpUrl base = server == null ? null : HttpUrl.parse(server);
            if (base != null) {
                HttpUrl url = request.url();
                // Only scheme, host and port are swapped; path, query, method and body stay. For
                // example, an https request with no explicit port goes out on port 8080 over http
                // when the property names an http server on 8080. Its X-Original-Host header is
                // the old host followed by ":443".
                request = request.newBuilder()
                        .url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build())
                        .header("X-Original-Host", url.host() + ":" + url.port())
                        .build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * A missing string key reads as the empty string. The int getters below read a missing key as
     * 0, so a fresh install reads as logged out.
     */
    private String str(String key) {
        return sp.getString(key, "");
    }

    private void put(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a get right after a set sees the new value.
        sp.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getUId() {
        return sp.getInt("uid", 0);
    }

    public void setUId(int uid) {
        put("uid", uid);
    }

    public String getToken() {
        return str("token");
    }

    public void setToken(String token) {
        put("token", token);
    }

    public String getUserName() {
        return str("userName");
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public String getHeadImg() {
        return str("headImg");
    }

    public void setHeadImg(String headImg) {
        put("headImg", headImg);
    }

    public int getBindCompany() {
        return sp.getInt("bindCompany", 0);
    }

    public void setBindCompany(int bindCompany) {
        put("bindCompany", bindCompany);
    }

    public int getGroup() {
        return sp.getInt("group", 0);
    }

    public void setGroup(int group) {
        put("group", group);
    }

    public int getTeacherId() {
        return sp.getInt("teacherId", 0);
    }

    public void setTeacherId(int teacherId) {
        put("teacherId", teacherId);
    }

    public int getAlias() {
        return sp.getInt("alias", 0);
    }

    public void setAlias(int alias) {
        put("alias", alias);
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    public void setSig(String sig) {
        put("sig", sig);
    }
}
