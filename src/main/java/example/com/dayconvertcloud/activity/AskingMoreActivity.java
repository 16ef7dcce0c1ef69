/*
 * Shows a paged list of questions, filtered by the company_id and product_id extras, with
 * pull-to-refresh and load-more. onRefresh and onLoadMoreRequested set the shared page and
 * refreshType fields and then call getQuestionList(). Its callback replaces or appends rows
 * depending on refreshType and stops load-more after a short page. Tapping a row opens
 * AskingDetailActivity with that question's id.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.AskingHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class AskingMoreActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    //声明OkHttpCommonClient
    private OkHttpCommonClient mClient;
    private AskingHomeAdapter askingHomeAdapter;
    private String company_id, product_id;
    /**
     * 1 replaces the list and 2 appends to it. The callback reads the field when the reply
     * arrives.
     */
    private int refreshType = 1;
    private int page = 1;
    private int imgwidth;
    /**
     * The adapter works on this same list, so changes to it show up in the rows.
     */
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asking_more);
        ButterKnife.bind(this);
        // If an extra is absent the field is null, and the query sends "null".
        company_id = getIntent().getStringExtra("company_id");
        product_id = getIntent().getStringExtra("product_id");
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        // The adapter's size is worked out by integer division, then dp2px. For example, a value
        // of 400 gives (400 - 40) / 3 = 120, which is then converted.
        askingHomeAdapter = new AskingHomeAdapter(mData, WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) / 3));
        askingHomeAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvList.setAdapter(askingHomeAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), AskingDetailActivity.class);
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });
        getQuestionList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh goes back to page 1 in replace mode.
        page = 1;
        refreshType = 1;
        getQuestionList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request and lowered again in onFailure if the load fails.
        page++;
        refreshType = 2;
        getQuestionList();
    }

    /**
     * 问题列表
     */
    private void getQuestionList() {
        mClient.getBuilder().url("https://app.backend.example/index.php/question/Question/getPostList")
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("product_id", "" + product_id)
                .putParams("company_id", "" + company_id)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getQuestionList", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                    if (refreshType == 1) {
                        // Replace mode clears and refills the shared list before handing it to the
                        // adapter again.
                        mData.clear();
                        mData.addAll(getList.getData());
                        askingHomeAdapter.setNewData(mData);
                    } else {
                        // Append mode adds rows through the adapter and ends the load-more
                        // spinner.
                        askingHomeAdapter.addData(getList.getData());
                        askingHomeAdapter.loadMoreComplete();
                    }
                    // A page under 10 rows is treated as the last, for example 4 rows call
                    // loadMoreEnd(false).
                    if (getList.getData().size() < 10) {
                        askingHomeAdapter.loadMoreEnd(false);
                    }

                    mRefreshLayout.refreshComplete();
                } else {
                    // A non-200 code goes through the failure path, so load-more rollback applies
                    // to it too.
                    onFailure(response);
                }

            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                // In append mode the page is rolled back and the footer shows a failed state. The
                // refresh indicator is stopped in every case.
                if (refreshType == 2) {
                    page--;
                    askingHomeAdapter.loadMoreFail();
                }
                mRefreshLayout.refreshComplete();
            }
        });
    }
}
