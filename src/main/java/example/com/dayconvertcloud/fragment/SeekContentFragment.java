/*
 * Lists search results for a keyword in one of four kinds chosen by the type argument: 0 articles,
 * 1 live sessions, 2 questions, and any other value products. onCreateView reads type and keyword,
 * then init picks the matching typed list and adapter, wires pull-to-refresh, load-more and item
 * taps, and makes the first request. onRefresh and onLoadMoreRequested set page and refreshType
 * before calling getList, whose callback parses the response into that kind's row class and either
 * replaces or appends rows. mData points at the same typed list the adapter was built with, so
 * filling one fills the other.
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
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LivePlaybackActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.adapter.AskingHomeAdapter;
import example.com.dayconvertcloud.adapter.HomeArticleAdapter;
import example.com.dayconvertcloud.adapter.LiveHomeAdapter;
import example.com.dayconvertcloud.adapter.ProductMoreListAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetIndexArticleData;
import example.com.dayconvertcloud.json.GetLiveLists;
import example.com.dayconvertcloud.json.GetProductListData;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果（type 0文章，1直播，2问答，3产品），参数keyword
 */
public class SeekContentFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Read once from the arguments; a missing value reads as 0, giving articles, and every branch
     * on it treats values other than 0, 1 and 2 as products.
     */
    private int type;
    private String keyword;
    /**
     * One-based page number sent with each request; load-more raises it before the call and
     * requestFailed lowers it again when an appended page fails.
     */
    private int page = 1;
    /** 1 replaces the list with the response, 2 appends it */
    private int refreshType = 1;
    /**
     * Only the list matching type is used by an instance; openItem indexes it by adapter position,
     * so it must hold the same rows in the same order as the adapter.
     */
    private List<GetIndexArticleData.DataBean> articleData = new ArrayList<>();
    private List<GetLiveLists.DataBean> liveData = new ArrayList<>();
    private List<GetQuestionListData.DataBean> askData = new ArrayList<>();
    private List<GetProductListData.DataBean> productData = new ArrayList<>();
    /**
     * Raw alias of the typed list in use, letting getList clear and refill it without knowing the
     * row class.
     */
    private List mData;
    private BaseQuickAdapter mAdapter;
    private OkHttpCommonClient mClient;
    /**
     * Reused for every tap; each branch of openItem overwrites it before starting an activity.
     */
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_post_list, null);
        ButterKnife.bind(this, view);
        // getArguments must be non-null here; a missing keyword stays null and is later sent as
        // the text "null".
        type = getArguments().getInt("type");
        keyword = getArguments().getString("keyword");
        // init runs after bind because it uses mRefreshLayout and rvList.
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        int imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());
        if (type == 0) {
            mData = articleData;
            mAdapter = new HomeArticleAdapter(articleData, imgwidth);
        } else if (type == 1) {
            mData = liveData;
            mAdapter = new LiveHomeAdapter(liveData, imgwidth);
        } else if (type == 2) {
            mData = askData;
            // The question adapter gets a third of imgwidth minus 40, passed through dp2px; for
            // imgwidth 400 that is (400 - 40) / 3 = 120 before conversion, and the integer
            // division drops any remainder.
            mAdapter = new AskingHomeAdapter(askData, WindowUtils.dp2px(getActivity(), (imgwidth - 40) / 3));
        } else {
            mData = productData;
            mAdapter = new ProductMoreListAdapter(productData);
        }
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registers this fragment so the adapter calls onLoadMoreRequested when rvList reaches its
        // end.
        mAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(mAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                openItem(position);
            }
        });
        getList();
    }

    private void openItem(int position) {
        if (type == 0) {
            GetIndexArticleData.DataBean d = articleData.get(position);
            intent = new Intent(getActivity(), ArticleInfoActivity.class);
            intent.putExtra("id", "" + d.getId());
            // The share image is the first cover entry, or an empty string when the cover list is
            // empty.
            intent.putExtra("share_img", d.getCover().size() > 0 ? "" + d.getCover().get(0) : "");
            startActivity(intent);
        } else if (type == 1) {
            // as the live list: login first; status 2 is a replay
            GetLiveLists.DataBean d = liveData.get(position);
            // A user id of 0 counts as not logged in: the login screen opens and the row itself is
            // not opened.
            if (CINAPP.getInstance().getUId() == 0) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            // Rows with id 0, or a type other than 1 or 2, are ignored without any feedback.
            if (d.getId() == 0 || (d.getType() != 1 && d.getType() != 2)) {
                return;
            }
            if (d.getStatus() == 2) {
                intent = new Intent(getActivity(), LivePlaybackActivity.class);
                // liveType is 1 for type 1 and 0 for type 2.
                intent.putExtra("liveType", d.getType() == 1 ? 1 : 0);
                intent.putExtra("IMAGE_URL", d.getCover() + "");
            } else {
                intent = new Intent(getActivity(), d.getType() == 1 ? HostVoiceLiveActivity.class : HostVidelLiveActivity.class);
            }
            // Both branches pass the id as a string, so 57 becomes "57".
            intent.putExtra("id", d.getId() + "");
            startActivity(intent);
        } else if (type == 2) {
            intent = new Intent(getActivity(), AskingDetailActivity.class);
            intent.putExtra("id", "" + askData.get(position).getId());
            startActivity(intent);
        } else {
            intent = new Intent(getActivity(), ProductDetailsActivity2.class);
            intent.putExtra("id", "" + productData.get(position).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 in replace mode, so the next response overwrites the list instead of
        // adding to it.
        page = 1;
        refreshType = 1;
        getList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Moves to the next page in append mode; a failed request steps page back in requestFailed
        // so the same page is asked for again.
        page++;
        refreshType = 2;
        getList();
    }

    private void getList() {
        String url;
        if (type == 0) {
            url = "https://app.example/index.php/api/index/get_index_article";
        } else if (type == 1) {
            url = "https://app.service.example/index.php/im/im/get_list";
        } else if (type == 2) {
            url = "https://app.service.example/index.php/question/Question/getPostList";
        } else {
            url = "https://api.example/index.php/mall/product/getProductList";
        }
        // Every value is sent as a string built with "" +, so user_id 0 goes out as "0" and a null
        // keyword as "null"; live searches also add tid=0.
        GetBuilder builder = mClient.getBuilder().url(url)
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("keyword", "" + keyword);
        if (type == 1) {
            builder.putParams("tid", "0");
        }
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("seekContent", response);
                Gson gson = new Gson();
                // The body is parsed twice: first into ReturnData just to check the code, then
                // into the kind's own class for the rows; any code other than 200 is handled like
                // a network failure.
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    List rows;
                    if (type == 0) {
                        rows = gson.fromJson(response, GetIndexArticleData.class).getData();
                    } else if (type == 1) {
                        rows = gson.fromJson(response, GetLiveLists.class).getData();
                    } else if (type == 2) {
                        rows = gson.fromJson(response, GetQuestionListData.class).getData();
                    } else {
                        rows = gson.fromJson(response, GetProductListData.class).getData();
                    }
                    // Replace mode clears the shared list, refills it and hands that same list to
                    // setNewData; append mode adds rows through the adapter and ends the load-more
                    // spinner.
                    if (refreshType == 1) {
                        mData.clear();
                        mData.addAll(rows);
                        mAdapter.setNewData(mData);
                    } else {
                        mAdapter.addData(rows);
                        mAdapter.loadMoreComplete();
                    }
                    // a page of fewer than 10 rows is the last one
                    if (rows.size() < 10) {
                        // Passing false keeps the end-of-list footer shown; a page of 7 rows stops
                        // further loading, while 10 rows lets the next scroll ask for another
                        // page.
                        mAdapter.loadMoreEnd(false);
                    }
                    // Stops the pull indicator in both modes, even when the request came from
                    // load-more.
                    mRefreshLayout.refreshComplete();
                } else {
                    requestFailed();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                requestFailed();
            }
        });
    }

    /**
     * In append mode a failed page is rolled back: a failed page 3 leaves page at 2, so the next
     * load-more asks for 3 again, and the adapter shows its load-more failure state. A failed
     * refresh leaves the current rows as they were.
     */
    private void requestFailed() {
        if (refreshType == 2) {
            page--;
            mAdapter.loadMoreFail();
        }
        mRefreshLayout.refreshComplete();
    }
}
