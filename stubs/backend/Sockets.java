// Part of the backend stand-in (see Backend.java): the app's chat sockets (post, group, teacher
// and live rooms). All come through one port, so the bind fields and actions tell them apart.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static backend.Store.num;
import static backend.Store.str;

public class Sockets {
    public static final String PING = "{\"type\":\"ping\"}";
    private static final String[] LIVE_ACTIONS = {"like", "like_count", "send", "request", "stop_wait", "start_mix",
            "user_mix", "stop_mix", "refresh_connect", "request_bag", "send_notice"};

    static void register(final Backend b) {
        final Store s = b.store;
        b.socket("bind", (ss, f) -> {
            String uid = "" + uid(ss, f);
            if (has(f, "pid")) ss.rooms.put("post:" + str(f, "pid"), uid);
            else if (has(f, "gid")) ss.rooms.put("group:" + str(f, "gid"), uid);
            else if (has(f, "tid")) ss.rooms.put("teacher:" + str(f, "tid"), uid);
            ss.send(200, "绑定成功", action("bind"));
        });
        b.socket("ping", (ss, f) -> { });
        b.socket("topic_msg", (ss, f) -> circle(b, ss, f));
        b.socket("group_msg", (ss, f) -> circle(b, ss, f));
        b.socket("at_all", (ss, f) -> circle(b, ss, f));
        b.socket("at_msg", (ss, f) -> circle(b, ss, f));
        b.socket("teacher_msg", (ss, f) -> teacher(b, ss, f));
        b.socket("logout", (ss, f) -> {
            String tid = str(f, "tid");
            if (has(f, "pid")) ss.rooms.remove("post:" + str(f, "pid"));
            else if (has(f, "gid")) ss.rooms.remove("group:" + str(f, "gid"));
            else if (ss.rooms.containsKey("live:" + tid)) {
                JsonObject live = s.find("lives", num(f, "tid"));
                if (live != null && num(f, "type") == 1 && uid(ss, f) == num(live, "host_uid")) live.addProperty("status", 2);
                leaveLive(b, ss, num(f, "tid"), true);
            }
            else ss.rooms.remove("teacher:" + tid);
        });
        b.socket("", (ss, f) -> {
            for (String room : new ArrayList<>(ss.rooms.keySet()))
                if (room.startsWith("live:")) leaveLive(b, ss, Integer.parseInt(room.substring(5)), false);
        });
        for (final String a : LIVE_ACTIONS) {
            b.socket(a, (ss, f) -> {
                int tid = num(f, "tid");
                ss.rooms.remove("teacher:" + tid);
                ss.rooms.put("live:" + tid, "" + uid(ss, f));
                live(b, ss, f, a, tid, uid(ss, f));
            });
        }
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-ping");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(() -> ping(b), 30, 30, TimeUnit.SECONDS);
    }

    /** Sends the heartbeat text to every open socket (the server does so every 30 s). */
    public static void ping(Backend b) {
        synchronized (b.store) {
            for (Backend.Session ss : new ArrayList<>(b.sessions)) ss.socket.send(PING);
        }
    }

    // ---- post and group chat ----

    private static void circle(Backend b, Backend.Session ss, JsonObject f) {
        Store s = b.store;
        String act = str(f, "action");
        boolean post = has(f, "pid");
        int id = num(f, post ? "pid" : "gid"), uid = uid(ss, f);
        if (!post && !Questions.inGroup(s, id, uid)) {
            ss.send(1002, "您还不是该群成员", action(act));
            return;
        }
        JsonObject m = message(f, uid);
        m.addProperty(post ? "pid" : "gid", id);
        m.addProperty("at_uid", num(f, "at_uid"));
        s.insert(post ? "topic_msgs" : "group_msgs", m);
        JsonObject data = frame(b, m, act);
        if (act.equals("at_msg")) {
            JsonObject at = Users.card(b, num(f, "at_uid"));
            data.add("at_user", at);
            if (post) Account.notify(s, num(f, "at_uid"), uid, 2, "在讨论中@了您", str(m, "content"), "", 1, id);
        }
        b.broadcast((post ? "post:" : "group:") + id, 200, "发送成功", data);
    }

    /** A chat message row from a frame: type, text, voice and picture upload ids. */
    static JsonObject message(JsonObject f, int uid) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("message_type_number", num(f, "message_type"));
        m.addProperty("content", str(f, "content"));
        m.addProperty("audio", str(f, "audio"));
        m.addProperty("time", num(f, "time"));
        m.add("pics", Questions.ids(str(f, has(f, "picture") ? "picture" : "pics")));
        m.addProperty("ctime", Store.now());
        return m;
    }

    /** A CircleChatRow as a socket frame's data. */
    static JsonObject frame(Backend b, JsonObject m, String action) {
        JsonObject o = Questions.chatRow(b, m);
        o.addProperty("action", action);
        o.addProperty("message", str(m, "content"));
        o.addProperty("message_type", num(m, "message_type_number"));
        if (m.has("refer_log")) o.addProperty("refer_log", str(m, "refer_log"));
        return o;
    }

    // ---- teacher consultation ----

    private static void teacher(Backend b, Backend.Session ss, JsonObject f) {
        Store s = b.store;
        int tid = num(f, "tid"), uid = uid(ss, f);
        JsonObject t = Lives.thread(s, str(f, "refer_log"), tid, uid);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("refer_log", "r" + System.currentTimeMillis() + "_" + uid);
            t.addProperty("teacher_id", tid);
            t.addProperty("uid", uid);
            s.insert("teacher_threads", t);
        }
        JsonObject m = message(f, uid);
        m.addProperty("refer_log", str(t, "refer_log"));
        s.insert("teacher_msgs", m);
        int type = num(m, "message_type_number");
        t.addProperty("last_msg", type == 2 ? "[语音]" : type == 3 ? "[图片]" : str(m, "content"));
        t.addProperty("last_time", str(m, "ctime"));
        Set<String> to = new HashSet<>();
        to.add("" + num(t, "uid"));
        for (JsonObject u : s.where("users", "teacher_id", tid)) to.add(str(u, "id"));
        JsonObject data = frame(b, m, "teacher_msg");
        for (Backend.Session x : new ArrayList<>(b.sessions)) {
            String who = x.rooms.get("teacher:" + tid);
            if (who != null && to.contains(who)) x.send(200, "发送成功", data);
        }
    }

    // ---- live rooms ----

    private static void live(Backend b, Backend.Session ss, JsonObject f, String act, int tid, int uid) {
        Store s = b.store;
        JsonObject st = state(s, tid);
        JsonArray queue = st.getAsJsonArray("queue");
        String room = "live:" + tid;
        switch (act) {
            case "like":
            case "like_count": {
                JsonObject live = s.find("lives", tid);
                if (live != null && act.equals("like")) live.addProperty("like_count", num(live, "like_count") + 1);
                JsonObject d = counts(b, tid, event(b, act, uid));
                if (act.equals("like")) {
                    b.broadcast(room, 200, "点赞成功", d);
                    return;
                }
                d.add("mix_live_list", cards(b, queue));
                d.add("mix_ing", Users.card(b, num(st, "mix_ing")));
                JsonObject bag = new JsonObject();
                JsonObject active = Wallet.activeBag(s, tid);
                bag.addProperty("uid", active == null ? 0 : num(active, "uid"));
                d.add("live_bag", bag);
                ss.send(200, "成功", d);
                return;
            }
            case "send": {
                JsonObject m = message(f, uid);
                m.addProperty("tid", tid);
                m.addProperty("live_chat", num(f, "live_chat"));
                m.remove("pics");
                m.add("picture", Questions.ids(str(f, "picture")));
                s.insert("live_msgs", m);
                sendRow(b, tid, m);
                return;
            }
            case "request":
            case "stop_wait": {
                int who = act.equals("request") ? num(f, "receiver") == 0 ? uid : num(f, "receiver") : uid;
                remove(queue, who);
                if (act.equals("request")) queue.add(who);
                JsonObject d = event(b, "request", uid);
                d.add("mix_live_list", cards(b, queue));
                b.broadcast(room, 200, act.equals("request") ? "申请连麦" : "取消连麦", d);
                return;
            }
            case "start_mix":
                toUser(b, tid, num(f, "receiver"), 200, "主播同意连麦", event(b, act, uid));
                return;
            case "user_mix":
                remove(queue, uid);
                st.addProperty("mix_ing", uid);
                b.broadcast(room, 200, "开始上麦", event(b, act, uid));
                return;
            case "stop_mix": {
                int mix = num(f, "mix_uid") == 0 ? num(st, "mix_ing") : num(f, "mix_uid");
                st.addProperty("mix_ing", 0);
                JsonObject d = event(b, act, uid);
                toUser(b, tid, hostOf(s, tid), 1002, "连麦已结束", d);
                if (mix != hostOf(s, tid)) toUser(b, tid, mix, 1002, "连麦已结束", d);
                return;
            }
            case "refresh_connect":
                if (uid == hostOf(s, tid)) s.find("lives", tid).addProperty("status", 1);
                b.broadcast(room, 200, "主播已开播", event(b, act, uid));
                return;
            case "request_bag":
                Wallet.grab(b, ss, tid, uid, num(f, "redwallet_id"));
                return;
            case "send_notice": {
                JsonObject d = event(b, act, uid);
                d.addProperty("ppt_num", num(f, "ppt_num"));
                b.broadcast(room, 200, "翻页", d);
                return;
            }
            default:
        }
    }

    private static void leaveLive(Backend b, Backend.Session ss, int tid, boolean logout) {
        int uid = Integer.parseInt(ss.rooms.remove("live:" + tid));
        JsonObject st = state(b.store, tid);
        remove(st.getAsJsonArray("queue"), uid);
        if (num(st, "mix_ing") == uid) st.addProperty("mix_ing", 0);
        if (logout) b.broadcast("live:" + tid, 200, "退出直播间", event(b, "logout", uid));
        else if (uid == hostOf(b.store, tid)) b.broadcast("live:" + tid, 1002, "主播已退出直播间", event(b, "error_connect", uid));
    }

    /** Sends a stored live chat row to the room as a "send" frame. */
    static void sendRow(Backend b, int tid, JsonObject m) {
        JsonObject d = Lives.chatRow(b, m, 0);
        d.addProperty("action", "send");
        b.broadcast("live:" + tid, 200, "发送成功", d);
    }

    /** A live-room frame that is not a chat row (live_chat -1 keeps it out of the viewer's chat). */
    static JsonObject event(Backend b, String act, int uid) {
        JsonObject d = action(act);
        d.addProperty("uid", uid);
        d.add("user", Users.card(b, uid));
        d.addProperty("live_chat", -1);
        return d;
    }

    static JsonObject counts(Backend b, int tid, JsonObject d) {
        JsonObject live = b.store.find("lives", tid);
        d.addProperty("like_count", live == null ? 0 : num(live, "like_count"));
        Set<String> online = new HashSet<>();
        for (Backend.Session x : b.sessions) if (x.rooms.containsKey("live:" + tid)) online.add(x.rooms.get("live:" + tid));
        d.addProperty("online_count", online.size());
        return d;
    }

    static void toUser(Backend b, int tid, int uid, int code, String msg, JsonObject d) {
        for (Backend.Session x : new ArrayList<>(b.sessions))
            if (("" + uid).equals(x.rooms.get("live:" + tid))) x.send(code, msg, d);
    }

    /** Pushes the live's slides to its room (after a PPT upload). */
    static void updatePpt(Backend b, int tid) {
        JsonObject live = b.store.find("lives", tid);
        if (live == null) return;
        JsonObject d = event(b, "update_ppt", 0);
        d.add("ppt", Questions.urls(b, live.get("ppt")));
        b.broadcast("live:" + tid, 200, "PPT已更新", d);
    }

    private static JsonObject state(Store s, int tid) {
        for (JsonObject st : s.where("live_state", "tid", tid)) return st;
        JsonObject st = new JsonObject();
        st.addProperty("tid", tid);
        st.add("queue", new JsonArray());
        st.addProperty("mix_ing", 0);
        return s.insert("live_state", st);
    }

    private static int hostOf(Store s, int tid) {
        JsonObject live = s.find("lives", tid);
        return live == null ? 0 : num(live, "host_uid");
    }

    private static JsonArray cards(Backend b, JsonArray uids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : uids) out.add(Users.card(b, e.getAsInt()));
        return out;
    }

    private static void remove(JsonArray a, int uid) {
        List<JsonElement> keep = new ArrayList<>();
        for (JsonElement e : a) if (e.getAsInt() != uid) keep.add(e);
        while (a.size() > 0) a.remove(0);
        for (JsonElement e : keep) a.add(e);
    }

    static JsonObject action(String act) {
        JsonObject d = new JsonObject();
        d.addProperty("action", act);
        return d;
    }

    private static boolean has(JsonObject f, String key) {
        String v = str(f, key);
        return !v.isEmpty() && !v.equals("0") && !v.equals("null");
    }

    /** The frame's uid, else the user of the socket's token. */
    private static int uid(Backend.Session ss, JsonObject f) {
        int uid = num(f, "uid");
        return uid == 0 && ss.user != null ? num(ss.user, "id") : uid;
    }
}
