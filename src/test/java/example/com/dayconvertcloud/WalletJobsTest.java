/*
 * Drives the wallet screens under Robolectric and checks both what they show and what the test
 * server's store holds afterwards. All three tests begin with the balance helper, which opens the
 * balance screen from the main screen's my tab. The helper returns only once the balance text
 * equals the expected value. The withdrawal tests then open the deposit screen, fill its fields
 * and submit. Each result is checked against toasts, the withdrawals rows for the user's uid and
 * the user's money in the store.
 */
package example.com.dayconvertcloud;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import example.com.dayconvertcloud.ArticleJobsTest.Steps;
import example.com.dayconvertcloud.activity.BalanceActivity;
import example.com.dayconvertcloud.activity.DepositActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Wallet: balance and history, withdraw to Alipay. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppRun {

    /** My tab -> balance, loaded. */
    static ActivityController<BalanceActivity> balance(String shown) throws Exception {
        MainActivity main = Steps.main(R.id.btn_my);
        main.findViewById(R.id.tv_mybalance).performClick();
        ActivityController<BalanceActivity> c = Steps.open(main, BalanceActivity.class);
        // The test waits on the shown text instead of asserting at once, because the balance is
        // filled in after the screen opens.
        waitFor(() -> Steps.text(c.get(), R.id.tv_balance).equals(shown));
        return c;
    }

    // The balance and the ledger rows of the user.
    @Test
    public void balanceAndHistory() throws Exception {
        loginAs(1);
        // The controller is dropped after get() because this test never pauses or resumes the
        // screen.
        BalanceActivity b = balance("100.0").get();
        RecyclerView rows = (RecyclerView) b.findViewById(R.id.rv_list);
        // Rows are matched to the store's ledger rows for uid 1 by count only, so neither their
        // order nor their content is checked.
        waitFor(() -> Steps.dataRows(rows) == server.store.where("ledger", "uid", 1).size());
    }

    // Withdraw the whole balance ("全部提现"): the request is kept, the balance debited.
    @Test
    public void withdrawAll() throws Exception {
        int uid = ResumeJobsTest.newUser(false);
        // The controller is kept because the screen is paused and resumed after the withdrawal.
        ActivityController<BalanceActivity> c = balance("100.0");
        Steps.click(c.get(), R.id.tv_deposit);
        DepositActivity d = Steps.next(c.get(), DepositActivity.class);
        Steps.click(d, R.id.tv_all_deposit);
        // The all button is expected to copy the whole shown balance, 100.0, into the amount
        // field.
        assertEquals("100.0", Steps.text(d, R.id.et_money));
        Steps.type(d, R.id.et_real_name, "赵敏");
        Steps.type(d, R.id.et_account, "zm@example.com");
        Steps.click(d, R.id.tv_commit);
        // Toast and store checks come only after the deposit screen finishes.
        waitFor(d::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // get(0) throws if no withdrawal row exists for this uid.
        JsonObject w = server.store.where("withdrawals", "uid", uid).get(0);
        assertEquals("zm@example.com", w.get("account").getAsString());
        assertEquals(100.0, w.get("money").getAsDouble(), 0);
        // 100.0 balance minus 100.0 withdrawn leaves exactly 0.0, hence the zero delta.
        assertEquals(0.0, server.store.user(uid).get("money").getAsDouble(), 0);

        // The balance screen is paused and resumed so it can show the new balance, which the wait
        // expects to read 0.0.
        c.pause().resume();
        waitFor(() -> Steps.text(c.get(), R.id.tv_balance).equals("0.0"));
    }

    // Refusals: an amount over the balance does nothing; a missing name or account is asked for.
    @Test
    public void withdrawRefusals() throws Exception {
        int uid = ResumeJobsTest.newUser(false);
        BalanceActivity b = balance("100.0").get();
        Steps.click(b, R.id.img_deposit);
        DepositActivity d = Steps.next(b, DepositActivity.class);
        // 100.5 is over the 100.0 balance, and the name and account are filled, so only the amount
        // can block this submission.
        Steps.type(d, R.id.et_money, "100.5");
        Steps.type(d, R.id.et_real_name, "赵敏");
        Steps.type(d, R.id.et_account, "zm@example.com");
        Steps.click(d, R.id.tv_commit);
        // This refusal is expected to show no toast at all, unlike the missing name or account
        // below.
        assertNull(ShadowToast.getTextOfLatestToast());
        // 30 is within the balance, so the emptied name is the only field left to refuse.
        Steps.type(d, R.id.et_money, "30");
        Steps.type(d, R.id.et_real_name, "");
        Steps.click(d, R.id.tv_commit);
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        Steps.type(d, R.id.et_real_name, "赵敏");
        Steps.type(d, R.id.et_account, "");
        Steps.click(d, R.id.tv_commit);
        assertEquals("请输入您的支付宝账号", ShadowToast.getTextOfLatestToast());
        settle(200);
        // The store is read after settle, and an empty list for this uid shows that none of the
        // three submissions was kept.
        List<JsonObject> none = server.store.where("withdrawals", "uid", uid);
        assertTrue(none.isEmpty());
    }
}
