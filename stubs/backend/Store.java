// Part of the backend stand-in (see Backend.java): the server's data, held in memory as JSON
// rows per table, seeded from seed.json; every change the app asks for is made here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    public final Map<String, List<JsonObject>> tables = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Map<String, String> uploadNames = new HashMap<>();
    public final Map<String, String> loginCodes = new HashMap<>();
    public JsonObject settings = new JsonObject();
    /** The last id each table gave, so an id is never given twice, not even after a delete. */
    private final Map<String, Integer> lastIds = new HashMap<>();

    public static Store seeded() {
        Store s = new Store();
        JsonObject seed = new JsonParser().parse(new InputStreamReader(
                Store.class.getResourceAsStream("/backend/seed.json"), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("settings")) {
                s.settings = e.getValue().getAsJsonObject();
                continue;
            }
            for (JsonElement row : e.getValue().getAsJsonArray()) s.table(e.getKey()).add(row.getAsJsonObject());
        }
        return s;
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    public JsonObject find(String table, int id) {
        for (JsonObject row : table(table)) if (row.has("id") && row.get("id").getAsInt() == id) return row;
        return null;
    }

    /** Rows of a table whose field equals the value (compared as strings). */
    public List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    /** Adds a row with an id the table never gave before and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        int max = lastIds.containsKey(table) ? lastIds.get(table) : 0;
        for (JsonObject r : table(table)) if (r.has("id")) max = Math.max(max, r.get("id").getAsInt());
        lastIds.put(table, max + 1);
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    public JsonObject user(int uid) {
        return find("users", uid);
    }

    public JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (JsonObject u : table("users")) if (token.equals(str(u, "token"))) return u;
        return null;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String saveUpload(byte[] data, String name) {
        String id = String.valueOf(uploads.size() + 1);
        uploads.put(id, data);
        uploadNames.put(id, name);
        return id;
    }

    /** A picture the seed data names (stubs/backend/img), or null. */
    static byte[] seedImage(String name) throws java.io.IOException {
        java.io.InputStream in = Store.class.getResourceAsStream("/backend/img/" + name);
        if (in == null) return null;
        okio.Buffer buffer = new okio.Buffer();
        buffer.readFrom(in);
        in.close();
        return buffer.readByteArray();
    }

    public static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static int num(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The rows of one page, ten a page, page counted from 1. */
    public static JsonArray page(List<JsonObject> rows, int page) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(rows.size(), page * 10); i++) out.add(rows.get(i));
        return out;
    }
}
