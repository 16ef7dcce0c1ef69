/*
 * Shows a paged list of the user's questions: collected ones for type 0 and the ones they asked
 * for type 1, chosen by the "type" argument read in onCreateView. For type 0 or 1, init builds one
 * adapter over the shared postFocusData list and loads page 1. Pull-to-refresh, the adapter's
 * load-more callback and an "addTagsQuestion" EventBus event set page and refreshType, then call
 * the same loader. Each loader captures refreshType and page when it sends. Its callback uses them
 * to replace or append rows, drop stale load-more replies, or pass failures to loadFailed.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.adapter.CommunityPostAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的问题/收藏列表（0收藏，1我的问题）
 */

public class MyPostListFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    /**
     * Only the adapter matching type is ever created, so the other one stays null. Both are built
     * over postFocusData.
     */
    private CommunityPostAdapter mFocusAdapter;
    private CommunityPostAdapter mReleaseAdapter;
    /**
     * 1-based page sent with the next request. Load-more raises it before sending, and a failed
     * load-more can lower it again in loadFailed.
     */
    private int page = 1;
    /**
     * 1 replaces the list with the response and 2 appends it. Each request keeps the value it
     * was sent with.
     */
    private int refreshType = 1;
    /**
     * Rows on screen for either type. The adapter is built and reset with this same list, so the
     * click handler can look rows up in it by position.
     */
    private List<GetQuestionListData.DataBean> postFocusData = new ArrayList<>();
    /**
     * Read from the "type" argument. Values 0 and 1 pick the loader and adapter; any other value
     * loads nothing in init or onRefresh.
     */
    private int type;
    private int imgwidth;
    private Intent intent;
    private OkHttpCommonClient mClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_post_list, null);

        // The creator must supply arguments: getArguments() returns null otherwise, and this line
        // throws.
        type = getArguments().getInt("type");
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());

        ButterKnife.bind(this, view);
        // onCreateView can run again on the same fragment instance, and EventBus throws when one
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init(view);
        return view;
    }

    private void init(View view) {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (type == 0) {
            mFocusAdapter = new CommunityPostAdapter(postFocusData, imgwidth);
            mFocusAdapter.setOnLoadMoreListener(this, rvList);
            rvList.setAdapter(mFocusAdapter);
            getMyAskCollectL();
        } else if (type ==1){
            mReleaseAdapter = new CommunityPostAdapter(postFocusData, imgwidth);
            mReleaseAdapter.setOnLoadMoreListener(this, rvList);
            rvList.setAdapter(mReleaseAdapter);
            getMyQuestion();
        }

        // Reads postFocusData at tap time, so it sees whatever the last reply put there. The
        // detail screen gets the id as a string extra.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), AskingDetailActivity.class);
                intent.putExtra("id",postFocusData.get(position).getId()+"");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, and refreshType 1 makes the reply replace the rows
        // instead of appending them.
        refreshType = 1;
        page = 1;
        if (type == 0) {
            getMyAskCollectL();
        } else if (type == 1) {
            getMyQuestion();
        }

    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so the loader sends the next page. For example, after page 2
        // has loaded, this sends page 3.
        refreshType = 2;
        page++;
        if (type == 0) {
            getMyAskCollectL();
        } else if (type == 1) {
            getMyQuestion();
        }
    }

    private void getMyAskCollectL() {
        // Captures the mode and page this request belongs to, because the fields can change before
        // the reply arrives.
        final int requestType = refreshType;
        final int requestPage = page;
        mClient.getBuilder()
                .url("https://app.cloudhost.example/index.php/question/question/get_my_collect")
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyAskCollectL", response);
                        // Drops a load-more reply if page has moved since it was sent, e.g. page 3
                        // was requested but a refresh then reset page to 1. Refresh replies are
                        // never dropped here.
                        if (requestType == 2 && requestPage != page) {
                            return;
                        }
                        Gson gson = new Gson();
                        // The reply is parsed twice: first only for its status code, then, on 200,
                        // into the list type.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                            if (requestType == 1) {
                                // Clearing and refilling the same list, rather than assigning a
                                // new one, keeps the adapter and the click handler on one list.
                                postFocusData.clear();
                                postFocusData.addAll(getList.getData());
                                mFocusAdapter.setNewData(postFocusData);
                            } else {
                                mFocusAdapter.addData(getList.getData());
                                mFocusAdapter.loadMoreComplete();
                            }
                            // A reply with fewer than 10 rows counts as the last page and stops
                            // load-more. A full reply of 10 lets one more request go out, which
                            // ends paging if it returns short or empty.
                            if (getList.getData().size() < 10) {
                                mFocusAdapter.loadMoreEnd(false);
                            }
                            // The refresh indicator also stops in loadFailed.
                            mRefreshLayout.refreshComplete();
                        } else {
                            // A non-200 code is handled the same way as a network failure.
                            loadFailed(mFocusAdapter, requestType, requestPage);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        loadFailed(mFocusAdapter, requestType, requestPage);
                    }
                });
    }

    private void getMyQuestion() {
        final int requestType = refreshType;
        final int requestPage = page;

        mClient.getBuilder()
                .url("https://app.cloudhost.example/index.php/question/Question/getMyQuestion")
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyQuestion", response);
                        if (requestType == 2 && requestPage != page) {
                            return;
                        }
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                            if (requestType == 1) {
                                postFocusData.clear();
                                postFocusData.addAll(getList.getData());
                                mReleaseAdapter.setNewData(postFocusData);
                            } else {
                                mReleaseAdapter.addData(getList.getData());
                                mReleaseAdapter.loadMoreComplete();

                            }
                            if (getList.getData().size() < 10) {
                                mReleaseAdapter.loadMoreEnd(false);
                            }
                            mRefreshLayout.refreshComplete();
                        } else {
                            loadFailed(mReleaseAdapter, requestType, requestPage);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        loadFailed(mReleaseAdapter, requestType, requestPage);
                    }
                });

    }

    /**
     * Undoes a failed request. For a refresh it only stops the indicator. For a load-more it
     * lowers page only if nothing moved it since: page went 2 to 3, the page 3 request fails with
     * page still 3, page returns to 2, and the next load-more asks for 3 again. If a refresh had
     * reset page to 1, page is left alone.
     */
    private void loadFailed(BaseQuickAdapter adapter, int requestType, int requestPage) {
        if (requestType == 1) {
            mRefreshLayout.refreshComplete();
        } else if (requestPage == page) {
            page--;
            adapter.loadMoreFail();
        }
    }


    /**
     * Sticky, so a FirstEvent posted before registration is still delivered when register runs;
     * POSTING runs it on the poster's thread. Only "addTagsQuestion" reloads, from page 1 in
     * replace mode.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        // 更新界面
        if (event.getMsg().equals("addTagsQuestion")) {
            page = 1;
            refreshType = 1;
            if (type == 0) {
                getMyAskCollectL();
            } else {
                getMyQuestion();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView. Events keep arriving until the fragment itself
        // is destroyed, even while only its view is gone.
        EventBus.getDefault().unregister(this);
    }
}
