/*
 * Shows the user's balance with a paged list of balance history, and opens DepositActivity
 * carrying the latest ext data. onResume, pull-to-refresh and load-more all set page and
 * refreshType and then call getHistory(), so page 1 is reloaded each time the screen returns to
 * the foreground. getHistory() copies the mode and page into finals when it sends the request, so
 * a late reply can be checked against the current page. Each successful reply replaces extBean and
 * updates the balance text before the rows are updated.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.BalanceRecordAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetHistoryData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额
 */
public class BalanceActivity extends AppCompatActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    //声明OkHttpCommonClient
    private OkHttpCommonClient mClient;
    private BalanceRecordAdapter balanceRecordAdapter;
    private int refreshType = 1;
    private int page = 1;
    /**
     * The adapter shows this same list, so refresh mode refills it directly.
     */
    private List<GetHistoryData.DataBean> mData = new ArrayList<>();
    /**
     * An empty default lets DepositActivity be opened before the first reply arrives.
     */
    private GetHistoryData.ExtBean extBean = new GetHistoryData.ExtBean();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        balanceRecordAdapter = new BalanceRecordAdapter(mData);
        balanceRecordAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(balanceRecordAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_deposit:
            case R.id.img_deposit:
                Intent intent = new Intent(getApplicationContext(),DepositActivity.class);
                // Whatever ext data the latest successful reply carried is passed on under
                // "extData".
                intent.putExtra("extData",extBean);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page 1 is reloaded every time the activity resumes, including on return from
        // DepositActivity, so the balance reflects any change.
        page = 1;
        refreshType = 1;
        getHistory();
    }

    @Override
    public void onRefresh() {
        page = 1;
        refreshType = 1;
        getHistory();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Append mode with the next page, which is lowered again on failure if it is still
        // current.
        refreshType = 2;
        page++;
        getHistory();
    }

    private void getHistory() {
        // Mode and page are captured when the request is sent, because later refreshes or loads
        // may change the fields before this reply arrives.
        final int type = refreshType;
        final int requestPage = page;
        mClient.getBuilder()
                .url("https://app.backend.example/index.php/api/user/getHistory")
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getHistory", response);
                // A load-more reply is dropped once page has moved on. For example, the page 3
                // request is still pending when a refresh sets page to 1, so 1 != 3 and the reply
                // is ignored. Refresh replies are always applied.
                if (type == 2 && page != requestPage) return;
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetHistoryData getList = gson.fromJson(response, GetHistoryData.class);
                    // The ext data and balance text are updated on every successful reply, in
                    // either mode.
                    extBean = getList.getExt();
                    setData();
                    if (type == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        balanceRecordAdapter.setNewData(mData);
                    } else {
                        balanceRecordAdapter.addData(getList.getData());
                        balanceRecordAdapter.loadMoreComplete();
                    }
                    // Fewer than 10 rows marks the end of the history, for example 3 rows call
                    // loadMoreEnd(false).
                    if (getList.getData().size() < 10) {
                        balanceRecordAdapter.loadMoreEnd(false);
                    }
                    mRefreshLayout.refreshComplete();
                } else {
                    // The server message is toasted, then the same failure handling runs.
                    CINAPP.toastMsg(returnData.getMsg());
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                // A refresh failure only stops the indicator. A load-more failure rolls the page
                // back only when no newer request has changed it, so a refresh in between keeps
                // page 1.
                if (type == 1) {
                    mRefreshLayout.refreshComplete();
                } else if (page == requestPage) {
                    page--;
                    balanceRecordAdapter.loadMoreFail();
                }
            }
        });
    }

    private void setData() {
        // The "" prefix turns whatever getMoney() returns into display text.
        tvBalance.setText(""+extBean.getMoney());
    }
}
