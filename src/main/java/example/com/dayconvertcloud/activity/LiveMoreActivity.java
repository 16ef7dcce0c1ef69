/*
 * Lists videos for the company_id and product_id extras of the starting intent, paged from the
 * get_video_list endpoint with pull-to-refresh and load-more. onRefresh and onLoadMoreRequested
 * set page and refreshType, then getVideoList captures both so its callbacks can tell a superseded
 * load-more from a current one. Successful responses replace or extend mData through the adapter.
 * Failures go through loadFailed, which rolls page back only when no newer request has moved it.
 * Tapping a row opens PostInfoVideoActivity with that video's id and URLs.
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
import example.com.dayconvertcloud.adapter.VideoHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetIndexArticleData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveMoreActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    private int imgwidth;
    private int refreshType = 1;
    private int page = 1;
    private VideoHomeAdapter vodeoHomeAdapter;
    private List<GetIndexArticleData.DataBean> mData = new ArrayList<>();
    private OkHttpCommonClient mClient;
    private String company_id;
    private String product_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_more);
        ButterKnife.bind(this);

        // A missing extra is null, and the "" + concatenation in getVideoList then sends it as the
        // text "null".
        company_id = getIntent().getStringExtra("company_id");
        product_id = getIntent().getStringExtra("product_id");

        // Must be read before init, because the adapter is constructed with this value.
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);


        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        vodeoHomeAdapter = new VideoHomeAdapter(mData, imgwidth);
        vodeoHomeAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(vodeoHomeAdapter);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), PostInfoVideoActivity.class);
                intent.putExtra("id", "" + mData.get(position).getId());
                intent.putExtra("VIDEO_URL", mData.get(position).getVideo_url());
                // Uses the first cover entry, so each row needs at least one; an empty cover list
                // throws IndexOutOfBoundsException here.
                intent.putExtra("IMAGE_URL", mData.get(position).getCover().get(0));
                startActivity(intent);

            }
        });
        getVideoList();
    }

    @Override
    public void onClick(View v) {
        // Only img_back is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        refreshType = 1;
        getVideoList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request; loadFailed decrements it again if this request fails
        // while page still holds its value.
        page++;
        refreshType = 2;
        getVideoList();
    }

    private void getVideoList() {
        // Both are captured so the callbacks compare against the state at the time of the request,
        // not whatever later calls have set.
        final int type = refreshType;
        final int requestPage = page;
        mClient.getBuilder()
                .url("https://app.example/index.php/article/video/get_video_list")
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("product_id", "" + product_id)
                .putParams("company_id", "" + company_id)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getVideoList", response);
                // A load-more response is dropped once page has moved: a request for page 3
                // followed by a refresh sets page to 1, so the page-3 rows are not appended to the
                // new list. Refresh responses are always applied.
                if (type == 2 && page != requestPage) {
                    return;
                }
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetIndexArticleData getList = gson.fromJson(response, GetIndexArticleData.class);
                    if (type == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        vodeoHomeAdapter.setNewData(mData);
                    } else {
                        vodeoHomeAdapter.addData(getList.getData());
                        vodeoHomeAdapter.loadMoreComplete();
                    }
                    // Fewer than 10 rows ends paging; exactly 10 allows one more load-more, and an
                    // empty page then ends it.
                    if (getList.getData().size() < 10) {
                        vodeoHomeAdapter.loadMoreEnd(false);
                    }
                    mRefreshLayout.refreshComplete();
                } else {
                    loadFailed(type, requestPage);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                // Unlike onSuccess, failures are not filtered here; loadFailed itself avoids
                // rolling back a page that has already moved.
                loadFailed(type, requestPage);
            }
        });
    }

    /**
     * Example: a load-more for page 3 fails while page is still 3, so page returns to 2 and the
     * next load-more retries 3; if a refresh had set page to 1, page stays 1. The refresh
     * indicator stops in every case.
     */
    private void loadFailed(int type, int requestPage) {
        if (type == 2) {
            if (page == requestPage) {
                page--;
            }
            vodeoHomeAdapter.loadMoreFail();
        }
        mRefreshLayout.refreshComplete();
    }
}
