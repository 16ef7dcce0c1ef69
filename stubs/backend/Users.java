// Part of the backend stand-in (see Backend.java): users, login by mobile code, tokens, uploads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import static backend.Store.num;
import static backend.Store.str;

class Users {
    private static final Random RANDOM = new Random();

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("api/User/sendCode", req -> {
            String mobile = req.get("mobile").trim();
            if (!mobile.matches("1\\d{10}")) return Backend.fail("请输入正确的手机号");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.loginCodes.put(mobile, code);
            // The code is only printed to standard output and no text message reaches the phone,
            // though the reply says it was sent.
            System.out.println("backend: login code for " + mobile + " is " + code);
            return Backend.ok("验证码已发送", null);
        });
        b.route("api/User/codeLogin", req -> {
            String mobile = req.get("mobile").trim();
            String code = s.loginCodes.get(mobile);
            if (code == null || !code.equals(req.get("code").trim())) return Backend.fail("验证码错误");
            s.loginCodes.remove(mobile);
            JsonObject user = s.where("users", "mobile", mobile).isEmpty() ? null : s.where("users", "mobile", mobile).get(0);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("username", "用户" + mobile.substring(7));
                user.addProperty("avatar", "");
                user.addProperty("mobile", mobile);
                user.addProperty("group", 1);
                user.addProperty("bind_company", 0);
                user.addProperty("teacher_id", 0);
                user.addProperty("openid", "");
                user.addProperty("money", 0);
                user.add("tag", new JsonArray());
                s.insert("users", user);
                user.addProperty("userSig", "sig" + num(user, "id"));
            }
            user.addProperty("token", s.newToken());
            return Backend.ok("登录成功", userInfo(b, user, user));
        });
        b.route("api/User/userInfo", req -> {
            JsonObject user = s.user(req.getInt("user_id"));
            if (user == null) return Backend.fail("用户不存在");
            String token = req.get("token");
            JsonObject me = s.userByToken(token);
            if (!token.isEmpty() && me == null) return new Backend.Reply(1003, "登录已失效", new JsonObject());
            return Backend.ok(userInfo(b, user, me));
        });
        b.route("api/Upload/upload", req -> {
            byte[] file = req.files.get("file");
            if (file == null) return Backend.fail("请选择文件");
            String id = s.saveUpload(file, req.fileNames.get("file"));
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            data.addProperty("path", b.fileUrl(id));
            return Backend.ok("上传成功", data);
        });
    }

    /** The user as api/User/userInfo answers it, seen by me (null when nobody is logged in). */
    static JsonObject userInfo(Backend b, JsonObject user, JsonObject me) {
        Store s = b.store;
        int uid = num(user, "id");
        JsonObject o = user.deepCopy();
        o.addProperty("avatar", b.fileUrl(str(user, "avatar")));
        // another user's token is never shown; asked with no token (switching to a kept account)
        // the user's own comes back, as SwitchAccountActivity takes it from this reply
        if (me != null && num(me, "id") != uid) o.remove("token");
        if (!o.has("tag")) o.add("tag", new JsonArray());
        if (!o.has("kefu")) o.addProperty("kefu", str(s.settings, "kefu"));
        int reply = 0, system = 0;
        for (JsonObject m : s.where("messages", "uid", uid)) {
            if (num(m, "read") == 0) {
                if (num(m, "msg_type") == 1) reply++;
                else system++;
            }
        }
        o.addProperty("new_reply", reply);
        o.addProperty("new_system", system);
        o.addProperty("new_request", requests(s, uid));
        boolean focus = false;
        if (me != null) for (JsonObject f : s.where("follows", "uid", num(me, "id"))) focus |= num(f, "buid") == uid;
        o.addProperty("is_focus", focus ? 1 : 0);
        return o;
    }

    /** Join requests waiting in the groups the user owns. */
    private static int requests(Store s, int uid) {
        int n = 0;
        for (JsonObject g : s.where("groups", "uid", uid))
            for (JsonObject r : s.where("join_requests", "gid", num(g, "id"))) if (num(r, "status") == 2) n++;
        return n;
    }

    /** The small user card chat rows and lists carry. */
    static JsonObject card(Backend b, int uid) {
        JsonObject u = b.store.user(uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("username", u == null ? "" : str(u, "username"));
        o.addProperty("avatar", u == null ? "" : b.fileUrl(str(u, "avatar")));
        o.addProperty("mobile", u == null ? "" : str(u, "mobile"));
        o.addProperty("user_title", u == null ? "" : str(u, "usertitle"));
        o.addProperty("score", 0);
        return o;
    }
}
