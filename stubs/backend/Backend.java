// Stand-in for the app's backend server (which cannot be had here): one in-memory HTTP and
// WebSocket server on OkHttp's MockWebServer, seeded from seed.json, answering {code,msg,data}.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class Backend {

    /** One request: its path, its params (query, form or multipart fields) and uploaded files. */
    public static class Req {
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int getInt(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double getNum(String key) {
            try {
                return Double.parseDouble(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The uid the request names (uid or user_id), else the token's user, else 0. */
        public int uid(Store store) {
            int uid = getInt("uid");
            if (uid == 0) uid = getInt("user_id");
            if (uid == 0) {
                JsonObject u = store.userByToken(get("token"));
                if (u != null) uid = u.get("id").getAsInt();
            }
            return uid;
        }

        public int page() {
            return Math.max(1, getInt("page"));
        }

        /** Whether a search keyword came with the request. */
        public boolean searching() {
            return !get("keyword").trim().isEmpty();
        }

        /** Whether the row's title holds the search keyword (every row when there is none). */
        public boolean titled(JsonObject row) {
            String k = get("keyword").trim().toLowerCase(Locale.ROOT);
            return k.isEmpty() || Store.str(row, "title").toLowerCase(Locale.ROOT).contains(k);
        }
    }

    /** The answer of a route: code, msg and data, written as {code,msg,data}. */
    public static class Reply {
        final int code;
        final String msg;
        final JsonElement data;

        Reply(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        /** The "ext" object some lists carry beside data. */
        JsonElement ext;

        public Reply ext(JsonElement ext) {
            this.ext = ext;
            return this;
        }

        /** A web page answered instead of {code,msg,data}. */
        String html;
    }

    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** A socket's message handler: gets the socket's session and the frame's fields. */
    public interface SocketRoute {
        void handle(Session session, JsonObject frame) throws Exception;
    }

    /** One open WebSocket: the user of its token and the rooms it joined. */
    public class Session {
        public final WebSocket socket;
        public final JsonObject user;
        public final Map<String, String> rooms = new HashMap<>();

        Session(WebSocket socket, JsonObject user) {
            this.socket = socket;
            this.user = user;
        }

        public void send(int code, String msg, JsonObject data) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            o.add("data", data);
            socket.send(o.toString());
        }
    }

    public static Reply ok(String msg, JsonElement data) {
        return new Reply(200, msg, data == null ? new JsonObject() : data);
    }

    public static Reply ok(JsonElement data) {
        return ok("成功", data);
    }

    public static Reply html(String page) {
        Reply r = ok(null);
        r.html = page;
        return r;
    }

    public static Reply fail(String msg) {
        return new Reply(1001, msg, new JsonObject());
    }

    public final Store store;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, SocketRoute> socketRoutes = new HashMap<>();
    public final List<Session> sessions = new ArrayList<>();

    public Backend(Store store) {
        this.store = store;
        Users.register(this);
        Home.register(this);
        Account.register(this);
        Articles.register(this);
        Questions.register(this);
        Shop.register(this);
        Jobs.register(this);
        Groups.register(this);
        Lives.register(this);
        Wallet.register(this);
        Sockets.register(this);
        Extra.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path.toLowerCase(Locale.ROOT), route);
    }

    public void socket(String action, SocketRoute route) {
        socketRoutes.put(action, route);
    }

    /** Starts a server seeded from seed.json on a free port of this machine. */
    public static Backend start() throws IOException {
        return start(0);
    }

    public static Backend start(int port) throws IOException {
        Backend b = new Backend(Store.seeded());
        b.server.setDispatcher(b.new Router());
        b.server.start(port);
        return b;
    }

    /** The base URL to give the app as the system property app.server. */
    public String url() {
        String s = server.url("/").toString();
        return s.substring(0, s.length() - 1);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + b.url() + " (run the app with -Dapp.server=" + b.url() + ")");
        Thread.currentThread().join();
    }

    /** Public URL of an upload id, or the value itself when it is a URL already. */
    public String fileUrl(String id) {
        if (id == null || id.isEmpty() || id.startsWith("http")) return id == null ? "" : id;
        return url() + "/uploads/" + id;
    }

    private class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                HttpUrl url = request.getRequestUrl();
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    JsonObject user = store.userByToken(url.queryParameter("token"));
                    return new MockResponse().withWebSocketUpgrade(new SocketListener(user));
                }
                if (url.encodedPath().startsWith("/uploads/")) {
                    byte[] data = store.uploads.get(url.pathSegments().get(1));
                    if (data == null) data = Store.seedImage(url.pathSegments().get(1));
                    if (data == null) return new MockResponse().setResponseCode(404);
                    return new MockResponse().setBody(new Buffer().write(data));
                }
                Req req = parse(request);
                Route route = routes.get(req.path.toLowerCase(Locale.ROOT));
                Reply reply;
                if (route == null) {
                    reply = new Reply(404, "未知接口 " + req.path, new JsonObject());
                } else {
                    synchronized (store) {
                        reply = route.handle(req);
                    }
                }
                if (reply.html != null) return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(reply.html);
                JsonObject body = new JsonObject();
                body.addProperty("code", reply.code);
                body.addProperty("msg", reply.msg);
                body.add("data", reply.data == null ? JsonNull.INSTANCE : reply.data);
                if (reply.ext != null) body.add("ext", reply.ext);
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(body.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    static Req parse(RecordedRequest request) throws IOException {
        Req req = new Req();
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.startsWith("/index.php/")) path = path.substring("/index.php/".length());
        req.path = path.replaceAll("^/+|/+$", "");
        for (String name : url.queryParameterNames()) req.params.put(name, url.queryParameter(name));
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        if (type == null || body.length == 0) return req;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, "UTF-8").split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) req.params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } else if (type.startsWith("multipart/")) {
            parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return req;
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) throws IOException {
        byte[] sep = ("--" + boundary).getBytes("UTF-8");
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, content);
                    req.fileNames.put(name, fileName);
                } else {
                    req.params.put(name, new String(content, "UTF-8"));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private class SocketListener extends WebSocketListener {
        private final JsonObject user;
        private Session session;

        SocketListener(JsonObject user) {
            this.user = user;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            session = new Session(webSocket, user);
            synchronized (store) {
                sessions.add(session);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
                String action = frame.has("action") ? frame.get("action").getAsString() : "";
                SocketRoute route = socketRoutes.get(action);
                if (route == null) return;
                synchronized (store) {
                    route.handle(session, frame);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            closed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed();
        }

        private void closed() {
            synchronized (store) {
                sessions.remove(session);
                SocketRoute gone = socketRoutes.get("");
                if (gone != null && session != null) {
                    try {
                        gone.handle(session, new JsonObject());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /** Sends a frame to every open socket that joined the room. */
    public void broadcast(String room, int code, String msg, JsonObject data) {
        for (Session s : new ArrayList<>(sessions)) {
            if (s.rooms.containsKey(room)) s.send(code, msg, data);
        }
    }
}
