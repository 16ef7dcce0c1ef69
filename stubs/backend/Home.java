// Part of the backend stand-in (see Backend.java): the home tab's banner, sign-ins and articles.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

class Home {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("api/index/get_index", req -> {
            int uid = req.uid(s);
            JsonObject data = new JsonObject();
            JsonArray signs = new JsonArray();
            boolean signed = false;
            for (JsonObject sign : s.where("signs", "date", Store.today())) {
                JsonObject card = Users.card(b, num(sign, "uid"));
                card.addProperty("ctime", str(sign, "ctime"));
                signs.add(card);
                signed |= num(sign, "uid") == uid;
            }
            data.addProperty("is_sign", signed ? 1 : 0);
            data.add("banner", banners(b, "home"));
            data.add("sign", signs);
            return Backend.ok(data);
        });
        b.route("api/index/add_sign", req -> {
            int uid = req.uid(s);
            if (s.user(uid) == null) return Backend.fail("请先登录");
            for (JsonObject sign : s.where("signs", "date", Store.today()))
                if (num(sign, "uid") == uid) return Backend.fail("今天已经签到过了");
            JsonObject sign = new JsonObject();
            sign.addProperty("uid", uid);
            sign.addProperty("date", Store.today());
            sign.addProperty("ctime", Store.now());
            s.insert("signs", sign);
            return Backend.ok("签到成功", null);
        });
        b.route("api/index/get_index_article", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : cards(b, "article")) if (req.titled(a)) rows.add(a);
            return Backend.ok(Store.page(rows, req.page()));
        });
    }

    /** The seeded banners of one place, image URLs resolved. */
    static JsonArray banners(Backend b, String place) {
        JsonArray out = new JsonArray();
        for (JsonObject banner : b.store.where("banners", "place", place)) {
            JsonObject o = banner.deepCopy();
            o.addProperty("pics", b.fileUrl(str(banner, "pics")));
            if (!o.has("live_detail")) o.add("live_detail", new JsonObject());
            out.add(o);
        }
        return out;
    }

    /** Articles (kind "article") or videos (kind "video") as the lists show them, newest first. */
    static List<JsonObject> cards(Backend b, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : b.store.where("articles", "kind", kind)) out.add(0, card(b, a));
        return out;
    }

    static JsonObject card(Backend b, JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonArray cover = new JsonArray();
        for (com.google.gson.JsonElement c : a.getAsJsonArray("cover")) cover.add(b.fileUrl(c.getAsString()));
        o.add("cover", cover);
        o.addProperty("itemType", num(a, "cover_type"));
        o.addProperty("avatar", b.fileUrl(str(a, "avatar")));
        o.addProperty("comment_total", b.store.where("questions", "article_id", num(a, "id")).size());
        if (!o.has("live_detail")) o.add("live_detail", new JsonObject());
        return o;
    }
}
