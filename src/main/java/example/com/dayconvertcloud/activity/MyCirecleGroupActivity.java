/*
 * Lists the technical groups tied to the signed-in user, with pull-to-refresh and load-more, and
 * opens the right screen for a tapped group. getMyGroup sends the shared page value with the
 * user's uid and token. When the response arrives, it reads refreshType to decide whether to
 * replace or append to mData, the list the adapter shows. Refresh and the CircleGroupRefresh event
 * reset to page 1 in replace mode; load-more raises page in append mode. doWork picks the target
 * screen from who created the group and the user's join status.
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

public class MyCirecleGroupActivity extends AppCompatActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private TechnologyExpertsAdapter technologyExpertsAdapter;

    private Intent intent;
    /**
     * 1 replaces the list on the next response and 2 appends to it; the value is read when the
     * response arrives, not when the request is sent.
     */
    private int refreshType = 1;
    private int page = 1;
    private OkHttpCommonClient mClient;
    /**
     * Row list shared with the adapter; a refresh clears and refills this same object.
     */
    private List<GetQuestionGroupList.DataBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cirecle_group);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        mClient=OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("技术组");
        mRefreshLayout.addOnRefreshListener(this);
        //设置列表类型
        rvList.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        technologyExpertsAdapter = new TechnologyExpertsAdapter(mData);
        // Ties load-more to rvList so that scrolling to the end calls onLoadMoreRequested.
        technologyExpertsAdapter.setOnLoadMoreListener(this, rvList);

        rvList.setAdapter(technologyExpertsAdapter);

        // Draws a vertical divider 10dp thick in the initial_bg color between rows.
        rvList.addItemDecoration(new RecyclerViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, WindowUtils.dp2px(getApplicationContext(), 10),
                ContextCompat.getColor(getApplicationContext(), R.color.initial_bg)));


        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap anywhere on a row hands its position to doWork.
                doWork(position);
            }
        });

        //获取我的技术组
        getMyGroup();
    }

    /**
     * Finishes the activity for the img_back view; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Compares the group's uid with the current user's uid. The creator goes to the chat screen
     * with join_type 1. Anyone else is routed by join_status: 0 (not joined) and 2 (pending) open
     * the details screen with that status, and 1 (joined) opens the chat screen with join_type 0.
     * The group name is sent only to the chat screen.
     */
    private void doWork(int position) {
        //查看技术组详情
        if (mData.get(position).getUid() == CINAPP.getInstance()
                .getUId()) {
            //我创建的
            intent = new Intent(getApplicationContext(), CircleGroupChatDiscussActivity.class);
            intent.putExtra("join_type", 1);
            intent.putExtra("g_name", mData.get(position).getName());
            intent.putExtra("gid", mData.get(position).getId());
            startActivity(intent);
        } else {
            //别人创建的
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
    public void onRefresh() {
        // Refresh starts over from page 1 in replace mode.
        page = 1;
        refreshType = 1;

        getMyGroup();
    }

    @Override
    public void onLoadMoreRequested() {
        // page is raised before the request; a failed load steps it back.
        page += 1;
        refreshType = 2;

        getMyGroup();
    }

    /**
     * The request carries page, uid and token as strings. Because the callback reads refreshType
     * at response time, a refresh started while a load-more is pending makes both responses use
     * replace mode.
     */
    private void getMyGroup() {
        mClient.getBuilder()
                .url("https://app.service.example/index.php/question/question_group/get_my_group")
                .putParams("page", page + "")
                .putParams("uid", CINAPP.getInstance()
                        .getUId() + "")
                .putParams("token", CINAPP.getInstance()
                        .getToken() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionGroupList", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // A code other than 200 leaves the list unchanged and does not call
                        // refreshComplete; a failure ends the loading indicators.
                        if (returnData.getCode() == 200) {
                            GetQuestionGroupList getList = gson.fromJson(response, GetQuestionGroupList.class);
                            if (refreshType == 1) {
                                //刷新
                                mData.clear();
                                mData.addAll(getList.getData());

                                // setNewData receives mData itself, which keeps the adapter and
                                // doWork working on the same list.
                                technologyExpertsAdapter.setNewData(mData);
                            } else {
                                //加载更多
                                technologyExpertsAdapter.addData(getList.getData());
                                technologyExpertsAdapter.loadMoreComplete();
                            }
                            // Fewer than 10 rows marks the last page. For example, 4 rows tells
                            // the adapter to stop requesting more.
                            if (getList.getData().size() < 10) {
                                technologyExpertsAdapter.loadMoreEnd(false);
                            }
                            mRefreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // Only a load-more failure steps page back. For example, if page 3 fails,
                        // page returns to 2 so the next load-more retries 3, and the adapter shows
                        // its load-failed state.
                        if (refreshType == 2) {
                            page--;
                            technologyExpertsAdapter.loadMoreFail();
                        }
                        // Called in both modes so the pull-to-refresh indicator stops after any
                        // failure.
                        mRefreshLayout.refreshComplete();
                    }
                });
    }

    /**
     * Sticky subscriber on the posting thread; only the CircleGroupRefresh message reloads the
     * list from page 1.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("CircleGroupRefresh")) {
            page = 1;
            refreshType = 1;
            getMyGroup();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the event delivery started by the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
