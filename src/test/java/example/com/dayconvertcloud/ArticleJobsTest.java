/*
 * Robolectric tests for the article screens: reading and collecting an article, a company's news
 * and questions, the favourites pages and the logged-out redirects. Steps holds the actions the
 * tests share: building MainActivity on a tab, turning the intent a screen started into the next
 * activity, tapping list rows with real touch events, and counting adapter data rows by
 * reflection. Tests seed the server's store with comment and row, act through the screens, then
 * check the intents started and the store's tables.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.ArticleMoreActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.AskingMoreActivity;
import example.com.dayconvertcloud.activity.EnterpriseIndexActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MyCollectionActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Articles: read an article, a company's articles, its questions, my favourites. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest extends AppRun {

    /** The steps a user takes, shared by this area's tests. */
    static class Steps {
        /** MainActivity from the start, on the given tab. */
        static MainActivity main(int tab) {
            // setup runs the activity through create, start and resume; the tab's radio button is
            // then checked and the looper run so the tab's first requests can come back.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((RadioButton) main.findViewById(tab)).setChecked(true);
            settle(300);
            return main;
        }

        /** A view of the tab fragment shown (other tabs stay added, hidden). */
        static View inTab(MainActivity main, int tab, int id) {
            // Tab fragments are tagged with their radio button id as text, so the id is also the
            // lookup key.
            return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView().findViewById(id);
        }

        /** The screen the activity started last, built as the system would. */
        static <T extends Activity> T next(Activity from, Class<T> expected) {
            // open checks that the intent names the expected class, then builds that class from
            // the intent so its extras reach onCreate.
            return open(from, expected).get();
        }

        static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(expected.getName(), intent.getComponent().getClassName());
            return Robolectric.buildActivity(expected, intent).setup();
        }

        /** Turns the wheels of the picker shown last to the given labels (null: leave) and confirms. */
        static void pick(String... labels) {
            // Wheels are collected depth-first from the dialog's views, so labels[i] goes to the
            // i-th NumberPicker in view order.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            List<NumberPicker> wheels = new ArrayList<>();
            wheels(d.getWindow().getDecorView(), wheels);
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] == null) continue;
                NumberPicker w = wheels.get(i);
                // A picker's value counts from getMinValue, so a label at index 2 with minimum 1
                // sets value 3; a missing label fails the assertion that names it.
                int at = Arrays.asList(w.getDisplayedValues()).indexOf(labels[i]);
                assertTrue(labels[i], at >= 0);
                w.setValue(w.getMinValue() + at);
            }
            // settle(0) still idles the looper before and after one short sleep, so the confirm
            // callback's work runs.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle(0);
        }

        private static void wheels(View v, List<NumberPicker> out) {
            if (v instanceof NumberPicker) out.add((NumberPicker) v);
            else if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }

        static void type(Activity a, int id, String text) {
            ((TextView) a.findViewById(id)).setText(text);
        }

        /** Clicks a view of the activity by id. */
        static void click(Activity a, int id) {
            // performClick returns true only when a click listener ran, so the assertion catches a
            // view with nothing attached.
            assertTrue(a.findViewById(id).performClick());
        }

        /** Waits for the list to hold n data rows and taps row i as a finger does. */
        static void tapRow(final RecyclerView rv, int rows, int i) throws Exception {
            // Waits on data rows, not child views, since the adapter can hold rows before any are
            // laid out.
            waitFor(() -> dataRows(rv) >= rows);
            // When the adapter's first position reports view type 0x10000111, data starts at
            // position 1, so row i sits at i + 1.
            int pos = (rv.getAdapter().getItemViewType(0) == 0x10000111 ? 1 : 0) + i;
            // Laid out at 1080 x 1920, scrolled, then laid out again: scrollToPosition takes
            // effect only at the next layout, and findViewHolderForAdapterPosition needs the row
            // attached.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            rv.scrollToPosition(pos);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            View row = rv.findViewHolderForAdapterPosition(pos).itemView;
            // The touch lands 5 px inside the row's left edge at half its height; DOWN and UP 50
            // ms apart make a tap, so the row's click fires.
            float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        /** The rows of the list's data (the adapter's mData), headers and footers left out. */
        static int dataRows(RecyclerView rv) throws Exception {
            Field data = BaseQuickAdapter.class.getDeclaredField("mData");
            data.setAccessible(true);
            return rv.getAdapter() == null ? 0 : ((List<?>) data.get(rv.getAdapter())).size();
        }

        static String text(Activity a, int id) {
            return ((TextView) a.findViewById(id)).getText().toString();
        }
    }

    /** A comment on an article, as the server keeps it: a post carrying the article's id. */
    static JsonObject comment(int uid, int article, String title) {
        // insert returns the stored object, from which callers read the new question's id.
        JsonObject q = new JsonObject();
        q.addProperty("uid", uid);
        q.addProperty("title", title);
        q.add("pics", new JsonArray());
        q.add("tag_ids", new JsonArray());
        q.addProperty("is_public", 1);
        q.addProperty("article_id", article);
        q.addProperty("company_id", 1);
        q.addProperty("link_type", 3);
        q.addProperty("ctime", "2026-12-10 10:00:00");
        return server.store.insert("questions", q);
    }

    // Home feed row -> the article with its text and comments; collect it, share it.
    @Test
    public void readArticleAndCollectIt() throws Exception {
        loginAs(1);
        // A comment by user 2 on article 3 makes the article screen's count 1 and its comment list
        // one row.
        comment(2, 3, "伺服机械手怎么选节拍?");
        MainActivity main = Steps.main(R.id.btn_home);
        // Once three feed rows have arrived, row 0 is article 3, the one collected below.
        Steps.tapRow((RecyclerView) main.findViewById(R.id.rv_list), 3, 0);
        ArticleInfoActivity info = Steps.next(main, ArticleInfoActivity.class);
        waitFor(() -> Steps.text(info, R.id.tv_content).equals("机械手选型入门"));
        ShadowWebView web = shadowOf((android.webkit.WebView) info.findViewById(R.id.wv_content));
        // The body goes into the WebView as HTML with a base URL, so the raw data still holds its
        // tags.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<p>"));
        assertEquals("1", Steps.text(info, R.id.tv_comment));
        RecyclerView comments = (RecyclerView) info.findViewById(R.id.rv_list);
        waitFor(() -> Steps.dataRows(comments) == 1);

        // Collecting stores one article_collects row for the user and swaps the icon to its filled
        // drawable.
        Steps.click(info, R.id.ll_admire);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> collects = server.store.where("article_collects", "uid", 1);
        assertEquals(1, collects.size());
        assertEquals(3, collects.get(0).get("article_id").getAsInt());
        waitFor(() -> shadowOf(((android.widget.ImageView) info.findViewById(R.id.img_admire)).getDrawable())
                .getCreatedFromResId() == R.mipmap.ic_article_sc2);

        Steps.click(info, R.id.ll_share);
        // Item 2 of the share dialog opens the system chooser, whose wrapped intent carries the
        // article link; the server then logs the share with its title and share_type 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/article?id=3"));
        waitFor(() -> !server.store.where("share_logs", "uid", 1).isEmpty());
        JsonObject log = server.store.where("share_logs", "uid", 1).get(0);
        assertEquals("机械手选型入门", log.get("title").getAsString());
        assertEquals(3, log.get("share_type").getAsInt());
    }

    // The article's author -> the company's page -> its news and its questions.
    @Test
    public void companyArticlesAndQuestions() throws Exception {
        loginAs(1);
        // The question id is kept to check the extra the question list sends when its row is
        // tapped.
        int qid = comment(2, 2, "模具多久保养一次?").get("id").getAsInt();
        MainActivity main = Steps.main(R.id.btn_home);
        // Row 1 of the feed is article 2, whose author image opens its company.
        Steps.tapRow((RecyclerView) main.findViewById(R.id.rv_list), 3, 1);
        ArticleInfoActivity info = Steps.next(main, ArticleInfoActivity.class);
        waitFor(() -> Steps.text(info, R.id.tv_content).equals("模具保养清单"));
        Steps.click(info, R.id.img_head);
        EnterpriseIndexActivity company = Steps.next(info, EnterpriseIndexActivity.class);
        waitFor(() -> Steps.text(company, R.id.tv_name).equals("云智造科技"));

        Steps.click(company, R.id.ll_article);
        ArticleMoreActivity news = Steps.next(company, ArticleMoreActivity.class);
        assertEquals("企业动态", Steps.text(news, R.id.tv_title));
        Steps.tapRow((RecyclerView) news.findViewById(R.id.rv_list), 3, 2);
        // Only the started intent is checked; the company screen then serves as the start for its
        // questions.
        assertEquals("1", shadowOf(news).getNextStartedActivity().getStringExtra("id"));

        Steps.click(company, R.id.ll_asking);
        AskingMoreActivity asks = Steps.next(company, AskingMoreActivity.class);
        RecyclerView list = (RecyclerView) asks.findViewById(R.id.rv_list);
        Steps.tapRow(list, 1, 0);
        // Checked after the list has loaded: it holds every question of company 1, the seeded one
        // included.
        assertEquals(server.store.where("questions", "company_id", 1).size(), Steps.dataRows(list));
        Intent detail = shadowOf(asks).getNextStartedActivity();
        assertEquals(AskingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + qid, detail.getStringExtra("id"));
    }

    // My tab -> favourites: collected articles, videos and questions on their three pages.
    @Test
    public void myFavouritesOnThreePages() throws Exception {
        loginAs(3);
        // User 3 collects articles 1 and 4; article 4 is the one that opens in the video screen on
        // the second page.
        server.store.insert("article_collects", row("uid", 3, "article_id", 1));
        server.store.insert("article_collects", row("uid", 3, "article_id", 4));
        // The comment helper is reused with article 0 to make the question that the third page
        // lists.
        int qid = comment(1, 0, "保压时间怎么定?").get("id").getAsInt();
        server.store.insert("question_collects", row("uid", 3, "qid", qid));
        MainActivity main = Steps.main(R.id.btn_my);
        main.findViewById(R.id.rl_collection).performClick();
        MyCollectionActivity mine = Steps.next(main, MyCollectionActivity.class);
        // Parallel arrays: page i's tab, the screen its first row opens and the id that screen
        // receives.
        int[] tabs = {R.id.ll_article, R.id.ll_live, R.id.ll_asking};
        Class<?>[] opens = {ArticleInfoActivity.class, PostInfoVideoActivity.class, AskingDetailActivity.class};
        String[] ids = {"1", "4", "" + qid};
        for (int i = 0; i < 3; i++) {
            Steps.click(mine, tabs[i]);
            settle(100);
            assertEquals(i, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
            // FragmentPagerAdapter tags pages android:switcher:<pager id>:<position>, which is how
            // each page's fragment is found.
            Fragment page = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
            RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rv_list);
            Steps.tapRow(list, 1, 0);
            assertEquals(1, Steps.dataRows(list));
            Intent open = shadowOf(mine).getNextStartedActivity();
            assertEquals(opens[i].getName(), open.getComponent().getClassName());
            assertEquals(ids[i], open.getStringExtra("id"));
        }
    }

    // Logged out: the My tab entries of these jobs and the article's collect send to LoginActivity.
    @Test
    public void loggedOutIsSentToLogin() throws Exception {
        MainActivity main = Steps.main(R.id.btn_my);
        // With no session each entry must start LoginActivity.
        for (int id : new int[]{R.id.rl_collection, R.id.tv_collection, R.id.tv_enterprise, R.id.tv_resume, R.id.tv_recruit, R.id.tv_mybalance}) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The article is built directly from an intent carrying id 1, not reached through the
        // feed.
        ArticleInfoActivity info = Robolectric.buildActivity(ArticleInfoActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        waitFor(() -> Steps.text(info, R.id.tv_content).equals("注塑件缩水的五个原因"));
        Steps.click(info, R.id.ll_admire);
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        // No collect row exists for uid 0, so the logged-out click stored nothing.
        assertTrue(server.store.where("article_collects", "uid", 0).isEmpty());
    }

    static JsonObject row(Object... kv) {
        JsonObject o = new JsonObject();
        // kv alternates String keys and Number values; row("uid", 3, "article_id", 1) gives {uid:
        // 3, article_id: 1}.
        for (int i = 0; i < kv.length; i += 2) o.addProperty((String) kv[i], (Number) kv[i + 1]);
        return o;
    }
}
