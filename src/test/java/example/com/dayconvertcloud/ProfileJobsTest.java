/*
 * Robolectric tests for a user's profile and for following users: each test seeds follows, walks
 * from the "我的" tab through "我的关注" to a profile screen, taps its controls and then checks both the
 * view text and the server store's "follows" table. Login, seeding and waiting come from AppRun
 * and LiveListJobsTest, and openProfile holds the shared path to a profile. Every test except the
 * logged-out one calls loginAs and follow before it opens any screen, because openProfile waits
 * for exactly one followed user.
 */
package example.com.dayconvertcloud;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.com.dayconvertcloud.activity.LivePlaybackActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MyFocusAnchorActivity;
import example.com.dayconvertcloud.activity.PersonalHomePageActivity;

import static example.com.dayconvertcloud.LiveListJobsTest.follow;
import static example.com.dayconvertcloud.LiveListJobsTest.list;
import static example.com.dayconvertcloud.LiveListJobsTest.open;
import static example.com.dayconvertcloud.LiveListJobsTest.page;
import static example.com.dayconvertcloud.LiveListJobsTest.row;
import static example.com.dayconvertcloud.LiveListJobsTest.rows;
import static example.com.dayconvertcloud.LiveListJobsTest.started;
import static example.com.dayconvertcloud.LiveListJobsTest.tab;
import static example.com.dayconvertcloud.LiveListJobsTest.tapRow;
import static example.com.dayconvertcloud.LiveListJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Profiles and follows: a user's profile and lives, follow / unfollow, the users I follow. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppRun {

    @Test
    public void profileWithTagsAndPastLives() throws Exception {
        loginAs(1);
        follow(1, 3);
        PersonalHomePageActivity profile = openProfile();
        // The tag chip is loaded after the screen opens, so the header fields are read only once
        // the flow layout holds its single chip.
        waitFor(() -> ((ViewGroup) profile.findViewById(R.id.flowlayout)).getChildCount() == 1);
        assertEquals("培训", ((TextView) profile.findViewById(R.id.tv_tag)).getText().toString());
        assertEquals("王老师", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("已关注", ((TextView) profile.findViewById(R.id.tv_focus)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_send).getVisibility());
        TabLayout tabs = profile.findViewById(R.id.tabLayout);
        // This profile is expected to have only the live-history tab; the company profile in the
        // last test has a second tab.
        assertEquals(1, tabs.getTabCount());
        assertEquals("直播历史", tabs.getTabAt(0).getText().toString());
        RecyclerView lives = list(page(profile, 0));
        waitFor(() -> rows(lives) == 1);
        assertEquals("回放：机械手调试", text(lives, 0, R.id.tv_content));
        tapRow(lives, 0);
        // The tapped past live must start playback with its id as a String ("3") and liveType 0;
        // the -1 default makes a missing extra fail.
        Intent playback = started(profile, LivePlaybackActivity.class);
        assertEquals("3", playback.getStringExtra("id"));
        assertEquals(0, playback.getIntExtra("liveType", -1));
    }

    /**
     * Follow is toggled both ways on the same screen, and after each tap the label, the toast and
     * the store row are checked.
     */
    @Test
    public void unfollowAndFollowFromTheProfile() throws Exception {
        loginAs(1);
        follow(1, 3);
        PersonalHomePageActivity profile = openProfile();
        TextView focus = profile.findViewById(R.id.tv_focus);
        waitFor(() -> "已关注".equals(focus.getText().toString()));
        focus.performClick();
        waitFor(() -> "关注".equals(focus.getText().toString()));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        // isEmpty means the unfollow removed user 1's only follow row, not just the row for user
        // 3.
        assertTrue(server.store.where("follows", "uid", 1).isEmpty());
        focus.performClick();
        waitFor(() -> "已关注".equals(focus.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // get(0) relies on the re-follow leaving exactly one row for user 1, with buid 3 being the
        // followed user.
        assertEquals(3, server.store.where("follows", "uid", 1).get(0).get("buid").getAsInt());
    }

    @Test
    public void usersIFollowAndUnfollowFromTheList() throws Exception {
        loginAs(2);
        follow(2, 3);
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.tv_myfocus).performClick();
        MyFocusAnchorActivity mine = open(main, MyFocusAnchorActivity.class);
        RecyclerView rv = list(mine);
        waitFor(() -> rows(rv) == 1);
        assertEquals("王老师", text(rv, 0, R.id.tv_name));
        tapRow(rv, 0);
        // The profile is keyed by the int extra "uid"; with the 0 default, a missing extra fails
        // the check against 3.
        assertEquals(3, started(mine, PersonalHomePageActivity.class).getIntExtra("uid", 0));
        // The unfollow button sits inside the row, so it is clicked directly and does not go
        // through tapRow.
        row(rv, 0).findViewById(R.id.tv_del_focus).performClick();
        waitFor(() -> rows(rv) == 0);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.where("follows", "uid", 2).isEmpty());
    }

    @Test
    public void loggedOutRefusalsAndACompanyProfile() throws Exception {
        // No loginAs here, so the user is logged out and "我的关注" must start LoginActivity.
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.tv_myfocus).performClick();
        started(main, LoginActivity.class);
        // Logged out, the follow list cannot be reached, so the profile is built directly from an
        // intent carrying uid 2 and a user_name.
        Intent company = new Intent().putExtra("uid", 2).putExtra("user_name", "李经理");
        PersonalHomePageActivity profile = Robolectric.buildActivity(PersonalHomePageActivity.class, company).setup().get();
        TabLayout tabs = profile.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("企业招聘", tabs.getTabAt(1).getText().toString());
        // For this profile the send button is hidden, while it is visible on the profile in the
        // first test.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_send).getVisibility());
        profile.findViewById(R.id.tv_focus).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused follow must leave the label at "关注".
        assertEquals("关注", ((TextView) profile.findViewById(R.id.tv_focus)).getText().toString());
    }

    /** Main, tab "我的", "我的关注", the first row: the profile it starts. */
    private static PersonalHomePageActivity openProfile() throws Exception {
        // A new MainActivity is built on each call. The wait for exactly one row means the
        // logged-in user must follow one user only, or the wait never succeeds, and row 0 is the
        // profile that is opened.
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.tv_myfocus).performClick();
        MyFocusAnchorActivity mine = open(main, MyFocusAnchorActivity.class);
        // list(mine) is looked up again inside the lambda each time the condition is checked.
        waitFor(() -> rows(list(mine)) == 1);
        tapRow(list(mine), 0);
        return open(mine, PersonalHomePageActivity.class);
    }
}
