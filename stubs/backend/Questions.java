// Part of the backend stand-in (see Backend.java): questions and circle posts (question_type 3),
// answers and their comments, follows of questions and tags, experts, post chat history and the
// @-mention user list.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static backend.Store.num;
import static backend.Store.str;

class Questions {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("question/Question/getPostList", req -> {
            int me = req.getInt("user_id"), tag = req.getInt("tag_id"), product = req.getInt("product_id"),
                    company = req.getInt("company_id"), article = req.getInt("article_id");
            return list(b, req, me, q -> req.titled(q) && (tag == 0 || hasTag(q, tag)) && (article == 0 || num(q, "article_id") == article)
                    && (product == 0 ? company == 0 || num(q, "company_id") == company : num(q, "product_id") == product)
                    && (num(q, "is_public") != 0 || num(q, "uid") == me || inGroup(s, num(q, "gid"), me)));
        });
        b.route("question/Question/getMyQuestion", req -> list(b, req, req.getInt("user_id"), q -> num(q, "uid") == req.getInt("user_id")));
        b.route("question/question/get_my_collect", req -> {
            int me = req.getInt("user_id");
            return list(b, req, me, q -> collect(s, me, num(q, "id")) != null);
        });
        b.route("question/question/entried_question", req -> {
            int me = req.getInt("user_id");
            return list(b, req, me, q -> participants(s, num(q, "id")).contains(me));
        });
        b.route("question/Question/postInfo", req -> {
            JsonObject q = s.find("questions", req.getInt("id"));
            if (q == null) return Backend.fail("该内容已被删除");
            JsonObject o = card(b, q, req.getInt("user_id"));
            o.add("is_collect", o.get("is_focus"));
            int link = num(q, "link_type");
            o.addProperty("link_type", link);
            o.addProperty("product_id", num(q, "product_id"));
            o.addProperty("article_id", num(q, "article_id"));
            JsonObject p = s.find("products", num(q, "product_id")), a = s.find("articles", num(q, "article_id"));
            if (link == 1 && p != null) o.add("product", Shop.card(b, p));
            if ((link == 2 || link == 3) && a != null) {
                JsonObject c = Home.card(b, a), company = s.find("companies", num(a, "company_id"));
                c.addProperty("company_name", company == null ? str(a, "author_name") : str(company, "name"));
                c.addProperty("video", str(a, "video_url"));
                o.add(link == 2 ? "video" : "article", c);
            }
            return Backend.ok(o);
        });
        b.route("question/Question/add_question", req -> {
            int uid = req.getInt("user_id");
            if (s.user(uid) == null) return Backend.fail("请先登录");
            if (req.get("title").trim().isEmpty()) return Backend.fail("说点什么吧...");
            JsonObject q = new JsonObject();
            q.addProperty("uid", uid);
            q.addProperty("title", req.get("title"));
            q.add("pics", ids(req.get("pics")));
            q.add("tag_ids", tagIds(s, req.get("tags")));
            q.addProperty("question_type", req.getInt("question_type"));
            q.addProperty("is_public", req.params.containsKey("is_public") ? req.getInt("is_public") : 1);
            q.addProperty("gid", req.getInt("gid"));
            JsonObject p = s.find("products", req.getInt("product_id")), a = s.find("articles", req.getInt("article_id"));
            q.addProperty("product_id", p == null ? 0 : num(p, "id"));
            q.addProperty("article_id", a == null ? 0 : num(a, "id"));
            q.addProperty("company_id", p != null ? num(p, "company_id") : a != null ? num(a, "company_id") : req.getInt("company_id"));
            q.addProperty("link_type", p != null ? 1 : a == null ? 0 : "video".equals(str(a, "kind")) ? 2 : 3);
            q.addProperty("ctime", Store.now());
            s.insert("questions", q);
            return Backend.ok("发布成功", null);
        });
        b.route("question/question/deletepost", req -> {
            JsonObject q = s.find("questions", req.getInt("id"));
            if (q == null) return Backend.fail("该内容已被删除");
            if (num(q, "uid") != req.getInt("user_id")) return Backend.fail("只能删除自己发布的内容");
            s.table("questions").remove(q);
            return Backend.ok("删除成功", null);
        });
        b.route("question/question/do_collect", req -> {
            int uid = req.uid(s), id = req.getInt("id");
            if (s.user(uid) == null) return Backend.fail("请先登录");
            if (s.find("questions", id) == null) return Backend.fail("该内容已被删除");
            return toggle(s, "question_collects", collect(s, uid, id), "uid", uid, "qid", id);
        });
        b.route("question/question/get_rec_index", req -> {
            int me = req.getInt("user_id"), news = 0;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : newest(s.where("questions", "question_type", 3))) {
                int id = num(q, "id"), gid = num(q, "gid");
                int link = num(q, "uid") == me ? 1 : participants(s, id).contains(me) ? 2
                        : num(q, "is_public") == 0 && inGroup(s, gid, me) ? 3 : collect(s, me, id) != null ? 4 : 0;
                if (me == 0 || link == 0) continue;
                JsonObject o = card(b, q, me);
                o.addProperty("link_type", link);
                o.addProperty("new_count", unseen(s, id, me));
                news += unseen(s, id, me);
                rows.add(o);
            }
            JsonObject ext = new JsonObject();
            ext.addProperty("has_new_message", news);
            return Backend.ok(page(rows, req.page(), o -> o)).ext(ext);
        });
        b.route("question/question/get_tags", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s.table("tags")) if (req.getInt("type") != 1 || num(t, "hot") == 1) out.add(tag(b, t, 0));
            return Backend.ok(out);
        });
        b.route("question/question/get_tag_list", req -> {
            JsonArray all = new JsonArray();
            for (JsonObject t : s.table("tags")) all.add(tag(b, t, req.uid(s)));
            JsonObject data = new JsonObject();
            data.add("all", all);
            return Backend.ok(data);
        });
        b.route("question/tag/get_my_focus", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : s.where("tag_focus", "uid", req.uid(s))) {
                JsonObject t = s.find("tags", num(f, "tag_id"));
                if (t != null) out.add(tag(b, t, req.uid(s)));
            }
            return Backend.ok(out);
        });
        b.route("question/tag/set_focus", req -> {
            int uid = req.uid(s), id = req.getInt("tag_id");
            if (s.user(uid) == null) return Backend.fail("请先登录");
            if (s.find("tags", id) == null) return Backend.fail("标签不存在");
            return toggle(s, "tag_focus", tagFocus(s, uid, id), "uid", uid, "tag_id", id);
        });
        b.route("question/tag/get_tag_detail", req -> {
            JsonObject t = s.find("tags", req.getInt("tag_id"));
            return t == null ? Backend.fail("标签不存在") : Backend.ok(tag(b, t, req.uid(s)));
        });
        b.route("question/question_answer/addAnswer", req -> {
            int uid = req.getInt("user_id");
            JsonObject q = s.find("questions", req.getInt("post_id"));
            if (s.user(uid) == null) return Backend.fail("请先登录");
            if (q == null) return Backend.fail("该内容已被删除");
            if (req.get("content").trim().isEmpty()) return Backend.fail("说点什么吧...");
            JsonObject a = new JsonObject();
            a.addProperty("question_id", num(q, "id"));
            a.addProperty("uid", uid);
            a.addProperty("content", req.get("content"));
            a.add("pics", ids(req.get("pics")));
            a.addProperty("ctime", Store.now());
            s.insert("answers", a);
            Account.notify(s, num(q, "uid"), uid, 1, "回答了你的问题", req.get("content"), str(q, "title"),
                    num(q, "question_type") == 3 ? 1 : 2, num(q, "id"));
            return Backend.ok("回答成功", null);
        });
        b.route("question/question_answer/getAnswerList", req -> Backend.ok(page(s.where("answers", "question_id", req.getInt("id")),
                req.page(), a -> {
                    JsonObject o = said(b, a, "content");
                    o.addProperty("id", num(a, "id"));
                    o.addProperty("comment_total", s.where("answer_comments", "answer_id", num(a, "id")).size());
                    o.addProperty("is_admire", 0);
                    return o;
                })));
        b.route("question/question_answer/getAnswerDetail", req -> {
            JsonObject a = s.find("answers", req.getInt("answer_id"));
            if (a == null) return Backend.fail("回答不存在");
            JsonObject o = said(b, a, "content");
            int next = 0;
            for (JsonObject n : s.where("answers", "question_id", num(a, "question_id")))
                if (next == 0 && num(n, "id") > num(a, "id")) next = num(n, "id");
            o.addProperty("next_answer_id", next);
            return Backend.ok(o);
        });
        b.route("question/question_comment/addComment", req -> {
            int uid = req.getInt("user_id");
            JsonObject a = s.find("answers", req.getInt("post_id"));
            if (s.user(uid) == null) return Backend.fail("请先登录");
            if (a == null) return Backend.fail("回答不存在");
            if (req.get("content").trim().isEmpty()) return Backend.fail("说点什么吧...");
            JsonObject c = new JsonObject();
            c.addProperty("answer_id", num(a, "id"));
            c.addProperty("uid", uid);
            c.addProperty("comment", req.get("content"));
            c.add("pics", ids(req.get("pics")));
            c.addProperty("ctime", Store.now());
            s.insert("answer_comments", c);
            JsonObject q = s.find("questions", num(a, "question_id"));
            Account.notify(s, num(a, "uid"), uid, 1, "回复了你的回答", req.get("content"), str(a, "content"),
                    q != null && num(q, "question_type") == 3 ? 1 : 2, num(a, "question_id"));
            return Backend.ok("回复成功", null);
        });
        b.route("question/question_comment/getCommentList", req -> Backend.ok(page(
                s.where("answer_comments", "answer_id", req.getInt("answer_id")), req.page(), c -> said(b, c, "comment"))));
        b.route("question/daren/get_list", req -> {
            int me = req.uid(s);
            return Backend.ok(page(s.where("users", "is_daren", 1), req.page(), u -> {
                JsonObject c = Users.card(b, num(u, "id")), o = new JsonObject();
                o.addProperty("id", num(u, "id"));
                o.addProperty("uid", num(u, "id"));
                o.add("username", c.get("username"));
                o.add("avatar", c.get("avatar"));
                o.addProperty("industry", str(u, "industry"));
                boolean focus = false;
                for (JsonObject f : s.where("follows", "uid", me)) focus |= num(f, "buid") == num(u, "id");
                o.addProperty("is_focus", focus ? 1 : 0);
                return o;
            }));
        });
        b.route("question/daren/add_auth", req -> {
            int uid = req.uid(s);
            if (s.user(uid) == null) return Backend.fail("请先登录");
            JsonObject d = new JsonObject();
            d.addProperty("uid", uid);
            d.addProperty("video", req.get("video"));
            d.addProperty("industry", req.get("industry"));
            d.addProperty("status", 0);
            d.addProperty("ctime", Store.now());
            s.insert("daren_auths", d);
            return Backend.ok("提交成功,请等待审核", null);
        });
        b.route("im/topic_msg/get_history", req -> {
            int pid = req.getInt("pid"), me = req.getInt("user_id");
            List<JsonObject> msgs = s.where("topic_msgs", "pid", pid);
            if (req.page() == 1 && me != 0 && !msgs.isEmpty()) {
                JsonObject seen = seen(s, pid, me);
                if (seen == null) {
                    seen = new JsonObject();
                    seen.addProperty("pid", pid);
                    seen.addProperty("uid", me);
                    s.insert("topic_seen", seen);
                }
                seen.addProperty("last_id", num(msgs.get(msgs.size() - 1), "id"));
            }
            return Backend.ok(page(newest(msgs), req.page(), m -> chatRow(b, m)));
        });
        b.route("im/user/get_user_list", req -> {
            int me = req.uid(s), host;
            Set<Integer> ids = new LinkedHashSet<>();
            if ("group".equals(req.get("type"))) {
                JsonObject g = s.find("groups", req.getInt("gid"));
                host = g == null ? 0 : num(g, "uid");
                for (JsonObject m : s.where("group_members", "gid", req.getInt("gid"))) ids.add(num(m, "uid"));
            } else {
                JsonObject q = s.find("questions", req.getInt("pid"));
                host = q == null ? 0 : num(q, "uid");
                ids.addAll(participants(s, req.getInt("pid")));
            }
            ids.remove(host);
            ids.remove(me);
            List<JsonObject> rows = new ArrayList<>();
            for (int id : ids) {
                JsonObject c = Users.card(b, id), o = new JsonObject();
                o.addProperty("id", id);
                o.add("username", c.get("username"));
                o.add("avatar", c.get("avatar"));
                if (c.get("username").getAsString().contains(req.get("keyword").trim())) rows.add(o);
            }
            JsonObject c = Users.card(b, host), h = new JsonObject(), ext = new JsonObject();
            h.addProperty("id", host);
            h.add("username", c.get("username"));
            h.add("avatar", c.get("avatar"));
            ext.add("host_user", h);
            return Backend.ok(page(rows, req.page(), o -> o)).ext(ext);
        });
    }

    /** The caller's questions (or, with type=3, circle posts) that pass the filter, newest first, as cards. */
    private static Backend.Reply list(Backend b, Backend.Req req, int me, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : newest(b.store.table("questions")))
            if ((num(q, "question_type") == 3) == (req.getInt("type") == 3) && filter.test(q)) rows.add(q);
        JsonObject ext = new JsonObject();
        ext.addProperty("count", rows.size());
        return Backend.ok(page(rows, req.page(), q -> card(b, q, me))).ext(ext);
    }

    /** A question or post as the lists show it (QuestionCard), seen by user me. */
    static JsonObject card(Backend b, JsonObject q, int me) {
        Store s = b.store;
        int id = num(q, "id");
        JsonObject u = Users.card(b, num(q, "uid")), o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("uid", num(q, "uid"));
        o.addProperty("title", str(q, "title"));
        o.add("username", u.get("username"));
        o.add("avatar", u.get("avatar"));
        o.add("usertitle", u.get("user_title"));
        o.addProperty("ctime", str(q, "ctime"));
        o.addProperty("question_type", num(q, "question_type"));
        o.add("pics", urls(b, q.get("pics")));
        List<JsonObject> answers = s.where("answers", "question_id", id), msgs = s.where("topic_msgs", "pid", id);
        o.addProperty("pcounts", answers.size() + msgs.size());
        o.addProperty("comment_total", answers.size() + msgs.size());
        o.addProperty("entry_num", participants(s, id).size());
        JsonObject a = answers.isEmpty() ? null : answers.get(answers.size() - 1), m = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        int type = m == null ? 0 : num(m, m.has("message_type_number") ? "message_type_number" : "message_type");
        o.addProperty("last_comment", m != null && (a == null || str(m, "ctime").compareTo(str(a, "ctime")) >= 0)
                ? (type == 2 ? "[语音]" : type == 3 ? "[图片]" : str(m, "content")) : a == null ? "" : str(a, "content"));
        o.addProperty("is_focus", collect(s, me, id) == null ? 0 : 1);
        return o;
    }

    /** A post (or group) chat message as CircleChatRow. */
    static JsonObject chatRow(Backend b, JsonObject m) {
        JsonObject o = new JsonObject();
        int type = num(m, m.has("message_type_number") ? "message_type_number" : "message_type");
        o.addProperty("message_type_number", type);
        o.addProperty("itemType", type);
        o.addProperty("content", str(m, "content"));
        o.addProperty("audio", b.fileUrl(str(m, "audio")));
        o.addProperty("time", num(m, "time"));
        o.add("pics", urls(b, m.get("pics")));
        o.addProperty("uid", num(m, "uid"));
        o.addProperty("ctime", str(m, "ctime"));
        o.add("user", Users.card(b, num(m, "uid")));
        return o;
    }

    /** An answer or a comment (text field named by key) with its author, as the answer screens show it. */
    private static JsonObject said(Backend b, JsonObject row, String key) {
        JsonObject u = Users.card(b, num(row, "uid")), o = new JsonObject();
        o.add("username", u.get("username"));
        o.add("useravatar", u.get("avatar"));
        o.add("usertitle", u.get("user_title"));
        o.addProperty(key, str(row, key));
        o.addProperty("ctime", str(row, "ctime"));
        o.add("pics", urls(b, row.get("pics")));
        return o;
    }

    /** A tag (board) with its counts, and is_focus for user me. */
    static JsonObject tag(Backend b, JsonObject t, int me) {
        Store s = b.store;
        JsonObject o = t.deepCopy();
        o.addProperty("icon", b.fileUrl(str(t, "icon")));
        o.addProperty("cover", b.fileUrl(str(t, "cover")));
        int id = num(t, "id"), posts = 0, today = 0;
        for (JsonObject q : s.table("questions")) {
            if (!hasTag(q, id)) continue;
            posts++;
            if (str(q, "ctime").startsWith(Store.today())) today++;
        }
        o.addProperty("focus_num", s.where("tag_focus", "tag_id", id).size());
        o.addProperty("post_num", posts);
        o.addProperty("today_num", today);
        o.addProperty("is_focus", tagFocus(s, me, id) == null ? 0 : 1);
        return o;
    }

    /** Follows (or unfollows when row is the existing follow) and answers with the toggle's msg. */
    private static Backend.Reply toggle(Store s, String table, JsonObject row, String k1, int v1, String k2, int v2) {
        if (row != null) {
            s.table(table).remove(row);
            return Backend.ok("取消关注成功", null);
        }
        row = new JsonObject();
        row.addProperty(k1, v1);
        row.addProperty(k2, v2);
        row.addProperty("ctime", Store.now());
        s.insert(table, row);
        return Backend.ok("关注成功", null);
    }

    private static JsonObject collect(Store s, int uid, int qid) {
        for (JsonObject c : s.where("question_collects", "uid", uid)) if (num(c, "qid") == qid) return c;
        return null;
    }

    private static JsonObject tagFocus(Store s, int uid, int tagId) {
        for (JsonObject f : s.where("tag_focus", "uid", uid)) if (num(f, "tag_id") == tagId) return f;
        return null;
    }

    private static JsonObject seen(Store s, int pid, int uid) {
        for (JsonObject r : s.where("topic_seen", "pid", pid)) if (num(r, "uid") == uid) return r;
        return null;
    }

    /** Chat messages of others on the post that the user has not loaded yet. */
    private static int unseen(Store s, int pid, int uid) {
        JsonObject seen = seen(s, pid, uid);
        int n = 0;
        for (JsonObject m : s.where("topic_msgs", "pid", pid))
            if (num(m, "uid") != uid && num(m, "id") > (seen == null ? 0 : num(seen, "last_id"))) n++;
        return n;
    }

    /** Users who answered the question or wrote in the post's chat. */
    static Set<Integer> participants(Store s, int qid) {
        Set<Integer> out = new LinkedHashSet<>();
        for (JsonObject a : s.where("answers", "question_id", qid)) out.add(num(a, "uid"));
        for (JsonObject m : s.where("topic_msgs", "pid", qid)) out.add(num(m, "uid"));
        return out;
    }

    /** Whether the user owns or belongs to the group. */
    static boolean inGroup(Store s, int gid, int uid) {
        JsonObject g = s.find("groups", gid);
        if (g == null || uid == 0) return false;
        if (num(g, "uid") == uid) return true;
        for (JsonObject m : s.where("group_members", "gid", gid)) if (num(m, "uid") == uid) return true;
        return false;
    }

    private static boolean hasTag(JsonObject q, int tagId) {
        if (q.has("tag_ids")) for (JsonElement e : q.getAsJsonArray("tag_ids")) if (e.getAsInt() == tagId) return true;
        return false;
    }

    /** Tag ids of a "tags" param: ids, or names ("a,b,") found or created. */
    private static JsonArray tagIds(Store s, String tags) {
        JsonArray out = new JsonArray();
        for (String name : tags.split(",")) {
            name = name.trim();
            if (name.isEmpty() || name.equals("null")) continue;
            JsonObject t = name.matches("\\d+") ? s.find("tags", Integer.parseInt(name))
                    : s.where("tags", "tag", name).isEmpty() ? null : s.where("tags", "tag", name).get(0);
            if (t == null && !name.matches("\\d+")) {
                t = new JsonObject();
                t.addProperty("tag", name);
                t.addProperty("icon", "");
                t.addProperty("cover", "");
                t.addProperty("summary", "");
                t.addProperty("hot", 0);
                s.insert("tags", t);
            }
            if (t != null && !out.contains(t.get("id"))) out.add(t.get("id"));
        }
        return out;
    }

    /** Upload ids of a "pics" param ("12,34,"). */
    static JsonArray ids(String pics) {
        JsonArray out = new JsonArray();
        for (String id : pics.split(",")) if (!id.trim().isEmpty() && !id.trim().equals("null")) out.add(id.trim());
        return out;
    }

    /** URLs of stored pictures: an array of upload ids or URLs, or one such string, or nothing. */
    static JsonArray urls(Backend b, JsonElement pics) {
        JsonArray out = new JsonArray();
        if (pics == null || pics.isJsonNull()) return out;
        for (JsonElement e : pics.isJsonArray() ? pics.getAsJsonArray() : ids(pics.getAsString())) out.add(b.fileUrl(e.getAsString()));
        return out;
    }

    static List<JsonObject> newest(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    /** One page of rows, each turned into what the app reads. */
    static JsonArray page(List<JsonObject> rows, int page, Function<JsonObject, JsonObject> f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(rows, page)) out.add(f.apply(e.getAsJsonObject()));
        return out;
    }
}
