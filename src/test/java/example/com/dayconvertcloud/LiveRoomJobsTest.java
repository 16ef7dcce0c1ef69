/*
 * Drives the live-room screens under Robolectric along the user's own path: MainActivity's live
 * tab is opened, a row is tapped, and the started intent is checked and built into the room
 * screen. Tests then act on views and assert on the server's store tables and its socket sessions,
 * while Peer sockets play the other side of a room. The static lists opened and peers collect what
 * each test creates. before() snapshots the lives and live_access tables; after() destroys
 * screens, closes sockets, waits, then writes those tables back, so each test starts from the same
 * lives and the same access rows.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import example.com.dayconvertcloud.activity.CaptureActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LivePlaybackActivity;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import ezy.ui.view.BannerView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live rooms from the live tab, against the in-process server and the live SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest extends AppRun {
    /**
     * Every controller built by start, so closeAll can tear down screens a test left open; it is
     * static, so it outlives a test and must be cleared each time.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Sockets opened by Peer constructors; closeAll closes each with the normal close code 1000.
     */
    static final List<WebSocket> peers = new ArrayList<>();

    /**
     * Saved rows per table name, filled by keepLives and written back by closeAll.
     */
    static final java.util.Map<String, List<JsonObject>> kept = new java.util.HashMap<>();

    @Before
    public void before() {
        // The snapshot must be taken before the test body runs, because tests edit live rows in
        // place and insert access rows.
        keepLives();
    }

    @After
    public void after() {
        closeAll();
    }

    /** Remembers the lives and who may enter them as they are before a test (a host leaving ends a live). */
    static void keepLives() {
        // Only these two tables are saved and restored; rows added to other tables such as
        // live_msgs, follows or live_state are left as they are.
        for (String t : new String[]{"lives", "live_access"}) {
            List<JsonObject> rows = new ArrayList<>();
            // deepCopy keeps in-place edits, such as addProperty("status", 2) on a stored live,
            // from reaching the saved copy.
            for (JsonObject l : server.store.table(t)) rows.add(l.deepCopy());
            kept.put(t, rows);
        }
    }

    /** Destroys the screens a test opened (their sockets log out), closes its peers, puts the lives back. */
    static void closeAll() {
        // Screens that close() already destroyed are skipped; the rest go through pause, stop and
        // destroy, so their sockets log out.
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        opened.clear();
        for (WebSocket w : peers) w.close(1000, null);
        peers.clear();
        // The pause lets the app's and peers' socket closes reach the server before the restore,
        // so a late write such as a live's status changing when its host leaves lands first and is
        // then overwritten.
        settle(200);
        for (String t : kept.keySet()) {
            // The store's own list is cleared and refilled, not replaced, so the store keeps
            // reading the restored rows.
            server.store.table(t).clear();
            server.store.table(t).addAll(kept.get(t));
        }
    }

    @Test
    public void hostStartsAndEndsVideoLive() throws Exception {
        loginAs(2);
        HostVidelLiveActivity host = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> host.findViewById(R.id.img_start).isShown());
        host.findViewById(R.id.img_start).performClick();
        confirm("是否开始直播?");
        waitFor(() -> !host.findViewById(R.id.img_start).isShown());
        // The server records, per session, which uid is in which room; waiting for uid "2" in
        // "live:2" ensures the host's socket joined before the camera is switched.
        waitFor(() -> server.sessions.stream().anyMatch(s -> "2".equals(s.rooms.get("live:2"))));
        int camera = ILiveRoomManager.getInstance().getActiveCameraId();
        host.findViewById(R.id.img_camera).performClick();
        // The expected id flips between 0 and 1: an active id of 0 expects 1, 1 expects 0, and -1
        // (no camera yet) expects 0.
        assertEquals(camera == -1 ? 0 : 1 - camera, ILiveRoomManager.getInstance().getActiveCameraId());
        host.findViewById(R.id.img_back).performClick();
        // The close button is in a popup window outside the activity's view tree, which is why
        // shown() searches every window root.
        shown(R.id.tv_close).performClick();
        assertTrue(host.isFinishing());
        // Robolectric does not destroy a finishing activity by itself; the live's status is only
        // awaited after this explicit destroy.
        close(host);
        waitFor(() -> server.store.find("lives", 2).get("status").getAsInt() == 2);
    }

    @Test
    public void watchVideoLiveChatLikeFollow() throws Exception {
        loginAs(1);
        // Gives uid 1 entry to live 2 before the room screen opens.
        access(1, 2);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> "进入直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> server.sessions.stream().anyMatch(s -> "1".equals(s.rooms.get("live:2"))));
        // The count is read before the tap so the label must read one more, e.g. 5 stored likes
        // expect "6".
        int likes = server.store.find("lives", 2).get("like_count").getAsInt();
        room.findViewById(R.id.img_like).performClick();
        waitFor(() -> text(room, R.id.tv_like_num).equals("" + (likes + 1)));
        room.findViewById(R.id.img_comments).performClick();
        comment("主播讲得好");
        RecyclerView chat = room.findViewById(R.id.rv_list);
        waitFor(() -> rowWith(chat, "主播讲得好") != null);
        // The message written to live_msgs must carry the logged-in viewer's uid.
        assertTrue(server.store.where("live_msgs", "content", "主播讲得好").get(0).get("uid").getAsInt() == 1);
        room.findViewById(R.id.tv_focus).performClick();
        waitFor(() -> text(room, R.id.tv_focus).equals("已关注"));
        // Following the host writes a follows row from uid 1 to buid 2.
        assertEquals(2, server.store.where("follows", "uid", 1).get(0).get("buid").getAsInt());
        assertTrue(room.findViewById(R.id.img_recruitment).isShown());
        room.findViewById(R.id.img_recruitment).performClick();
        // The recruitment button starts a screen carrying company_id "1".
        assertEquals("1", shadowOf(room).getNextStartedActivity().getStringExtra("company_id"));
    }

    @Test
    public void hostTurnsSlidesAndAddsPptByQr() throws Exception {
        loginAs(3);
        HostVoiceLiveActivity room = start(openLive(0, "注塑工艺答疑"), HostVoiceLiveActivity.class);
        BannerView banner = room.findViewById(R.id.banner);
        waitFor(() -> banner.getViewPager().getAdapter().getCount() == 2);
        // A second socket joins live 1 as uid 1; the constructor returns only after the server
        // answered the join.
        Peer viewer = new Peer("t1", "{\"action\":\"like_count\",\"uid\":\"1\",\"tid\":\"1\"}");
        // Turning to the next slide makes the host broadcast send_notice; the viewer sees ppt_num
        // 1, the second slide counted from 0.
        room.findViewById(R.id.img_down).performClick();
        waitFor(() -> viewer.got("send_notice") != null);
        assertEquals(1, viewer.got("send_notice").getAsJsonObject("data").get("ppt_num").getAsInt());

        // A web_ppt row with one slide; the QR payload below refers to it by its code.
        JsonObject web = new JsonObject();
        web.addProperty("code", "web-ppt-7");
        web.add("ppt", new JsonParser().parse("[\"ppt3.png\"]"));
        server.store.insert("web_ppt", web);
        room.findViewById(R.id.img_addppt).performClick();
        Intent scan = shadowOf(room).getNextStartedActivityForResult().intent;
        // CaptureActivity asks for an album image with startActivityForResult; the test answers
        // with a PNG holding the QR of the JSON payload.
        CaptureActivity capture = start(scan, CaptureActivity.class);
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr("{\"code\":\"web-ppt-7\",\"type\":1}"))));
        // The capture screen finishes after decoding, and its result is handed to the room by
        // hand, since Robolectric does not pass results between activities.
        assertTrue(capture.isFinishing());
        shadowOf(room).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // The two existing slides plus the one from web_ppt make 3, and the viewer gets an
        // update_ppt frame listing all 3.
        waitFor(() -> banner.getViewPager().getAdapter().getCount() == 3);
        assertEquals(3, viewer.got("update_ppt").getAsJsonObject("data").getAsJsonArray("ppt").size());
        // Scanning also writes a qr_logins row tying the code to live 1.
        assertEquals(1, server.store.where("qr_logins", "code", "web-ppt-7").get(0).get("tid").getAsInt());
    }

    @Test
    public void viewerFollowsSlidesAndSendsPicture() throws Exception {
        loginAs(1);
        access(1, 1);
        HostVoiceLiveActivity room = start(openLive(0, "注塑工艺答疑"), HostVoiceLiveActivity.class);
        // The viewer's socket must be in "live:1" before the host peer sends, or the notice would
        // not reach it.
        waitFor(() -> server.sessions.stream().anyMatch(s -> "1".equals(s.rooms.get("live:1"))));
        BannerView slides = room.findViewById(R.id.banner);
        // the slides are in, so their loading cannot reset the page the host turns to next
        waitFor(() -> slides.getViewPager().getAdapter() != null && slides.getViewPager().getAdapter().getCount() > 1);
        Peer host = new Peer("t3", "{\"action\":\"like_count\",\"uid\":\"3\",\"tid\":\"1\"}");
        // A send_notice with ppt_num 1 from the host must move the viewer's banner to page 1.
        host.send("{\"action\":\"send_notice\",\"uid\":\"3\",\"tid\":\"1\",\"ppt_num\":1}");
        waitFor(() -> slides.getViewPager().getCurrentItem() == 1);
        room.findViewById(R.id.img_pic).performClick();
        // The pause lets the picture dialog show before its second item is clicked, which leads to
        // an album pick.
        settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        // Any PNG serves as the photo; qr() is reused only to make one.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr("photo"))));
        waitFor(() -> host.got("send") != null);
        JsonObject row = host.got("send").getAsJsonObject("data");
        assertEquals(3, row.get("message_type_number").getAsInt());
        // The picture URL's last path segment must be a key in the server's uploads; the regex
        // drops everything up to the last slash, e.g. ".../up/a.png" becomes "a.png".
        assertTrue(server.store.uploads.containsKey(row.getAsJsonArray("picture").get(0).getAsString().replaceAll(".*/", "")));
    }

    @Test
    public void voiceRoomTabsReachTheirPages() throws Exception {
        loginAs(3);
        HostVoiceLiveActivity room = start(openLive(0, "注塑工艺答疑"), HostVoiceLiveActivity.class);
        ViewPager pages = room.findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter() != null);
        // The introduce tab moves the pager to page 1 and the interactive tab to page 2, each
        // after a short settle.
        room.findViewById(R.id.ll_introduce).performClick();
        settle(100);
        assertEquals(1, pages.getCurrentItem());
        WebView intro = room.findViewById(R.id.web_content);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("配合 PPT 讲解"));
        room.findViewById(R.id.ll_interactive).performClick();
        settle(100);
        assertEquals(2, pages.getCurrentItem());
        room.findViewById(R.id.img_comments).performClick();
        comment("互动提问");
        waitFor(() -> !server.store.where("live_msgs", "content", "互动提问").isEmpty());
        // A comment sent while the interactive page is showing is stored with live_chat 1.
        assertEquals(1, server.store.where("live_msgs", "content", "互动提问").get(0).get("live_chat").getAsInt());
    }

    @Test
    public void watchReplayedVideoLiveWithChat() throws Exception {
        loginAs(1);
        // A new past live with no slides and 0 likes; its id comes from the insert.
        JsonObject ad = new JsonParser().parse("{\"host_uid\":2,\"type\":2,\"status\":2,\"is_adv\":1,\"link_type\":1,"
                + "\"title\":\"精选回放：换模\",\"back_play_url\":\"https://video.example/r2.mp4\",\"ppt\":[],\"like_count\":0}").getAsJsonObject();
        int tid = server.store.insert("lives", ad).get("id").getAsInt();
        // Two seeded messages for the new live: one plain text and one carrying money fields, both
        // with live_chat 0 so they show in the chat list.
        for (String row : new String[]{"{\"uid\":3,\"message_type_number\":0,\"content\":\"换得真快\"}",
                "{\"uid\":2,\"message_type_number\":16,\"redwallet_id\":\"0\",\"money\":\"2.00\"}"}) {
            JsonObject m = new JsonParser().parse(row).getAsJsonObject();
            m.addProperty("tid", tid);
            m.addProperty("live_chat", 0);
            server.store.insert("live_msgs", m);
        }
        VideoLiveActivity room = start(openLive(1, "精选回放"), VideoLiveActivity.class);
        // The list is looked up inside the lambda because it may not exist yet when polling
        // starts; here it is a ListView.
        waitFor(() -> room.findViewById(R.id.rv_list) != null && ((ListView) room.findViewById(R.id.rv_list)).getCount() == 2);
        ListView chat = room.findViewById(R.id.rv_list);
        EditText input = room.findViewById(R.id.et_sendmessage);
        input.setText("学到了");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> hasText(chat, "学到了"));
        // 2 seeded rows plus the one just sent make 3.
        assertEquals(3, chat.getAdapter().getCount());
        assertEquals(tid, server.store.where("live_msgs", "content", "学到了").get(0).get("tid").getAsInt());
        room.findViewById(R.id.iv_start).performClick();
        // The like count starts at 0 in the inserted row, so one tap shows "1" and stores 1.
        waitFor(() -> text(room, R.id.tv_num).equals("1"));
        assertEquals(1, server.store.find("lives", tid).get("like_count").getAsInt());
        room.findViewById(R.id.ll_interactive).performClick();
        assertEquals(2, ((ViewPager) room.findViewById(R.id.viewpager)).getCurrentItem());
        input.setText("换模要多久");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // With the interactive page showing, the question appears on the pager's pages and is
        // stored with live_chat 1.
        waitFor(() -> hasText(room.findViewById(R.id.viewpager), "换模要多久"));
        assertEquals(1, server.store.where("live_msgs", "content", "换模要多久").get(0).get("live_chat").getAsInt());
        // Swiped back to the chat and again to the interactive page, without the tabs.
        ViewPager pages = room.findViewById(R.id.viewpager);
        // Paging by setCurrentItem, not by the tabs, must still leave sends going to the
        // interactive chat.
        pages.setCurrentItem(0);
        pages.setCurrentItem(2);
        input.setText("滑过来再问");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> !server.store.where("live_msgs", "content", "滑过来再问").isEmpty());
        assertEquals(1, server.store.where("live_msgs", "content", "滑过来再问").get(0).get("live_chat").getAsInt());
    }

    @Test
    public void watchPlaybackWithChat() throws Exception {
        loginAs(1);
        // An access row for uid 1 and live 3 with replay 1, inserted before the past list is
        // opened.
        JsonObject paid = new JsonParser().parse("{\"uid\":1,\"tid\":3,\"replay\":1}").getAsJsonObject();
        server.store.insert("live_access", paid);
        LivePlaybackActivity room = start(openLive(1, "机械手调试"), LivePlaybackActivity.class);
        JCVideoPlayerStandard player = room.findViewById(R.id.player_view);
        // The player's url field is set once the live's replay address has loaded.
        waitFor(() -> "https://video.example/r3.mp4".equals(player.url));
        waitFor(() -> hasText(room.findViewById(R.id.rv_list), "回放很清楚"));
        room.findViewById(R.id.img_comments).performClick();
        comment("第二遍看");
        waitFor(() -> hasText(room.findViewById(R.id.rv_list), "第二遍看"));
        // The comment is stored against live 3, the live being played back.
        assertEquals(3, server.store.where("live_msgs", "content", "第二遍看").get(0).get("tid").getAsInt());
    }

    @Test
    public void voicePlaybackShowsSlidesAndRefusesMissingAudio() throws Exception {
        loginAs(1);
        // Edits the stored live in place; closeAll writes back the saved copy afterwards.
        server.store.find("lives", 1).addProperty("status", 2);
        LivePlaybackActivity room = start(openLive(1, "注塑工艺答疑"), LivePlaybackActivity.class);
        // Tapping this row starts the playback screen with liveType 1.
        assertEquals(1, room.getIntent().getIntExtra("liveType", 0));
        BannerView slides = room.findViewById(R.id.banner);
        waitFor(() -> slides.getViewPager().getAdapter().getCount() == 2);
        room.findViewById(R.id.img_down).performClick();
        // Turning the slide is synchronous here, so no wait is needed before the check.
        assertEquals(1, slides.getViewPager().getCurrentItem());
        room.findViewById(R.id.img_start).performClick();
        // The play button reports an audio error by toast.
        assertEquals("音频播放错误...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerRefusalsEmptyCommentAndHostLeft() throws Exception {
        loginAs(1);
        access(1, 2);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> server.sessions.stream().anyMatch(s -> "1".equals(s.rooms.get("live:2"))));
        room.findViewById(R.id.img_comments).performClick();
        // An empty comment is refused with a toast.
        comment("");
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        // The host's socket joins and closes at once; the server tells the room, and the viewer
        // screen shows an alert that the host has left.
        Peer host = new Peer("t2", "{\"action\":\"like_count\",\"uid\":\"2\",\"tid\":\"2\"}");
        host.ws.close(1000, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "主播已退出直播间".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void voiceHostWithoutPushUrlCannotStart() throws Exception {
        loginAs(3);
        // An empty push address for live 1 makes the start fail after the start is confirmed.
        server.store.find("lives", 1).addProperty("host_push_url", "");
        HostVoiceLiveActivity room = start(openLive(0, "注塑工艺答疑"), HostVoiceLiveActivity.class);
        waitFor(() -> room.findViewById(R.id.img_start).isShown());
        room.findViewById(R.id.img_start).performClick();
        confirm("是否开始直播?");
        // The failure shows a second alert; confirming it finishes the screen, and the live's
        // status stays 1.
        confirm("直播开启失败");
        assertTrue(room.isFinishing());
        assertTrue(server.store.find("lives", 1).get("status").getAsInt() == 1);
    }

    @Test
    public void viewerLinksMicWithHost() throws Exception {
        loginAs(1);
        access(1, 2);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> server.sessions.stream().anyMatch(s -> "1".equals(s.rooms.get("live:2"))));
        Peer host = new Peer("t2", "{\"action\":\"like_count\",\"uid\":\"2\",\"tid\":\"2\"}");
        // The mic request needs a confirm; the host peer then gets a request frame and the
        // viewer's queue grid shows one entry.
        room.findViewById(R.id.img_mai).performClick();
        confirm("是否与主播进行连麦");
        waitFor(() -> host.got("request") != null);
        assertEquals(1, ((android.widget.GridView) room.findViewById(R.id.gv_img)).getAdapter().getCount());
        // The host peer answers with start_mix naming uid 1; the app confirms by toast and the
        // server's live_state sets mix_ing to 1.
        host.send("{\"action\":\"start_mix\",\"receiver\":\"1\",\"receiver_id\":\"1\",\"tid\":\"2\",\"uid\":\"2\",\"message_type\":\"11\"}");
        waitFor(() -> "连麦成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> liveState(2).get("mix_ing").getAsInt() == 1);
        // Closing the link needs a confirm; mix_ing drops to 0 and the close button hides.
        room.findViewById(R.id.img_close).performClick();
        confirm("是否关闭连麦");
        waitFor(() -> liveState(2).get("mix_ing").getAsInt() == 0);
        waitFor(() -> !room.findViewById(R.id.img_close).isShown());
    }

    @Test
    public void hostAcceptsAndClosesMic() throws Exception {
        loginAs(2);
        HostVidelLiveActivity host = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> server.sessions.stream().anyMatch(s -> "2".equals(s.rooms.get("live:2"))));
        Peer viewer = new Peer("t1", "{\"action\":\"like_count\",\"uid\":\"1\",\"tid\":\"2\"}");
        // A viewer peer asks for the mic; the host screen's queue grid must grow to one entry.
        viewer.send("{\"action\":\"request\",\"receiver\":\"1\",\"receiver_id\":\"2\",\"tid\":\"2\",\"message_type\":\"10\"}");
        waitFor(() -> ((android.widget.GridView) host.findViewById(R.id.gv_img)).getAdapter().getCount() == 1);
        host.findViewById(R.id.img_maixu).performClick();
        settle(100);
        // The queue list is in a popup, so shown() finds it among the window roots; the first
        // row's accept button is clicked.
        RecyclerView queue = (RecyclerView) shown(R.id.lv_items);
        queue.getChildAt(0).findViewById(R.id.tv_ok).performClick();
        waitFor(() -> viewer.got("start_mix") != null);
        // The viewer peer reports it has joined the mix; only then does the host show the close
        // button.
        viewer.send("{\"action\":\"user_mix\",\"uid\":\"1\",\"tid\":\"2\"}");
        waitFor(() -> host.findViewById(R.id.img_close).isShown());
        assertEquals(1, liveState(2).get("mix_ing").getAsInt());
        host.findViewById(R.id.img_close).performClick();
        confirm("是否关闭连麦");
        // Closing on the host side sends stop_mix to the viewer and resets mix_ing to 0.
        waitFor(() -> viewer.got("stop_mix") != null);
        assertEquals(0, liveState(2).get("mix_ing").getAsInt());
    }

    // ---- helpers (also used by RedEnvelopeJobsTest) ----

    /** A PNG file holding a QR code of the text, as a photo in the album. */
    static File qr(String text) throws Exception {
        // Encodes the text into a 300 by 300 module matrix, which is then painted black on white
        // pixel by pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        // A new temp file on each call, returned for use in a file Uri.
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    /** MainActivity, live tab, its page (0 live, 1 past), a tap on the row showing title: the screen it starts. */
    static Intent openLive(int page, String title) throws Exception {
        // A fresh MainActivity is built and taken through create, start and resume for each call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.btn_live)).setChecked(true);
        settle(100);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // 0 picks the current-lives page and 1 the past page.
        pager.setCurrentItem(page);
        final RecyclerView[] rv = new RecyclerView[1];
        // A one-element array lets the lambda hand back the list it found; polling stops when a
        // shown list holds a row with the title.
        waitFor(() -> (rv[0] = listWith(pager, title)) != null);
        tap(rv[0], rowWith(rv[0], title));
        // Returns the intent the tap started instead of building the screen, so callers can check
        // its target first.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Builds the started screen, checking it is the expected one. */
    static <T extends Activity> T start(Intent intent, Class<T> cls) {
        // Fails with the class name if the tap started a different screen than expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so closeAll destroys it after the test.
        opened.add(c);
        return c.get();
    }

    /** The system destroying a finished screen. */
    static void close(Activity a) {
        // Destroys only that activity's controller and leaves it listed; closeAll then skips it as
        // destroyed.
        for (ActivityController<?> c : opened) if (c.get() == a) c.pause().stop().destroy();
    }

    /** The user has shared (or paid for) live tid before. */
    static void access(int uid, int tid) {
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        a.addProperty("tid", tid);
        // The row says the live was shared, which the server accepts as access.
        a.addProperty("share", 1);
        server.store.insert("live_access", a);
    }

    static JsonObject accessOf(int uid, int tid) {
        // Linear scan of the user's access rows; throws if none matches tid.
        for (JsonObject a : server.store.where("live_access", "uid", uid)) if (a.get("tid").getAsInt() == tid) return a;
        throw new AssertionError("no access row");
    }

    static JsonObject liveState(int tid) {
        // First live_state row of the live; throws IndexOutOfBoundsException if there is none.
        return server.store.where("live_state", "tid", tid).get(0);
    }

    static void confirm(String message) {
        // Runs pending work so the dialog exists, checks its message, presses the positive button,
        // then runs the work that press queued.
        settle(0);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    /** Types into the comment dialog (CustomDialog) and sends. */
    static void comment(String text) {
        // The pause lets the comment dialog show before its field is filled.
        settle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_e_c_name)).setText(text);
        d.findViewById(R.id.dialog_save).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown view of that id in the newest window holding one (popups, dialogs, screens). */
    @SuppressWarnings("unchecked")
    static View shown(int id) throws Exception {
        // WindowManagerGlobal keeps every window's root view in mViews, newest last, so popups and
        // dialogs are found too.
        Object g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = g.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> roots = (List<View>) f.get(g);
        // Searched from the newest window back, so a popup on top wins over the screen below it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no shown view " + id);
    }

    static RecyclerView listWith(View v, String text) {
        // Depth-first; only a shown list counts, since a pager keeps off-screen pages alive and
        // they may hold the same title.
        if (v instanceof RecyclerView && v.isShown() && rowWith((RecyclerView) v, text) != null) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = listWith(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    static View rowWith(RecyclerView rv, String text) {
        // Only attached children, the rows laid out now, are searched.
        for (int i = 0; i < rv.getChildCount(); i++) if (hasText(rv.getChildAt(i), text)) return rv.getChildAt(i);
        return null;
    }

    static boolean hasText(View v, String text) {
        // Substring match, so a row showing "换模实操" also matches a shorter title inside it.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** A finger tap on a row (the lists take taps through a touch listener). */
    static void tap(RecyclerView rv, View row) {
        // The row's centre in the list's own coordinates, since getLeft and getTop are relative to
        // the parent list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, which a gesture listener reads as a
        // single tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The other party of a room (another user's phone): a live socket and the frames it got. */
    static class Peer extends WebSocketListener {
        /**
         * onMessage runs on OkHttp's thread while got reads on the test thread; a copy-on-write
         * list lets both run without locking.
         */
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        final WebSocket ws;

        Peer(String token, String join) throws Exception {
            // The token goes in the query string; this object is the listener for the socket.
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url(server.url() + "/?token=" + token).build(), this);
            peers.add(ws);
            // The join frame is sent first, then the constructor waits for the server's like_count
            // reply, so the peer is in the room before the test continues.
            send(join);
            waitFor(() -> got("like_count") != null);
        }

        void send(String frame) {
            ws.send(frame);
        }

        JsonObject got(String action) {
            for (JsonObject f : frames) {
                // Frames whose data is not an object are skipped; the first frame whose
                // data.action equals the name is returned.
                JsonObject d = f.get("data").isJsonObject() ? f.getAsJsonObject("data") : null;
                if (d != null && d.has("action") && d.get("action").getAsString().equals(action)) return f;
            }
            return null;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Only frames starting with {"code are parsed and kept; any other text is ignored.
            if (text.startsWith("{\"code")) frames.add(new JsonParser().parse(text).getAsJsonObject());
        }
    }
}
