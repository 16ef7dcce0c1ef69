// Part of the backend stand-in (see Backend.java): products (seeded) with their questions,
// articles and videos.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

class Shop {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("mall/Product/getDetail", req -> {
            JsonObject p = s.find("products", req.getInt("id"));
            if (p == null) return Backend.fail("产品不存在");
            JsonObject o = p.deepCopy(), c = s.find("companies", num(p, "company_id"));
            o.addProperty("logo", b.fileUrl(str(p, "logo")));
            o.add("pics", Questions.urls(b, p.get("pics")));
            if (o.getAsJsonArray("pics").size() == 0) o.getAsJsonArray("pics").add(b.fileUrl(str(p, "logo")));
            o.addProperty("company_name", c == null ? "" : str(c, "name"));
            if (c != null) {
                JsonObject company = new JsonObject();
                company.addProperty("mobile", str(c, "mobile"));
                o.add("company", company);
            }
            JsonArray questions = new JsonArray(), articles = new JsonArray(), videos = new JsonArray();
            for (JsonObject q : Questions.newest(s.where("questions", "product_id", num(p, "id")))) questions.add(Questions.card(b, q, 0));
            for (JsonObject a : Questions.newest(s.where("articles", "product_id", num(p, "id"))))
                ("video".equals(str(a, "kind")) ? videos : articles).add(Home.card(b, a));
            o.add("question", questions);
            o.add("article", articles);
            o.add("video", videos);
            return Backend.ok(o);
        });
        b.route("mall/product/getProductList", req -> {
            int company = req.getInt("company_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : company == 0 ? s.table("products") : s.where("products", "company_id", company))
                if (req.titled(p)) rows.add(p);
            return Backend.ok(Questions.page(rows, req.page(), p -> card(b, p)));
        });
    }

    /** A product as lists and linked cards show it. */
    static JsonObject card(Backend b, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(p, "id"));
        o.addProperty("title", str(p, "title"));
        o.addProperty("logo", b.fileUrl(str(p, "logo")));
        return o;
    }
}
