// Part of the backend stand-in (see Backend.java): job posts (seeded), resumes and applications.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Store.num;
import static backend.Store.str;

class Jobs {
    private static final String[] BASE = {"username", "edu", "year", "city", "mobile", "email", "birthday", "introduce"};
    private static final String[] HOPE = {"hope_job", "hope_job_type", "hope_job_city", "hope_job_salary", "hope_job_remark"};

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("api/Job/getList", req -> {
            // user_id: that user's posts (profile); else company_id: that company's, "0" = all companies.
            int who = req.getInt("user_id");
            JsonObject u = s.user(who);
            int company = who != 0 ? (u == null ? 0 : num(u, "bind_company")) : req.getInt("company_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject j : Questions.newest(s.table("jobs"))) {
                if ((who != 0 && num(j, "hr_uid") == who) || (company > 0 && num(j, "company_id") == company) || (who == 0 && company == 0)) rows.add(j);
            }
            return Backend.ok(Questions.page(rows, req.page(), j -> job(b, j)));
        });
        b.route("api/Job/detail", req -> {
            JsonObject j = s.find("jobs", req.getInt("id"));
            if (j == null) return Backend.fail("职位不存在");
            JsonObject o = job(b, j);
            int sent = 0;
            for (JsonObject a : s.where("applications", "job_id", num(j, "id"))) sent |= num(a, "user_id") == req.getInt("user_id") ? 1 : 0;
            o.addProperty("is_send", sent);
            return Backend.ok(o);
        });
        b.route("api/Resume/getMyResume", req -> {
            JsonObject r = resume(s, req.getInt("user_id"), false);
            if (r == null) return new Backend.Reply(1002, "您还没有简历,请先填写简历", new JsonObject());
            JsonObject o = r.deepCopy();
            JsonObject u = s.user(num(r, "uid"));
            o.addProperty("avatar", b.fileUrl(str(r, "avatar").isEmpty() && u != null ? str(u, "avatar") : str(r, "avatar")));
            JsonArray edu = new JsonArray(), exp = new JsonArray();
            for (JsonObject e : s.where("resume_edu", "uid", num(r, "uid"))) edu.add(e);
            for (JsonObject e : s.where("resume_exp", "uid", num(r, "uid"))) exp.add(e);
            o.add("education", edu);
            o.add("experience", exp);
            return Backend.ok(o);
        });
        b.route("api/Resume/addBaseInfo", req -> {
            JsonObject r = resume(s, req.getInt("user_id"), true);
            if (r == null) return Backend.fail("请先登录");
            for (String k : BASE) r.addProperty(k, req.get(k));
            r.addProperty("sex", req.getInt("sex"));
            return Backend.ok("保存成功", null);
        });
        b.route("api/Resume/setAvatar", req -> {
            JsonObject r = resume(s, req.getInt("user_id"), true);
            if (r == null) return Backend.fail("请先登录");
            r.addProperty("avatar", req.get("avatar"));
            return Backend.ok("修改成功", null);
        });
        b.route("api/Resume/hope_job", req -> {
            JsonObject r = resume(s, req.getInt("user_id"), true);
            if (r == null) return Backend.fail("请先登录");
            for (String k : HOPE) r.addProperty(k, req.get(k));
            return Backend.ok("保存成功", null);
        });
        b.route("api/Resume/do_edu", req -> save(s, req, "resume_edu", "edu_id", "school_name", "major_name", "in_year", "out_year", "edu"));
        b.route("api/Resume/do_experience", req -> save(s, req, "resume_exp", "experience_id", "company_name", "job_name", "in_time", "out_time", "content"));
        b.route("api/Resume/delete_edu", req -> delete(s, req, "resume_edu", "edu_id"));
        b.route("api/Resume/delete_experience", req -> delete(s, req, "resume_exp", "experience_id"));
        b.route("api/Resume/send_resume", req -> {
            int uid = req.getInt("user_id");
            JsonObject r = s.find("resumes", req.getInt("resume_id")), j = s.find("jobs", req.getInt("job_id"));
            if (r == null || num(r, "uid") != uid) return Backend.fail("请先填写简历");
            if (j == null) return Backend.fail("职位不存在");
            JsonObject a = new JsonObject();
            a.addProperty("job_id", num(j, "id"));
            a.addProperty("resume_id", num(r, "id"));
            a.addProperty("user_id", uid);
            a.addProperty("company_id", num(j, "company_id"));
            a.addProperty("hr_uid", num(j, "hr_uid"));
            a.addProperty("create_time", Store.now());
            s.insert("applications", a);
            return Backend.ok("投递成功", null);
        });
        b.route("api/resume/get_accept_resume", req -> {
            int me = req.uid(s);
            JsonObject u = s.user(me);
            if (u == null) return Backend.fail("请先登录");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : Questions.newest(s.table("applications")))
                if (num(a, "hr_uid") == me || (num(u, "bind_company") > 0 && num(a, "company_id") == num(u, "bind_company"))) rows.add(a);
            return Backend.ok(Questions.page(rows, req.page(), a -> {
                JsonObject r = s.find("resumes", num(a, "resume_id")), j = s.find("jobs", num(a, "job_id")), o = new JsonObject();
                List<JsonObject> edu = s.where("resume_edu", "uid", num(a, "user_id"));
                JsonObject applicant = s.user(num(a, "user_id"));
                String avatar = r == null ? "" : str(r, "avatar");
                o.addProperty("user_id", num(a, "user_id"));
                o.addProperty("username", r == null ? "" : str(r, "username"));
                o.addProperty("avatar", b.fileUrl(avatar.isEmpty() && applicant != null ? str(applicant, "avatar") : avatar));
                o.addProperty("job_name", j == null ? "" : str(j, "job_name"));
                o.addProperty("user_school", edu.isEmpty() ? "" : str(edu.get(edu.size() - 1), "school_name"));
                o.addProperty("user_city", r == null ? "" : str(r, "city"));
                o.addProperty("user_edu", r == null ? "" : str(r, "edu"));
                o.addProperty("create_time", str(a, "create_time"));
                return o;
            }));
        });
    }

    /** A job post with its company's name and logo. */
    private static JsonObject job(Backend b, JsonObject j) {
        JsonObject o = j.deepCopy(), c = b.store.find("companies", num(j, "company_id"));
        o.addProperty("name", c == null ? "" : str(c, "name"));
        o.addProperty("logo", c == null ? "" : b.fileUrl(str(c, "logo")));
        return o;
    }

    /** The user's resume; with create, a new empty one when there is none (null for an unknown user). */
    private static JsonObject resume(Store s, int uid, boolean create) {
        List<JsonObject> rows = s.where("resumes", "uid", uid);
        if (!rows.isEmpty() || !create || s.user(uid) == null) return rows.isEmpty() ? null : rows.get(0);
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid);
        r.addProperty("avatar", "");
        r.addProperty("sex", 1);
        for (String k : BASE) r.addProperty(k, "");
        for (String k : HOPE) r.addProperty(k, "");
        return s.insert("resumes", r);
    }

    /** Adds (id 0) or updates one of the user's education or work entries. */
    private static Backend.Reply save(Store s, Backend.Req req, String table, String idKey, String... fields) {
        int uid = req.getInt("user_id"), id = req.getInt(idKey);
        if (s.user(uid) == null) return Backend.fail("请先登录");
        JsonObject row = id == 0 ? new JsonObject() : s.find(table, id);
        if (row == null || (id != 0 && num(row, "uid") != uid)) return Backend.fail("记录不存在");
        row.addProperty("uid", uid);
        for (String k : fields) row.addProperty(k, req.get(k));
        if (id == 0) s.insert(table, row);
        return Backend.ok("保存成功", null);
    }

    private static Backend.Reply delete(Store s, Backend.Req req, String table, String idKey) {
        JsonObject row = s.find(table, req.getInt(idKey));
        if (row == null || num(row, "uid") != req.getInt("user_id")) return Backend.fail("记录不存在");
        s.table(table).remove(row);
        return Backend.ok("删除成功", null);
    }
}
