/*
 * Exercises the message centre and the help, feedback, invite and share screens from the "my" tab,
 * using HomeJobsTest's static helpers to start MainActivity, click views, read started intents and
 * tear down. Each test seeds store rows through small builders (messages, questions, follows),
 * logs in, walks screens where next(...) checks and builds the screen the last click started, and
 * asserts on both views and the rows the app writes. Cleanup after each test goes to
 * HomeJobsTest.closeAll, which owns the screens those helpers built.
 */
package example.com.dayconvertcloud;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;
import example.com.dayconvertcloud.activity.ApplyGroupVerifyActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.CirclePostDetailActivity;
import example.com.dayconvertcloud.activity.HelpActivity;
import example.com.dayconvertcloud.activity.InviteFriendsActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MessageActivity;
import example.com.dayconvertcloud.activity.MyFocusAnchorActivity;
import example.com.dayconvertcloud.activity.PersonalHomePageActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ReplyMessageActivity;
import example.com.dayconvertcloud.activity.SubscribeTrainChatActivity;
import example.com.dayconvertcloud.activity.SubscribeTrainingListActivity;
import example.com.dayconvertcloud.activity.SuggestionActivity;
import example.com.dayconvertcloud.fragment.ReplyMyMessageFragment;

import static example.com.dayconvertcloud.HomeJobsTest.backToMain;
import static example.com.dayconvertcloud.HomeJobsTest.click;
import static example.com.dayconvertcloud.HomeJobsTest.confirm;
import static example.com.dayconvertcloud.HomeJobsTest.next;
import static example.com.dayconvertcloud.HomeJobsTest.row;
import static example.com.dayconvertcloud.HomeJobsTest.rows;
import static example.com.dayconvertcloud.HomeJobsTest.start;
import static example.com.dayconvertcloud.HomeJobsTest.started;
import static example.com.dayconvertcloud.HomeJobsTest.tab;
import static example.com.dayconvertcloud.HomeJobsTest.tapRow;
import static example.com.dayconvertcloud.HomeJobsTest.text;
import static example.com.dayconvertcloud.HomeJobsTest.toast;
import static example.com.dayconvertcloud.HomeJobsTest.typeAndSend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message centre, messages, replies, teacher chat and its list, help, feedback, invite, share. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppRun {
    @After
    public void close() {
        HomeJobsTest.closeAll();
    }

    private static View my(MainActivity main) {
        // The root view of the fragment behind the "my" tab button.
        return tab(main, R.id.btn_my).getView();
    }

    private static MessageActivity messageCentre(MainActivity main) {
        // Needs a logged-in user; without one the click starts LoginActivity instead, as the first
        // test shows.
        click(my(main), R.id.rl_message);
        return next(MessageActivity.class);
    }

    private static JsonObject message(int to, int from, int type, String title, int detailType, int detailId) {
        // Inserts an unread message whose title, content and shown text are all the same;
        // detail_type and detail_id decide where a tap leads, e.g. type 1 with a question id
        // opened CirclePostDetailActivity and type 2 opened AskingDetailActivity below.
        return server.store.insert("messages", row("uid", to, "from_uid", from, "msg_type", type, "title", title,
                "content", title, "show_content", title, "link_content", "", "detail_type", detailType,
                "detail_id", detailId, "ctime", Store.now(), "read", 0));
    }

    private static int question(int uid, String title, int type) {
        // Inserts a public question with no pictures or tags and returns its new id.
        return server.store.insert("questions", row("uid", uid, "title", title, "question_type", type, "is_public", 1,
                "pics", new JsonArray(), "tag_ids", new JsonArray(), "ctime", Store.now())).get("id").getAsInt();
    }

    private static void waitForRows(final RecyclerView rv, final int n) throws Exception {
        // Polls until the list holds exactly n rows.
        waitFor(() -> rows(rv) == n);
    }

    @Test
    public void messageCentreOpensItsScreens() throws Exception {
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.rl_message);
        // Before login the message entry leads to the login screen.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        loginAs(2);
        MessageActivity centre = messageCentre(main);
        assertEquals("消息中心", ((TextView) centre.findViewById(R.id.tv_title)).getText().toString());
        click(centre, R.id.tv_reply_message);
        // The centre stays open behind each started screen, so its next button can be clicked at
        // once.
        next(ReplyMessageActivity.class);
        click(centre, R.id.tv_apply_verify);
        next(ApplyGroupVerifyActivity.class);
        click(centre, R.id.tv_subscribe_list);
        next(SubscribeTrainingListActivity.class);
    }

    @Test
    public void systemMessagesListedAndOpenTheirPost() throws Exception {
        int post = question(2, "夹具共享", 3);
        message(1, 2, 2, "回复了你的话题", 1, post);
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        TextView badge = my(main).findViewById(R.id.tv_newmessage_num);
        // The badge reads 2: the one seeded message plus the welcome message already in the store.
        waitFor(() -> "2".equals(badge.getText().toString()));
        MessageActivity centre = messageCentre(main);
        RecyclerView list = centre.findViewById(R.id.rv_list);
        waitForRows(list, 2);
        assertTrue(text(list).contains("欢迎加入社区"));
        // The welcome row has no detail, so tapping it starts nothing.
        tapRow(list, 1);
        assertEquals(null, started());
        tapRow(list, 0);
        assertEquals(String.valueOf(post), next(CirclePostDetailActivity.class).getIntent().getStringExtra("id"));
        // After the centre was opened no message is left unread.
        assertEquals(0, server.store.where("messages", "read", 0).size());
        centre.finish();
        backToMain();
        // Back on the main screen the badge hides since nothing is unread.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void commentRepliesReceivedAndSent() throws Exception {
        // One question by uid 1 and one by uid 3; the first message is to uid 1, the second is
        // from uid 1.
        int asked = question(1, "保压时间怎么定", 0), other = question(3, "料筒温度", 0);
        message(1, 2, 1, "回复了你的问题", 2, asked);
        message(3, 1, 1, "回复了你的问题", 2, other);
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        click(messageCentre(main), R.id.tv_reply_message);
        ReplyMessageActivity replies = next(ReplyMessageActivity.class);
        settle(200);
        RecyclerView received = null, sent = null;
        // Both lists are ReplyMyMessageFragment instances, told apart by their "type" argument: 0
        // is received, any other value sent.
        for (Fragment f : replies.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof ReplyMyMessageFragment)) continue;
            RecyclerView rv = f.getView().findViewById(R.id.rv_list);
            if (f.getArguments().getInt("type") == 0) received = rv;
            else sent = rv;
        }
        waitForRows(received, 1);
        waitForRows(sent, 1);
        // The received row shows the name 李经理.
        assertTrue(text(received).contains("李经理"));
        tapRow(received, 0);
        assertEquals(String.valueOf(asked), next(AskingDetailActivity.class).getIntent().getStringExtra("id"));
        tapRow(sent, 0);
        // Only the started intent's id extra is checked, not the screen class.
        assertEquals(String.valueOf(other), started().getStringExtra("id"));
    }

    @Test
    public void chatWithTeacherFromTheirProfile() throws Exception {
        // A follow from uid 1 to uid 3 gives the focus list exactly one anchor.
        server.store.insert("follows", row("uid", 1, "buid", 3, "ctime", Store.now()));
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.tv_myfocus);
        MyFocusAnchorActivity focus = next(MyFocusAnchorActivity.class);
        RecyclerView anchors = focus.findViewById(R.id.rv_list);
        waitForRows(anchors, 1);
        tapRow(anchors, 0);
        PersonalHomePageActivity teacher = next(PersonalHomePageActivity.class);
        View send = teacher.findViewById(R.id.tv_send);
        // The send button appears only after the profile has loaded.
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        SubscribeTrainChatActivity chat = next(SubscribeTrainChatActivity.class);
        RecyclerView lines = chat.findViewById(R.id.rv_list);
        // The chat opens with two stored lines; the wait for a server session and the pause let
        // the chat socket join before sending.
        waitForRows(lines, 2);
        waitFor(() -> server.sessions.size() > 0);
        settle(300);
        typeAndSend((EditText) chat.findViewById(R.id.et_sendmessage), "明天上午九点可以吗", EditorInfo.IME_ACTION_SEND);
        waitForRows(lines, 3);
        assertTrue(text(lines).contains("明天上午九点可以吗"));
        // The third teacher_msgs row of refer_log r1 is the one just sent, after the two stored
        // ones.
        JsonObject last = server.store.where("teacher_msgs", "refer_log", "r1").get(2);
        assertEquals("明天上午九点可以吗", last.get("content").getAsString());
        assertEquals(1, last.get("uid").getAsInt());
    }

    @Test
    public void teacherListsConsultationsAndOpensOne() throws Exception {
        loginAs(3);
        MainActivity main = start(R.id.btn_my);
        click(messageCentre(main), R.id.tv_subscribe_list);
        SubscribeTrainingListActivity list = next(SubscribeTrainingListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        waitForRows(rv, 1);
        assertTrue(text(rv).contains("张工"));
        tapRow(rv, 0);
        SubscribeTrainChatActivity chat = next(SubscribeTrainChatActivity.class);
        // Tapping the consultation opens the chat with refer_log "r1".
        assertEquals("r1", chat.getIntent().getStringExtra("refer_log"));
        waitForRows((RecyclerView) chat.findViewById(R.id.rv_list), 2);
    }

    @Test
    public void helpShowsTheHotlineAndCallsIt() throws Exception {
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.tv_help);
        HelpActivity help = next(HelpActivity.class);
        // Before login the hotline shows 000-12345678; after login it shows 4008001234.
        assertEquals("000-12345678", ((TextView) help.findViewById(R.id.tv_kefu)).getText().toString());
        click(help, R.id.tv_feedback);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        click(help, R.id.tv_inviteFriends);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        loginAs(1);
        backToMain();
        TextView name = my(main).findViewById(R.id.tv_user_phone);
        // Waiting for the user name ensures the profile has loaded before help is opened again.
        waitFor(() -> "张工".equals(name.getText().toString()));
        click(my(main), R.id.tv_help);
        help = next(HelpActivity.class);
        assertEquals("4008001234", ((TextView) help.findViewById(R.id.tv_kefu)).getText().toString());
        click(help, R.id.ll_PhoneNumber);
        // Tapping the number asks for confirmation; only after it is the tel: intent started.
        confirm();
        Intent call = started();
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void sendFeedback() throws Exception {
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.tv_help);
        click(next(HelpActivity.class), R.id.tv_feedback);
        SuggestionActivity suggestion = next(SuggestionActivity.class);
        click(suggestion, R.id.tv_go);
        // An empty opinion is refused with a toast and the screen stays open.
        assertEquals("说点什么吧...", toast());
        ((EditText) suggestion.findViewById(R.id.ed_addOpinion)).setText("希望增加夜间模式");
        click(suggestion, R.id.tv_go);
        waitFor(suggestion::isFinishing);
        assertEquals("提交成功,感谢您的反馈", toast());
        JsonObject f = server.store.table("feedback").get(0);
        assertEquals("希望增加夜间模式", f.get("content").getAsString());
        assertEquals(1, f.get("uid").getAsInt());
        // The feedback row records the text, the user and the platform name android.
        assertEquals("android", f.get("plat_type").getAsString());
    }

    @Test
    public void inviteFriendsThroughTheShareBoard() throws Exception {
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.tv_help);
        click(next(HelpActivity.class), R.id.tv_inviteFriends);
        InviteFriendsActivity invite = next(InviteFriendsActivity.class);
        click(invite, R.id.tv_invite);
        settle(50);
        // The third share item starts a chooser whose inner intent's text carries the logged-in
        // uid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent chooser = started();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("invite?uid=1"));
        assertEquals("WEIXIN 分享成功啦", toast());
    }

    @Test
    public void shareVideoToMomentsIsLoggedAsMoments() throws Exception {
        loginAs(1);
        MainActivity main = start(R.id.btn_video);
        RecyclerView videos = tab(main, R.id.btn_video).getView().findViewById(R.id.rv_list);
        waitForRows(videos, 2);
        // The first row of the video tab opens the video whose content_id is 5.
        tapRow(videos, 0);
        PostInfoVideoActivity video = next(PostInfoVideoActivity.class);
        settle(500);
        click(video, R.id.ll_share);
        settle(50);
        // The fourth share item writes one share_logs row with share_type 4, type 2 and content_id
        // 5, then starts a chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitFor(() -> server.store.table("share_logs").size() == 1);
        JsonObject log = server.store.table("share_logs").get(0);
        assertEquals(4, log.get("share_type").getAsInt());
        assertEquals(2, log.get("type").getAsInt());
        assertEquals(5, log.get("content_id").getAsInt());
        assertEquals("WEIXIN_CIRCLE 分享成功啦", toast());
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }
}
