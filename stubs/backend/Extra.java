// Part of the backend stand-in (see Backend.java): endpoints of the screens missing from the first
// commit: a company's home page and my collected articles / videos.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

class Extra {
    static void register(final Backend b) {
        final Store s = b.store;
        // EnterpriseIndexActivity: {id (company)} -> {name, logo, summary, mobile, article[10 newest]}
        b.route("api/company/get_index", req -> {
            JsonObject c = s.find("companies", req.getInt("id"));
            if (c == null) return Backend.fail("企业不存在");
            JsonObject data = new JsonObject();
            data.addProperty("id", num(c, "id"));
            data.addProperty("name", str(c, "name"));
            data.addProperty("logo", b.fileUrl(str(c, "logo")));
            data.addProperty("summary", str(c, "summary"));
            data.addProperty("mobile", str(c, "mobile"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : Home.cards(b, "article")) if (num(a, "company_id") == num(c, "id")) rows.add(a);
            data.add("article", Store.page(rows, 1));
            return Backend.ok(data);
        });
        // CollectionFragment: {user_id, page, type 0 articles / 1 videos} -> my article_collects, newest first
        b.route("api/user/get_my_collect", req -> {
            String kind = req.getInt("type") == 1 ? "video" : "article";
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : s.where("article_collects", "uid", req.uid(s))) {
                JsonObject a = s.find("articles", num(c, "article_id"));
                if (a != null && kind.equals(str(a, "kind"))) rows.add(0, Home.card(b, a));
            }
            JsonArray page = Store.page(rows, req.page());
            return Backend.ok(page);
        });
    }
}
