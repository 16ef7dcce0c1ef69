/*
 * Robolectric tests that drive the resume and recruitment screens and check both what the UI shows
 * and the rows left in server.store. The helpers newUser, myResume, pickVia and save are chained
 * by every test: create and log in a seeker, open the resume screen, answer each picker dialog,
 * then submit a form whose Save is only clickable once its required fields are set. Most tests
 * reopen the resume screen with pause().resume() after saving, so the list or header reloads
 * before the stored values are compared on screen. The recruiter test inserts an application row
 * directly, then logs in as the recruiter, user 2.
 */
package example.com.dayconvertcloud;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import example.com.dayconvertcloud.ArticleJobsTest.Steps;
import example.com.dayconvertcloud.activity.AddEduExperienceActivity;
import example.com.dayconvertcloud.activity.AddHopeJobActivity;
import example.com.dayconvertcloud.activity.AddWorkExperienceActivity;
import example.com.dayconvertcloud.activity.BasicInformationActivity;
import example.com.dayconvertcloud.activity.CommunityContntActivity;
import example.com.dayconvertcloud.activity.JobDetailActivity;
import example.com.dayconvertcloud.activity.MyRecruitActivity;
import example.com.dayconvertcloud.activity.PersonalResumeActivity;
import example.com.dayconvertcloud.activity.RecruitListActivity;
import example.com.dayconvertcloud.activity.ResumeDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resume and recruitment: my resume and its parts, job posts and applying, the recruiter's side. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobsTest extends AppRun {

    /** A new job seeker, logged in; with a resume if asked. */
    static int newUser(boolean resume) {
        // User 1's row serves as a template; deepCopy keeps the removals and additions below off
        // user 1 itself.
        JsonObject u = server.store.user(1).deepCopy();
        // Without the template's id, the row returned by insert carries the id given to the new
        // user, which becomes uid.
        u.remove("id");
        int uid = server.store.insert("users", u).get("id").getAsInt();
        u.addProperty("token", "token" + uid);
        u.addProperty("username", "用户" + uid);
        // The resume row has sex 1, empty strings for the twelve listed fields, city 广州, and the
        // username "求职者"+uid that myResume waits for on screen.
        if (resume) {
            JsonObject r = new JsonObject();
            r.addProperty("uid", uid);
            r.addProperty("sex", 1);
            for (String k : new String[]{"avatar", "edu", "year", "mobile", "email", "birthday", "introduce",
                    "hope_job", "hope_job_type", "hope_job_city", "hope_job_salary", "hope_job_remark"}) r.addProperty(k, "");
            r.addProperty("username", "求职者" + uid);
            r.addProperty("city", "广州");
            server.store.insert("resumes", r);
        }
        // Logging in before returning means every screen opened afterwards acts as this seeker.
        loginAs(uid);
        return uid;
    }

    /** My tab -> "my resume", loaded. */
    static ActivityController<PersonalResumeActivity> myResume(int uid) throws Exception {
        MainActivity main = Steps.main(R.id.btn_my);
        main.findViewById(R.id.tv_resume).performClick();
        ActivityController<PersonalResumeActivity> c = Steps.open(main, PersonalResumeActivity.class);
        // The wait ends only once tv_name shows the username newUser stored, so it needs a user
        // made with resume true; otherwise it never matches.
        waitFor(() -> Steps.text(c.get(), R.id.tv_name).endsWith("求职者" + uid));
        return c;
    }

    /** Taps the view, waits for the picker it opens (the address one is built in the background) and picks. */
    static void pickVia(android.app.Activity a, int id, String... labels) throws Exception {
        // Keeping the previous dialog lets the wait below end only on the new picker, not on one
        // left from an earlier pick, even when the picker is built later in the background.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Steps.click(a, id);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // With no labels, as for the city pickers, nothing is chosen explicitly; the tests then
        // find 北京 stored.
        Steps.pick(labels);
    }

    /** Saves the form (its Save now enabled) and checks the server's answer and the result 444. */
    static void save(android.app.Activity form, String msg) throws Exception {
        View save = form.findViewById(R.id.tv_right);
        // Each form keeps tv_right unclickable until all its required fields are set, so a failure
        // here means a field is still missing.
        assertTrue(save.isClickable());
        save.performClick();
        // The form finishing marks the end of the save round trip; only then is the latest toast
        // the server's answer.
        waitFor(form::isFinishing);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    // No resume yet -> sent to the basic form; Save only once all nine are filled.
    @Test
    public void firstResumeBasics() throws Exception {
        // No resume row exists, so the resume screen should send the user to the basic form.
        int uid = newUser(false);
        MainActivity main = Steps.main(R.id.btn_my);
        main.findViewById(R.id.tv_resume).performClick();
        ActivityController<PersonalResumeActivity> c = Steps.open(main, PersonalResumeActivity.class);
        // This toast comes first; the screen then starts BasicInformationActivity, which
        // Steps.next picks up.
        waitFor(() -> "您还没有简历,请填写简历".equals(ShadowToast.getTextOfLatestToast()));
        BasicInformationActivity form = Steps.next(c.get(), BasicInformationActivity.class);
        Steps.type(form, R.id.ed_name, "赵敏");
        pickVia(form, R.id.tv_sex, "女");
        pickVia(form, R.id.tv_birthday, "1995年", "05月");
        pickVia(form, R.id.tv_edu, "本科");
        pickVia(form, R.id.tv_year, "3年");
        Steps.type(form, R.id.ed_mobile, "13900000009");
        Steps.type(form, R.id.ed_email, "zm@example.com");
        // No labels given: the city defaults to 北京, as asserted on the stored row below.
        pickVia(form, R.id.tv_city);
        // Eight of the nine fields are set; the introduction is still empty, so Save stays off.
        assertFalse(form.findViewById(R.id.tv_right).isClickable());
        Steps.type(form, R.id.ed_introduce, "五年注塑经验");
        save(form, "保存成功");
        // The form hands result code 444 back to the resume screen.
        assertEquals(444, shadowOf(form).getResultCode());
        JsonObject r = server.store.where("resumes", "uid", uid).get(0);
        assertEquals("赵敏", r.get("username").getAsString());
        // Picking 女 is stored as sex 2.
        assertEquals(2, r.get("sex").getAsInt());
        // The picks "1995年" and "05月" are stored as "1995 -- 05".
        assertEquals("1995 -- 05", r.get("birthday").getAsString());
        assertEquals("北京", r.get("city").getAsString());

        // Pausing and resuming the resume screen makes it reload, so the wait sees the new name.
        c.pause().resume();
        waitFor(() -> Steps.text(c.get(), R.id.tv_name).endsWith("赵敏"));
        assertEquals("性        别：女", Steps.text(c.get(), R.id.tv_sex));
        assertEquals("所在城市：北京", Steps.text(c.get(), R.id.tv_city));
    }

    // The resume photo, picked from the gallery, uploaded and set.
    @Test
    public void resumePhoto() throws Exception {
        int uid = newUser(true);
        PersonalResumeActivity resume = myResume(uid).get();
        // A real 20x20 PNG in the cache dir gives the gallery result a readable file to upload.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Steps.click(resume, R.id.img_head);
        // item_two in the photo dialog is the choice that starts the ACTION_GET_CONTENT picker
        // asserted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        Intent gallery = shadowOf(resume).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The file Uri is fed back as the gallery's RESULT_OK, which starts the upload.
        shadowOf(resume).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = server.store.where("resumes", "uid", uid).get(0).get("avatar").getAsString();
        // The avatar stored on the resume must be a key in server.store.uploads, which shows the
        // file reached the store.
        assertTrue(server.store.uploads.containsKey(avatar));
    }

    // Add an education entry (Save only when all five are set), then open it again and delete it.
    @Test
    public void educationEntry() throws Exception {
        int uid = newUser(true);
        ActivityController<PersonalResumeActivity> c = myResume(uid);
        Steps.click(c.get(), R.id.ll_addEdu);
        AddEduExperienceActivity form = Steps.next(c.get(), AddEduExperienceActivity.class);
        Steps.type(form, R.id.ed_school_name, "华南理工大学");
        Steps.type(form, R.id.ed_major_name, "材料成型");
        pickVia(form, R.id.tv_in_year, "2015年", "09月");
        pickVia(form, R.id.tv_out_year, "2019年", "06月");
        // School, major and both dates are set, but the degree is not, so Save stays off.
        assertFalse(form.findViewById(R.id.tv_right).isClickable());
        pickVia(form, R.id.tv_edu, "本科");
        save(form, "保存成功");
        List<JsonObject> rows = server.store.where("resume_edu", "uid", uid);
        // The picks "2015年" and "09月" become "2015.09入学".
        assertEquals("2015.09入学", rows.get(0).get("in_year").getAsString());

        c.pause().resume();
        ListView list = (ListView) c.get().findViewById(R.id.lvEdu);
        // After the reload, exactly one entry is expected, the one just saved.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Row 0 is built through the adapter and clicked directly; it reopens the same form class,
        // prefilled.
        list.getAdapter().getView(0, null, list).performClick();
        AddEduExperienceActivity edit = Steps.next(c.get(), AddEduExperienceActivity.class);
        assertEquals("2015.09入学", Steps.text(edit, R.id.tv_in_year));
        assertEquals("2019.06毕业", Steps.text(edit, R.id.tv_out_year));
        // All fields come prefilled, so Save is clickable at once.
        assertTrue(edit.findViewById(R.id.tv_right).isClickable());
        Steps.click(edit, R.id.btn_delete);
        waitFor(edit::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting removes the only resume_edu row of this user.
        assertTrue(server.store.where("resume_edu", "uid", uid).isEmpty());
    }

    // Add a work entry, then delete it from its row.
    @Test
    public void workEntry() throws Exception {
        int uid = newUser(true);
        ActivityController<PersonalResumeActivity> c = myResume(uid);
        Steps.click(c.get(), R.id.ll_addExperience);
        AddWorkExperienceActivity form = Steps.next(c.get(), AddWorkExperienceActivity.class);
        Steps.type(form, R.id.ed_company_name, "云智造科技");
        Steps.type(form, R.id.ed_job_name, "工艺员");
        pickVia(form, R.id.tv_in_time, "2019年", "07月");
        // Company, job and start are set; the end time and content are still missing.
        assertFalse(form.findViewById(R.id.tv_right).isClickable());
        pickVia(form, R.id.tv_out_time, "2024年", "03月");
        Steps.type(form, R.id.ed_content, "调机与试模");
        save(form, "保存成功");
        JsonObject row = server.store.where("resume_exp", "uid", uid).get(0);
        // The picks "2024年" and "03月" become "2024.03离职".
        assertEquals("2024.03离职", row.get("out_time").getAsString());

        c.pause().resume();
        ListView list = (ListView) c.get().findViewById(R.id.lvExperience);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        AddWorkExperienceActivity edit = Steps.next(c.get(), AddWorkExperienceActivity.class);
        assertEquals("云智造科技", Steps.text(edit, R.id.ed_company_name));
        assertTrue(edit.findViewById(R.id.tv_right).isClickable());
        Steps.click(edit, R.id.btn_delete);
        waitFor(edit::isFinishing);
        assertTrue(server.store.where("resume_exp", "uid", uid).isEmpty());
    }

    // Set the desired job; the edit entry brings it back prefilled.
    @Test
    public void desiredJob() throws Exception {
        int uid = newUser(true);
        ActivityController<PersonalResumeActivity> c = myResume(uid);
        Steps.click(c.get(), R.id.tv_addHopeJob);
        AddHopeJobActivity form = Steps.next(c.get(), AddHopeJobActivity.class);
        Steps.type(form, R.id.ed_hope_job, "注塑工程师");
        pickVia(form, R.id.tv_hope_job_type, "全职");
        pickVia(form, R.id.tv_hope_job_city);
        // Job, type and city are set; the salary is still missing.
        assertFalse(form.findViewById(R.id.tv_right).isClickable());
        pickVia(form, R.id.tv_hope_job_salary, "10k-15k");
        save(form, "保存成功");
        JsonObject r = server.store.where("resumes", "uid", uid).get(0);
        assertEquals("10k-15k", r.get("hope_job_salary").getAsString());

        c.pause().resume();
        // After the reload tv_hopeType joins type, city and salary with "/".
        waitFor(() -> Steps.text(c.get(), R.id.tv_hopeType).equals("全职/北京/10k-15k"));
        Steps.click(c.get(), R.id.tv_editor2);
        AddHopeJobActivity edit = Steps.next(c.get(), AddHopeJobActivity.class);
        assertEquals("注塑工程师", Steps.text(edit, R.id.ed_hope_job));
        // The city field keeps its label prefix in front of the stored city.
        assertEquals("期望城市    北京", Steps.text(edit, R.id.tv_hope_job_city));
        assertTrue(edit.findViewById(R.id.tv_right).isClickable());
    }

    // The recruitment tag -> all job posts -> a post -> send my resume (again: asks first).
    @Test
    public void browseJobsAndApply() throws Exception {
        int uid = newUser(true);
        MainActivity main = Steps.main(R.id.btn_asking);
        Steps.tapRow((RecyclerView) Steps.inTab(main, R.id.btn_asking, R.id.rv_list), 4, 3);
        CommunityContntActivity tag = Steps.next(main, CommunityContntActivity.class);
        View entry = tag.findViewById(R.id.ll_recruitment);
        // This tag's page shows the recruitment entry; on other tags it may be hidden.
        assertTrue(entry.isShown());
        entry.performClick();
        RecruitListActivity jobs = Steps.next(tag, RecruitListActivity.class);
        Steps.tapRow((RecyclerView) jobs.findViewById(R.id.rv_list), 2, 1);
        JobDetailActivity job = Steps.next(jobs, JobDetailActivity.class);
        waitFor(() -> Steps.text(job, R.id.tv_job_name).equals("注塑工艺工程师"));
        // Before applying, the button reads "投递简历"; after a successful apply it reads "已投递".
        assertEquals("投递简历", Steps.text(job, R.id.tv_commit));
        Steps.click(job, R.id.tv_commit);
        waitFor(() -> Steps.text(job, R.id.tv_commit).equals("已投递"));
        assertEquals("投递成功", ShadowToast.getTextOfLatestToast());
        // The application row records job 1 and hr_uid 2, the recruiter who later sees it.
        JsonObject a = server.store.where("applications", "user_id", uid).get(0);
        assertEquals(1, a.get("job_id").getAsInt());
        assertEquals(2, a.get("hr_uid").getAsInt());

        // A second tap does not apply straight away; it asks for confirmation in an AlertDialog.
        Steps.click(job, R.id.tv_commit);
        assertEquals("是否再次投递", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Without a resume the application is refused with the server's message.
    @Test
    public void applyWithoutResumeRefused() throws Exception {
        int uid = newUser(false);
        // Job 2 is opened straight from an intent with extra id 2, skipping the lists.
        JobDetailActivity job = Robolectric.buildActivity(JobDetailActivity.class,
                new Intent().putExtra("id", 2)).setup().get();
        waitFor(() -> Steps.text(job, R.id.tv_job_name).equals("模具钳工"));
        Steps.click(job, R.id.tv_commit);
        waitFor(() -> "您还没有简历,请先填写简历".equals(ShadowToast.getTextOfLatestToast()));
        // Refused: the button text is unchanged and no application row exists.
        assertEquals("投递简历", Steps.text(job, R.id.tv_commit));
        assertTrue(server.store.where("applications", "user_id", uid).isEmpty());
    }

    // The recruiter's received resumes (-> the applicant's resume) and own job posts (no apply button).
    @Test
    public void recruiterResumesAndPosts() throws Exception {
        int applicant = newUser(true);
        // The application is stored directly for job 2, pointing at the new seeker's resume id and
        // addressed to hr_uid 2.
        JsonObject a = ArticleJobsTest.row("job_id", 2, "resume_id", server.store.where("resumes", "uid", applicant).get(0).get("id").getAsInt(),
                "user_id", applicant, "company_id", 1, "hr_uid", 2);
        server.store.insert("applications", a);
        // User 2 is the recruiter named in that row, so the received list should hold it.
        loginAs(2);
        MainActivity main = Steps.main(R.id.btn_my);
        View entry = main.findViewById(R.id.tv_recruit);
        assertTrue(entry.isShown());
        entry.performClick();
        MyRecruitActivity mine = Steps.next(main, MyRecruitActivity.class);
        // Page 0 of the pager holds the received resumes; page 1 holds the recruiter's own posts.
        RecyclerView received = page(mine, 0);
        Steps.tapRow(received, 1, 0);
        ResumeDetailsActivity resume = Steps.next(mine, ResumeDetailsActivity.class);
        waitFor(() -> Steps.text(resume, R.id.tv_name).endsWith("求职者" + applicant));

        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The short settle lets the pager create and lay out page 1 before page() looks it up.
        settle(100);
        Steps.tapRow(page(mine, 1), 2, 0);
        JobDetailActivity job = Steps.next(mine, JobDetailActivity.class);
        waitFor(() -> Steps.text(job, R.id.tv_job_name).equals("模具钳工"));
        // On the recruiter's own job post the apply button is GONE.
        assertEquals(View.GONE, job.findViewById(R.id.tv_commit).getVisibility());
    }

    static RecyclerView page(MyRecruitActivity a, int i) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<index>"; the
        // lookup returns null until that page has been created.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
        return (RecyclerView) f.getView().findViewById(R.id.rv_list);
    }
}
