/*
 * Shows the current user's paged message list, fetched with msg_type 2, in a pull-to-refresh
 * RecyclerView whose adapter requests further pages on scroll. Pull-to-refresh and load-more share
 * the page and refreshType fields: each sets both, then calls getMyMessage. The response handler
 * then either replaces the list or appends to it, depending on refreshType. A failed load-more
 * restores page, so the same page is asked for again next time.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.CirclePostDetailActivity;
import example.com.dayconvertcloud.adapter.MyAllMessageAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetMyReplyMessageList;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

public class AllMessageFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    /**
     * 1-based page number sent to the server; raised on load-more and lowered again if that load
     * fails.
     */
    private int page = 1;
    private MyAllMessageAdapter messageAdapter;
    private List<GetMyReplyMessageList.DataBean> mData = new ArrayList<>();
    /**
     * 1 means the next response replaces the list (refresh), 2 means it is appended (load-more).
     */
    private int refreshType = 1;
    private OkHttpCommonClient mClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; ButterKnife then binds the two views from this layout.
        View view = inflater.inflate(R.layout.fragment_reply_message, null);
        ButterKnife.bind(this, view);
        init(view);
        return view;
    }

    private void init(View view) {
        mClient = OkHttpCommonClient.getInstance();
        // Points the shared client at the application's OkHttpClient before any request is made.
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageAdapter = new MyAllMessageAdapter(mData);
        // Ties load-more to rvList, so scrolling to the end calls onLoadMoreRequested.
        messageAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(messageAdapter);

        rvList.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(getActivity(), R.color.line)));
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only items with detail_type 1 and a positive detail_id open a post; clicks on
                // other items do nothing.
                if (mData.get(position).getDetail_type() == 1 && mData.get(position).getDetail_id() > 0) {
                    Intent intent = new Intent(getActivity(), CirclePostDetailActivity.class);
                    // The id is sent as a string, e.g. detail_id 42 becomes "42".
                    intent.putExtra("id", mData.get(position).getDetail_id() + "");
                    startActivity(intent);
                }
            }
        });
        // The first page loads as soon as the views are set up, with page 1 and refreshType 1 from
        // the field defaults.
        getMyMessage();
    }


    @Override
    public void onRefresh() {
        refreshType = 1;
        // Resetting to page 1 makes the reply replace whatever pages were loaded before.
        page = 1;
        getMyMessage();
    }


    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // Advance before the request so it asks for the next page, e.g. 2 after the first page.
        page = page + 1;
        getMyMessage();
    }

    //消息列表
    private void getMyMessage() {
        mClient.getBuilder().url("https://app.sample-cloud.example/index.php/api/user_message/get_message")
                .putParams("msg_type", "2")
                .putParams("page", page + "")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyMessage", response);
                        Gson gson = new Gson();
                        ReturnData data = gson.fromJson(response, ReturnData.class);
                        // The body is parsed twice: first for its code, then as the full list only
                        // when the code is 200. Any other code is handled as a failed load.
                        if (data.getCode() == 200) {
                            // The second parse reads the same body as the typed list shown by the
                            // adapter.
                            GetMyReplyMessageList data1 = gson.fromJson(response, GetMyReplyMessageList.class);
                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(data1.getData());
                                // The adapter is given mData, the list that the click listener
                                // indexes by position.
                                messageAdapter.setNewData(mData);
                            } else {
                                messageAdapter.addData(data1.getData());
                                messageAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 items is taken as the last one, e.g. 7
                            // items stops further load-more calls; a full page of 10 leaves
                            // load-more on.
                            if (data1.getData().size() < 10) {
                                messageAdapter.loadMoreEnd(false);
                            }
                            // Stops the refresh indicator after either a refresh or a load-more.
                            mRefreshLayout.refreshComplete();
                        } else {
                            onLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onLoadFailed();
                    }
                });
    }

    private void onLoadFailed() {
        // Only load-more changes page, so only it needs undoing, e.g. a failed page 3 sets page
        // back to 2 and the next scroll asks for 3 again.
        if (refreshType == 2) {
            page = page - 1;
            messageAdapter.loadMoreFail();
        }
        // A failed refresh leaves the list as it was and only stops the indicator.
        mRefreshLayout.refreshComplete();
    }
}
