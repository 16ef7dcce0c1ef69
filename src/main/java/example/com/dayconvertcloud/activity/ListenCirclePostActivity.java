/*
 * Shows a paged list of posts from the get_my_collect endpoint for the user id held by CINAPP,
 * with pull-to-refresh, load-more and a listen button on each row. Refresh, load-more, a
 * successful listen request and an "addCirclePost" event all end in getMyAskCollectL, which reads
 * the shared page and refreshType fields when it builds the request. Its response either replaces
 * or extends mData through the adapter, then tells the refresh layout and the adapter that loading
 * has ended. A failed load-more that is still current rolls page back, so the same page is asked
 * for again.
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
import example.com.dayconvertcloud.adapter.CirclePostListAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh and load-more listener, so onRefresh and onLoadMoreRequested below are
 * what those widgets call.
 */
public class ListenCirclePostActivity extends AppCompatActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    @BindView(R.id.mRefreshLayout)
    VRefreshLayout       mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView         rvList;
    @BindView(R.id.img_back)
    ImageView            imgBack;
    @BindView(R.id.tv_title)
    TextView             tvTitle;
    /**
     * Page number, starting at 1, sent with each list request; refresh, listen and event reloads
     * reset it to 1, and load-more increments it before requesting.
     */
    private int                  page = 1;
    private Intent intent;
    /**
     * 1 means replace the list with the response, and 2 means append it. The value is read when a
     * request is made, and each response is handled with the value of its own request.
     */
    private int                              refreshType            = 1;
    /**
     * The list the adapter is built with; the click handlers index into it by adapter position,
     * and a refresh clears and refills it in place.
     */
    private List<GetQuestionListData.DataBean> mData                = new ArrayList<>();
    private OkHttpCommonClient                    mClient;
    private CirclePostListAdapter      listenCirclePostAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_circle_post);
        // Must follow setContentView, because the bound views are looked up in the content view
        // that call installs.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        // Gives the common client singleton the application's OkHttpClient before init builds any
        // request.
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("收听的话题");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mRefreshLayout.addOnRefreshListener(this);

        rvList.setLayoutManager(new LinearLayoutManager(this));

        listenCirclePostAdapter = new CirclePostListAdapter(mData);
        // Registers this activity on rvList so the adapter calls onLoadMoreRequested when it wants
        // more rows.
        listenCirclePostAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(listenCirclePostAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getApplicationContext(), CirclePostDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes the whole row object under "data" and its id, as a string, under "id".
                bundle.putSerializable("data", (Serializable) mData.get(position));
                intent.putExtras(bundle);
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);

            }
        });
        listenCirclePostAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the img_listen child is handled; clicks on other child views are ignored.
                switch (view.getId()) {
                    case R.id.img_listen:
                        setListen(mData.get(position).getId());
                        break;
                }
            }
        });
        // First load replaces the list, since page and refreshType both start at 1.
        getMyAskCollectL();

    }

    @Override
    public void onRefresh() {
        refreshType = 1;
        page = 1;
        getMyAskCollectL();

    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // Advanced before the request; if it fails, onLoadFailed undoes the step: page 2 becomes
        // 3, the request fails, page returns to 2, and the next load-more asks for 3 again.
        page++;
        getMyAskCollectL();

    }

    private void getMyAskCollectL() {
        // Captured because the callback runs later, when another refresh or load-more may have
        // changed refreshType.
        final int requestType = refreshType;
        mClient.getBuilder()
                .url("https://app.example/index.php/question/question/get_my_collect")
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("type", "3")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getMyAskCollectL", response);
                // A load-more response is dropped if a refresh started after it, because that
                // refresh reset page to 1 and will replace the list; refresh responses are always
                // applied.
                if (requestType == 2 && refreshType != 2) {
                    return;
                }
                Gson gson = new Gson();
                // Parsed as ReturnData only to read the code; any code other than 200 is handled
                // as a failure.
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                    if (requestType == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        listenCirclePostAdapter.setNewData(mData);
                    } else {
                        listenCirclePostAdapter.addData(getList.getData());
                        listenCirclePostAdapter.loadMoreComplete();
                    }
                    // A page of fewer than 10 rows counts as the last: with 7 rows loading more
                    // stops, and with exactly 10 another load-more runs and an empty page then
                    // ends it.
                    if (getList.getData().size() < 10) {
                        listenCirclePostAdapter.loadMoreEnd(false);
                    }
                    mRefreshLayout.refreshComplete();
                } else {
                    onLoadFailed(requestType);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                // Same stale check as onSuccess, so a superseded load-more failure neither rolls
                // page back nor marks load-more as failed.
                if (requestType == 2 && refreshType != 2) {
                    return;
                }
                onLoadFailed(requestType);
            }
        });
    }

    /**
     * Stops the pull indicator for both kinds of request; only a load-more rolls page back and
     * puts the adapter into its load-more failure state.
     */
    private void onLoadFailed(int requestType) {
        mRefreshLayout.refreshComplete();
        if (requestType == 2) {
            page--;
            listenCirclePostAdapter.loadMoreFail();
        }
    }

    /**
     * Posts the row id with the user id and shows the server message as a toast whatever the code;
     * on code 200 it reloads from page 1 so the list matches the server. Network failures are only
     * logged.
     */
    private void setListen(int id) {
        mClient.postBuilder()
                .url("https://app.example/index.php/question/question/do_collect")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("id", "" + id)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("setListen", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode() == 200) {
                    refreshType = 1;
                    page = 1;
                    getMyAskCollectL();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    /**
     * sticky lets the bus also deliver the latest FirstEvent posted before registration. Only the
     * message "addCirclePost" reloads the list from page 1, replacing it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {

        if (event.getMsg().equals("addCirclePost")) {
            page = 1;
            refreshType = 1;
            getMyAskCollectL();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with register in onCreate; without it the bus would keep holding this destroyed
        // activity and keep delivering events to it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
