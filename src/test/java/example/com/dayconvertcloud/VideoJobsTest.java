/*
 * Robolectric tests of PostInfoVideoActivity and the company video list: the header row with play
 * count and product, question rows and their reply counts, the collect toggle, and logged-out
 * behaviour. openVideo opens a video from the video tab by its row, where position 1 is article 4
 * and position 0 is article 5; question inserts a question row about a video straight into
 * server.store. Tests compare what the screen shows with the rows in the store.
 */
package example.com.dayconvertcloud;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.com.dayconvertcloud.activity.AddSeminarActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.EnterpriseIndexActivity;
import example.com.dayconvertcloud.activity.LiveMoreActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;

import static example.com.dayconvertcloud.LiveListJobsTest.list;
import static example.com.dayconvertcloud.LiveListJobsTest.open;
import static example.com.dayconvertcloud.LiveListJobsTest.row;
import static example.com.dayconvertcloud.LiveListJobsTest.rows;
import static example.com.dayconvertcloud.LiveListJobsTest.started;
import static example.com.dayconvertcloud.LiveListJobsTest.tab;
import static example.com.dayconvertcloud.LiveListJobsTest.tapRow;
import static example.com.dayconvertcloud.LiveListJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos: watch a video and its questions, collect it, a company's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends AppRun {

    @Test
    public void videoWithItsHeaderAndQuestions() throws Exception {
        loginAs(1);
        JsonObject q = question(4, "保压时间怎么定？");
        // Row 1 of the video tab is article 4, as the extra checked next shows.
        PostInfoVideoActivity video = openVideo(1);
        assertEquals("4", video.getIntent().getStringExtra("id"));
        RecyclerView rv = list(video);
        // Item 0 is the header; once it shows the play count, the question row at 1 has loaded
        // too.
        waitFor(() -> rv.getAdapter().getItemCount() >= 2 && text(rv, 0, R.id.tv_reading_num).endsWith("次播放"));
        int reads = server.store.find("articles", 4).get("read_count").getAsInt();
        // The play count is the stored read_count of article 4 followed by "次播放".
        assertEquals(reads + "次播放", text(rv, 0, R.id.tv_reading_num));
        assertEquals("伺服节能注塑机 YZ-160", text(rv, 0, R.id.tv_goods_name));
        assertEquals("保压时间怎么定？", text(rv, 1, R.id.tv_content));
        // With no answers yet, the reply label reads "加入讨论".
        assertEquals("加入讨论", text(rv, 1, R.id.tv_reply));
        // An answer given to the question (as its row starts it) makes the list reload ("INFOrefresh").
        Intent answer = new Intent().putExtra("post_id", q.get("id").getAsString()).putExtra("type", 2);
        // Type 2 with post_id set to the question's id answers that question.
        AddSeminarActivity add = Robolectric.buildActivity(AddSeminarActivity.class, answer).setup().get();
        ((EditText) add.findViewById(R.id.ed_content)).setText("看浇口冻结时间");
        add.findViewById(R.id.tv_right).performClick();
        // The list reloads and the question row now reads "1讨论".
        waitFor(() -> "1讨论".equals(text(rv, 1, R.id.tv_reply)));
        assertEquals(1, server.store.where("answers", "question_id", q.get("id").getAsInt()).size());
        row(rv, 1).findViewById(R.id.ll_main).performClick();
        // The question row's ll_main opens AskingDetailActivity with the question id as a string.
        assertEquals(q.get("id").getAsString(), started(video, AskingDetailActivity.class).getStringExtra("id"));
        row(rv, 0).findViewById(R.id.img_head).performClick();
        Intent company = started(video, EnterpriseIndexActivity.class);
        assertEquals("1", company.getStringExtra("id"));
        // Video 4 has a product, so the header passes product_id "1" along with company id "1".
        assertEquals("1", company.getStringExtra("product_id"));
    }

    @Test
    public void collectAVideo() throws Exception {
        loginAs(1);
        PostInfoVideoActivity video = openVideo(1);
        ImageView icon = video.findViewById(R.id.img_admire);
        waitFor(() -> text(list(video), 0, R.id.tv_reading_num).endsWith("次播放"));
        // The starting icon ic_article_sc means not collected; collecting switches it to
        // ic_article_sc2.
        assertEquals(R.mipmap.ic_article_sc, shadowOf(icon.getDrawable()).getCreatedFromResId());
        video.findViewById(R.id.ll_admire).performClick();
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.ic_article_sc2);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collecting stores one article_collects row for user 1 on article 4; the second tap
        // removes it.
        assertEquals(4, server.store.where("article_collects", "uid", 1).get(0).get("article_id").getAsInt());
        video.findViewById(R.id.ll_admire).performClick();
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.ic_article_sc);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.where("article_collects", "uid", 1).isEmpty());
    }

    @Test
    public void companyVideos() throws Exception {
        // User 2 reaches the company page from the My tab's tv_enterprise entry.
        loginAs(2);
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.tv_enterprise).performClick();
        EnterpriseIndexActivity company = open(main, EnterpriseIndexActivity.class);
        // No condition is awaited here, so a fixed settle lets the company list fill before row 0
        // is used.
        settle(300);
        row(list(company), 0).findViewById(R.id.ll_live).performClick();
        LiveMoreActivity videos = open(company, LiveMoreActivity.class);
        assertEquals("1", videos.getIntent().getStringExtra("company_id"));
        // The company has two videos; row 0 is "换模演示", row 1 plays article 4.
        waitFor(() -> rows(list(videos)) == 2);
        assertEquals("换模演示", text(list(videos), 0, R.id.tv_content));
        tapRow(list(videos), 1);
        Intent play = started(videos, PostInfoVideoActivity.class);
        assertEquals("4", play.getStringExtra("id"));
        // VIDEO_URL is taken from the stored video_url of article 4.
        assertEquals(server.store.find("articles", 4).get("video_url").getAsString(), play.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void loggedOutCollectAndAVideoWithoutProduct() throws Exception {
        // Not logged in; row 0 is video 5, which has no product.
        PostInfoVideoActivity video = openVideo(0);
        assertEquals("5", video.getIntent().getStringExtra("id"));
        waitFor(() -> text(list(video), 0, R.id.tv_reading_num).endsWith("次播放"));
        // Without a product the header hides ll_goods.
        assertEquals(View.GONE, row(list(video), 0).findViewById(R.id.ll_goods).getVisibility());
        video.findViewById(R.id.ll_admire).performClick();
        // Collecting while logged out toasts "请先登陆" and starts LoginActivity instead.
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        started(video, LoginActivity.class);
        row(list(video), 0).findViewById(R.id.img_head).performClick();
        Intent company = started(video, EnterpriseIndexActivity.class);
        assertEquals("1", company.getStringExtra("id"));
        // Without a product, no product_id extra is passed to the company page.
        assertNull(company.getStringExtra("product_id"));
    }

    /** Main, tab "视频", a tap on the video row at the position: the video screen it starts. */
    private static PostInfoVideoActivity openVideo(int position) throws Exception {
        MainActivity main = tab(R.id.btn_video);
        // The video tab fragment is tagged with its button id as a string, as in MainActivity's
        // tabs.
        Fragment videos = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.btn_video));
        RecyclerView rv = list(videos);
        // The tap waits until both video rows are listed.
        waitFor(() -> rows(rv) == 2);
        tapRow(rv, position);
        return open(main, PostInfoVideoActivity.class);
    }

    /** A question of user 2 asked about the video (a row as the server keeps it). */
    private static JsonObject question(int video, String title) {
        // The row asks as user 2 about the given video of company 1, is public with link_type 2,
        // and has empty pics and tag_ids arrays; the inserted row is returned so tests can use its
        // id.
        JsonObject q = new JsonObject();
        q.addProperty("uid", 2);
        q.addProperty("title", title);
        q.add("pics", new JsonArray());
        q.add("tag_ids", new JsonArray());
        q.addProperty("is_public", 1);
        q.addProperty("article_id", video);
        q.addProperty("company_id", 1);
        q.addProperty("link_type", 2);
        q.addProperty("ctime", "2026-12-15 10:00:00");
        return server.store.insert("questions", q);
    }
}
