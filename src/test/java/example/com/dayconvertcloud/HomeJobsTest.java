/*
 * Robolectric tests that drive MainActivity and the screens it opens against the store of the test
 * server inherited from AppRun, together with package-visible static helpers that other tests in
 * this package can call. Each test seeds rows into server.store, logs in if it needs to, starts
 * MainActivity on a tab and waits for views to fill. It then asserts on views, started intents,
 * toasts and store contents. Every controller built through start or next is recorded in OPENED,
 * so the @After hook can destroy them in reverse order and reset the app's user id. The main field
 * keeps the last MainActivity controller that start built, for backToMain.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.SeekActivity;
import example.com.dayconvertcloud.activity.SeekContentActivity;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.activity.WebDealingActivity;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.fragment.SeekContentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs and their badges, the home feed and banner, the daily sign-in, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppRun {
    /**
     * Controllers in the order they were built. closeAll walks the list backwards, so a screen is
     * destroyed before the screen that opened it. The list is static, so it lives across tests and
     * is emptied only by closeAll.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    /**
     * Set only by start. backToMain uses it, so calling backToMain before any start throws a
     * NullPointerException.
     */
    private static ActivityController<MainActivity> main;

    // ---- helpers shared by this area's tests (AccountJobsTest, MessageJobsTest) ----

    /** MainActivity from the start, with the tab of the given button chosen. */
    static MainActivity start(int tab) throws Exception {
        // setup() runs create, start and resume. The controller is recorded before the click, so
        // it is still torn down if the click or the test fails.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        OPENED.add(main);
        main.get().findViewById(tab).performClick();
        // Gives the chosen tab's work time to run before the activity is handed to the test.
        settle(300);
        return main.get();
    }

    /** MainActivity comes back to the front (the screen over it closed). */
    static void backToMain() {
        // Runs onPause and onResume again on the same instance, which is what happens when a
        // covering screen closes.
        main.pause().resume();
        settle(100);
    }

    /** The fragment of a tab (tagged with its button id by MainActivity). */
    static Fragment tab(MainActivity main, int tab) {
        // The lookup works only because the tag is the button id as a string. It returns null for
        // a tab whose fragment was never added.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    /** The screen the app started last, checked to be cls, built and shown as the system would. */
    static <T extends Activity> T next(Class<T> cls) {
        // Each call to started() takes one intent off the application's queue, so a test must not
        // call both started and next for the same start.
        Intent i = started();
        assertNotNull("no screen started", i);
        // Compares class names because the intent carries only a ComponentName, not a Class.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Building from the app's own intent gives the new screen the extras the app passed.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        OPENED.add(c);
        return c.get();
    }

    static Intent started() {
        // Returns null when nothing is queued. The search test relies on that to show that an
        // empty keyword starts no screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        // Searches from the decor view, so ids anywhere in the window are found, fragments' views
        // included.
        click(a.getWindow().getDecorView(), id);
    }

    /** Presses the button (BUTTON_POSITIVE / NEGATIVE) of the alert dialog shown last. */
    static void answer(int button) {
        // Settling first lets a dialog that is shown later appear. Settling after the click lets
        // its handler's work run.
        settle(50);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        // getButton returns null for a button the dialog lacks, so asking for a missing one throws
        // here.
        d.getButton(button).performClick();
        settle(50);
    }

    static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types text and sends it with the keyboard's action key, as the IME does. */
    static void typeAndSend(EditText et, String text, int action) {
        // Focus comes first so the field acts as the focused editor. onEditorAction then hands the
        // action code to the field's editor-action listener.
        et.requestFocus();
        et.setText(text);
        et.onEditorAction(action);
        settle(100);
    }

    /** Rows of data a list holds (not its header, footer or load-more row). */
    static int rows(RecyclerView rv) {
        // Counts adapter positions rather than laid-out children, so rows off screen count too.
        // Example: 1 header, 3 items and 1 footer give 3.
        int n = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            int t = rv.getAdapter().getItemViewType(i);
            if (t != 0x10000111 && t != 0x10000222 && t != 0x10000333) n++;
        }
        return n;
    }

    /** Taps data row pos of a list (after its headers) as a finger would. */
    static void tapRow(RecyclerView rv, int pos) {
        // Leading positions of type 0x10000111 are treated as headers. Example: with 2 of them,
        // data row 0 is adapter position 2.
        int headers = 0;
        while (rv.getAdapter().getItemViewType(headers) == 0x10000111) headers++;
        // Scrolls first because findViewByPosition returns null for a position that has no
        // laid-out view.
        rv.scrollToPosition(pos + headers);
        settle(50);
        View row = rv.getLayoutManager().findViewByPosition(pos + headers);
        assertNotNull("row " + pos + " not shown", row);
        int[] at = new int[2];
        rv.getLocationOnScreen(at);
        // The row's centre in RecyclerView coordinates. The screen offset in at is added and then
        // taken off again on each event.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // UP is stamped 50 ms after DOWN, so the pair reads as a tap and not a long press.
            MotionEvent e = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x + at[0], y + at[1], 0);
            e.offsetLocation(-at[0], -at[1]);
            rv.dispatchTouchEvent(e);
            // Each event goes back to the pool and is not touched again.
            e.recycle();
        }
        settle(50);
    }

    /** Every text shown under a view, joined. */
    static String text(View v) {
        // A view that is not VISIBLE hides its whole subtree. Each TextView, EditText and Button
        // included, adds its text followed by "|". Example: children showing "a" and "b" give
        // "a|b|".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The view under root showing exactly this text. */
    static View find(View root, String text) {
        // Depth-first and in child order, so the first exact match wins. A text that merely
        // contains the target does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** A finger on v: the tap goes to the nearest view that handles clicks. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Climbs parents until one has a click listener. If no ancestor has one, the climb ends in
        // an exception.
        v.performClick();
    }

    /**
     * Builds a store row from alternating key and value arguments, and the keys must be Strings.
     * Numbers stay numeric, JsonObject and JsonArray values nest, and anything else is stored via
     * String.valueOf. Example: row("uid", 1, "pics", new JsonArray()) gives {"uid":1,"pics":[]}.
     * An odd argument count throws ArrayIndexOutOfBoundsException.
     */
    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof JsonObject || v instanceof JsonArray) o.add((String) kv[i], (com.google.gson.JsonElement) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static void closeAll() {
        settle(200); // answers still on their way reach their screens before those close
        // Each controller runs pause, stop and destroy, last-built first.
        for (int i = OPENED.size() - 1; i >= 0; i--) OPENED.get(i).pause().stop().destroy();
        OPENED.clear();
        // Resets the app's user id, so the next test does not start with this test's user.
        CINAPP.getInstance().setUId(0);
    }

    @After
    public void close() {
        // Runs after every test, failed ones included, so no screen outlives its test.
        closeAll();
    }

    // ---- jobs ----

    @Test
    public void tabsShowTheirScreenAndUnreadBadges() throws Exception {
        // User 1 owns a post that has one line from user 2, so both the circle badge and the my
        // badge are expected to read 1.
        loginAs(1);
        // user 1's circle post with a line from user 2 they have not read; one unread system notice
        JsonObject post = server.store.insert("questions", row("uid", 1, "title", "换模时间怎么缩短", "question_type", 3,
                "is_public", 1, "pics", new JsonArray(), "tag_ids", new JsonArray(), "ctime", Store.now()));
        // The line is tied to the post through pid, which is the id the store assigned on insert.
        server.store.insert("topic_msgs", row("pid", post.get("id").getAsInt(), "uid", 2, "message_type_number", 0,
                "content", "先做快速换模夹具", "pics", new JsonArray(), "ctime", Store.now()));
        MainActivity main = start(R.id.btn_community);
        final TextView circle = main.findViewById(R.id.tv_circle_num), my = main.findViewById(R.id.tv_my_num);
        // Badges are filled after the server answers, hence the wait before the text is read.
        waitFor(() -> circle.getVisibility() == View.VISIBLE);
        assertEquals("1", circle.getText().toString());
        assertTrue(tab(main, R.id.btn_community).isVisible());
        click(main, R.id.btn_my);
        waitFor(() -> my.getVisibility() == View.VISIBLE);
        assertEquals("1", my.getText().toString());
        // After the switch only the new tab's fragment reports isVisible, so the old one is hidden
        // and not merely covered.
        assertTrue(tab(main, R.id.btn_my).isVisible() && !tab(main, R.id.btn_community).isVisible());
    }

    @Test
    public void homeFeedAndBannersOpenTheirScreens() throws Exception {
        // Nested live details with type 2 and status 2. Together with link_type 7 and live_id 3,
        // the test expects this banner to open VideoLiveActivity with id 3.
        JsonObject live = new JsonObject();
        live.addProperty("type", 2);
        live.addProperty("status", 2);
        server.store.insert("banners", row("place", "home", "pics", "b5.png", "link_type", 7, "live_id", 3, "live_detail", live));
        loginAs(2);
        MainActivity main = start(R.id.btn_home);
        final View home = tab(main, R.id.btn_home).getView();
        final RecyclerView list = home.findViewById(R.id.rv_list);
        // The three feed rows come from the store's existing data, since the test inserts none.
        waitFor(() -> rows(list) == 3);
        tapRow(list, 0);
        Intent article = started();
        assertEquals(ArticleInfoActivity.class.getName(), article.getComponent().getClassName());
        // The id extra is a String, not an int.
        assertEquals("3", article.getStringExtra("id"));
        // banners: 1 article, 2 web page, 3 (added) a finished video live
        final ViewGroup carousel = home.findViewById(R.id.carousel);
        // Carousel pages exist only after the banners load.
        waitFor(() -> carousel.getChildCount() > 0);
        tapBanner(carousel, 1);
        WebDealingActivity web = next(WebDealingActivity.class);
        // The second banner opens the web screen, and the URL its WebView last loaded is checked.
        assertEquals("https://www.example.com/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        tapBanner(carousel, 2);
        Intent replay = started();
        assertEquals(VideoLiveActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("3", replay.getStringExtra("id"));
    }

    /**
     * Jumps to the page without animation, so scrollX lands on the page's left edge at once. It
     * then clicks the child whose left equals scrollX. Example: pages 1080 wide and index 2 give
     * scrollX 2160, which matches the child at left 2160. This holds when pages are as wide as the
     * pager.
     */
    static void tapBanner(ViewGroup carousel, int index) {
        ((android.support.v4.view.ViewPager) carousel).setCurrentItem(index, false);
        settle(50);
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View page = carousel.getChildAt(i);
            if (page.getLeft() == carousel.getScrollX()) {
                page.performClick();
                return;
            }
        }
        // Reached when no child sits at the scroll position, for example when the pages are not
        // laid out yet.
        throw new AssertionError("banner " + index + " not shown");
    }

    @Test
    public void signInOncePerDay() throws Exception {
        MainActivity main = start(R.id.btn_home);
        View home = tab(main, R.id.btn_home).getView();
        settle(300);
        // No one is logged in yet, so the sign-in button opens the login screen instead of signing
        // in.
        click(home, R.id.img_sign);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        // Logs in without rebuilding the screen, so the same home view is used for the real
        // sign-in.
        loginAs(3);
        click(home, R.id.img_sign);
        final View prompt = home.findViewById(R.id.rl_prompt);
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals("签到成功", ((TextView) home.findViewById(R.id.tv_sign_content)).getText().toString());
        // Exactly one sign row is stored for user 3.
        assertEquals(1, server.store.where("signs", "uid", 3).size());
        click(home, R.id.img_sign);
        assertEquals("您已经签到了,请不要重复签到", toast());
        // The repeat tap only raises a toast. The count staying at 1 shows the server was not
        // written twice.
        assertEquals(1, server.store.where("signs", "uid", 3).size());
        // the next load of the home tab shows the sign-in in the header's ticker
        View again = tab(start(R.id.btn_home), R.id.btn_home).getView();
        // The ticker may not exist until the header is bound, hence the null check. The trailing
        // "|" from text means the first entry must equal the expected name exactly.
        waitFor(() -> again.findViewById(R.id.limitScroll) != null && text(again.findViewById(R.id.limitScroll)).startsWith("王老师|"));
    }

    @Test
    public void searchShowsMatchesOnFourPagesAndKeepsHistory() throws Exception {
        // Two public questions are seeded. Only the first contains the searched keyword.
        server.store.insert("questions", row("uid", 2, "title", "注塑件飞边怎么处理", "question_type", 0, "is_public", 1,
                "pics", new JsonArray(), "tag_ids", new JsonArray(), "ctime", Store.now()));
        server.store.insert("questions", row("uid", 2, "title", "模具冷却水路设计", "question_type", 0, "is_public", 1,
                "pics", new JsonArray(), "tag_ids", new JsonArray(), "ctime", Store.now()));
        MainActivity main = start(R.id.btn_home);
        click(tab(main, R.id.btn_home).getView(), R.id.img_right);
        SeekActivity seek = next(SeekActivity.class);
        EditText et = seek.findViewById(R.id.et_keyword);
        typeAndSend(et, "", EditorInfo.IME_ACTION_SEARCH);
        // An empty keyword starts no screen and, as the history check below shows, is not
        // recorded.
        assertNull("empty keyword searched", started());
        typeAndSend(et, "注塑", EditorInfo.IME_ACTION_SEARCH);
        SeekContentActivity results = next(SeekContentActivity.class);
        // The search screen stays open under the results, and its history now holds only the one
        // keyword.
        assertEquals("注塑|", text(seek.findViewById(R.id.flowlayout)));
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : results.getSupportFragmentManager().getFragments())
            if (f instanceof SeekContentFragment) pages.add(f);
        assertEquals(4, pages.size());
        String[] expected = {"注塑件缩水的五个原因", "注塑工艺答疑（语音+PPT）", "注塑件飞边怎么处理", "伺服节能注塑机 YZ-160"};
        for (final Fragment page : pages) {
            // Each page's type argument indexes expected, so types must lie between 0 and 3.
            int type = page.getArguments().getInt("type");
            final RecyclerView rv = page.getView().findViewById(R.id.rv_list);
            waitFor(() -> rows(rv) > 0);
            // Exactly one match per page. The seeded question without the keyword is not listed.
            assertEquals("page " + type, 1, rows(rv));
            assertTrue(text(rv), text(rv).contains(expected[type]));
        }
        click(seek, R.id.img_delete);
        // Deleting the history asks first. Confirming hides the whole history area.
        confirm();
        assertEquals(View.GONE, seek.findViewById(R.id.ll_record).getVisibility());
    }
}
