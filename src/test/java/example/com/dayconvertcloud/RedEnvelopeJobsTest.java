/*
 * Robolectric tests that pay to enter a live room, pay to unlock a playback, and send, grab and
 * share red envelopes, all against the shared fake server that the AppRun base exposes as server.
 * Each test logs in as a numbered user and opens a room through LiveRoomJobsTest's static helpers.
 * It then clicks through the pay menu or the envelope screens and waits for a toast or a view.
 * Last, it checks balances and rows in server.store. The static helpers money, isShown, pick and
 * post at the bottom serve every test. Tests that overwrite a user's balance put it back in a
 * finally block, because the store outlives a single test.
 */
package example.com.dayconvertcloud;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LivePlaybackActivity;
import example.com.dayconvertcloud.activity.RedEnvelopeDetailsActivity;
import example.com.dayconvertcloud.activity.SendRedEnvelopeActivity;
import example.com.dayconvertcloud.wxapi.WXPayEntryActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static example.com.dayconvertcloud.LiveRoomJobsTest.access;
import static example.com.dayconvertcloud.LiveRoomJobsTest.listWith;
import static example.com.dayconvertcloud.LiveRoomJobsTest.openLive;
import static example.com.dayconvertcloud.LiveRoomJobsTest.rowWith;
import static example.com.dayconvertcloud.LiveRoomJobsTest.shown;
import static example.com.dayconvertcloud.LiveRoomJobsTest.start;
import static example.com.dayconvertcloud.LiveRoomJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paid entry, paid playback and red envelopes in live rooms; WeChat's pay callback. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeJobsTest extends AppRun {

    /**
     * Setup is delegated to LiveRoomJobsTest.keepLives, so these tests open rooms from the same
     * starting state as that class's tests.
     */
    @Before
    public void before() {
        LiveRoomJobsTest.keepLives();
    }

    /**
     * Teardown goes through LiveRoomJobsTest.closeAll, pairing with the keepLives call made before
     * each test.
     */
    @After
    public void after() {
        LiveRoomJobsTest.closeAll();
    }

    /**
     * User 1 pays the room fee from their balance (item_one of the pay menu), which costs exactly
     * 1. The pay button disappears, and the access record for user 1 and room 2 gets paid set to
     * 1.
     */
    @Test
    public void payByBalanceToEnterRoom() throws Exception {
        loginAs(1);
        double before = money(1);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> isShown(R.id.tv_first_pay));
        shown(R.id.tv_first_pay).performClick();
        pick(R.id.item_one);
        waitFor(() -> "进入直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertFalse(isShown(R.id.tv_first_pay));
        // The expected balance is the balance read before opening the room minus 1, compared with
        // a tolerance of 0.001 to absorb double rounding.
        assertEquals(before - 1, money(1), 0.001);
        assertEquals(1, LiveRoomJobsTest.accessOf(1, 2).get("paid").getAsInt());
    }

    /**
     * User 3 enters by sharing: dialog item 2 fires a chooser intent and logs a share_logs row
     * with share_type 3. Access is then granted through the share flag rather than payment.
     */
    @Test
    public void shareToEnterRoom() throws Exception {
        loginAs(3);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> isShown(R.id.tv_first_share));
        shown(R.id.tv_first_share).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> "进入直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("android.intent.action.CHOOSER", shadowOf(room).getNextStartedActivity().getAction());
        waitFor(() -> !server.store.where("share_logs", "uid", 3).isEmpty());
        assertEquals(3, server.store.where("share_logs", "uid", 3).get(0).get("share_type").getAsInt());
        assertEquals(1, LiveRoomJobsTest.accessOf(3, 2).get("share").getAsInt());
        assertTrue(room.findViewById(R.id.img_recruitment).isShown());
    }

    /**
     * With only 0.5 in the balance, each of the three pay menu options is refused in turn, and
     * nothing is charged.
     */
    @Test
    public void otherPaymentsRefuse() throws Exception {
        loginAs(2);
        JsonObject me = server.store.user(2);
        double kept = money(2);
        // 0.5 is below the 1 that entering a room costs in payByBalanceToEnterRoom, so the balance
        // option must be refused.
        me.addProperty("money", 0.5);
        try {
            start(openLive(0, "注塑工艺答疑"), HostVoiceLiveActivity.class);
            waitFor(() -> isShown(R.id.tv_first_pay));
            shown(R.id.tv_first_pay).performClick();
            pick(R.id.item_one);
            assertEquals("您的余额不足,请使用其他支付方式", ShadowToast.getTextOfLatestToast());
            shown(R.id.tv_first_pay).performClick();
            pick(R.id.item_three);
            assertEquals("您当前微信版本不支持在线支付，请先更新微信版本", ShadowToast.getTextOfLatestToast());
            shown(R.id.tv_first_pay).performClick();
            // item_two reaches the server and creates an order before failing; the order is
            // checked below to still have status 0.
            pick(R.id.item_two);
            waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(isShown(R.id.tv_first_pay));
            assertEquals(0, server.store.where("orders", "uid", 2).get(0).get("status").getAsInt());
            assertEquals(0.5, money(2), 0.001);
        } finally {
            // Restores the real balance even when an assertion fails, so later tests read the
            // stored amount again.
            me.addProperty("money", kept);
        }
    }

    /**
     * User 1 unlocks a playback for 9.9 from their balance; the access record for room 3 then has
     * replay set to 1.
     */
    @Test
    public void payByBalanceToUnlockPlayback() throws Exception {
        loginAs(1);
        double before = money(1);
        LivePlaybackActivity room = start(openLive(1, "机械手调试"), LivePlaybackActivity.class);
        waitFor(() -> isShown(R.id.tv_topay));
        assertEquals("￥9.9", ((TextView) shown(R.id.tv_allmoney)).getText().toString());
        // The expected label casts the balance to float, so its digits follow Float.toString, as
        // the label on screen is built from a float.
        assertEquals("剩余：" + (float) before, ((TextView) shown(R.id.tv_balance)).getText().toString());
        shown(R.id.ll_balancePay).performClick();
        shown(R.id.tv_topay).performClick();
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(isShown(R.id.tv_topay));
        assertEquals(before - 9.9, money(1), 0.001);
        assertEquals(1, LiveRoomJobsTest.accessOf(1, 3).get("replay").getAsInt());
        // After pending UI work settles, the pay button must still be hidden, so no later refresh
        // brings it back.
        settle(300);
        assertFalse(isShown(R.id.tv_topay));
    }

    /**
     * A balance of 5 is below the 9.9 playback price. Choosing balance shows the low-balance toast
     * at once, and paying anyway ends in a failed payment with the balance unchanged.
     */
    @Test
    public void lowBalanceAndAlipayRefuse() throws Exception {
        loginAs(2);
        JsonObject me = server.store.user(2);
        double kept = money(2);
        me.addProperty("money", 5);
        try {
            start(openLive(1, "机械手调试"), LivePlaybackActivity.class);
            waitFor(() -> isShown(R.id.tv_topay));
            shown(R.id.ll_balancePay).performClick();
            assertEquals("您的余额不足,请使用其他支付方式", ShadowToast.getTextOfLatestToast());
            shown(R.id.tv_topay).performClick();
            waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(isShown(R.id.tv_topay));
            assertEquals(5, money(2), 0.001);
        } finally {
            me.addProperty("money", kept);
        }
    }

    /**
     * User 2 hosts the room (img_start shows). The send screen starts at 10 envelopes, and tapping
     * tv_redType switches it to 1. Committing with no amount is refused.
     */
    @Test
    public void hostSendsRoomEnvelope() throws Exception {
        loginAs(2);
        double before = money(2);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> room.findViewById(R.id.img_start).isShown());
        room.findViewById(R.id.img_send_redPackage).performClick();
        SendRedEnvelopeActivity send = start(shadowOf(room).getNextStartedActivity(), SendRedEnvelopeActivity.class);
        assertEquals("10", text(send, R.id.ed_red_numm));
        send.findViewById(R.id.tv_redType).performClick();
        assertEquals("1", text(send, R.id.ed_red_numm));
        send.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入红包金额", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.ed_money)).setText("5");
        ((EditText) send.findViewById(R.id.et_content)).setText("开工大吉");
        // Typing 5 is mirrored in tv_money with two decimals, as 5.00.
        assertEquals("5.00", text(send, R.id.tv_money));
        // Lets the text watchers finish before commit, so the amount and the message are both
        // sent.
        settle(300);
        send.findViewById(R.id.tv_commit).performClick();
        pick(R.id.item_one);
        waitFor(send::isFinishing);
        assertEquals("红包发送成功", ShadowToast.getTextOfLatestToast());
        // The stored bag is found by its message, and type 1 records the single-envelope mode
        // chosen above; the balance drops by the 5 paid.
        JsonObject bag = server.store.where("red_bags", "msg", "开工大吉").get(0);
        assertEquals(1, bag.get("type").getAsInt());
        assertEquals(before - 5, money(2), 0.001);
        RecyclerView chat = room.findViewById(R.id.rv_list);
        waitFor(() -> rowWith(chat, "开工大吉") != null);
    }

    /**
     * User 1 has room 2 access but tries to send 100000. Balance and WeChat are both refused, the
     * send screen stays open, and no red_bags row is stored for that user.
     */
    @Test
    public void envelopeRefusals() throws Exception {
        loginAs(1);
        access(1, 2);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> "进入直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        room.findViewById(R.id.img_send_redPackage).performClick();
        SendRedEnvelopeActivity send = start(shadowOf(room).getNextStartedActivity(), SendRedEnvelopeActivity.class);
        settle(300);
        ((EditText) send.findViewById(R.id.ed_money)).setText("100000");
        send.findViewById(R.id.tv_commit).performClick();
        pick(R.id.item_one);
        assertEquals("您的余额不足,请使用其他支付方式", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.tv_commit).performClick();
        pick(R.id.item_three);
        assertEquals("您当前微信版本不支持在线支付，请先更新微信版本", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertTrue(server.store.where("red_bags", "uid", 1).isEmpty());
    }

    /**
     * User 1 watches room 1, while user 3 creates an envelope over HTTP as if from another phone.
     * User 1 opens it and is credited their share.
     */
    @Test
    public void viewerGrabsEnvelope() throws Exception {
        loginAs(1);
        access(1, 1);
        double before = money(1);
        HostVoiceLiveActivity room = start(openLive(0, "注塑工艺答疑"), HostVoiceLiveActivity.class);
        waitFor(() -> "进入直播间成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until a server session has joined channel live:1, so the envelope pushed after
        // this reaches the room.
        waitFor(() -> server.sessions.stream().anyMatch(s -> "1".equals(s.rooms.get("live:1"))));
        View decor = room.getWindow().getDecorView();
        // the chat history is in, so its reload cannot replace the envelope row that comes next
        waitFor(() -> listWith(decor, "老师好") != null);
        // 3 split into num 2 gives 1.50 per grab here, which the money view and the balance check
        // below expect; left_num then falls from 2 to 1.
        post("im/red_wallet/create_wallet", "uid", "3", "tid", "1", "token", "t3", "money", "3", "type", "1",
                "pay_type", "1", "num", "2", "msg", "答疑红包");
        waitFor(() -> listWith(decor, "答疑红包") != null);
        rowWith(listWith(decor, "答疑红包"), "答疑红包").findViewById(R.id.ll_red_open).performClick();
        assertEquals("王老师发来红包", ((TextView) shown(R.id.tv_open_title)).getText().toString());
        shown(R.id.img_package_anim).performClick();
        waitFor(() -> isShown(R.id.rl_packet_money));
        assertEquals("1.50", ((TextView) shown(R.id.tv_money)).getText().toString());
        assertEquals(before + 1.5, money(1), 0.001);
        JsonObject bag = server.store.where("red_bags", "msg", "答疑红包").get(0);
        assertEquals(1, bag.get("left_num").getAsInt());
        // A chat row naming the grabbed 1.50 appears after the grab.
        waitFor(() -> listWith(decor, "1.50元") != null);
    }

    /**
     * Host 2 posts a type 0 envelope of 20 split in 10. The viewer opens its details, where the
     * people count equals the live_shares rows for room 2, and sharing adds exactly one such row.
     */
    @Test
    public void roomEnvelopeDetailsAndShare() throws Exception {
        loginAs(1);
        access(1, 2);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> server.sessions.stream().anyMatch(s -> "1".equals(s.rooms.get("live:2"))));
        post("im/red_wallet/create_wallet", "uid", "2", "tid", "2", "token", "t2", "money", "20", "type", "0",
                "pay_type", "1", "num", "10", "msg", "邀请红包");
        waitFor(() -> room.findViewById(R.id.img_redPackage).isShown());
        room.findViewById(R.id.img_redPackage).performClick();
        RedEnvelopeDetailsActivity details = start(shadowOf(room).getNextStartedActivity(), RedEnvelopeDetailsActivity.class);
        waitFor(() -> text(details, R.id.tv_money).equals("20.00元"));
        int shares = server.store.where("live_shares", "tid", 2).size();
        // The share count is read from the store before the share, so the label and the later
        // plus-one check use the same base.
        assertEquals(shares + "人", text(details, R.id.tv_people));
        details.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "QQ 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The share text inside the chooser carries the room id and the sharing user, tid=2 and
        // share_uid=1.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("im/share/live?tid=2&share_uid=1"));
        assertEquals(shares + 1, server.store.where("live_shares", "tid", 2).size());
    }

    /**
     * WXPayEntryActivity.onResp with errCode -2, the SDK's user-cancel code, leaves the send
     * screen open. With 0 it finishes both that screen and itself. A send screen opened afterwards
     * is not finishing, so only the screen open at success time is closed.
     */
    @Test
    public void weChatPayCallbackClosesEnvelopeScreen() throws Exception {
        loginAs(2);
        HostVidelLiveActivity room = start(openLive(0, "换模实操"), HostVidelLiveActivity.class);
        waitFor(() -> room.findViewById(R.id.img_start).isShown());
        room.findViewById(R.id.img_send_redPackage).performClick();
        SendRedEnvelopeActivity send = start(shadowOf(room).getNextStartedActivity(), SendRedEnvelopeActivity.class);
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        wx.onResp(resp);
        assertFalse(send.isFinishing());
        resp.errCode = 0;
        wx.onResp(resp);
        assertTrue(send.isFinishing());
        assertTrue(wx.isFinishing());
        room.findViewById(R.id.img_send_redPackage).performClick();
        assertFalse(start(shadowOf(room).getNextStartedActivity(), SendRedEnvelopeActivity.class).isFinishing());
    }

    // ---- helpers ----

    static double money(int uid) {
        // Reads the live balance from the server's user record, so every call sees changes made by
        // the app.
        return server.store.user(uid).get("money").getAsDouble();
    }

    /**
     * shown throws when the view is missing or hidden. Catching Throwable also turns assertion
     * errors into false, so waitFor can poll it.
     */
    static boolean isShown(int id) {
        try {
            shown(id);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Picks an item of the payment menu (MoreDialog2). */
    static void pick(int item) {
        // The first settle lets the dialog appear; the second lets the click's handler and any
        // request it starts finish before the caller asserts.
        settle(100);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(item).performClick();
        settle(100);
    }

    /** Another user's phone calling the server. */
    static void post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        // Calls the fake server directly under /index.php/, bypassing the app's own client and
        // login state, so the uid and token are passed as form fields.
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/index.php/" + path)
                .post(form.build()).build()).execute().body().string();
        // The response body is used as the failure message, so a refused call shows the server's
        // reply.
        assertTrue(body, body.contains("\"code\":200"));
    }
}
