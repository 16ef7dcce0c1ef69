/*
 * Robolectric tests for the live lists: current and past lives, applying to host, the user's own
 * and followed lives, and a company's training lives. Each test builds screens through tab or
 * open, drives them with taps and dialog helpers, and checks rows, started intents, toasts and the
 * server store. Unlike the helpers in HomeJobsTest, rows, row and tapRow lay out the window
 * themselves at 1080x1920 and count only laid-out children. started reads the start queue of one
 * activity rather than the application's. pickPicture and pickWheels answer the picture menu and
 * the wheel dialogs by driving the dialogs and the activity shadow. Controllers built here are not
 * recorded for teardown.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import example.com.dayconvertcloud.activity.AddMyLiveActivity;
import example.com.dayconvertcloud.activity.EnterpriseIndexActivity;
import example.com.dayconvertcloud.activity.EnterpriseTrainingLiveActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LivePlaybackActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MyLiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live lists: current and past lives, apply to host, my lives, a company's training lives. */
@RunWith(RobolectricTestRunner.class)
public class LiveListJobsTest extends AppRun {

    @Test
    public void currentAndPastLivesOpenTheirScreens() throws Exception {
        loginAs(1);
        MainActivity main = tab(R.id.btn_live);
        Fragment live = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.btn_live));
        // Both pages exist right away because the pager keeps the page next to the shown one.
        RecyclerView now = list(page(live, 0)), past = list(page(live, 1));
        // Both lists load on their own, so the wait covers both counts.
        waitFor(() -> rows(now) == 2 && rows(past) == 1);
        assertEquals("车间直播：换模实操", text(now, 0, R.id.tv_content));
        assertEquals("正在直播", text(now, 0, R.id.tv_reading_num));
        ((TabLayout) live.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting tab 1 moves the pager to page 1, which shows the TabLayout is tied to the
        // ViewPager.
        assertEquals(1, ((ViewPager) live.getView().findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("回放：机械手调试", text(past, 0, R.id.tv_content));
        tapRow(past, 0);
        // A past row opens playback with the String id "3". The default -1 proves liveType was put
        // in as 0.
        Intent playback = started(main, LivePlaybackActivity.class);
        assertEquals("3", playback.getStringExtra("id"));
        assertEquals(0, playback.getIntExtra("liveType", -1));
        tapRow(now, 0);
        // The current row is tapped second. Each started call takes the next queued intent, so
        // each assertion sees its own start.
        assertEquals("2", started(main, HostVidelLiveActivity.class).getStringExtra("id"));
    }


    @Test
    public void applyToHostALive() throws Exception {
        loginAs(3);
        MainActivity main = tab(R.id.btn_live);
        main.findViewById(R.id.tv_right).performClick();
        AddMyLiveActivity add = open(main, AddMyLiveActivity.class);
        settle(300);
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写直播标题", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_title)).setText("模温机调试直播");
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择一张直播封面", ShadowToast.getTextOfLatestToast());
        // The count is taken before picking, so the wait proves exactly one new upload arrived.
        int uploads = server.store.uploads.size();
        pickPicture(add, R.id.rl_cover, png());
        waitFor(() -> server.store.uploads.size() == uploads + 1);
        ((EditText) add.findViewById(R.id.et_name)).setText("王老师");
        ((EditText) add.findViewById(R.id.et_content)).setText("模温机的设定与调试");
        ((EditText) add.findViewById(R.id.et_contact)).setText("13800000003");
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择直播开始时间", ShadowToast.getTextOfLatestToast());
        // Next year keeps the picked time after today, whatever day the test runs.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        add.findViewById(R.id.tv_start).performClick();
        pickWheels(nextYear, 3, 5, 14, 30);
        // Wheels for year, month, day, hour and minute. The label is zero-padded, so month 3 and
        // day 5 show as "-03-05".
        assertEquals(nextYear + "-03-05 14:30", ((TextView) add.findViewById(R.id.tv_start)).getText().toString());
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择直播类型", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_livetype).performClick();
        pickWheels(1);
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择直播板块类型", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_platetype).performClick();
        pickWheels(1);
        add.findViewById(R.id.rl_enterprise).performClick();
        // Picks the first company. Its name is then shown in tv_enterprise_name.
        pickWheels(0);
        assertEquals("云智造科技", ((TextView) add.findViewById(R.id.tv_enterprise_name)).getText().toString());
        add.findViewById(R.id.tv_right).performClick();
        // The screen finishes only after the server accepts the application.
        waitFor(add::isFinishing);
        assertEquals("提交成功,请等待审核", ShadowToast.getTextOfLatestToast());
        List<JsonObject> lives = server.store.table("lives");
        // The newest row is taken as the last one in the lives table.
        JsonObject l = lives.get(lives.size() - 1);
        assertEquals("模温机调试直播", l.get("title").getAsString());
        assertEquals(3, l.get("host_uid").getAsInt());
        assertEquals(nextYear + "-03-05 14:30", l.get("starttime").getAsString());
        // is_hr, tid, is_teacher and company_id are the values that the three wheel picks (1, 1,
        // 0) are expected to produce.
        assertEquals(1, l.get("is_hr").getAsInt());
        assertEquals(2, l.get("tid").getAsInt());
        assertEquals(1, l.get("is_teacher").getAsInt());
        assertEquals(1, l.get("company_id").getAsInt());
        // The cover value is a key of the stored uploads, which ties the row to the picture picked
        // above.
        assertTrue(server.store.uploads.containsKey(l.get("cover").getAsString()));
    }

    @Test
    public void myPublishedAndFollowedLives() throws Exception {
        loginAs(2);
        // User 2 now follows only user 3.
        follow(2, 3);
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.rl_my_live).performClick();
        MyLiveActivity my = open(main, MyLiveActivity.class);
        RecyclerView mine = list(page(my, 0));
        waitFor(() -> rows(mine) == 1);
        assertEquals("车间直播：换模实操", text(mine, 0, R.id.tv_content));
        my.findViewById(R.id.ll_focus).performClick();
        assertEquals(1, ((ViewPager) my.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView followed = list(page(my, 1));
        // The expected row count is read from the store, so the followed page must list every live
        // that user 3 hosts.
        int hosted = server.store.where("lives", "host_uid", 3).size();
        waitFor(() -> rows(followed) == hosted);
        assertEquals("注塑工艺答疑（语音+PPT）", text(followed, hosted - 1, R.id.tv_content));
        tapRow(followed, hosted - 1);
        // Tapping the last followed row opens the voice host screen for live 1.
        assertEquals("1", started(my, HostVoiceLiveActivity.class).getStringExtra("id"));
    }

    @Test
    public void companyTrainingLives() throws Exception {
        loginAs(2);
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.tv_enterprise).performClick();
        EnterpriseIndexActivity company = open(main, EnterpriseIndexActivity.class);
        settle(300);
        // The training button of the first company row opens the training screen with company_id
        // as a String extra.
        row(list(company), 0).findViewById(R.id.ll_training).performClick();
        EnterpriseTrainingLiveActivity training = open(company, EnterpriseTrainingLiveActivity.class);
        assertEquals("1", training.getIntent().getStringExtra("company_id"));
        int lives = 0;
        // Sums is_teacher over company 1's lives, which counts them when the flag is 0 or 1.
        // Example: flags 1, 0, 1 expect 2 rows.
        for (JsonObject l : server.store.where("lives", "company_id", 1)) lives += l.get("is_teacher").getAsInt();
        // An effectively final copy so the lambda can read it.
        int n = lives;
        waitFor(() -> rows(list(training)) == n);
        assertEquals("注塑工艺答疑（语音+PPT）", text(list(training), n - 1, R.id.tv_content));
        tapRow(list(training), n - 1);
        assertEquals("1", started(training, HostVoiceLiveActivity.class).getStringExtra("id"));
    }

    @Test
    public void loggedOutUserIsSentToLogin() throws Exception {
        MainActivity main = tab(R.id.btn_live);
        Fragment live = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.btn_live));
        RecyclerView now = list(page(live, 0));
        waitFor(() -> rows(now) == 2);
        tapRow(now, 0);
        started(main, LoginActivity.class);
        main.findViewById(R.id.tv_right).performClick();
        started(main, LoginActivity.class);
        ((RadioButton) main.findViewById(R.id.btn_my)).setChecked(true);
        settle(100);
        main.findViewById(R.id.rl_my_live).performClick();
        started(main, LoginActivity.class);
        Intent intent = new Intent().putExtra("company_id", "1");
        // The training screen is built directly with company 1, since it cannot be reached from
        // the my tab without logging in.
        EnterpriseTrainingLiveActivity training = Robolectric.buildActivity(EnterpriseTrainingLiveActivity.class, intent).setup().get();
        waitFor(() -> rows(list(training)) > 0);
        tapRow(list(training), 0);
        started(training, LoginActivity.class);
    }

    @Test
    public void refusalsOfTheServerAndOfAMissingPicture() throws Exception {
        loginAs(2);
        Intent intent = new Intent().putExtra("company_id", "99");
        Robolectric.buildActivity(EnterpriseTrainingLiveActivity.class, intent).setup();
        waitFor(() -> "企业不存在".equals(ShadowToast.getTextOfLatestToast()));
        AddMyLiveActivity add = Robolectric.buildActivity(AddMyLiveActivity.class).setup().get();
        // A path in the same cache folder that is never written.
        pickPicture(add, R.id.rl_cover, new File(png().getParent(), "gone.png"));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers shared by this area's tests ----

    /** The user uid follows just the user buid (the server's follows rows of uid). */
    static void follow(int uid, int buid) {
        // Drops every existing follow of uid first, so uid ends up following exactly buid. Other
        // users' follows are kept.
        server.store.table("follows").removeAll(server.store.where("follows", "uid", uid));
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("buid", buid);
        server.store.insert("follows", f);
    }

    /** A 1x1 PNG. */
    static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    /** The PNG written to a file of the app's cache, as a picked picture would be. */
    static File png() throws Exception {
        // Always the same path, rewritten on each call.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PNG);
        }
        return f;
    }

    /** Opens the picture menu with the view, picks "选择图片" and answers the picker with the file. */
    static void pickPicture(Activity a, int viewId, File picture) {
        // The click shows the picture menu, and item_two is the menu choice that starts the
        // picker.
        a.findViewById(viewId).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.item_two).performClick();
        // Null here, when no activity was started for a result, makes the next line throw.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // receiveResult delivers the file's Uri to the activity's onActivityResult with RESULT_OK.
        // Idling then runs the work it posts, such as the upload.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Turns the wheels of the open picker dialog to the values (as a finger would) and presses "确定". */
    static void pickWheels(int... values) {
        // Assumes the newest dialog is an AlertDialog. Wheels are gathered depth-first, so
        // values[i] goes to the i-th wheel in layout order.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(d.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            // setValueInternal with notify true fires the change listener as a finger scroll does.
            // NumberPicker.setValue does not notify.
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, values[i]), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        // Presses the positive button to confirm the picked values.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<NumberPicker> out) {
        // Does not descend into a NumberPicker, so its inner editor is never visited.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** MainActivity from the start, with the given bottom tab checked and its requests answered. */
    static MainActivity tab(int tabId) {
        // The controller is not kept, so nothing here destroys this activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(tabId)).setChecked(true);
        settle(300);
        return main;
    }

    /** The page fragment a FragmentPagerAdapter made for the position of the fragment's pager. */
    static Fragment page(Fragment host, int position) {
        ViewPager pager = host.getView().findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags pages "android:switcher:<pager id>:<position>". The result is
        // null for a page not yet created.
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    static Fragment page(FragmentActivity host, int position) {
        ViewPager pager = host.findViewById(R.id.viewpager);
        return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.rv_list);
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rv_list);
    }

    /** Data rows a list shows (rows whose layout has tv_content / tv_name, not headers or footers). */
    static int rows(RecyclerView rv) {
        // Lays out first so the children match the adapter. Only attached children count, so rows
        // below the 1920-pixel screen are missed.
        layout(rv);
        int n = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            // A child counts as a data row when it has a tv_name or tv_content view.
            if (c.findViewById(R.id.tv_name) != null || c.findViewById(R.id.tv_content) != null) n++;
        }
        return n;
    }

    static View row(RecyclerView rv, int adapterPosition) {
        layout(rv);
        // Null for a position that is not laid out, in which case itemView throws.
        return rv.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    static String text(RecyclerView rv, int adapterPosition, int viewId) {
        return ((TextView) row(rv, adapterPosition).findViewById(viewId)).getText().toString();
    }

    /** Lays out the window the view is in (a 1080x1920 screen), as a frame would. */
    static void layout(View v) {
        // Measured exactly at 1080x1920 and placed at the origin on every call, so data that
        // arrived since the last call is laid out.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A finger tap on the left part of a row of the list (a tap, not a child view's click). */
    static void tapRow(RecyclerView rv, int adapterPosition) {
        View item = row(rv, adapterPosition);
        int[] at = new int[2];
        rv.getLocationOnScreen(at);
        // 20 pixels from the row's left, so the tap hits the row itself and not a child view
        // further right.
        float x = item.getLeft() + 20, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Created in screen coordinates, then setLocation puts the event back into
            // RecyclerView coordinates. DOWN and UP share time t.
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
            e.setLocation(x, y);
            rv.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the click handling the RecyclerView posts, so the started intent is queued before
        // the test reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The activity the screen started next, checked to be of the class. */
    static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Compares against null when nothing was started, so a missing start fails as a mismatch
        // and not as a NullPointerException.
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** The screen the activity started next, built from its intent as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Builds the next screen from the intent that was already checked, so it gets the extras
        // the app set.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }
}
