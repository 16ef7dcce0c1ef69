/*
 * Shows a paged list of users from the daren get_list endpoint, with pull-to-refresh and
 * load-more, and opens a profile or sends a focus request when a row or its button is tapped.
 * onRefresh, onLoadMoreRequested and a successful addFocus each set page and refreshType and then
 * call getDarenList. getDarenList copies both values into its callback. The callback either
 * replaces or appends mData through the adapter and ends paging when fewer than 10 rows arrive.
 * Errors go to onListFailed, which rolls the page counter back after a failed load-more, so all of
 * these share page, refreshType and mData and depend on the order they are set.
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
import android.widget.LinearLayout;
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
import example.com.dayconvertcloud.adapter.AnchorExpertAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetDarenListData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the refresh layout's listener and the adapter's load-more listener, so one page
 * counter drives both gestures.
 */
public class AnchorExpertActivity extends AppCompatActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    /**
     * Item clicks read mData by position, so mData has to hold the same rows, in the same order,
     * that this adapter shows.
     */
    private AnchorExpertAdapter anchorExpertAdapter;

    /**
     * 1 means the response replaces the list and 2 means it is appended. Each request captures
     * this field when it is built, so it must be set before each request is sent.
     */
    private int refreshType = 1;
    /**
     * 1-based page sent to the server; raised before a load-more request and lowered again by
     * onListFailed if that request fails while still current.
     */
    private int page = 1;
    /**
     * Rows backing the list; cleared and refilled on a replace reply and read by position in both
     * click listeners.
     */
    private List<GetDarenListData.DataBean> mData = new ArrayList<>();

    /**
     * Shared client; init gives it the application's OkHttpClient before the first request is
     * built.
     */
    private OkHttpCommonClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_focus_anchor);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        tvTitle.setText("达人");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRight.setText("申请认证");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.main_color));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ApproveExpertActivity.class);
                startActivity(intent);
            }
        });

        // Has to run before getDarenList at the end of init, because every request in this class
        // is built from mClient.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        anchorExpertAdapter = new AnchorExpertAdapter(mData);
        // Registers this activity so that scrolling to the end of rvList calls
        // onLoadMoreRequested.
        anchorExpertAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(anchorExpertAdapter);
        // Opens the tapped user's profile, passing the id, avatar and username of the row at that
        // position.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), PersonalHomePageActivity.class);
                intent.putExtra("uid", mData.get(position).getId());
                intent.putExtra("head_url", mData.get(position).getAvatar());
                intent.putExtra("user_name", mData.get(position).getUsername());
                startActivity(intent);
            }
        });
        // The tv_del_focus button sends the row's uid to addFocus, not the id that the item click
        // uses; a 200 reply then reloads the list from page 1.
        anchorExpertAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_del_focus:
                        addFocus(mData.get(position).getUid());
                        break;
                }
            }
        });
        // First load runs with the initial page 1 and refreshType 1, so its reply replaces the
        // still-empty list.
        getDarenList();
    }

    @Override
    public void onRefresh() {
        // Both fields must be reset before getDarenList. The request reads page and refreshType
        // when it is built.
        page = 1;
        refreshType = 1;
        getDarenList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advancing first makes the request ask for the next page; e.g. with pages 1 and 2 shown
        // this sends page=3, and a failure brings page back to 2.
        page++;
        refreshType = 2;
        getDarenList();
    }


    /**
     * Fetches one page for the current user and applies it according to the mode captured when the
     * call is made.
     */
    private void getDarenList() {
        // These copies let the callback know which mode and page it was sent for, even if a later
        // gesture changes the fields before the reply arrives.
        final int type = refreshType;
        final int requestPage = page;
        mClient.getBuilder()
                .url("https://app.sample-cloud.example/index.php/question/daren/get_list")
                .putParams("page", "" + page)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getDarenList", response);
                        // e.g. a load-more sent for page 3, followed by a refresh that sets page
                        // to 1: the reply sees 1 != 3 and is dropped.
                        if (type == 2 && page != requestPage) {
                            return; // a refresh was sent after this load-more; its reply is stale
                        }
                        // The reply is parsed twice: first as ReturnData to read the code, then,
                        // only on 200, as GetDarenListData for the rows.
                        ReturnData returnData = new Gson().fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetDarenListData getList = new Gson().fromJson(response, GetDarenListData.class);
                            // Clearing before refilling means a refresh never keeps rows from
                            // pages loaded earlier.
                            if (type == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                anchorExpertAdapter.setNewData(mData);
                            } else {
                                // The append path adds the rows and ends the load-more spinner, so
                                // the adapter can request the next page.
                                anchorExpertAdapter.addData(getList.getData());
                                anchorExpertAdapter.loadMoreComplete();
                            }
                            // A page shorter than 10 rows is taken as the last one; e.g. 7 rows
                            // ends paging, while exactly 10 leaves load-more on.
                            if (getList.getData().size()<10){
                                anchorExpertAdapter.loadMoreEnd(false);
                            }
                            // On success the refresh spinner is stopped here.
                            mRefreshLayout.refreshComplete();
                        } else {
                            // A non-200 code is handled the same way as a network error.
                            onListFailed(type, requestPage);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onListFailed(type, requestPage);
                    }
                });
    }

    /**
     * A failed refresh only stops the spinner. A failed load-more whose page is still current
     * moves page back one and shows the adapter's load-more failure. If a refresh has changed page
     * since the request was sent, nothing is rolled back, so the newer page value stays.
     */
    private void onListFailed(int type, int requestPage) {
        if (type == 1) {
            mRefreshLayout.refreshComplete();
        } else if (page == requestPage) {
            page--;
            anchorExpertAdapter.loadMoreFail();
        }
    }

    /**
     * Posts a focus request for buid with the current user's uid and token. The server's message
     * is toasted whatever the code, only a 200 code reloads the list, and network failures are
     * only logged.
     */
    private void addFocus(int buid) {
        mClient.postBuilder()
                .url("https://app.sample-cloud.example/index.php/api/user_focus/add_focus")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .putParams("buid", "" + buid)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addFocus", response);
                        ReturnData returnData = new Gson().fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            // Resets paging the same way onRefresh does, but without the pull
                            // gesture.
                            page = 1;
                            refreshType = 1;
                            getDarenList();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }
}
