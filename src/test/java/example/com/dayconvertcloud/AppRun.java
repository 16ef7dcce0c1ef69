package example.com.dayconvertcloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.fragment.LiveHistoryFragment;
import example.com.dayconvertcloud.fragment.RecruitmentFragment;
import example.com.dayconvertcloud.fragment.ResumeListFragment;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test base: the backend stand-in in this process, the app pointed at it by app.server. */
public abstract class AppRun {
    protected static Backend server;
    private static OkHttpClient appClient;
    private static final List<HttpUrl> sockets = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = Backend.start();
        System.setProperty("app.server", server.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        System.clearProperty("app.server");
    }

    /**
     * Screens a test leaves open stay registered with the process-wide EventBus and keep their
     * sockets: each test starts with a new default bus, and ends with the server closing every
     * socket, so no screen of an earlier test takes events or room frames of a later one.
     */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * These list fragments are each one object that newInstance hands out until the screen
     * holding it is destroyed. Screens a test leaves open are never destroyed, so each test starts
     * without them.
     */
    @Before
    public void noSharedListFragments() throws Exception {
        for (Class<?> c : new Class<?>[]{LiveHistoryFragment.class, RecruitmentFragment.class, ResumeListFragment.class}) {
            Field shared = c.getDeclaredField("instance");
            shared.setAccessible(true);
            shared.set(null, null);
        }
    }

    /** The app's client, with a first interceptor that notes each socket as the app addressed it. */
    @Before
    public void noteSockets() {
        if (appClient == null) appClient = CINAPP.okHttpClient;
        sockets.clear();
        OkHttpClient.Builder client = appClient.newBuilder();
        client.interceptors().add(0, chain -> {
            if ("websocket".equals(chain.request().header("Upgrade"))) sockets.add(chain.request().url());
            return chain.proceed(chain.request());
        });
        CINAPP.okHttpClient = client.build();
    }

    /** Every chat socket goes out encrypted: wss, which OkHttp addresses as https. */
    @After
    public void socketsEncrypted() {
        for (HttpUrl url : sockets) assertEquals(url.toString(), "https", url.scheme());
    }

    /** Requests fail as on a lost connection: the app is pointed at a closed port until the test ends. */
    protected static void offline() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("app.server", "http://localhost:" + closed.getLocalPort());
    }

    @After
    public void online() {
        System.setProperty("app.server", server.url());
    }

    @After
    public void closeSockets() throws Exception {
        synchronized (server.store) {
            for (Backend.Session s : new ArrayList<>(server.sessions)) s.socket.close(1000, "test over");
        }
        long end = System.currentTimeMillis() + 3000;
        while (!server.sessions.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        synchronized (server.store) {
            server.sessions.clear();
        }
    }

    /** Puts a seeded user into the session, as switching to that account does. */
    protected static void loginAs(int uid) {
        JsonObject u = server.store.user(uid);
        CINAPP app = CINAPP.getInstance();
        app.setUId(uid);
        app.setToken(u.get("token").getAsString());
        app.setUserName(u.get("username").getAsString());
        app.setHeadImg(u.get("avatar").getAsString());
        app.setGroup(u.get("group").getAsInt());
        app.setBindCompany(u.get("bind_company").getAsInt());
        app.setTeacherId(u.get("teacher_id").getAsInt());
        app.setMobile(u.get("mobile").getAsString());
        app.setSig(u.get("userSig").getAsString());
    }

    /** Runs the main looper until the condition holds (the app's requests come back meanwhile). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Lets the app's requests come back: runs the main looper for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
