/*
 * Robolectric tests that drive the account screens against the in-process backend set up by
 * AppRun, checking both what the screens show and what the server's store holds afterwards. Tests
 * reach the My tab through HomeJobsTest helpers and log in either through the real form (logIn) or
 * by filling the session directly (loginAs), waiting for replies with waitFor. picture builds
 * image files that pick returns to picker intents, and qrCodes counts issued bind QR images so a
 * test can wait for a new one. Each test ends by closing its screens.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import example.com.dayconvertcloud.activity.BindQrcodeServiceActivity;
import example.com.dayconvertcloud.activity.CaptureActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.ReviseNicknameActivity;
import example.com.dayconvertcloud.activity.SetUpActivity;
import example.com.dayconvertcloud.activity.SwitchAccountActivity;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.asimplecache.ACache;
import example.com.dayconvertcloud.json.UserInfo;

import static example.com.dayconvertcloud.HomeJobsTest.backToMain;
import static example.com.dayconvertcloud.HomeJobsTest.click;
import static example.com.dayconvertcloud.HomeJobsTest.confirm;
import static example.com.dayconvertcloud.HomeJobsTest.find;
import static example.com.dayconvertcloud.HomeJobsTest.next;
import static example.com.dayconvertcloud.HomeJobsTest.start;
import static example.com.dayconvertcloud.HomeJobsTest.started;
import static example.com.dayconvertcloud.HomeJobsTest.tab;
import static example.com.dayconvertcloud.HomeJobsTest.tap;
import static example.com.dayconvertcloud.HomeJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in and out, switch account, avatar, nickname, QR login, WeChat service bind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppRun {
    /**
     * Gives each generated picture a new file name; being static, it keeps counting across all
     * tests of the class.
     */
    private static int files;

    @After
    public void close() {
        HomeJobsTest.closeAll();
    }

    private static View my(MainActivity main) {
        return tab(main, R.id.btn_my).getView();
    }

    /** From the My tab (logged out): the avatar opens LoginActivity, a code is asked and used. */
    private static LoginActivity logIn(MainActivity main, final String mobile) throws Exception {
        click(my(main), R.id.ll_avatar);
        final LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        click(login, R.id.tv_get_code);
        // The code is read from the server's store once its request has arrived, so the test waits
        // on loginCodes instead of a fixed delay.
        waitFor(() -> server.store.loginCodes.containsKey(mobile));
        ((EditText) login.findViewById(R.id.et_code)).setText(server.store.loginCodes.get(mobile));
        click(login, R.id.tv_login);
        // The login screen finishing is the sign that the server accepted the code; backToMain
        // then returns to MainActivity.
        waitFor(login::isFinishing);
        backToMain();
        return login;
    }

    private static void waitForText(final View v, final String text) throws Exception {
        // Compares the whole text, so a partial or still-loading label keeps waiting until
        // waitFor's timeout.
        waitFor(() -> text.equals(((TextView) v).getText().toString()));
    }

    /** The picker the screen opened answers with this file. */
    private static void pick(Activity a, File f) {
        // The intent the screen launched must be a content picker; the result goes back as the
        // picker's answer carrying the file's URI.
        Intent picker = started();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** A PNG of a QR code holding text, or a plain grey one when text is null. */
    private static File picture(String text) throws Exception {
        // 240 x 240 pixels; the QR matrix is requested at the same size so each matrix entry maps
        // to one pixel.
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.LTGRAY);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            // Every pixel is overwritten by the matrix, so the grey fill remains only when text is
            // null.
            for (int x = 0; x < 240; x++)
                for (int y = 0; y < 240; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // Pre-increment makes the first name pic1.png.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + (++files) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Bind QR codes the server has issued. */
    private static int qrCodes() {
        // Counts all uploads named qrcode.png, a running total; tests compare it before and after
        // an action.
        return java.util.Collections.frequency(server.store.uploadNames.values(), "qrcode.png");
    }

    @Test
    public void logInWithMobileCode() throws Exception {
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.ll_avatar);
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.tv_login);
        assertEquals("请输入手机号", toast());
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        click(login, R.id.tv_login);
        assertEquals("请输入验证码", toast());
        ((EditText) login.findViewById(R.id.et_code)).setText("000000x");
        click(login, R.id.tv_login);
        // A wrong code needs a server reply, so this waits instead of asserting at once; the
        // session stays at uid 0.
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals(0, CINAPP.getInstance().getUId());
        // The screen is finished by hand so logIn can open a new LoginActivity from the avatar.
        login.finish();

        logIn(main, "13800000001");
        JsonObject user = server.store.user(1);
        assertEquals(1, CINAPP.getInstance().getUId());
        assertEquals(user.get("token").getAsString(), CINAPP.getInstance().getToken());
        // The stored alias and the live login manager's user id both hold the uid as a string.
        assertEquals("1", user.get("alias").getAsString());
        assertEquals("1", ILiveLoginManager.getInstance().getMyUserId());
        // The account list kept in ACache under userData holds exactly one entry, the user just
        // logged in.
        List<UserInfo.DataBean> kept = (List<UserInfo.DataBean>) ACache.get(main).getAsObject("userData");
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getId());
        waitForText(my(main).findViewById(R.id.tv_user_phone), "张工");
        assertEquals(View.VISIBLE, my(main).findViewById(R.id.btn_exit).getVisibility());
    }

    @Test
    public void logOutAfterConfirming() throws Exception {
        // loginAs fills the session directly, so the test starts with the exit button expected to
        // appear.
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        View exit = my(main).findViewById(R.id.btn_exit);
        waitFor(() -> exit.getVisibility() == View.VISIBLE);
        exit.performClick();
        // After confirming, the session is cleared to uid 0 and an empty token, and the tab shows
        // its logged-out label with the exit button gone.
        confirm();
        assertEquals(0, CINAPP.getInstance().getUId());
        assertEquals("", CINAPP.getInstance().getToken());
        assertEquals("手机登录,看更多内容", ((TextView) my(main).findViewById(R.id.tv_user_phone)).getText().toString());
        assertEquals(View.GONE, exit.getVisibility());
    }

    @Test
    public void switchToAnotherKeptAccount() throws Exception {
        MainActivity main = start(R.id.btn_my);
        // Two logins in turn leave two kept accounts, user 3 first and user 1 second, the row
        // order the switch list shows.
        logIn(main, "13800000003");
        waitFor(() -> my(main).findViewById(R.id.btn_exit).getVisibility() == View.VISIBLE);
        click(my(main), R.id.btn_exit);
        confirm();
        logIn(main, "13800000001");
        View switcher = my(main).findViewById(R.id.tv_switch);
        waitFor(() -> switcher.getVisibility() == View.VISIBLE);
        switcher.performClick();
        SwitchAccountActivity accounts = next(SwitchAccountActivity.class);
        RecyclerView list = accounts.findViewById(R.id.rv_list);
        // Gives the list time to bind its rows before a menu is opened.
        settle(100);
        // rows in order of login: user 3 (a teacher), user 1 (the current one); a swipe opens the row's menu
        ((SwipeMenuRecyclerView) list).smoothOpenRightMenu(1);
        // Runs the looper one second ahead so the menu's opening slide can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(1).computeScroll(); // the frame drawn as the menu slides open
        // Deleting the row of the current user is refused with a toast.
        tap(find(list.getChildAt(1), "删除"));
        assertEquals("不可删除当前登录用户", toast());
        // Tapping the other account asks for confirmation; afterwards the session holds user 3's
        // token and teacher id, and the My tab shows that user's name.
        tap(find(list.getChildAt(0), "王老师"));
        confirm();
        waitFor(accounts::isFinishing);
        assertEquals("切换成功", toast());
        assertEquals(3, CINAPP.getInstance().getUId());
        assertEquals(server.store.user(3).get("token").getAsString(), CINAPP.getInstance().getToken());
        assertEquals(1, CINAPP.getInstance().getTeacherId());
        assertEquals("3", ILiveLoginManager.getInstance().getMyUserId());
        backToMain();
        waitForText(my(main).findViewById(R.id.tv_user_phone), "王老师");
    }

    @Test
    public void changeAvatarFromPickedPicture() throws Exception {
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.ll_avatar);
        SetUpActivity setUp = next(SetUpActivity.class);
        click(setUp, R.id.rl_set_headimg);
        // item_two of the menu dialog leads to the ACTION_GET_CONTENT picker that pick answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        // The directory was never created, so the file does not exist and the screen reports a
        // missing picture.
        pick(setUp, new File(setUp.getCacheDir(), "gone/a.png"));
        assertEquals("图片不存在", toast());
        click(setUp, R.id.rl_set_headimg);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        // A plain grey picture is enough; the server stores the upload, sets it as the user's
        // avatar, and the app keeps the full file URL for it.
        pick(setUp, picture(null));
        waitFor(() -> "修改成功".equals(toast()));
        String avatar = server.store.user(1).get("avatar").getAsString();
        assertTrue(server.store.uploads.containsKey(avatar));
        assertEquals(server.fileUrl(avatar), CINAPP.getInstance().getHeadImg());
    }

    @Test
    public void changeNickname() throws Exception {
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.ll_avatar);
        click(next(SetUpActivity.class), R.id.rl_set_username);
        ReviseNicknameActivity revise = next(ReviseNicknameActivity.class);
        EditText name = revise.findViewById(R.id.et_nickname);
        // The field starts with the current name; an empty name is rejected with a toast.
        assertEquals("张工", name.getText().toString());
        name.setText("");
        click(revise, R.id.btn_revise);
        assertEquals("请输入您的昵称", toast());
        name.setText("张工程师");
        click(revise, R.id.btn_revise);
        waitFor(revise::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("张工程师", server.store.user(1).get("username").getAsString());
        assertEquals("张工程师", CINAPP.getInstance().getUserName());
    }

    @Test
    public void scanQrCodeToLogInToTheConsole() throws Exception {
        loginAs(2);
        MainActivity main = start(R.id.btn_my);
        View code = my(main).findViewById(R.id.tv_code);
        // The scan entry becomes visible only after the tab has loaded, so the click waits for it.
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        code.performClick();
        CaptureActivity capture = next(CaptureActivity.class);
        // The QR text is JSON with a code and a type; the server records a qr_logins row with the
        // scanner's uid and that type.
        pick(capture, picture("{\"code\":\"c-9\",\"type\":1}"));
        waitFor(() -> "登录成功".equals(toast()));
        assertTrue(capture.isFinishing());
        JsonObject login = server.store.where("qr_logins", "code", "c-9").get(0);
        assertEquals(2, login.get("uid").getAsInt());
        assertEquals(1, login.get("type").getAsInt());

        // The row count taken before the second scan shows that an unusable code adds no login
        // row.
        int logins = server.store.table("qr_logins").size();
        code.performClick();
        capture = next(CaptureActivity.class);
        pick(capture, picture("not a login code"));
        waitFor(() -> "扫描失败".equals(toast()));
        assertEquals(logins, server.store.table("qr_logins").size());
    }

    @Test
    public void bindWeChatServiceShowsItsQrCode() throws Exception {
        loginAs(1);
        MainActivity main = start(R.id.btn_my);
        // Taken before the screen opens, so the wait below sees the QR image issued for this
        // visit.
        int codes = qrCodes();
        click(my(main), R.id.tv_open_service);
        BindQrcodeServiceActivity bind = next(BindQrcodeServiceActivity.class);
        waitFor(() -> qrCodes() > codes);
        settle(200);
        assertEquals(View.VISIBLE, bind.findViewById(R.id.rl_bind).getVisibility());
        // Saving writes the image to the gallery, then the screen launches the WeChat app, whose
        // package the started intent names.
        click(bind, R.id.tv_save);
        waitFor(() -> "已保存图片到相册".equals(toast()));
        settle(100);
        Intent wechat = started();
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
    }

    @Test
    public void unbindWeChatServiceAfterConfirming() throws Exception {
        // Giving user 3 an openid before login makes the screen open in its bound state, with the
        // remove option shown.
        server.store.user(3).addProperty("openid", "wx-openid-3");
        loginAs(3);
        MainActivity main = start(R.id.btn_my);
        click(my(main), R.id.tv_open_service);
        BindQrcodeServiceActivity bind = next(BindQrcodeServiceActivity.class);
        View remove = bind.findViewById(R.id.rl_remove_bind), qr = bind.findViewById(R.id.rl_bind);
        waitFor(() -> remove.getVisibility() == View.VISIBLE);
        int codes = qrCodes();
        click(bind, R.id.tv_remove);
        confirm();
        // Unbinding brings back the QR view with a newly issued code and clears the openid in the
        // store.
        waitFor(() -> qr.getVisibility() == View.VISIBLE && qrCodes() > codes);
        assertEquals("解除绑定成功", toast());
        assertEquals("", server.store.user(3).get("openid").getAsString());
    }
}
