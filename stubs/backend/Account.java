// Part of the backend stand-in (see Backend.java): account settings, follows, messages, feedback,
// push registration, QR logins and the WeChat bind code.
package backend;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static backend.Store.num;
import static backend.Store.str;

class Account {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("api/User/setNick", req -> {
            JsonObject u = s.user(req.getInt("user_id"));
            if (u == null) return Backend.fail("请先登录");
            u.addProperty("username", req.get("username"));
            JsonObject data = new JsonObject();
            data.addProperty("username", str(u, "username"));
            return Backend.ok("修改成功", data);
        });
        b.route("api/User/setAvatar", req -> {
            JsonObject u = s.user(req.getInt("user_id"));
            if (u == null) return Backend.fail("请先登录");
            if (req.files.get("file") == null) return Backend.fail("请选择图片");
            u.addProperty("avatar", s.saveUpload(req.files.get("file"), req.fileNames.get("file")));
            JsonObject data = new JsonObject();
            data.addProperty("avatar", b.fileUrl(str(u, "avatar")));
            return Backend.ok("修改成功", data);
        });
        b.route("api/User/feedBack", req -> {
            if (s.user(req.getInt("user_id")) == null) return Backend.fail("请先登录");
            if (req.get("content").trim().isEmpty()) return Backend.fail("说点什么吧...");
            JsonObject f = new JsonObject();
            f.addProperty("uid", req.getInt("user_id"));
            f.addProperty("content", req.get("content"));
            f.addProperty("plat_type", req.get("plat_type"));
            f.addProperty("ctime", Store.now());
            s.insert("feedback", f);
            return Backend.ok("提交成功,感谢您的反馈", null);
        });
        b.route("api/user/addinfo", req -> {
            JsonObject u = s.user(req.getInt("user_id"));
            if (u == null) return Backend.fail("请先登录");
            u.addProperty("alias", req.get("alias"));
            u.addProperty("registrationId", req.get("registrationId"));
            return Backend.ok(null);
        });
        b.route("api/company.qrlogin/login", req -> {
            JsonObject u = s.userByToken(req.get("token"));
            if (u == null) return Backend.fail("请先登录");
            JsonObject q = new JsonObject();
            q.addProperty("code", req.get("code"));
            q.addProperty("type", req.getInt("type"));
            q.addProperty("uid", num(u, "id"));
            q.addProperty("tid", req.getInt("tid"));
            q.addProperty("ctime", Store.now());
            s.insert("qr_logins", q);
            JsonObject live = s.find("lives", req.getInt("tid"));
            if (req.getInt("type") == 1 && live != null && num(live, "host_uid") == num(u, "id")) {
                // The web PPT session named by the code hands its slides to the live room.
                for (JsonObject w : s.where("web_ppt", "code", req.get("code"))) live.getAsJsonArray("ppt").addAll(w.getAsJsonArray("ppt"));
                Sockets.updatePpt(b, num(live, "id"));
            }
            return Backend.ok("登录成功", null);
        });
        b.route("wechat/user_bind/get_bind_qrcode", req -> {
            JsonObject u = s.user(req.uid(s));
            if (u == null) return Backend.fail("请先登录");
            JsonObject data = new JsonObject();
            data.addProperty("qrcode", b.fileUrl(s.saveUpload(qrPng("bind_" + num(u, "id") + "_" + s.newToken()), "qrcode.png")));
            return Backend.ok(data);
        });
        b.route("wechat/user_bind/clear_openid", req -> {
            JsonObject u = s.user(req.uid(s));
            if (u == null) return Backend.fail("请先登录");
            u.addProperty("openid", "");
            return Backend.ok("解除绑定成功", null);
        });
        b.route("api/user_focus/add_focus", req -> {
            int uid = req.uid(s), buid = req.getInt("buid");
            if (s.user(uid) == null) return Backend.fail("请先登录");
            if (s.user(buid) == null) return Backend.fail("用户不存在");
            for (JsonObject f : s.where("follows", "uid", uid)) {
                if (num(f, "buid") == buid) {
                    s.table("follows").remove(f);
                    return Backend.ok("取消关注成功", null);
                }
            }
            JsonObject f = new JsonObject();
            f.addProperty("uid", uid);
            f.addProperty("buid", buid);
            f.addProperty("ctime", Store.now());
            s.insert("follows", f);
            return Backend.ok("关注成功", null);
        });
        b.route("api/user_focus/get_focus_list", req -> Backend.ok(Questions.page(
                Questions.newest(s.where("follows", "uid", req.uid(s))), req.page(), f -> {
                    JsonObject c = Users.card(b, num(f, "buid"));
                    JsonObject o = new JsonObject();
                    o.addProperty("id", num(f, "buid"));
                    o.add("username", c.get("username"));
                    o.add("avatar", c.get("avatar"));
                    return o;
                })));
        b.route("api/user_message/get_message", req -> {
            int uid = req.uid(s), type = req.getInt("msg_type");
            boolean sent = type == 1 && req.getInt("is_from") == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : s.table("messages")) {
                if (num(m, sent ? "from_uid" : "uid") != uid || (type == 1 && num(m, "msg_type") != 1)) continue;
                rows.add(0, m);
                if (!sent) m.addProperty("read", 1);
            }
            return Backend.ok(Questions.page(rows, req.page(), m -> {
                JsonObject o = m.deepCopy();
                JsonObject from = Users.card(b, num(m, "from_uid"));
                o.add("from_username", from.get("username"));
                o.add("from_avatar", from.get("avatar"));
                return o;
            }));
        });
    }

    /** Leaves a message for a user (msg_type 1 = a reply to them, 2 = a system notice). */
    static void notify(Store s, int to, int from, int msgType, String title, String show, String link, int detailType, int detailId) {
        if (to == 0 || to == from) return;
        JsonObject m = new JsonObject();
        m.addProperty("uid", to);
        m.addProperty("from_uid", from);
        m.addProperty("msg_type", msgType);
        m.addProperty("title", title);
        JsonObject u = s.user(from);
        m.addProperty("content", (u == null ? "" : str(u, "username")) + title + ":" + show);
        m.addProperty("show_content", show);
        m.addProperty("link_content", link);
        m.addProperty("detail_type", detailType);
        m.addProperty("detail_id", detailId);
        m.addProperty("ctime", Store.now());
        m.addProperty("read", 0);
        s.insert("messages", m);
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
