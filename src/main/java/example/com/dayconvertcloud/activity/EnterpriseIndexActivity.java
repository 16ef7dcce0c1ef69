/*
 * Shows one company's page, chosen by the "id" extra: a header with logo, name, summary, phone and
 * section entries sits above a list of that company's articles. init wires the header, adapter and
 * refresh listener, then makes the first request. getCompanyIndex fills the header and refills
 * mData from the response, and pull-to-refresh repeats the same request. The phone number from the
 * last successful response is kept in mobile, which the call entry checks before offering a dial
 * dialog. Section entries open other screens, passing the company id as "company_id" and, for
 * some, the "product_id" extra.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.zhl.cbdialog.CBDialogBuilder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.CompanyArticleAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetCompanyIndexData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业主页：企业信息、各栏目入口（动态、产品、问答、干货、培训、招聘）与最新文章。
 */
public class EnterpriseIndexActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private OkHttpCommonClient mClient;
    private View headView;
    private ImageView img_logo;
    private TextView tv_name, tv_summary, tv_phone;
    /**
     * id and product_id come from the launching intent and are forwarded unchanged; mobile stays
     * null until a response arrives, and stays empty when the company has no number.
     */
    private String id, product_id, mobile;
    /**
     * Value from WindowUtils.getAndroiodScreenProperty, handed to the adapter when it is built.
     */
    private int imgwidth;
    private CompanyArticleAdapter companyArticleAdapter;
    /**
     * Backing list shared with companyArticleAdapter; each successful load clears and refills it
     * in place, so the item click handler reads the same list the adapter shows.
     */
    private List<GetCompanyIndexData.DataBean.ArticleBean> mData = new ArrayList<>();
    /**
     * Shared by the click handlers; each branch that uses it first assigns a new Intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_index);
        ButterKnife.bind(this);
        id = getIntent().getStringExtra("id");
        product_id = getIntent().getStringExtra("product_id");
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("企业主页");
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Inflated against the list's parent with attachToRoot false, so layout params are
        // resolved without adding the view there; the adapter adds it as a header below.
        headView = getLayoutInflater().inflate(R.layout.enterprise_index_head, (ViewGroup) rvList.getParent(), false);
        img_logo = headView.findViewById(R.id.img_logo);
        tv_name = headView.findViewById(R.id.tv_name);
        tv_summary = headView.findViewById(R.id.tv_summary);
        tv_phone = headView.findViewById(R.id.tv_phone);
        // All seven entries route to this activity's onClick, which tells them apart by view id.
        int[] entries = {R.id.ll_call, R.id.ll_article, R.id.ll_product, R.id.ll_asking, R.id.ll_live, R.id.ll_training, R.id.ll_recruit};
        for (int entry : entries) {
            headView.findViewById(entry).setOnClickListener(this);
        }
        companyArticleAdapter = new CompanyArticleAdapter(mData, imgwidth);
        rvList.addItemDecoration(new RecyclerViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(getApplicationContext(), R.color.line)));
        rvList.setAdapter(companyArticleAdapter);
        // The header view goes above the article rows in the adapter.
        companyArticleAdapter.addHeaderView(headView);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the article detail, passing the article's first cover image as "share_img"
                // and its id as a string.
                intent = new Intent(getApplicationContext(), ArticleInfoActivity.class);
                intent.putExtra("share_img", mData.get(position).getCover().get(0));
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });
        // First load; after this, loads come only from pull-to-refresh.
        getCompanyIndex();
    }

    @Override
    public void onClick(View v) {
        // Cases that return do all their own work; cases that break only choose a target screen,
        // and the shared tail below adds company_id and starts it.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                return;
            case R.id.ll_call:
                // The call entry does nothing until a load has set a non-empty mobile.
                if (!TextUtils.isEmpty(mobile)) {
                    showCallDialog(mobile);
                }
                return;
            case R.id.ll_article:
                intent = new Intent(getApplicationContext(), ArticleMoreActivity.class);
                intent.putExtra("product_id", product_id);
                break;
            case R.id.ll_product:
                intent = new Intent(getApplicationContext(), ProductMoreActivity.class);
                break;
            case R.id.ll_asking:
                intent = new Intent(getApplicationContext(), AskingMoreActivity.class);
                intent.putExtra("product_id", product_id);
                break;
            case R.id.ll_live:
                intent = new Intent(getApplicationContext(), LiveMoreActivity.class);
                intent.putExtra("product_id", product_id);
                break;
            case R.id.ll_training:
                intent = new Intent(getApplicationContext(), EnterpriseTrainingLiveActivity.class);
                break;
            case R.id.ll_recruit:
                intent = new Intent(getApplicationContext(), RecruitListActivity.class);
                break;
            // Unknown ids return before the tail, so an Intent left over from an earlier click is
            // not started again.
            default:
                return;
        }
        intent.putExtra("company_id", id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        getCompanyIndex();
    }

    private void getCompanyIndex() {
        // The company id and the current user id from CINAPP are sent as string parameters; the
        // callback runs when the response arrives.
        mClient.getBuilder().url("https://app.backend.example/index.php/api/company/get_index")
                .putParams("id", "" + id)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getCompanyIndex", response);
                Gson gson = new Gson();
                // The response is parsed twice: first as ReturnData to read code and msg, then,
                // only for code 200, as GetCompanyIndexData for the payload.
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetCompanyIndexData.DataBean data = gson.fromJson(response, GetCompanyIndexData.class).getData();
                    tv_name.setText(data.getName());
                    tv_summary.setText(data.getSummary());
                    mobile = data.getMobile();
                    // A placeholder text is shown when there is no phone, while mobile itself
                    // stays empty so the call entry stays inactive.
                    tv_phone.setText(TextUtils.isEmpty(mobile) ? "暂无" : mobile);
                    GlideUtils.loadImageView(EnterpriseIndexActivity.this, data.getLogo(), img_logo);
                    // Clearing and refilling keeps the same list object that the adapter and click
                    // handler hold; setNewData then redraws the rows.
                    mData.clear();
                    mData.addAll(data.getArticle());
                    companyArticleAdapter.setNewData(mData);
                } else {
                    CINAPP.toastMsg(returnData.getMsg());
                }
                // Reached on both branches here and also called in onFailure, so the refresh
                // indicator stops whatever the outcome.
                mRefreshLayout.refreshComplete();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                mRefreshLayout.refreshComplete();
            }
        });
    }

    /**
     * Shows the number in a confirmation dialog; confirming opens the dialer with a tel: URI, so
     * the user still places the call.
     */
    private void showCallDialog(final String str) {
        new CBDialogBuilder(this)
                .setTouchOutSideCancelable(true)
                .showCancelButton(true)
                .showIcon(false)
                .setTitle("提示")
                .setMessage(str)
                .setConfirmButtonText("呼叫")
                .setCancelButtonText("取消")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                .setDialoglocation(10)
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                        // whichBtn 0 is handled as the confirm button; other values do nothing
                        // here.
                        if (whichBtn == 0) {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str)));
                        }
                    }
                })
                .create()
                .show();
    }
}
