// Part of the backend stand-in (see Backend.java): technical groups, their members, join
// requests, member profiles, statistics and the group chat history.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static backend.Store.num;
import static backend.Store.str;

class Groups {
    private static final String[] PROFILE = {"realname", "job", "proff", "year", "mobile", "company"};

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("question/question_group/get_list", req -> {
            int tag = req.getInt("tag"), me = req.uid(s);
            String key = req.get("keyword").trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : Questions.newest(s.table("groups")))
                if ((tag == 0 || num(g, "tag") == tag) && str(g, "name").contains(key)) rows.add(g);
            return Backend.ok(Questions.page(rows, req.page(), g -> card(b, g, me)));
        });
        b.route("question/question_group/get_my_group", req -> {
            int me = req.uid(s);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : Questions.newest(s.table("groups"))) if (status(s, g, me) != 0) rows.add(g);
            return Backend.ok(Questions.page(rows, req.page(), g -> card(b, g, me)));
        });
        b.route("question/question_group/create_group", req -> {
            int me = req.uid(s);
            if (s.user(me) == null) return Backend.fail("请先登录");
            JsonObject g = new JsonObject();
            g.addProperty("uid", me);
            g.addProperty("hot", 0);
            g.addProperty("time", "0");
            g.addProperty("ctime", Store.now());
            edit(g, req);
            s.insert("groups", g);
            JsonObject m = profile(s, me).deepCopy();
            m.remove("id");
            m.addProperty("gid", num(g, "id"));
            m.addProperty("uid", me);
            m.addProperty("ctime", Store.now());
            s.insert("group_members", m);
            JsonObject d = new JsonObject();
            d.addProperty("id", num(g, "id"));
            return Backend.ok("创建成功", d);
        });
        b.route("question/question_group/update_group_info", req -> {
            JsonObject g = s.find("groups", req.getInt("gid"));
            if (g == null) return Backend.fail("该群不存在");
            if (num(g, "uid") != req.uid(s)) return Backend.fail("只有群主可以修改群信息");
            edit(g, req);
            return Backend.ok("修改成功", null);
        });
        b.route("question/question_group/get_group_info", req -> {
            JsonObject g = s.find("groups", req.getInt("gid"));
            if (g == null) return Backend.fail("该群不存在");
            int gid = num(g, "id"), members = s.where("group_members", "gid", gid).size();
            JsonObject o = new JsonObject();
            o.addProperty("uid", num(g, "uid"));
            for (String k : new String[]{"name", "summary"}) o.addProperty(k, str(g, k));
            o.addProperty("logo", b.fileUrl(str(g, "logo")));
            o.addProperty("logo_id", str(g, "logo").matches("\\d+") ? num(g, "logo") : 0);
            o.addProperty("tag", num(g, "tag"));
            o.addProperty("join_type", num(g, "join_type"));
            o.addProperty("join_status", status(s, g, req.uid(s)));
            o.addProperty("members", members);
            List<JsonObject> msgs = s.where("group_msgs", "gid", gid);
            Set<Integer> users = new HashSet<>();
            for (JsonObject m : msgs) users.add(num(m, "uid"));
            String time = str(g, "time").isEmpty() ? "0" : str(g, "time");
            o.addProperty("entry_num", "" + users.size());
            o.addProperty("reply_num", "" + msgs.size());
            o.addProperty("time", time);
            double n = Math.max(1, members);
            o.addProperty("avag_entry_num", String.format("%.1f", users.size() / n));
            o.addProperty("avag_reply_num", String.format("%.1f", msgs.size() / n));
            o.addProperty("avag_time", String.format("%.1f", Wallet.dbl(g, "time") / n));
            o.add("collect", collect(s, gid, 0));
            return Backend.ok(o);
        });
        b.route("question/question_group/get_group_member_list", req -> {
            List<JsonObject> rows = new ArrayList<>(s.where("group_members", "gid", req.getInt("gid")));
            return Backend.ok(Questions.page(rows, req.page(), m -> {
                JsonObject c = Users.card(b, num(m, "uid")), o = new JsonObject();
                o.addProperty("uid", num(m, "uid"));
                o.add("username", c.get("username"));
                o.add("avatar", c.get("avatar"));
                return o;
            }));
        });
        b.route("question/question_group/get_group_member_info", req -> {
            int gid = req.getInt("gid"), buid = req.getInt("buid");
            JsonObject m = member(s, gid, buid);
            if (m == null) return Backend.fail("该用户不是群成员");
            JsonObject o = new JsonObject();
            o.add("avatar", Users.card(b, buid).get("avatar"));
            for (String k : PROFILE) o.addProperty(k, str(m, k));
            o.addProperty("remark", str(m, "remark"));
            o.addProperty("can_live", num(m, "can_live"));
            Set<String> days = new HashSet<>();
            int said = 0;
            for (JsonObject x : s.where("group_msgs", "gid", gid)) {
                if (num(x, "uid") != buid) continue;
                said++;
                days.add(str(x, "ctime").substring(0, 10));
            }
            o.addProperty("entry_num", "" + days.size());
            o.addProperty("reply_num", "" + said);
            o.addProperty("time", str(m, "time").isEmpty() ? "0" : str(m, "time"));
            o.add("collect", collect(s, gid, buid));
            return Backend.ok(o);
        });
        b.route("question/question_group/get_user_info", req -> {
            JsonObject p = profile(s, req.uid(s)).deepCopy();
            if (!p.has("id")) p.addProperty("id", 0);
            if (str(p, "year").isEmpty()) p.addProperty("year", "0");
            return Backend.ok(p);
        });
        b.route("question/question_group/apply_group", req -> {
            int me = req.uid(s);
            JsonObject g = s.find("groups", req.getInt("gid"));
            if (g == null) return Backend.fail("该群不存在");
            if (s.user(me) == null) return Backend.fail("请先登录");
            int st = status(s, g, me);
            if (st == 1) return Backend.fail("您已经是该群成员");
            if (st == 2) return Backend.fail("审核中...");
            save(s, me, req);
            JsonObject r = new JsonObject();
            r.addProperty("gid", num(g, "id"));
            r.addProperty("uid", me);
            for (String k : PROFILE) r.addProperty(k, req.get(k));
            r.addProperty("can_live", req.getInt("can_live"));
            r.addProperty("remark", req.get("remark"));
            r.addProperty("status", num(g, "join_type") == 0 ? 1 : 2);
            r.addProperty("ctime", Store.now());
            s.insert("join_requests", r);
            if (num(r, "status") == 2) return Backend.ok("申请已提交,请等待群主审核", null);
            admit(s, r);
            return Backend.ok("加入成功", null);
        });
        b.route("question/question_group/fill_host_info", req -> {
            int me = req.uid(s);
            if (s.user(me) == null) return Backend.fail("请先登录");
            save(s, me, req);
            JsonObject m = member(s, req.getInt("gid"), me);
            if (m != null) for (String k : PROFILE) m.addProperty(k, req.get(k));
            return Backend.ok("保存成功", null);
        });
        b.route("question/question_group/get_record_message", req -> {
            int me = req.uid(s);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject r : Questions.newest(s.table("join_requests"))) {
                JsonObject g = s.find("groups", num(r, "gid"));
                if (g != null && num(g, "uid") == me) rows.add(r);
            }
            return Backend.ok(Questions.page(rows, req.page(), r -> {
                JsonObject o = r.deepCopy(), c = Users.card(b, num(r, "uid"));
                o.addProperty("username", str(r, "realname").isEmpty() ? c.get("username").getAsString() : str(r, "realname"));
                o.add("avatar", c.get("avatar"));
                o.addProperty("group_name", str(s.find("groups", num(r, "gid")), "name"));
                return o;
            }));
        });
        b.route("question/question_group/deal_apply", req -> {
            JsonObject r = s.find("join_requests", req.getInt("id"));
            JsonObject g = r == null ? null : s.find("groups", num(r, "gid"));
            if (g == null) return Backend.fail("申请不存在");
            if (num(g, "uid") != req.uid(s)) return Backend.fail("只有群主可以审核");
            boolean agree = req.getInt("is_agree") == 1;
            r.addProperty("status", agree ? 1 : 0);
            if (agree) admit(s, r);
            return Backend.ok(agree ? "已同意该申请" : "已拒绝该申请", null);
        });
        b.route("question/question_group/out_group", req -> {
            JsonObject g = s.find("groups", req.getInt("gid"));
            int me = req.uid(s);
            if (g == null) return Backend.fail("该群不存在");
            if (num(g, "uid") == me) return Backend.fail("群主不能退出,请解散该群");
            JsonObject m = member(s, num(g, "id"), me);
            if (m == null) return Backend.fail("您不是该群成员");
            s.table("group_members").remove(m);
            return Backend.ok("退出成功", null);
        });
        b.route("question/question_group/release_group", req -> {
            JsonObject g = s.find("groups", req.getInt("gid"));
            if (g == null) return Backend.fail("该群不存在");
            if (num(g, "uid") != req.uid(s)) return Backend.fail("只有群主可以解散该群");
            s.table("groups").remove(g);
            for (String t : new String[]{"group_members", "join_requests", "group_msgs", "group_collects"})
                s.table(t).removeAll(s.where(t, "gid", num(g, "id")));
            return Backend.ok("解散成功", null);
        });
        b.route("question/question_group/clean_out_group", req -> {
            JsonObject g = s.find("groups", req.getInt("gid"));
            if (g == null) return Backend.fail("该群不存在");
            if (num(g, "uid") != req.uid(s)) return Backend.fail("只有群主可以移除成员");
            if (req.getInt("buid") == num(g, "uid")) return Backend.fail("不能移除群主");
            JsonObject m = member(s, num(g, "id"), req.getInt("buid"));
            if (m == null) return Backend.fail("该用户不是群成员");
            s.table("group_members").remove(m);
            return Backend.ok("移除成功", null);
        });
        b.route("im/group_chat_msg/get_history", req -> Backend.ok(Questions.page(
                Questions.newest(s.where("group_msgs", "gid", req.getInt("gid"))), req.page(), m -> Questions.chatRow(b, m))));
    }

    /** A group as the group lists show it (GroupCard), join_status as user me sees it. */
    static JsonObject card(Backend b, JsonObject g, int me) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "uid", "hot"}) o.addProperty(k, num(g, k));
        o.addProperty("name", str(g, "name"));
        o.addProperty("summary", str(g, "summary"));
        o.addProperty("logo", b.fileUrl(str(g, "logo")));
        o.addProperty("members", b.store.where("group_members", "gid", num(g, "id")).size());
        o.addProperty("join_status", status(b.store, g, me));
        return o;
    }

    /** 1 owner or member, 2 request pending, 0 neither. */
    static int status(Store s, JsonObject g, int uid) {
        if (Questions.inGroup(s, num(g, "id"), uid)) return 1;
        for (JsonObject r : s.where("join_requests", "gid", num(g, "id"))) if (num(r, "uid") == uid && num(r, "status") == 2) return 2;
        return 0;
    }

    static JsonObject member(Store s, int gid, int uid) {
        for (JsonObject m : s.where("group_members", "gid", gid)) if (num(m, "uid") == uid) return m;
        return null;
    }

    private static void admit(Store s, JsonObject r) {
        if (member(s, num(r, "gid"), num(r, "uid")) != null) return;
        JsonObject m = r.deepCopy();
        m.remove("id");
        m.remove("status");
        m.addProperty("ctime", Store.now());
        s.insert("group_members", m);
    }

    private static void edit(JsonObject g, Backend.Req req) {
        g.addProperty("tag", req.getInt("tag"));
        g.addProperty("name", req.get("name"));
        // The app sends back get_group_info's logo_id for an unchanged logo: 0 when it is no upload.
        if (!req.get("logo").equals("0")) g.addProperty("logo", req.get("logo"));
        g.addProperty("summary", req.get("summary"));
        g.addProperty("join_type", req.getInt("join_type"));
    }

    /** The user's saved group profile (an empty object when none). */
    private static JsonObject profile(Store s, int uid) {
        List<JsonObject> p = s.where("group_profiles", "uid", uid);
        return p.isEmpty() ? new JsonObject() : p.get(0);
    }

    private static void save(Store s, int uid, Backend.Req req) {
        JsonObject p = profile(s, uid);
        if (!p.has("id")) {
            p.addProperty("uid", uid);
            s.insert("group_profiles", p);
        }
        for (String k : PROFILE) p.addProperty(k, req.get(k));
    }

    /** Monthly statistics rows of a group (uid 0) or of one member. */
    private static JsonArray collect(Store s, int gid, int uid) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.where("group_collects", "gid", gid)) if (num(c, "uid") == uid) out.add(c);
        return out;
    }
}
