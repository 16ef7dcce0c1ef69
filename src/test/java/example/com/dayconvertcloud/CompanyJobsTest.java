/*
 * Robolectric tests that drive the company and product screens against the test server's store and
 * check what each tap starts. Most tests log in as user 2 and reach the company page from the My
 * tab through myCompany, which returns only once the page shows the company's name. call is a
 * shared step: it checks the call dialog's number, confirms it and expects a dial intent. Each
 * check reads the next started intent from the activity's shadow, so the checks take intents in
 * the order the taps made them.
 */
package example.com.dayconvertcloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import example.com.dayconvertcloud.ArticleJobsTest.Steps;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.ArticleMoreActivity;
import example.com.dayconvertcloud.activity.AskingMoreActivity;
import example.com.dayconvertcloud.activity.EnterpriseIndexActivity;
import example.com.dayconvertcloud.activity.EnterpriseTrainingLiveActivity;
import example.com.dayconvertcloud.activity.LiveMoreActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.activity.ProductMoreActivity;
import example.com.dayconvertcloud.activity.RecruitListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Companies and products: view a product, call the company, its products, its page. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest extends AppRun {

    /** The recruiter's My tab -> "my company" -> the company's page. */
    static EnterpriseIndexActivity myCompany() throws Exception {
        // User 2 is the account whose My tab is expected to show the enterprise entry.
        loginAs(2);
        MainActivity main = Steps.main(R.id.btn_my);
        View entry = main.findViewById(R.id.tv_enterprise);
        // Fails early if the entry is hidden, since a click on a hidden view would prove nothing
        // about the route.
        assertTrue(entry.isShown());
        entry.performClick();
        EnterpriseIndexActivity company = Steps.next(main, EnterpriseIndexActivity.class);
        // The page's details arrive after it opens, so the name is awaited before the page is
        // returned and callers read its fields.
        waitFor(() -> Steps.text(company, R.id.tv_name).equals("云智造科技"));
        return company;
    }

    /** Taps ll_call, checks the dialog and confirms "呼叫": the dialer gets the number. */
    static void call(android.app.Activity a, String number) {
        Steps.click(a, R.id.ll_call);
        // The dialog is read right after the click, so the pause of 50 comes first.
        settle(50);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the bare number; for the company here it is 02088886666.
        assertEquals(number, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This takes the intent that the confirm button started; a second read would return the
        // next one.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For 02088886666 the data string must be "tel:02088886666".
        assertEquals("tel:" + number, dial.getDataString());
    }

    // The company's page: its details, newest articles and the entries to its screens.
    @Test
    public void companyHomePage() throws Exception {
        EnterpriseIndexActivity company = myCompany();
        assertEquals("专注注塑成型装备与培训", Steps.text(company, R.id.tv_summary));
        Steps.tapRow((RecyclerView) company.findViewById(R.id.rv_list), 3, 0);
        Intent article = shadowOf(company).getNextStartedActivity();
        assertEquals(ArticleInfoActivity.class.getName(), article.getComponent().getClassName());
        // The row must open the article whose id is passed as the string "3", not as an int.
        assertEquals("3", article.getStringExtra("id"));

        // entries and screens are parallel arrays: entries[i] must open screens[i], so they need
        // the same length and order.
        int[] entries = {R.id.ll_article, R.id.ll_product, R.id.ll_asking, R.id.ll_live, R.id.ll_training, R.id.ll_recruit};
        Class<?>[] screens = {ArticleMoreActivity.class, ProductMoreActivity.class, AskingMoreActivity.class,
                LiveMoreActivity.class, EnterpriseTrainingLiveActivity.class, RecruitListActivity.class};
        for (int i = 0; i < entries.length; i++) {
            company.findViewById(entries[i]).performClick();
            Intent open = shadowOf(company).getNextStartedActivity();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            // Every entry passes the company as the string extra "1" under company_id.
            assertEquals("1", open.getStringExtra("company_id"));
        }
        call(company, "02088886666");
    }

    // The company's page closed with back before its details come: the late reply is dropped.
    @Test
    public void companyPageLeftBeforeItLoads() throws Exception {
        loginAs(2);
        MainActivity main = Steps.main(R.id.btn_my);
        main.findViewById(R.id.tv_enterprise).performClick();
        // The store's lock is held across the open, the back tap and the full pause, stop and
        // destroy, so no reply can reach the page before it is destroyed.
        synchronized (server.store) { // the server answers once the page is gone
            ActivityController<EnterpriseIndexActivity> company = Steps.open(main, EnterpriseIndexActivity.class);
            Steps.click(company.get(), R.id.img_back);
            company.pause().stop().destroy();
        }
        // Once the lock is released the late reply arrives at a destroyed page; the test passes if
        // nothing throws during this wait.
        settle(500);
    }

    // The company's products -> one product -> call the company; back to its page.
    @Test
    public void productsProductAndCall() throws Exception {
        EnterpriseIndexActivity company = myCompany();
        Steps.click(company, R.id.ll_product);
        ProductMoreActivity products = Steps.next(company, ProductMoreActivity.class);
        assertEquals("产品介绍", Steps.text(products, R.id.tv_title));
        Steps.tapRow((RecyclerView) products.findViewById(R.id.rv_list), 2, 0);
        // The product screen opens from the tapped row and loads its name after it starts.
        ProductDetailsActivity2 product = Steps.next(products, ProductDetailsActivity2.class);
        waitFor(() -> Steps.text(product, R.id.tv_name).equals("伺服节能注塑机 YZ-160"));
        assertEquals("云智造科技", Steps.text(product, R.id.tv_company_name));

        call(product, "02088886666");
        // rl_company leads back to the owning company, passing both the company id and the product
        // id as strings.
        Steps.click(product, R.id.rl_company);
        Intent page = shadowOf(product).getNextStartedActivity();
        assertEquals(EnterpriseIndexActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("id"));
        assertEquals("1", page.getStringExtra("product_id"));
    }

    // A product without a company has no number: the call button does nothing.
    @Test
    public void productWithoutCompanyCallsNobody() throws Exception {
        // The product row is built with company_id 0 and an empty pics array, so it has no company
        // to call.
        JsonObject p = new JsonObject();
        p.addProperty("title", "散件");
        p.addProperty("logo", "p1.png");
        p.add("pics", new JsonArray());
        p.addProperty("company_id", 0);
        // insert returns the stored row, and its assigned id is read from it.
        int id = server.store.insert("products", p).get("id").getAsInt();
        // The screen is built straight from an intent whose id extra is the string form of the new
        // id.
        ProductDetailsActivity2 product = Robolectric.buildActivity(ProductDetailsActivity2.class,
                new Intent().putExtra("id", "" + id)).setup().get();
        waitFor(() -> Steps.text(product, R.id.tv_name).equals("散件"));
        Steps.click(product, R.id.ll_call);
        // Both a null dialog and a null started intent are required: the tap must neither ask nor
        // dial.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(product).getNextStartedActivity());
    }
}
