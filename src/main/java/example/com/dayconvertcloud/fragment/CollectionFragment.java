/*
 * Lists one kind of the user's collections with pull-to-refresh and load-more paging. The type
 * argument picks the adapter, the backing list, the endpoint and the detail screen a tap opens.
 * onRefresh resets to page 1 and replaces the list, while onLoadMoreRequested asks for the next
 * page and appends. Both go through getCollect, and page and refreshType are the shared state that
 * tells its response handler which of the two it is finishing.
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
import com.rachel.okhttplib.builder.GetBuilder;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.adapter.CommunityPostAdapter;
import example.com.dayconvertcloud.adapter.MyCollectionArticleAdapter;
import example.com.dayconvertcloud.adapter.MyCollectionLiveAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetMyCollectionData;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏（参数 type：0 文章，1 视频直播，2 问答）
 */
public class CollectionFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    private int type;
    private int page = 1;
    private int refreshType = 1;
    private int imgwidth;
    /**
     * Kept as a raw type so one field can hold any of the three adapters; showPage's unchecked
     * calls rely on it.
     */
    private BaseQuickAdapter adapter;
    /**
     * mData backs articles and videos and askData backs questions. The adapter is built on one of
     * them, so the click handler reads positions from the same list that is shown.
     */
    private List<GetMyCollectionData.DataBean> mData = new ArrayList<>();
    private List<GetQuestionListData.DataBean> askData = new ArrayList<>();
    private Intent intent;
    private OkHttpCommonClient mClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, null);
        type = getArguments().getInt("type");
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());
        // Binding must come before init, which uses rvList and mRefreshLayout.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (type == 0) {
            adapter = new MyCollectionArticleAdapter(mData, imgwidth);
        } else if (type == 1) {
            adapter = new MyCollectionLiveAdapter(mData, imgwidth);
        } else {
            adapter = new CommunityPostAdapter(askData, imgwidth);
        }
        adapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(adapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter a, View view, int position) {
                if (type == 0) {
                    intent = new Intent(getActivity(), ArticleInfoActivity.class);
                    intent.putExtra("id", mData.get(position).getId() + "");
                    // Articles and videos pass their first cover picture; the video case also
                    // passes its video url.
                    intent.putExtra("share_img", mData.get(position).getCover().get(0));
                } else if (type == 1) {
                    intent = new Intent(getActivity(), PostInfoVideoActivity.class);
                    intent.putExtra("id", mData.get(position).getId() + "");
                    intent.putExtra("VIDEO_URL", mData.get(position).getVideo_url());
                    intent.putExtra("IMAGE_URL", mData.get(position).getCover().get(0));
                } else {
                    intent = new Intent(getActivity(), AskingDetailActivity.class);
                    intent.putExtra("id", askData.get(position).getId() + "");
                }
                startActivity(intent);
            }
        });
        // The first page loads at once as a refresh, since page and refreshType both start at 1.
        getCollect();
    }

    @Override
    public void onRefresh() {
        refreshType = 1;
        page = 1;
        getCollect();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // page is raised before the request. A failed load-more lowers it again in endLoadFailed,
        // so the next attempt asks for the same page.
        page++;
        getCollect();
    }

    /**
     * 文章与视频收藏：api/user/get_my_collect（type 0 文章，1 视频）；问答：question/question/get_my_collect。
     */
    private void getCollect() {
        String url = type == 2 ? "https://app.cloudhost.example/index.php/question/question/get_my_collect"
                : "https://app.cloudhost.example/index.php/api/user/get_my_collect";
        GetBuilder builder = (GetBuilder) mClient.getBuilder().url(url)
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "");
        // Only the shared collection endpoint takes a type (0 or 1); the questions endpoint is
        // chosen by its path alone.
        if (type != 2) {
            builder.putParams("type", type + "");
        }
        builder.builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getCollect", response);
                        Gson gson = new Gson();
                        // The body is parsed twice: first only for the status code, then as the
                        // list type of the current tab.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            if (type == 2) {
                                showPage(askData, gson.fromJson(response, GetQuestionListData.class).getData());
                            } else {
                                showPage(mData, gson.fromJson(response, GetMyCollectionData.class).getData());
                            }
                        } else {
                            // Any code other than 200 is handled like a network failure.
                            endLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        endLoadFailed();
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private <T> void showPage(List<T> list, List<T> data) {
        // A refresh empties and refills the same list, then hands it back to the adapter. A
        // load-more appends through the adapter and closes the loading footer.
        if (refreshType == 1) {
            list.clear();
            list.addAll(data);
            adapter.setNewData(list);
        } else {
            adapter.addData(data);
            adapter.loadMoreComplete();
        }
        // Fewer than 10 items marks the last page. For example, page 3 returning 4 items is
        // appended and further loading stops. A full page of 10 keeps loading on, so the next
        // request may come back empty.
        if (data.size() < 10) {
            adapter.loadMoreEnd(false);
        }
        mRefreshLayout.refreshComplete();
    }

    private void endLoadFailed() {
        // Only a failed load-more is rolled back; a failed refresh keeps page 1 and the current
        // list.
        if (refreshType == 2) {
            page--;
            adapter.loadMoreFail();
        }
        // The refresh indicator is stopped on every outcome, success or failure.
        mRefreshLayout.refreshComplete();
    }
}
