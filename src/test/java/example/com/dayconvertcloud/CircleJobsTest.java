/*
 * Robolectric tests that drive the app's circle screens (the circle tab's feed and boards, a
 * board's post list, a post's page with its chat, and the My tab's topic lists) against a backend
 * whose rows live in server.store. Each test seeds rows through post, said, listen or user,
 * launches screens through tab, boards, board, detail or open, finds views by their shown text
 * with text and row, and checks toasts, started intents and store rows. Store reads and writes
 * here hold server.store's lock. open consumes the next started intent, so the click that starts a
 * screen must come just before the open that builds it.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import audioplay.util.AudioListener;
import audioplay.util.AudioRecorderButton;
import backend.Backend;
import backend.Store;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.activity.ChooseCirclePeopleActivity;
import example.com.dayconvertcloud.activity.ChooseTechnologyGroupActivity;
import example.com.dayconvertcloud.activity.CircleContntListActivity;
import example.com.dayconvertcloud.activity.CirclePostDetailActivity;
import example.com.dayconvertcloud.activity.CircleSendPostActivity;
import example.com.dayconvertcloud.activity.ListenCirclePostActivity;
import example.com.dayconvertcloud.activity.MyCirclePostActivity;
import example.com.dayconvertcloud.activity.MyParticipateCirclePostActivity;
import example.com.dayconvertcloud.fragment.CircleHomePostListFragment;
import example.com.dayconvertcloud.fragment.NewCirclePlateListFragment;
import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circle jobs: the circle tab's feed and boards, a board, posts, post chat, my topics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CircleJobsTest extends AppRun {

    @Test
    public void feedShowsMyPostsAndOpensOne() throws Exception {
        // user() copies user 1's row under a new name and gives it the token "t"+id.
        int me = user("赵工");
        loginAs(me);
        // A public post (isPublic 1) on board 1 with no group (gid 0).
        int id = post(me, "注塑件缩水怎么解决", 1, 1, 0);
        // User 2's text message on the post; the detail page later counts it as "1讨论" and lists
        // it.
        said(id, 2, "先查保压");
        // the banner made a board's (link type 8), which this tab opens and the Q&A tab does not
        server.store.find("banners", 3).addProperty("link_type", 8);
        // This tag_id is the one the banner click must pass as the "tag_id" extra asserted below.
        server.store.find("banners", 3).addProperty("tag_id", 1);
        MainActivity main = tab(R.id.btn_community);
        View feed = page(main, CircleHomePostListFragment.class);
        RecyclerView rv = feed.findViewById(R.id.rv_list);
        // text() only matches shown TextViews, so this waits until the row is bound and visible,
        // not just loaded.
        waitFor(() -> text(rv, "注塑件缩水怎么解决") != null);
        TextView badge = main.findViewById(R.id.tv_circle_num);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());
        // findViewById returns the first item_iv under the list, the banner image; with link_type
        // 8 its click is expected to start the board screen.
        rv.findViewById(R.id.item_iv).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleContntListActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(1, banner.getIntExtra("tag_id", 0));
        // tap sends real touch events through the window, so the row's own touch handling is
        // exercised rather than a direct performClick.
        tap(row(rv, "注塑件缩水怎么解决"));
        // The banner's intent was already taken from the queue above, so the intent open reads
        // here is the one the row tap started.
        CirclePostDetailActivity detail = open(main, CirclePostDetailActivity.class);
        assertEquals("" + id, detail.getIntent().getStringExtra("id"));
        // Both must hold before the wait ends: "1讨论" matches the single message seeded by said,
        // and the chat list must show that message.
        waitFor(() -> text(detail.getWindow().getDecorView(), "1讨论") != null && text(detail.findViewById(R.id.rv_list), "先查保压") != null);
        assertNotNull(text(detail.getWindow().getDecorView(), "注塑件缩水怎么解决"));
    }

    @Test
    public void emptyFeedOffersTheBoards() throws Exception {
        // With uid 0 and no token the feed has no posts, so the empty view ll_null is expected.
        logout();
        MainActivity main = tab(R.id.btn_community);
        View feed = page(main, CircleHomePostListFragment.class);
        waitFor(() -> feed.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        feed.findViewById(R.id.tv_circle).performClick();
        ViewPager pager = circle(main).findViewById(R.id.viewpager);
        // Index 1 is the boards (圈子) page, the same index boards() selects through the tab layout.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void followABoardFromTheBoardList() throws Exception {
        loginAs(2);
        MainActivity main = boards();
        View boards = page(main, NewCirclePlateListFragment.class);
        RecyclerView rv = boards.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "自动化") != null);
        // The follow button on the board's row; the tag_focus row checked below shows that board
        // "自动化" has tag id 3 in the seeded store.
        row(rv, "自动化").findViewById(R.id.img_focus).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // rows() matches every field/value pair, so exactly one follow row for user 2 on tag 3
        // must exist.
        assertEquals(1, rows("tag_focus", "uid", 2, "tag_id", 3).size());
        // A second list on the same page lists the boards the user follows; the newly followed
        // board must appear there.
        RecyclerView mine = boards.findViewById(R.id.rv_myfocus);
        waitFor(() -> text(mine, "自动化") != null);
        tap(row(mine, "自动化"));
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(CircleContntListActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(3, board.getIntExtra("tag_id", 0));
        // The board screen receives both the tag id and the board's name as extras.
        assertEquals("自动化", board.getStringExtra("title"));
    }

    @Test
    public void readABoardAndFollowIt() throws Exception {
        loginAs(3);
        // Posted by user 1 on board 2, so the logged-in user 3 is not the author.
        post(1, "模具冷却水路设计", 2, 1, 0);
        CircleContntListActivity board = board(2);
        View root = board.getWindow().getDecorView();
        waitFor(() -> text(root, "模具冷却水路设计") != null);
        // The title comes from the board's name in the tags table; tag 2's name is "模具".
        waitFor(() -> "模具".equals(((TextView) board.findViewById(R.id.tv_title)).getText().toString()));
        // tv_right toggles the follow state: the first click adds the tag_focus row and shows
        // "已关注", the second removes it and shows "关注".
        board.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "已关注".equals(((TextView) board.findViewById(R.id.tv_right)).getText().toString()));
        assertEquals(1, rows("tag_focus", "uid", 3, "tag_id", 2).size());
        board.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "关注".equals(((TextView) board.findViewById(R.id.tv_right)).getText().toString()));
        assertEquals(0, rows("tag_focus", "uid", 3, "tag_id", 2).size());
        board.findViewById(R.id.ll_live).performClick();
        // ll_live starts a screen that carries the board's tag id 2 as the "tid" extra.
        assertEquals(2, shadowOf(board).getNextStartedActivity().getIntExtra("tid", 0));
    }

    @Test
    public void publishAPostForMyGroup() throws Exception {
        loginAs(1);
        CircleContntListActivity board = board(1);
        board.findViewById(R.id.img_post).performClick();
        CircleSendPostActivity send = open(board, CircleSendPostActivity.class);
        ((EditText) send.findViewById(R.id.ed_content)).setText("请技术组看看这个浇口");
        // rl_group starts the group chooser; the chooser is then built by hand from that same
        // intent.
        send.findViewById(R.id.rl_group).performClick();
        Intent chooser = shadowOf(send).getNextStartedActivity();
        ChooseTechnologyGroupActivity choose = Robolectric.buildActivity(ChooseTechnologyGroupActivity.class, chooser).setup().get();
        RecyclerView groups = choose.findViewById(R.id.rv_list);
        waitFor(() -> text(groups, "注塑工艺技术组") != null);
        row(groups, "注塑工艺技术组").findViewById(R.id.img_choose).performClick();
        choose.findViewById(R.id.tv_right).performClick();
        // Robolectric does not carry results between activities by itself, so the chooser's result
        // is handed to the send screen as onActivityResult would receive it.
        shadowOf(send).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("注塑工艺技术组", ((TextView) send.findViewById(R.id.tv_group_name)).getText().toString());
        send.findViewById(R.id.tv_right).performClick();
        waitFor(send::isFinishing);
        // The typed content is stored in the question's "title" field.
        JsonObject q = rows("questions", "title", "请技术组看看这个浇口").get(0);
        // question_type 3 matches the rows post() seeds; is_public 0 and gid 1 follow from the
        // chosen group, and tag_ids [1] from board 1.
        assertEquals(3, q.get("question_type").getAsInt());
        assertEquals(0, q.get("is_public").getAsInt());
        assertEquals(1, q.get("gid").getAsInt());
        assertEquals("[1]", q.get("tag_ids").toString());
        // After the send screen finishes, the board's list is expected to show the new post.
        waitFor(() -> text(board.getWindow().getDecorView(), "请技术组看看这个浇口") != null);
    }

    @Test
    public void postNeedsTextAndAGroupWhenPrivate() throws Exception {
        loginAs(1);
        CircleContntListActivity board = board(1);
        board.findViewById(R.id.img_post).performClick();
        CircleSendPostActivity send = open(board, CircleSendPostActivity.class);
        // With empty content, sending is refused with a toast and nothing else is checked.
        send.findViewById(R.id.tv_right).performClick();
        assertEquals("说点什么吧...", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.ed_content)).setText("只给技术组看");
        send.findViewById(R.id.rl_group).performClick();
        // The chooser is started but no result is delivered, so no group is set and the next send
        // is refused for lack of a group.
        assertEquals(ChooseTechnologyGroupActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        send.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择要咨询的技术组", ShadowToast.getTextOfLatestToast());
        // Once logged out, the post button starts LoginActivity instead of the send screen.
        logout();
        board.findViewById(R.id.img_post).performClick();
        assertEquals(LoginActivity(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatOnAPostWithTextAndAMention() throws Exception {
        // User 3's post with one message by user 2, opened by user 1.
        int id = post(3, "保压时间怎么定", 1, 1, 0);
        said(id, 2, "先看浇口冻结");
        loginAs(1);
        CirclePostDetailActivity detail = detail(1, "保压时间怎么定");
        RecyclerView chat = detail.findViewById(R.id.rv_list);
        // bound waits until the page's chat socket has joined the post's room, so messages sent
        // after this are delivered to it.
        waitFor(() -> text(chat, "先看浇口冻结") != null && bound("post:" + id));
        EditText et = detail.findViewById(R.id.et_sendmessage);
        // send() types the text and fires the IME send action, as the keyboard's send key does.
        send(et, "试过称重法吗");
        waitFor(() -> text(chat, "试过称重法吗") != null);
        // Exactly one stored message by user 1 with that content on this post.
        assertEquals(1, rows("topic_msgs", "pid", id, "uid", 1, "content", "试过称重法吗").size());
        // Typing "@" is expected to start the people chooser.
        et.setText("@");
        Intent pick = shadowOf(detail).getNextStartedActivity();
        ChooseCirclePeopleActivity choose = Robolectric.buildActivity(ChooseCirclePeopleActivity.class, pick).setup().get();
        RecyclerView people = choose.findViewById(R.id.rv_list);
        waitFor(() -> text(people, "李经理") != null);
        tap(row(people, "李经理"));
        shadowOf(detail).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // The chosen person's name is put after the "@" in the input.
        assertEquals("@李经理", et.getText().toString());
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> text(chat, "@李经理") != null);
        // The stored mention carries at_uid 2, the id of the chosen person.
        assertEquals(2, rows("topic_msgs", "pid", id, "uid", 1, "content", "@李经理").get(0).get("at_uid").getAsInt());
    }

    @Test
    public void chatOnAPostWithVoiceAndAPicture() throws Exception {
        int id = post(3, "模温机选型", 1, 1, 0);
        loginAs(1);
        CirclePostDetailActivity detail = detail(1, "模温机选型");
        RecyclerView chat = detail.findViewById(R.id.rv_list);
        waitFor(() -> bound("post:" + id));
        // The voice toggle shows the hold-to-record button arButton.
        detail.findViewById(R.id.btn_set_voice).performClick();
        AudioRecorderButton hold = detail.findViewById(R.id.arButton);
        assertTrue(hold.isShown());
        // The button's private listener is read by reflection so a finished recording can be
        // reported without recording audio.
        AudioListener recorder = ReflectionHelpers.getField(hold, "mListener");
        // A 3.4-second recording of an 8-byte file; the chat shows "3''" and the row stores time
        // 3, so the seconds are cut to a whole number.
        recorder.onFinish(3.4f, file("voice.aac").getPath());
        waitFor(() -> text(chat, "3''") != null);
        // Voice messages are stored with message_type_number 2, pictures with 3 and text with 0
        // (as said() seeds).
        JsonObject voice = rows("topic_msgs", "pid", id, "message_type_number", 2).get(0);
        assertEquals(3, voice.get("time").getAsInt());
        // The stored "audio" value is a key in the server's uploads, so the file was uploaded
        // before the message was saved.
        assertTrue(server.store.uploads.containsKey(voice.get("audio").getAsString()));
        // btn_more reveals the extra actions; tv_pic starts a gallery pick through
        // ACTION_GET_CONTENT.
        detail.findViewById(R.id.btn_more).performClick();
        detail.findViewById(R.id.tv_pic).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picked picture is returned as a file Uri of the file file() writes.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("pic.jpg"))));
        waitFor(() -> !rows("topic_msgs", "pid", id, "message_type_number", 3).isEmpty());
        waitFor(() -> chat.findViewById(R.id.img_content_l) != null && chat.findViewById(R.id.img_content_l).isShown());
        // The first entry of the picture message's "pics" array is the stored upload name.
        String pic = rows("topic_msgs", "pid", id, "message_type_number", 3).get(0).getAsJsonArray("pics").get(0).getAsString();
        chat.findViewById(R.id.img_content_l).performClick();
        ImageShowActivity shown = open(detail, ImageShowActivity.class);
        // The image viewer gets the full URL the server builds for that upload name.
        assertEquals(server.fileUrl(pic), shown.getIntent().getStringArrayListExtra("urls").get(0));
    }

    @Test
    public void atReminderNamesTheSender() throws Exception {
        int id = post(3, "热流道漏胶", 1, 1, 0);
        // Ten messages by user 3, "检查第0个喷嘴" through "检查第9个喷嘴", so the list is long enough to
        // scroll.
        for (int i = 0; i < 10; i++) said(id, 3, "检查第" + i + "个喷嘴");
        loginAs(1);
        CirclePostDetailActivity detail = detail(1, "热流道漏胶");
        RecyclerView chat = detail.findViewById(R.id.rv_list);
        // Waiting for the last message means the whole seeded chat has loaded.
        waitFor(() -> text(chat, "检查第9个喷嘴") != null && bound("post:" + id));
        // Scrolled back to the first message, so the newest messages are out of view when the
        // mention arrives.
        chat.scrollToPosition(0);
        settle(50);
        // A second chat socket using token "t2", the "t"+id form that user() gives tokens.
        WebSocket other = socket("t2");
        // The bind joins room "post:"+id; the at_msg that follows names at_uid 1, the logged-in
        // user, as the person mentioned.
        other.send("{\"action\":\"bind\",\"uid\":\"2\",\"pid\":\"" + id + "\"}");
        other.send("{\"action\":\"at_msg\",\"uid\":\"2\",\"pid\":\"" + id + "\",\"at_uid\":\"1\",\"message_type\":\"0\",\"content\":\"@张工 你看\",\"pics\":\"\"}");
        TextView remind = detail.findViewById(R.id.tv_remind);
        waitFor(remind::isShown);
        // The reminder shows the sender's name (user 2, 李经理) followed by "@您".
        assertEquals("李经理@您", remind.getText().toString());
        // Code 1000 is the WebSocket normal closure.
        other.close(1000, null);
    }

    @Test
    public void listenToAPostAndDeleteMine() throws Exception {
        // One post by another user and one by the logged-in user 1; img_right behaves differently
        // on each.
        int other = post(3, "顶针断了", 1, 1, 0), mine = post(1, "我的模具漏水", 1, 1, 0);
        loginAs(1);
        CirclePostDetailActivity detail = detail(1, "顶针断了");
        waitFor(() -> text(detail.getWindow().getDecorView(), "0讨论") != null);
        // On another user's post, img_right follows it and adds a question_collects row.
        detail.findViewById(R.id.img_right).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows("question_collects", "uid", 1, "qid", other).size());
        CirclePostDetailActivity own = detail(1, "我的模具漏水");
        waitFor(() -> text(own.getWindow().getDecorView(), "0讨论") != null);
        // On the user's own post, img_right asks to delete it; the page finishes once deletion
        // succeeds.
        own.findViewById(R.id.img_right).performClick();
        confirm("确定删除?");
        waitFor(own::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // find returns null once the question row is gone from the store.
        assertNull(server.store.find("questions", mine));
    }

    @Test
    public void refusalsOnAPost() throws Exception {
        int id = post(3, "无人登录时的帖子", 1, 1, 0);
        logout();
        CirclePostDetailActivity detail = detail(1, "无人登录时的帖子");
        waitFor(() -> text(detail.getWindow().getDecorView(), "0讨论") != null);
        // While logged out, sending, following, the voice toggle and the more button each start
        // LoginActivity, and no chat row is stored.
        send(detail.findViewById(R.id.et_sendmessage), "匿名说话");
        assertEquals(LoginActivity(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.img_right).performClick();
        assertEquals(LoginActivity(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_set_voice).performClick();
        assertEquals(LoginActivity(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.btn_more).performClick();
        assertEquals(LoginActivity(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows("topic_msgs", "pid", id).isEmpty());
        loginAs(1);
        ((AudioListener) ReflectionHelpers.getField(detail.findViewById(R.id.arButton), "mListener")).onFinish(2f, "/no/such.aac");
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // The question is removed directly from the store, under its lock, to simulate deletion by
        // someone else.
        synchronized (server.store) {
            server.store.table("questions").remove(server.store.find("questions", id));
        }
        Intent gone = new Intent(detail, CirclePostDetailActivity.class).putExtra("id", "" + id);
        // A fresh detail page for the removed id finishes itself and shows "该内容已被删除".
        CirclePostDetailActivity deleted = Robolectric.buildActivity(CirclePostDetailActivity.class, gone).setup().get();
        waitFor(deleted::isFinishing);
        assertEquals("该内容已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPublishedTopicsFromMyTab() throws Exception {
        loginAs(2);
        int id = post(2, "李经理发布的话题", 2, 1, 0);
        MainActivity main = tab(R.id.btn_my);
        // ll_release on the My tab opens the list of posts the user published.
        main.findViewById(R.id.ll_release).performClick();
        MyCirclePostActivity list = open(main, MyCirclePostActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "李经理发布的话题") != null);
        // In this list img_listen deletes the post after the confirmation below.
        row(rv, "李经理发布的话题").findViewById(R.id.img_listen).performClick();
        confirm("是否删除此条记录？");
        waitFor(() -> text(rv, "李经理发布的话题") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.find("questions", id));
    }

    @Test
    public void topicsIListenToFromMyTab() throws Exception {
        loginAs(2);
        int id = post(3, "王老师的讲座话题", 2, 1, 0);
        // listen() seeds the follow row that the list shows and the button below cancels.
        listen(2, id);
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.ll_listen).performClick();
        ListenCirclePostActivity list = open(main, ListenCirclePostActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "王老师的讲座话题") != null);
        row(rv, "王老师的讲座话题").findViewById(R.id.img_listen).performClick();
        // Clicking img_listen in the followed list cancels the follow and removes the
        // question_collects row.
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows("question_collects", "uid", 2, "qid", id).isEmpty());
    }

    @Test
    public void topicsITookPartInFromMyTab() throws Exception {
        int id = post(3, "李经理参与的话题", 2, 1, 0);
        // Having said something on the post is what puts it in user 2's participated list.
        said(id, 2, "我来说两句");
        loginAs(2);
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.ll_participate).performClick();
        MyParticipateCirclePostActivity list = open(main, MyParticipateCirclePostActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "李经理参与的话题") != null);
        tap(row(rv, "李经理参与的话题"));
        // The row's tap opens the post's detail with its id as a string extra.
        assertEquals("" + id, open(list, CirclePostDetailActivity.class).getIntent().getStringExtra("id"));
        logout();
        // Each of the three entries, clicked while logged out, must start LoginActivity; each
        // intent is taken from the queue before the next click, so each assert sees its own.
        for (int v : new int[]{R.id.ll_release, R.id.ll_listen, R.id.ll_participate}) {
            main.findViewById(v).performClick();
            assertEquals(LoginActivity(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- helpers (GroupJobsTest uses them too) ----

    /** A post's page as a user opens it: the post's row on its board. */
    static CirclePostDetailActivity detail(int tag, String title) throws Exception {
        // The post is reached the way a user gets to it: the board's row from the boards page,
        // then the post's row on the board.
        CircleContntListActivity board = board(tag);
        RecyclerView rv = board.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, title) != null);
        tap(row(rv, title));
        return open(board, CirclePostDetailActivity.class);
    }

    /** A new user in the store (a copy of user 1 with its own id, name and token); returns its id. */
    static int user(String name) {
        // The copy, insert and token update all happen under the store's lock, so no other code
        // holding the lock sees the user before its token is set.
        synchronized (server.store) {
            // deepCopy keeps the new row from sharing nested objects with user 1's row.
            JsonObject u = server.store.user(1).deepCopy();
            u.addProperty("username", name);
            int id = server.store.insert("users", u).get("id").getAsInt();
            // The token is "t" followed by the new id, e.g. id 5 gives "t5", the form socket()
            // takes.
            u.addProperty("token", "t" + id);
            return id;
        }
    }

    /** A chat message of the user on the post, in the store. */
    static void said(int pid, int uid, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("pid", pid);
        m.addProperty("uid", uid);
        // A plain text message: type 0 with an empty pics array.
        m.addProperty("message_type_number", 0);
        m.addProperty("content", content);
        m.add("pics", new JsonArray());
        m.addProperty("ctime", Store.now());
        synchronized (server.store) {
            server.store.insert("topic_msgs", m);
        }
    }

    /** The user listens to (follows) the post, in the store. */
    static void listen(int uid, int qid) {
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid);
        c.addProperty("qid", qid);
        synchronized (server.store) {
            server.store.insert("question_collects", c);
        }
    }

    /** Whether a chat socket has joined the room (e.g. "post:3", "group:1"). */
    static boolean bound(String room) {
        synchronized (server.store) {
            // A room counts as joined once any server session has it as a key in its rooms map.
            for (Backend.Session s : server.sessions) if (s.rooms.containsKey(room)) return true;
            return false;
        }
    }

    /** Another user's chat socket on the server. */
    static WebSocket socket(String token) {
        Request r = new Request.Builder().url(server.url().replace("http", "ws") + "/?token=" + token).build();
        // The listener overrides nothing, so anything the server sends back is ignored.
        return new OkHttpClient().newWebSocket(r, new WebSocketListener() {
        });
    }

    /** A small file the test writes, as a recording or a picture would be. */
    static File file(String name) throws Exception {
        // The file sits in the app's cache directory and is overwritten on each call with the same
        // eight bytes.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        return f;
    }

    /** No one logged in (uid 0), as after leaving the account. */
    static void logout() {
        // uid 0 and an empty token are the logged-out state the app's login checks see.
        CINAPP.getInstance().setUId(0);
        CINAPP.getInstance().setToken("");
    }

    /**
     * The class name the tests compare with the component of a started intent.
     */
    static String LoginActivity() {
        return example.com.dayconvertcloud.activity.LoginActivity.class.getName();
    }

    /** MainActivity from its start, on the given bottom tab. */
    static MainActivity tab(int id) {
        // A new MainActivity is built on each call; checking the radio button switches to that
        // bottom tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(id)).setChecked(true);
        settle(100);
        return main;
    }

    /** MainActivity on the circle tab's 圈子 (boards) page. */
    static MainActivity boards() {
        // Tab index 1 of the circle tab's layout is the 圈子 (boards) page, matching pager index 1.
        MainActivity main = tab(R.id.btn_community);
        ((TabLayout) circle(main).findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The pager slides over; no frames are drawn here, so the last frames of the slide are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = circle(main).findViewById(R.id.viewpager);
        // computeScroll is called by hand because nothing draws frames that would call it.
        pager.computeScroll();
        pager.computeScroll();
        return main;
    }

    /** The circle tab's view. */
    static View circle(MainActivity main) {
        // The bottom tabs' fragments are tagged with the string form of their radio button's id.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.btn_community)).getView();
    }

    /** The view of the circle tab's page of the given class. */
    static View page(MainActivity main, Class<? extends Fragment> cls) {
        Fragment circle = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.btn_community));
        // The circle tab's pages are child fragments of its fragment; the first instance of the
        // class wins, and a missing page fails the test.
        for (Fragment f : circle.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** A board's page as the circle tab opens it: the board row of the 圈子 page. */
    static CircleContntListActivity board(int tagId) throws Exception {
        MainActivity main = boards();
        RecyclerView rv = page(main, NewCirclePlateListFragment.class).findViewById(R.id.rv_list);
        // The row is found by the board's name from the tags table, e.g. tag 2 gives "模具".
        String name = server.store.find("tags", tagId).get("tag").getAsString();
        waitFor(() -> text(rv, name) != null);
        tap(row(rv, name));
        return open(main, CircleContntListActivity.class);
    }

    /** The next screen the activity started, checked to be of the class, built and shown. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue and returns null when none is
        // left, which the assert turns into "nothing started".
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** A circle post row in the store; returns its id. */
    static int post(int uid, String title, int tag, int isPublic, int gid) {
        JsonObject q = new JsonObject();
        q.addProperty("uid", uid);
        q.addProperty("title", title);
        q.add("pics", new JsonArray());
        JsonArray tags = new JsonArray();
        tags.add(tag);
        q.add("tag_ids", tags);
        // Type 3 is the type a post sent from the send screen is stored with.
        q.addProperty("question_type", 3);
        q.addProperty("is_public", isPublic);
        q.addProperty("gid", gid);
        q.addProperty("ctime", Store.now());
        synchronized (server.store) {
            return server.store.insert("questions", q).get("id").getAsInt();
        }
    }

    /** Store rows of a table matching field/value pairs. */
    static List<JsonObject> rows(String table, Object... kv) {
        synchronized (server.store) {
            // The first pair gives the starting list and each later pair narrows it by retainAll,
            // e.g. rows("tag_focus","uid",2,"tag_id",3) keeps rows matching both; a trailing key
            // without a value is skipped by the loop bound, and fewer than two arguments throw.
            List<JsonObject> out = server.store.where(table, (String) kv[0], kv[1]);
            for (int i = 2; i + 1 < kv.length; i += 2) out.retainAll(server.store.where(table, (String) kv[i], kv[i + 1]));
            return out;
        }
    }

    /** The first shown TextView under root whose text contains s, or null. */
    static TextView text(View root, String s) {
        // Depth-first, parent before children; isShown needs the view and its ancestors visible,
        // and the match is contains, so "1讨论" also matches "11讨论".
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The list row that shows the text. */
    static View row(ViewGroup rv, String s) {
        // Only the list's current child views are searched, so a row scrolled out of view is not
        // found and the test fails.
        for (int i = 0; i < rv.getChildCount(); i++) if (text(rv.getChildAt(i), s) != null) return rv.getChildAt(i);
        throw new AssertionError("no row shows " + s);
    }

    /** A finger tap near the left edge of the view, sent through its window. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // 8 px right of the left edge, at half height: a view at (0, 300) with height 100 is
        // tapped at (8, 350).
        float x = at[0] + 8, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching from the root lets parent views see and intercept the touch before the row
        // does; down and up are 10 ms apart at the same point.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle(0);
    }

    /** Types the text and presses the keyboard's send key. */
    static void send(EditText et, String s) {
        // onEditorAction with IME_ACTION_SEND runs the field's editor action listener as the send
        // key would.
        et.setText(s);
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Presses the positive button of the latest alert. */
    static void confirm(String msg) {
        // The latest alert must be showing with exactly the given message before its positive
        // button is pressed, e.g. "确定删除?".
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(msg, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
