// Part of the backend stand-in (see Backend.java): live rooms, live chat history, replays,
// teacher consultation threads, sharing and the share pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static backend.Store.num;
import static backend.Store.str;

class Lives {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("im/im/get_list", req -> {
            // a search sends no status: it looks through every live
            int status = req.get("status").trim().isEmpty() ? req.searching() ? -1 : 1 : req.getInt("status"), board = req.getInt("tid");
            return list(b, req, l -> (status == -1 || num(l, "status") == status) && (board == 0 || num(l, "tid") == board) && req.titled(l));
        });
        b.route("im/im/get_my_live", req -> {
            int uid = req.getInt("uid");
            String status = req.get("status").trim();
            return list(b, req, l -> num(l, "host_uid") == uid && (status.isEmpty() || str(l, "status").equals(status)));
        });
        b.route("im/im_focus/get_list", req -> {
            List<Integer> hosts = new ArrayList<>();
            for (JsonObject f : s.where("follows", "uid", req.uid(s))) hosts.add(num(f, "buid"));
            return list(b, req, l -> hosts.contains(num(l, "host_uid")));
        });
        b.route("im/im/get_sp_live", req -> {
            JsonObject me = s.user(req.uid(s));
            int company = req.get("company_id").matches("\\d+") ? req.getInt("company_id") : me == null ? 0 : num(me, "bind_company");
            if (s.find("companies", company) == null) return Backend.fail("企业不存在");
            return list(b, req, l -> num(l, "is_teacher") == 1 && num(l, "company_id") == company);
        });
        b.route("im/im/get_detail", req -> {
            JsonObject l = s.find("lives", req.getInt("tid"));
            if (l == null) return Backend.fail("直播不存在");
            int me = req.uid(s), host = num(l, "host_uid");
            JsonObject o = l.deepCopy(), acc = access(s, me, num(l, "id")), hostUser = s.user(host);
            JsonObject h = new JsonObject();
            h.addProperty("avatar", hostUser == null ? "" : b.fileUrl(str(hostUser, "avatar")));
            h.addProperty("username", hostUser == null ? "" : str(hostUser, "username"));
            h.addProperty("bind_company", hostUser == null ? 0 : num(hostUser, "bind_company"));
            o.add("host_user", h);
            o.addProperty("cover", b.fileUrl(str(l, "cover")));
            boolean focus = false;
            for (JsonObject f : s.where("follows", "uid", me)) focus |= num(f, "buid") == host;
            o.addProperty("is_focus", focus ? 1 : 0);
            o.addProperty("is_share", me == host || num(acc, "share") == 1 || num(acc, "paid") == 1 ? 1 : 0);
            o.addProperty("pay_status", me == host || num(acc, "replay") == 1 ? 1 : 0);
            if (num(l, "roomnum") == 0) o.addProperty("roomnum", num(l, "id"));
            o.add("ppt", Questions.urls(b, l.get("ppt")));
            for (String k : new String[]{"summary", "content", "host_push_url", "rtmp", "back_play_url"}) o.addProperty(k, str(l, k));
            o.addProperty("back_play_time", num(l, "back_play_time"));
            return Backend.ok(o);
        });
        b.route("im/im/apply_live", req -> {
            int uid = req.uid(s);
            if (s.user(uid) == null) return Backend.fail("请先登录");
            JsonObject l = new JsonObject();
            l.addProperty("host_uid", uid);
            l.addProperty("type", 2);
            l.addProperty("status", 0);
            for (String k : new String[]{"title", "cover", "content", "contact", "remark"}) l.addProperty(k, req.get(k));
            l.addProperty("summary", req.get("content"));
            l.addProperty("starttime", req.get("start"));
            for (String k : new String[]{"tid", "is_hr", "is_teacher", "company_id"}) l.addProperty(k, req.getInt(k));
            l.addProperty("money", 0);
            l.add("ppt", new JsonArray());
            l.addProperty("like_count", 0);
            s.insert("lives", l).addProperty("roomnum", num(l, "id"));
            return Backend.ok("提交成功,请等待审核", null);
        });
        b.route("im/red_wallet/request_share", req -> {
            JsonObject l = s.find("lives", req.getInt("tid"));
            int uid = req.uid(s);
            if (l == null) return Backend.fail("直播不存在");
            JsonObject r = new JsonObject();
            r.addProperty("uid", uid);
            r.addProperty("tid", num(l, "id"));
            r.addProperty("ctime", Store.now());
            s.insert("live_shares", r);
            JsonObject o = new JsonObject();
            o.addProperty("title", "邀请你观看直播：" + str(l, "title"));
            o.addProperty("img", b.fileUrl(str(l, "cover")));
            o.addProperty("share_url", b.url() + "/index.php/im/share/live?tid=" + num(l, "id") + "&share_uid=" + uid);
            o.addProperty("summary", str(l, "summary"));
            return Backend.ok(o);
        });
        b.route("im/im/add_share_log", req -> {
            JsonObject r = new JsonObject();
            r.addProperty("uid", req.uid(s));
            for (String k : new String[]{"type", "share_type"}) r.addProperty(k, req.getInt(k));
            r.addProperty("content_id", req.getInt("id")); // the row's own id is the log's
            r.addProperty("title", req.get("title"));
            r.addProperty("ctime", Store.now());
            s.insert("share_logs", r);
            if (req.getInt("type") == 4) access(s, req.uid(s), req.getInt("id")).addProperty("share", 1);
            return Backend.ok("分享成功", null);
        });
        b.route("im/pay_live/create_order", req -> {
            JsonObject l = s.find("lives", req.getInt("tid"));
            if (l == null) return Backend.fail("直播不存在");
            int uid = req.uid(s), tid = num(l, "id");
            double price = Wallet.dbl(l, "money");
            if (req.getInt("pay_type") != 1) return Backend.ok(Wallet.order(s, uid, "replay", tid, price, req.getInt("pay_type")));
            JsonObject acc = access(s, uid, tid);
            if (num(acc, "replay") == 1 || num(l, "host_uid") == uid) return Backend.ok("您已购买该回放", null);
            String err = Wallet.pay(b, uid, price, "购买直播回放");
            if (err != null) return Backend.fail(err);
            acc.addProperty("replay", 1);
            return Backend.ok("支付成功", null);
        });
        b.route("im/teacher_chat_msg/get_face_company", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s.where("teacher_companies", "teacher_id", req.getInt("teacher_id"))) {
                JsonObject c = s.find("companies", num(t, "company_id")), o = new JsonObject();
                o.addProperty("name", c == null ? "" : str(c, "name"));
                o.addProperty("company_id", num(t, "company_id"));
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.route("im/teacher_chat_msg/get_chat_list", req -> {
            List<JsonObject> rows = new ArrayList<>(s.where("teacher_threads", "teacher_id", req.getInt("teacher_id")));
            rows.sort((x, y) -> str(y, "last_time").compareTo(str(x, "last_time")));
            return Backend.ok(Questions.page(rows, req.page(), t -> {
                JsonObject u = Users.card(b, num(t, "uid")), o = new JsonObject();
                o.addProperty("tid", num(t, "teacher_id"));
                o.addProperty("refer_log", str(t, "refer_log"));
                o.add("refer_username", u.get("username"));
                o.add("refer_avatar", u.get("avatar"));
                o.addProperty("last_msg", str(t, "last_msg"));
                o.addProperty("last_time", str(t, "last_time"));
                return o;
            }));
        });
        b.route("im/teacher_chat_msg/get_history", req -> {
            JsonObject t = thread(s, req.get("refer_log"), req.getInt("tid"), req.getInt("user_id"));
            List<JsonObject> msgs = t == null ? new ArrayList<>() : s.where("teacher_msgs", "refer_log", str(t, "refer_log"));
            return Backend.ok(Questions.page(Questions.newest(msgs), req.page(), m -> {
                JsonObject o = Questions.chatRow(b, m);
                o.addProperty("refer_log", str(m, "refer_log"));
                return o;
            }));
        });
        b.route("im/im_chat/get_history", req -> {
            int size = req.getInt("page_size") > 0 ? req.getInt("page_size") : 20, me = req.uid(s);
            List<JsonObject> msgs = new ArrayList<>();
            for (JsonObject m : Questions.newest(s.where("live_msgs", "tid", req.getInt("tid"))))
                if (num(m, "live_chat") == req.getInt("live_chat")) msgs.add(m);
            JsonArray out = new JsonArray();
            for (int i = (req.page() - 1) * size; i < Math.min(msgs.size(), req.page() * size); i++) out.add(chatRow(b, msgs.get(i), me));
            return Backend.ok(out);
        });
        b.route("im/share/live", req -> {
            JsonObject l = s.find("lives", req.getInt("tid"));
            if (l != null && req.getInt("share_uid") != 0) Wallet.shareReward(b, num(l, "id"), req.getInt("share_uid"));
            return page(b, l, "title", "summary", "cover");
        });
        b.route("ask", req -> page(b, s.find("questions", req.getInt("id")), "title", "title", ""));
        b.route("video", req -> page(b, s.find("articles", req.getInt("id")), "title", "abstract", ""));
        b.route("product", req -> page(b, s.find("products", req.getInt("id")), "title", "summary", "logo"));
    }

    /** Lives passing the filter, newest first, one page of LiveCards. */
    private static Backend.Reply list(Backend b, Backend.Req req, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : Questions.newest(b.store.table("lives"))) if (filter.test(l)) rows.add(l);
        return Backend.ok(Questions.page(rows, req.page(), l -> card(b, l)));
    }

    /** A live as the live lists show it (LiveCard). */
    static JsonObject card(Backend b, JsonObject l) {
        JsonObject u = Users.card(b, num(l, "host_uid")), o = new JsonObject();
        for (String k : new String[]{"id", "type", "status", "is_adv", "link_type", "link_id"}) o.addProperty(k, num(l, k));
        for (String k : new String[]{"title", "starttime", "link_url", "video_url"}) o.addProperty(k, str(l, k));
        o.addProperty("cover", b.fileUrl(str(l, "cover")));
        o.add("host_username", u.get("username"));
        o.add("host_avatar", u.get("avatar"));
        o.addProperty("money", Wallet.dbl(l, "money"));
        return o;
    }

    /** A live chat message as ChatRow, with red-bag state as user me sees it. */
    static JsonObject chatRow(Backend b, JsonObject m, int me) {
        int type = num(m, "message_type_number");
        JsonObject u = Users.card(b, num(m, "uid")), o = new JsonObject();
        o.addProperty("message_type_number", type);
        o.addProperty("itemType", type);
        o.addProperty("message_type", type);
        o.addProperty("message", str(m, "content"));
        o.addProperty("audio", b.fileUrl(str(m, "audio")));
        o.addProperty("time", num(m, "time"));
        o.add("picture", Questions.urls(b, m.get("picture")));
        o.addProperty("uid", num(m, "uid"));
        o.addProperty("ctime", str(m, "ctime"));
        o.add("user", u);
        o.add("avatar", u.get("avatar"));
        o.add("username", u.get("username"));
        o.addProperty("live_chat", num(m, "live_chat"));
        o.addProperty("redwallet_id", str(m, "redwallet_id"));
        o.addProperty("money", str(m, "money"));
        JsonObject bag = type == 16 ? b.store.find("red_bags", num(m, "redwallet_id")) : null;
        String mine = bag == null ? null : Wallet.grabbed(bag, me);
        o.addProperty("redwallet_msg", bag == null ? "" : str(bag, "msg"));
        o.addProperty("has_accept", mine == null ? 0 : 1);
        o.addProperty("is_empty", bag != null && mine == null && num(bag, "left_num") <= 0 ? 1 : 0);
        if (mine != null) o.addProperty("money", mine);
        return o;
    }

    /** The teacher thread named by refer_log, else the one of (teacher, user); null when none. */
    static JsonObject thread(Store s, String referLog, int tid, int uid) {
        if (!referLog.isEmpty() && !referLog.equals("0") && !referLog.equals("null")) {
            for (JsonObject t : s.where("teacher_threads", "refer_log", referLog)) return t;
        }
        for (JsonObject t : s.where("teacher_threads", "teacher_id", tid)) if (num(t, "uid") == uid) return t;
        return null;
    }

    /** What a user may do in a live: share (shared), paid (paid admission), replay (replay bought). */
    static JsonObject access(Store s, int uid, int tid) {
        for (JsonObject a : s.where("live_access", "uid", uid)) if (num(a, "tid") == tid) return a;
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        a.addProperty("tid", tid);
        return s.insert("live_access", a);
    }

    /** A share page: simple HTML with the row's title, text and picture. */
    private static Backend.Reply page(Backend b, JsonObject row, String title, String text, String img) {
        String t = row == null ? "内容不存在" : esc(str(row, title));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(t)
                .append("</title></head><body><h1>").append(t).append("</h1>");
        if (row != null && !img.isEmpty() && !str(row, img).isEmpty()) h.append("<img src=\"").append(esc(b.fileUrl(str(row, img)))).append("\">");
        if (row != null) h.append("<p>").append(esc(str(row, text))).append("</p>");
        return Backend.html(h.append("</body></html>").toString());
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
