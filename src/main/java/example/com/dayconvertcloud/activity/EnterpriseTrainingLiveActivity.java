/*
 * Shows a company's training live sessions as a paged list loaded from the server, keyed by the
 * company_id extra. Pull-to-refresh and the adapter's load-more each set page and refreshType and
 * then call getSpLive. Its callback either replaces or appends to mData, depending on the mode
 * captured when the request was sent. Failures and non-200 codes go to onSpLiveFailed, which ends
 * the refresh, or steps the page back and marks load-more failed. Tapping a row opens a voice or
 * video live screen by the row's type, or the login screen when no user is signed in.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import example.com.dayconvertcloud.adapter.TrainingLiveAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetSpLiveData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseTrainingLiveActivity extends AppCompatActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    /**
     * Client obtained from getInstance; init points it at the application's OkHttpClient before
     * the first request.
     */
    private OkHttpCommonClient mClient;
    /**
     * A value of 1 replaces the list and 2 appends to it. It is read when the request is sent,
     * and a load-more response that arrives after a refresh has started is dropped.
     */
    private int refreshType = 1;
    /**
     * Page number sent to the server: starts at 1, reset by refresh, raised by load-more and
     * lowered again when a load-more fails.
     */
    private int page = 1;
    private TrainingLiveAdapter trainingLiveAdapter;
    /**
     * Backing list given to the adapter and read by position in the item click handler; a refresh
     * clears and refills it.
     */
    private List<GetSpLiveData.DataBean> mData = new ArrayList<>();
    private Intent intent;
    private String company_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_training_live);
        ButterKnife.bind(this);
        company_id = getIntent().getStringExtra("company_id");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("培训");
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        trainingLiveAdapter = new TrainingLiveAdapter(mData);
        trainingLiveAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(trainingLiveAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A user id of 0 is treated as signed out, so the row is not opened and login is
                // shown instead.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));//登录页面
                } else {
                    // Rows with id 0 are ignored, and a type other than 1 or 2 opens nothing.
                    if (mData.get(position).getId() != 0) {
                        //根据type类型跳转不同页面
                        //1语音,2视频
                        if (mData.get(position).getType() == 1) {
                            intent = new Intent(getApplicationContext(), HostVoiceLiveActivity.class);
                            intent.putExtra("id", "" + mData.get(position).getId());
                            startActivity(intent);
                        } else if (mData.get(position).getType() == 2) {
                            intent = new Intent(getApplicationContext(), HostVidelLiveActivity.class);
                            intent.putExtra("id", "" + mData.get(position).getId());
                            startActivity(intent);
                        }


                    }
                }


            }
        });
        // The first load runs with the initial page 1 in replace mode, so it fills the empty list.
        getSpLive();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Restarts from the first page in replace mode; a load-more still in flight is then dropped
     * when it returns.
     */
    @Override
    public void onRefresh() {
        page = 1;
        refreshType = 1;
        getSpLive();
    }

    /**
     * Advances to the next page in append mode; onSpLiveFailed steps the page back if the request
     * fails, so a retry asks for the same page.
     */
    @Override
    public void onLoadMoreRequested() {
        page++;
        refreshType = 2;
        getSpLive();
    }


    /**
     * 获取直播列表
     */
    private void getSpLive() {
        // For example, a load-more is sent for page 3 with type 2, and the user pulls to refresh
        // before it returns. refreshType becomes 1, so the page-3 response is discarded below
        // instead of being appended after the fresh page 1.
        final int type = refreshType;
        mClient.getBuilder()
                .url("https://api.service.example/index.php/im/im/get_sp_live")
                .putParams("page", page + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("company_id", company_id + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getSpLive", response);
                        if (type == 2 && refreshType == 1) {
                            return;
                        }
                        Gson gson = new Gson();
                        // The body is parsed twice: first as ReturnData for its code and message,
                        // then as GetSpLiveData only when the code is 200.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // Only code 200 changes the list. Any other code toasts the server message
                        // and ends the refresh or marks the load-more as failed.
                        if (returnData.getCode() == 200) {

                            GetSpLiveData getList = gson.fromJson(response, GetSpLiveData.class);
                            // Replace mode clears mData and hands the same list back to the
                            // adapter; append mode adds only the new page and reopens load-more.
                            if (type == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                trainingLiveAdapter.setNewData(mData);
                            } else {
                                trainingLiveAdapter.addData(getList.getData());
                                trainingLiveAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 rows is taken as the last one. For
                            // example, a page returning 7 rows ends load-more, so no further page
                            // is requested; this applies after a refresh too.
                            if (getList.getData().size() < 10) {
                                trainingLiveAdapter.loadMoreEnd(false);
                            }

                            // Runs in both modes, so the pull indicator is cleared whichever path
                            // started the request.
                            mRefreshLayout.refreshComplete();

                        } else {
                            CINAPP.toastMsg(returnData.getMsg());
                            onSpLiveFailed(type);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onSpLiveFailed(type);
                    }
                });
    }

    /**
     * type is the mode captured when the request was sent, while refreshType is the current mode.
     * A failed load-more steps the page back and shows the failure only if no refresh has started
     * since, because a refresh has already reset page to 1.
     */
    private void onSpLiveFailed(int type) {
        if (type == 1) {
            mRefreshLayout.refreshComplete();
        } else if (refreshType == 2) {
            page--;
            trainingLiveAdapter.loadMoreFail();
        }
    }


}
