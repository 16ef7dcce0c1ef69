// Part of the backend stand-in (see Backend.java): banners, article and video lists, an
// article's detail and its collects.
package backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

class Articles {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("api/banner/get_question_banner", req -> Backend.ok(Home.banners(b, "question")));
        b.route("api/banner/get_video_banner", req -> Backend.ok(Home.banners(b, "video")));
        b.route("article/Article/get_list", req -> Backend.ok(Questions.page(of(s, "article", req), req.page(), a -> Home.card(b, a))));
        b.route("article/video/get_video_list", req -> Backend.ok(Questions.page(of(s, "video", req), req.page(), a -> Home.card(b, a))));
        b.route("article/Article/get_info", req -> {
            JsonObject a = s.find("articles", req.getInt("id"));
            if (a == null) return Backend.fail("内容不存在");
            a.addProperty("read_count", num(a, "read_count") + 1);
            JsonObject o = Home.card(b, a);
            o.addProperty("is_collect", collect(s, req.uid(s), num(a, "id")) == null ? 0 : 1);
            o.addProperty("abstractX", str(a, "abstract"));
            JsonObject data = new JsonObject();
            data.add("article", o);
            JsonObject p = s.find("products", num(a, "product_id"));
            data.add("product", p == null ? JsonNull.INSTANCE : Shop.card(b, p));
            return Backend.ok(data);
        });
        b.route("article/Article/do_collect", req -> {
            int uid = req.uid(s), id = req.getInt("id");
            if (s.user(uid) == null) return Backend.fail("请先登录");
            if (s.find("articles", id) == null) return Backend.fail("内容不存在");
            JsonObject c = collect(s, uid, id);
            if (c != null) {
                s.table("article_collects").remove(c);
                return Backend.ok("取消收藏成功", null);
            }
            c = new JsonObject();
            c.addProperty("uid", uid);
            c.addProperty("article_id", id);
            c.addProperty("ctime", Store.now());
            s.insert("article_collects", c);
            return Backend.ok("收藏成功", null);
        });
    }

    private static JsonObject collect(Store s, int uid, int id) {
        for (JsonObject c : s.where("article_collects", "uid", uid)) if (num(c, "article_id") == id) return c;
        return null;
    }

    /** Articles or videos, newest first, of the product or company the request names (if any). */
    static List<JsonObject> of(Store s, String kind, Backend.Req req) {
        List<JsonObject> out = new ArrayList<>();
        int product = req.getInt("product_id"), company = req.getInt("company_id");
        for (JsonObject a : Questions.newest(s.where("articles", "kind", kind))) {
            if ((product == 0 || num(a, "product_id") == product) && (company == 0 || num(a, "company_id") == company)) out.add(a);
        }
        return out;
    }
}
