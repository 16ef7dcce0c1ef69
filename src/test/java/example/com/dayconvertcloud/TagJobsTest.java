/*
 * Robolectric tests of the Q&A tag screens reached from the btn_asking tab, using helpers
 * statically imported from QuestionJobsTest. They cover browsing a tag page with its questions,
 * lives and recruitment entry; following and unfollowing from the tab row, the tag page and
 * AddFocusTopicActivity; and the all and hot tag grids. Each follow change is checked both on
 * screen and by counting tag_focus rows with focus.
 */
package example.com.dayconvertcloud;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.com.dayconvertcloud.activity.AddFocusTopicActivity;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.CommunityContntActivity;
import example.com.dayconvertcloud.activity.CommunityTagActivity;
import example.com.dayconvertcloud.activity.CommunityLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.RecruitListActivity;

import static example.com.dayconvertcloud.QuestionJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Q&A tags from the 社区 tab (btn_asking). */
@RunWith(RobolectricTestRunner.class)
public class TagJobsTest extends AppRun {

    /** Tab → tag row → the tag page with its questions; 直播 lists the tag's lives; tag 40 offers 招聘. */
    @Test
    public void browseTagAndItsQuestions() throws Exception {
        loginAs(1);
        question(2, "保压时间怎么定", 1);
        View tab = tab(R.id.btn_asking);
        RecyclerView tags = list(tab);
        // The tag list holds one item more than the tags table, so tag rows sit at positions
        // offset by that item.
        waitFor(() -> tags.getAdapter().getItemCount() == 1 + server.store.table("tags").size());
        ViewGroup carousel = tab.findViewById(R.id.carousel);
        // The carousel fills in asynchronously; the banner can be tapped only once a child exists.
        waitFor(() -> carousel.getChildCount() > 0);
        HomeJobsTest.tapBanner(carousel, 0);
        Intent article = next(host(tab));
        assertEquals(ArticleInfoActivity.class.getName(), article.getComponent().getClassName());
        // The first banner opens the article with id "1", passed as a string extra.
        assertEquals("1", article.getStringExtra("id"));
        tapRow(tags, 1);
        CommunityContntActivity page = open(tags, CommunityContntActivity.class);
        TextView title = page.findViewById(R.id.tv_title);
        RecyclerView rows = page.findViewById(R.id.rv_list);
        // Item 0 of the tag page is not a question; the one asked above is expected at position 1.
        waitFor(() -> "注塑".equals(title.getText().toString()) && rows.getAdapter().getItemCount() > 1);
        assertEquals("保压时间怎么定", text(rows, 1, R.id.tv_content));

        click(page, R.id.ll_live);
        CommunityLiveActivity lives = open(page, CommunityLiveActivity.class);
        RecyclerView liveRows = lives.findViewById(R.id.rv_list);
        waitFor(() -> liveRows.getAdapter().getItemCount() >= 1);
        // Besides the one extra item, exactly one live is listed for this tag.
        assertEquals(1, liveRows.getAdapter().getItemCount() - 1);
        tapRow(liveRows, 0);
        assertEquals(HostVoiceLiveActivity.class.getName(), next(lives).getComponent().getClassName());

        CommunityContntActivity jobs = tagPage(40);
        // Tag 40 shows the recruitment entry, which opens the job list with company_id "0".
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.ll_recruitment).getVisibility());
        click(jobs, R.id.ll_recruitment);
        Intent recruit = next(jobs);
        assertEquals(RecruitListActivity.class.getName(), recruit.getComponent().getClassName());
        assertEquals("0", recruit.getStringExtra("company_id"));
    }

    /** Follow a tag from its row on the tab, unfollow it on its tag page (label by the msg). */
    @Test
    public void followAndUnfollowTag() throws Exception {
        loginAs(2);
        View tab = tab(R.id.btn_asking);
        RecyclerView tags = list(tab);
        waitFor(() -> tags.getAdapter().getItemCount() > 4);
        // Scrolling and idling make row 3's view exist; without it findViewByPosition would return
        // null.
        tags.scrollToPosition(3);
        idle();
        tags.getLayoutManager().findViewByPosition(3).findViewById(R.id.img_focus).performClick();
        // The followed count on the tab becomes "1个" once the follow is stored.
        waitFor(() -> "1个".equals(((TextView) tab.findViewById(R.id.tv_focus_size)).getText().toString()));
        assertEquals("关注成功", toast());
        // Exactly one tag_focus row for user 2 on tag 3, so the follow was not stored twice.
        assertEquals(1, focus(2, 3));

        tapRow(tags, 3);
        CommunityContntActivity page = open(tags, CommunityContntActivity.class);
        TextView label = page.findViewById(R.id.tv_right);
        // The tag page reflects the existing follow with "已关注" before the tap that unfollows.
        waitFor(() -> "已关注".equals(label.getText().toString()));
        click(page, R.id.tv_right);
        waitFor(() -> "关注".equals(label.getText().toString()));
        assertEquals("取消关注成功", toast());
        assertEquals(0, focus(2, 3));
    }

    /** 我的关注 … 添加 on the tab → AddFocusTopic: follow from all tags, unfollow from mine. */
    @Test
    public void manageFollowedTagsFromTheTab() throws Exception {
        loginAs(3);
        View tab = tab(R.id.btn_asking);
        waitFor(() -> list(tab).getAdapter().getItemCount() > 4);
        tab.findViewById(R.id.ll_user).performClick();
        AddFocusTopicActivity add = open(tab, AddFocusTopicActivity.class);
        GridView mine = add.findViewById(R.id.gv_img), all = add.findViewById(R.id.gv_img2);
        // User 3 follows nothing yet, so all four tags are in the second grid.
        waitFor(() -> all.getChildCount() == 4);
        // ll_user, the followed section, stays hidden while nothing is followed.
        assertEquals(View.GONE, add.findViewById(R.id.ll_user).getVisibility());
        all.getChildAt(1).findViewById(R.id.img_focus).performClick();
        // Following moves the tag from the all grid to the followed grid: 1 and 3.
        waitFor(() -> mine.getChildCount() == 1 && all.getChildCount() == 3);
        assertEquals("关注成功", toast());
        // The tag at index 1 of the all grid is 模具, stored as tag_id 2.
        assertEquals("模具", ((TextView) mine.getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());
        assertEquals(1, focus(3, 2));
        mine.getChildAt(0).findViewById(R.id.img_focus).performClick();
        // After unfollowing, the followed section hides again and the all grid is back to four.
        waitFor(() -> add.findViewById(R.id.ll_user).getVisibility() == View.GONE && all.getChildCount() == 4);
        assertEquals("取消关注成功", toast());
        assertEquals(0, focus(3, 2));
    }

    /** 全部 / 热门 on the tab → CommunityTagActivity grids; a tag opens its page. */
    @Test
    public void browseAllAndHotTags() throws Exception {
        View tab = tab(R.id.btn_asking);
        waitFor(() -> list(tab).getAdapter().getItemCount() > 4);
        tab.findViewById(R.id.ll_all).performClick();
        CommunityTagActivity all = open(tab, CommunityTagActivity.class);
        GridView grid = all.findViewById(R.id.gv_img);
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals("全部", ((TextView) all.findViewById(R.id.tv_title)).getText().toString());

        tab.findViewById(R.id.tv_hot).performClick();
        CommunityTagActivity hot = open(tab, CommunityTagActivity.class);
        GridView hotGrid = hot.findViewById(R.id.gv_img);
        // The hot grid shows two of the four tags, with 模具 second.
        waitFor(() -> hotGrid.getChildCount() == 2);
        assertEquals("热门", ((TextView) hot.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("模具", ((TextView) hotGrid.getChildAt(1).findViewById(R.id.tv_tag)).getText().toString());
        // performItemClick goes through the grid's item-click listener with position 1 and id 1.
        hotGrid.performItemClick(hotGrid.getChildAt(1), 1, 1);
        CommunityContntActivity page = open(hot, CommunityContntActivity.class);
        waitFor(() -> "模具".equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString()));
    }

    /** Follows of user uid on tag in the store. */
    private static int focus(int uid, int tag) {
        // Counting instead of checking presence makes a duplicate follow show up as 2.
        int n = 0;
        for (JsonObject f : server.store.where("tag_focus", "uid", uid)) if (f.get("tag_id").getAsInt() == tag) n++;
        return n;
    }
}
