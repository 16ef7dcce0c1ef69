/*
 * Shows a paged list of company articles, filtered by the company_id and product_id extras, with
 * pull-to-refresh and load-more. The refresh and load-more callbacks set the shared page and
 * refreshType fields and then call getArticle(). Its response callback reads refreshType to decide
 * whether to replace or append rows, and a page with fewer than 10 items stops further loading.
 * Tapping a row opens ArticleInfoActivity with the article id and its first cover image.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import example.com.dayconvertcloud.adapter.HomeArticleAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetIndexArticleData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleMoreActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    //声明OkHttpCommonClient
    private OkHttpCommonClient mClient;
    private HomeArticleAdapter homeArticleAdapter;
    private String company_id;
    private String product_id;
    /**
     * 1 means replace the list and 2 means append. The response callback reads the field when the
     * reply arrives, not when the request was sent.
     */
    private int refreshType = 1;
    private int page = 1;
    private int imgwidth;
    /**
     * The same list object is handed to the adapter, so clearing and filling it changes what the
     * adapter shows.
     */
    private List<GetIndexArticleData.DataBean> mData = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_more);
        ButterKnife.bind(this);
        // An absent extra leaves the field null, and the request then sends the text "null" for
        // it.
        company_id = getIntent().getStringExtra("company_id");
        product_id = getIntent().getStringExtra("product_id");
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("企业动态");
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        homeArticleAdapter = new HomeArticleAdapter(mData, imgwidth);
        homeArticleAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(homeArticleAdapter);
        rvList.addItemDecoration(new RecyclerViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(getApplicationContext(), R.color.line)));
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), ArticleInfoActivity.class);
                // The first cover URL goes along as the share image, and the id is sent as a
                // string.
                intent.putExtra("share_img", mData.get(position).getCover().get(0));
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });
        getArticle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1 in replace mode.
        page = 1;
        refreshType = 1;
        getArticle();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, and onFailure lowers it again if the load fails.
        page++;
        refreshType = 2;
        getArticle();
    }

    /**
     * 文章列表
     */
    private void getArticle() {
        mClient.getBuilder().url("https://app.backend.example/index.php/article/Article/get_list")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("page", "" + page)
                .putParams("product_id", "" + product_id)
                .putParams("company_id", "" + company_id)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetIndexArticleData getList = gson.fromJson(response, GetIndexArticleData.class);
                    if (refreshType == 1) {
                        // Replace mode clears the shared list, refills it from the response, and
                        // hands it back to the adapter.
                        mData.clear();
                        mData.addAll(getList.getData());
                        homeArticleAdapter.setNewData(mData);
                    } else {
                        // Append mode adds the rows through the adapter and ends the load-more
                        // spinner.
                        homeArticleAdapter.addData(getList.getData());
                        homeArticleAdapter.loadMoreComplete();
                    }
                    // Anything under 10 rows counts as the last page. For example, 7 rows call
                    // loadMoreEnd(false), and no further load-more requests follow.
                    if (getList.getData().size() < 10) {
                        homeArticleAdapter.loadMoreEnd(false);
                    }

                    mRefreshLayout.refreshComplete();
                } else {
                    // A non-200 code is sent through the same failure path, with the raw body
                    // logged, so a failed load-more also rolls back the page.
                    onFailure(response);
                }

            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                mRefreshLayout.refreshComplete();
                // Only in append mode is the page counter rolled back and the load-more footer
                // switched to its failed state.
                if (refreshType == 2) {
                    page--;
                    homeArticleAdapter.loadMoreFail();
                }
            }
        });
    }
}
