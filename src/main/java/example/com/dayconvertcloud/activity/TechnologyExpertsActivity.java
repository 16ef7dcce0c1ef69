/*
 * Shows a paged list of technology groups for one tag, with pull-to-refresh and load-more, and
 * opens a tapped group according to the user's relation to it. getQuestionGroupList requests the
 * state held in page and refreshType. onRefresh, onLoadMoreRequested and the CircleGroupRefresh
 * event set that state first. A response either replaces mData or is appended through the adapter,
 * and handleLoadFailure undoes a failed load-more's page step. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import example.com.dayconvertcloud.adapter.TechnologyExpertsAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetQuestionGroupList;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 技术组列表
 */
public class TechnologyExpertsActivity extends AppCompatActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private TechnologyExpertsAdapter technologyExpertsAdapter;
    private OkHttpCommonClient mClient;
    private Intent intent;
    /**
     * Decides how the next response is applied: 1 replaces the list and 2 appends to it. It is
     * always set together with page before a request.
     */
    private int refreshType = 1;//1 刷新 2加载
    /**
     * Page number sent to the server, starting from 1. It is incremented before a load-more and
     * stepped back if that load fails.
     */
    private int page = 1;//页码

    private List<GetQuestionGroupList.DataBean> mData = new ArrayList<>();
    /**
     * Tag from the launching intent, 0 when absent. It is sent as the list filter and passed on,
     * as a String, when creating a group.
     */
    private int tag_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technology_experts);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        tag_id = getIntent().getIntExtra("tag_id", 0);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("技术组");
        tvRight.setText("创建");
        tvRight.setTextColor(getResources().getColor(R.color.main_color));
        tvRight.setVisibility(View.VISIBLE);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        technologyExpertsAdapter = new TechnologyExpertsAdapter(mData);
        technologyExpertsAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(technologyExpertsAdapter);
        rvList.addItemDecoration(new RecyclerViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, WindowUtils.dp2px(getApplicationContext(), 10.0F), ContextCompat.getColor(getApplicationContext(), R.color.initial_bg)));
        // Position indexes mData, which the adapter shares, so rows appended by load-more are
        // reachable here too.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                //0未加入 1已加入 2审核中 创建者用户ID
                doWork(position);
            }
        });
        getQuestionGroupList();
    }

    /**
     * The group's creator (uid equal to the session user) opens the discussion with join_type 1.
     * Everyone else is routed by join_status: 0 opens details as not joined, 1 opens the
     * discussion with join_type 0, and 2 opens details in review state.
     */
    private void doWork(int position) {
        if (mData.get(position).getUid() == CINAPP.getInstance().getUId()) {
            //创建者
            intent = new Intent(getApplicationContext(), CircleGroupChatDiscussActivity.class);
            intent.putExtra("join_type", 1);
            intent.putExtra("g_name", mData.get(position).getName());
            intent.putExtra("gid", mData.get(position).getId());
            startActivity(intent);
        } else {
            if (mData.get(position).getJoin_status() == 0) {
                //未加入
                intent = new Intent(getApplicationContext(), CircleGroupDetailsActivity.class);
                intent.putExtra("join_status", 0);
                intent.putExtra("gid", mData.get(position).getId());
            } else if (mData.get(position).getJoin_status() == 1) {
                //已加入
                intent = new Intent(getApplicationContext(), CircleGroupChatDiscussActivity.class);
                intent.putExtra("join_type", 0);
                intent.putExtra("g_name", mData.get(position).getName());
                intent.putExtra("gid", mData.get(position).getId());
            } else if (mData.get(position).getJoin_status() == 2) {
                //审核中
                intent = new Intent(getApplicationContext(), CircleGroupDetailsActivity.class);
                intent.putExtra("join_status", 2);
                intent.putExtra("gid", mData.get(position).getId());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                // User id 0 means no session, so creating a group first sends the user to login.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    Intent intent = new Intent(getApplicationContext(), CreateCircleGroupActivity.class);
                    intent.putExtra("tag_id", "" + tag_id);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1 and marks the response to replace the whole list.
        page = 1;
        refreshType = 1;
        getQuestionGroupList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request. For example, after page 2 has loaded this asks
        // for page 3, and handleLoadFailure returns it to 2 if the call fails.
        page++;
        refreshType = 2;
        getQuestionGroupList();
    }

    private void getQuestionGroupList() {
        mClient.getBuilder().url("https://app.cloudservice.example/index.php/question/question_group/get_list").putParams("page", "" + page).putParams("tag", "" + tag_id)
                .putParams("uid", "" + CINAPP.getInstance().getUId()).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getQuestionGroupList", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetQuestionGroupList getList = gson.fromJson(response, GetQuestionGroupList.class);
                    // A refresh clears mData and refills it in place, so the adapter keeps the
                    // same list. A load-more appends through addData and then marks loading as
                    // complete.
                    if (refreshType == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        technologyExpertsAdapter.setNewData(mData);
                    } else {
                        technologyExpertsAdapter.addData(getList.getData());
                        technologyExpertsAdapter.loadMoreComplete();
                    }
                    // A page with fewer than 10 items is treated as the last one. For example, 7
                    // returned rows end load-more, so no request for the next page follows.
                    if (getList.getData().size() < 10) {
                        technologyExpertsAdapter.loadMoreEnd(false);
                    }
                    // Stops the pull indicator after a successful refresh or load-more.
                    mRefreshLayout.refreshComplete();
                } else {
                    handleLoadFailure();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                handleLoadFailure();
            }
        });
    }

    /**
     * Always stops the pull indicator. For a failed load-more, page is stepped back so a retry
     * asks for the same page again: if page 3 fails, page becomes 2 and the next load-more
     * requests 3.
     */
    private void handleLoadFailure() {
        mRefreshLayout.refreshComplete();
        if (refreshType == 2) {
            page--;
            technologyExpertsAdapter.loadMoreFail();
        }
        CINAPP.toastMsg("加载失败");
    }

    /**
     * Being sticky, an event posted before registration is also delivered when onCreate registers.
     * A CircleGroupRefresh message reloads from page 1 and replaces the list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("CircleGroupRefresh")) {
            page = 1;
            refreshType = 1;
            getQuestionGroupList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
