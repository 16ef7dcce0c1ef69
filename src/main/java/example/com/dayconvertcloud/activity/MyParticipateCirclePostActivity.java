/*
 * Shows the signed-in user's participated circle posts in a paged list with pull-to-refresh and
 * load-more. Every load goes through getMyAskCollectL, which reads the shared page and refreshType
 * fields, sends a GET with the page number, and on the response either replaces mData or appends
 * to the adapter. Refresh, a successful collect toggle from setListen and an "addCirclePost" event
 * all reset to page 1 before loading, while load-more advances the page. Tapping a row opens
 * CirclePostDetailActivity with that post.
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

public class MyParticipateCirclePostActivity extends AppCompatActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Page number sent with the next request. It starts at 1, load-more increments it, and a
     * failed load-more steps it back.
     */
    private int page = 1;
    /**
     * 1 means replace the list (first page or refresh) and 2 means append the next page. Each
     * request keeps the value it was sent with for its response callback.
     */
    private int refreshType = 1;

    /**
     * Adapter backed by mData. It also drives the load-more footer through loadMoreComplete,
     * loadMoreEnd and loadMoreFail.
     */
    private CirclePostListAdapter listenCirclePostAdapter;
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();
    private Intent intent;
    private OkHttpCommonClient mClient;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_circle_post);
        // Binding must happen before init, which reads tvTitle, imgBack, rvList and
        // mRefreshLayout.
        ButterKnife.bind(this);
        // Registers for onEventPost. Because that subscription is sticky, a matching event posted
        // earlier is delivered on registration.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        // Shared client instance, configured with the application's OkHttp client before any
        // request is enqueued.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("参与的话题");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        listenCirclePostAdapter = new CirclePostListAdapter(mData);
        // Load-more is tied to rvList, so reaching the end of the list calls onLoadMoreRequested.
        listenCirclePostAdapter.setOnLoadMoreListener(this,rvList);
        rvList.setAdapter(listenCirclePostAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sends the tapped post both as a serialized bean under "data" and as its id in
                // string form under "id".
                intent = new Intent(getApplicationContext(), CirclePostDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) mData.get(position));
                intent.putExtras(bundle);
                intent.putExtra("id", mData.get(position).getId() + "");
                startActivity(intent);
            }

        });
        listenCirclePostAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    // Tapping the listen icon of a row toggles collection of that post on the
                    // server through setListen.
                    case R.id.img_listen:
                        setListen(mData.get(position).getId());
                        break;
                }
            }
        });
        // The initial load uses the field defaults, page 1 and refreshType 1, so it replaces the
        // list.
        getMyAskCollectL();
    }

    @Override
    public void onRefresh() {
        // Resetting both fields makes the response replace the list, starting from the first page.
        refreshType = 1;
        page = 1;
        getMyAskCollectL();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // Advances before sending, so after pages 1 and 2 are shown this requests page 3.
        page++;
        getMyAskCollectL();
    }

    private void getMyAskCollectL(){
        // Captured for each request, so the callback knows whether it was a replace or an append
        // even if refreshType changes in the meantime.
        final int type = refreshType;
        mClient.getBuilder().url("https://app.host.example/index.php/question/question/entried_question")
                .putParams("page",page+"")
                .putParams("type","3")
                .putParams("user_id",CINAPP.getInstance().getUId()+"")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getMyAskCollectL", response);
                // A load-more response that arrives after a refresh has started is dropped, so
                // stale rows are not appended to the refreshed list.
                if (type == 2 && refreshType == 1){
                    return;
                }
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200){
                    GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                    // Replace path: mData is refilled in place and handed back to the adapter.
                    if (type == 1){
                        mData.clear();
                        mData.addAll(getList.getData());
                        listenCirclePostAdapter.setNewData(mData);
                    }else{
                        listenCirclePostAdapter.addData(getList.getData());
                        listenCirclePostAdapter.loadMoreComplete();
                    }
                    // A page with fewer than 10 items, for example 7, is treated as the last page,
                    // and the load-more footer stops asking for more.
                    if (getList.getData().size()<10){
                        listenCirclePostAdapter.loadMoreEnd(false);
                    }
                    mRefreshLayout.refreshComplete();
                }else{
                    // Non-200 codes reuse the failure path, so paging and the spinner are rolled
                    // back the same way.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
                if (type == 2 && refreshType == 1){
                    return;
                }
                // A failed load-more rolls page back, for example from 3 to 2, so the next attempt
                // requests page 3 again.
                if (type == 2){
                    page--;
                    listenCirclePostAdapter.loadMoreFail();
                }else{
                    mRefreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * Posts a collect toggle for the post id together with the user's uid. The server message is
     * toasted whatever the code, and only on 200 does the list reload from page 1.
     */
    private void setListen(int id){
        mClient.postBuilder().url("https://app.host.example/index.php/question/question/do_collect")
                .putParams("uid",CINAPP.getInstance().getUId()+"")
                .putParams("id",id+"")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("setListen", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode() == 200){
                    refreshType = 1;
                    page = 1;
                    getMyAskCollectL();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
            }
        });
    }

    /**
     * Runs on the posting thread. Only the "addCirclePost" message triggers a reload from page 1.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("addCirclePost")){
            page = 1;
            refreshType = 1;
            getMyAskCollectL();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
