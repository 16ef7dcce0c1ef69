/*
 * Shows one article as the header of a list whose rows are the questions posted under it, with
 * pull-to-refresh and paged loading of those rows. Article details and comment pages come from two
 * independent requests started together in init. The article response fills the header and drives
 * the collect icon, comment count and product block, while comment responses fill mData.
 * Collecting, commenting, sharing and opening the author's enterprise page hang off click
 * handlers, and a sent comment, a collect or an INFOrefresh event trigger reloads. EventBus
 * registration spans onCreate to onDestroy.
 */
package example.com.dayconvertcloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.ArticleCommentAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetArticleInfo;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文章详情：正文（HTML）、收藏、分享，下方为文章的评论（评论即挂在文章下的提问）。
 */
public class ArticleInfoActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.img_admire)
    ImageView imgAdmire;
    private OkHttpCommonClient mClient;
    private View headView;
    private ImageView img_head, img_goods;
    private TextView tv_content, tv_name, tv_time, tv_reading_num, tv_goods_name;
    private WebView wv_content;
    private LinearLayout ll_goods;
    /**
     * id is the article id from the launching intent and goes with every request; share_img is an
     * optional thumbnail for shares.
     */
    private String id, share_img;
    /**
     * Last successful article response; it stays null until the first one arrives, so clicks that
     * read it check it first.
     */
    private GetArticleInfo.DataBean infoData;
    /**
     * page is the comment page to request next; refreshType 1 makes the next comment response
     * replace the list and 2 makes it append; type records whether iv_comment last jumped to the
     * comments (1) or back to the top (0).
     */
    private int page = 1, refreshType = 1, imgwidth, type = 0;
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();
    private ArticleCommentAdapter articleCommentAdapter;
    private LinearLayoutManager linearLayoutManager;
    private Intent intent;
    private ProgressDialog pd;

    /**
     * Runs when a platform is picked on the share board that ll_share opens, which happens only
     * once infoData is loaded; the shared page is built from the article id, title and abstract.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage umImage;
            // An empty or missing share_img falls back to the app logo as thumbnail.
            if (!TextUtils.isEmpty(share_img)) {
                umImage = new UMImage(ArticleInfoActivity.this, share_img);
            } else {
                umImage = new UMImage(ArticleInfoActivity.this, R.mipmap.app_logo);
            }
            UMWeb web = new UMWeb("http://share.example/article?id=" + id);
            web.setTitle(infoData.getArticle().getTitle());
            web.setDescription(infoData.getArticle().getAbstractX());
            web.setThumb(umImage);
            // CustomShareListener drives the progress dialog and logs a successful share to the
            // server.
            new ShareAction(ArticleInfoActivity.this).setPlatform(share_media).withMedia(web).setCallback(new CustomShareListener()).share();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_info);
        id = getIntent().getStringExtra("id");
        share_img = getIntent().getStringExtra("share_img");
        // Screen value later turned into the comment image width; see init.
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        ButterKnife.bind(this);
        // Registration must come before any INFOrefresh post this screen should react to;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        // Dialog shown while a share is in progress; touching outside it does not dismiss it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        mClient = OkHttpCommonClient.getInstance();
        // The shared client is pointed at the application's OkHttpClient before any request below
        // is built.
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("文章详情");
        mRefreshLayout.addOnRefreshListener(this);
        // The header is inflated with the list's parent only for layout parameters and is not
        // attached, because the adapter takes it over through addHeaderView.
        headView = getLayoutInflater().inflate(R.layout.article_info_head, (ViewGroup) rvList.getParent(), false);
        tv_content = headView.findViewById(R.id.tv_content);
        img_head = headView.findViewById(R.id.img_head);
        img_head.setOnClickListener(this);
        tv_name = headView.findViewById(R.id.tv_name);
        tv_time = headView.findViewById(R.id.tv_time);
        tv_reading_num = headView.findViewById(R.id.tv_reading_num);
        wv_content = headView.findViewById(R.id.wv_content);
        ll_goods = headView.findViewById(R.id.ll_goods);
        ll_goods.setOnClickListener(this);
        img_goods = headView.findViewById(R.id.img_goods);
        tv_goods_name = headView.findViewById(R.id.tv_goods_name);
        linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);
        // Comment image width: the screen value less 85, split three ways, treated as dp and
        // converted to pixels, e.g. 360 gives (360 - 85) / 3 = 91 by integer division.
        articleCommentAdapter = new ArticleCommentAdapter(mData, WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) / 3));
        // Load-more is tied to rvList, so scrolling to the end calls onLoadMoreRequested.
        articleCommentAdapter.setOnLoadMoreListener(this, rvList);
        rvList.addItemDecoration(new RecyclerViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(getApplicationContext(), R.color.line)));
        rvList.setAdapter(articleCommentAdapter);
        articleCommentAdapter.addHeaderView(headView);
        articleCommentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a tap on a row's ll_main opens the question page for that row's id.
                if (view.getId() == R.id.ll_main) {
                    intent = new Intent(getApplicationContext(), AskingDetailActivity.class);
                    intent.putExtra("id", mData.get(position).getId() + "");
                    startActivity(intent);
                }
            }
        });
        // Both requests start at once and may finish in either order; each callback only updates
        // its own views.
        getArticleInfo();
        getComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_head:
                // Ignored until the article has loaded; product_id is added only when the article
                // has a linked product.
                if (infoData != null) {
                    intent = new Intent(getApplicationContext(), EnterpriseIndexActivity.class);
                    intent.putExtra("id", infoData.getArticle().getCompany_id() + "");
                    if (infoData.getProduct() != null) {
                        intent.putExtra("product_id", infoData.getProduct().getId());
                    }
                    startActivity(intent);
                }
                break;
            case R.id.ll_goods:
                intent = new Intent(getApplicationContext(), ProductDetailsActivity2.class);
                intent.putExtra("id", infoData.getProduct().getId() + "");
                startActivity(intent);
                break;
            case R.id.ll_comment:
                // A uid of 0 means no user is logged in, so the login screen opens instead of the
                // composer.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                } else if (infoData != null) {
                    intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                    intent.putExtra("tags", infoData.getArticle().getTags());
                    intent.putExtra("article_id", id);
                    intent.putExtra("type", 1);
                    // Request 123 pairs with result 234 in onActivityResult, which reloads the
                    // article and comments.
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.iv_comment:
                // Toggles: the first tap jumps to position 1, the first row after the header, and
                // the next tap scrolls smoothly back to the header at 0.
                if (type == 0) {
                    type = 1;
                    linearLayoutManager.scrollToPosition(1);
                } else {
                    type = 0;
                    rvList.smoothScrollToPosition(0);
                }
                break;
            case R.id.ll_admire:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                } else {
                    doCollect();
                }
                break;
            case R.id.ll_share:
                if (infoData != null) {
                    // The board offers QQ, QZONE, WEIXIN and WEIXIN_CIRCLE; the chosen platform is
                    // passed to shareBoardlistener.
                    new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withText(infoData.getArticle().getTitle())
                            .setShareboardclickCallback(shareBoardlistener)
                            .open();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull resets to page 1 and reloads both the header and the comments.
        refreshType = 1;
        page = 1;
        getArticleInfo();
        getComment();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // page advances before the request and onCommentFailed steps it back on failure, e.g. 2
        // becomes 3 and returns to 2, so the next attempt asks for page 3 again.
        page++;
        getComment();
    }

    private void getArticleInfo() {
        mClient.getBuilder()
                .url("https://api.example/index.php/article/Article/get_info")
                .putParams("id", id)
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getArticleInfo", response);
                        Gson gson = new Gson();
                        // The body is parsed twice: first as ReturnData for the status code, then
                        // as GetArticleInfo only when the code is 200; other codes leave the
                        // screen unchanged.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            infoData = gson.fromJson(response, GetArticleInfo.class).getData();
                            setData();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // A failed article request is only logged; the header keeps whatever it
                        // showed.
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    private void setData() {
        GetArticleInfo.DataBean.ArticleBean article = infoData.getArticle();
        String content = article.getContent();
        tv_content.setText(article.getTitle());
        GlideUtils.loadImageViewRound(this, article.getAvatar(), img_head);
        tv_name.setText(article.getAuthor_name());
        tv_time.setText(article.getCtime());
        tv_reading_num.setText(article.getRead_count() + "阅读");
        // A null content string is loaded as an empty page rather than passed on as null.
        wv_content.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
        // is_collect 0 shows the not-collected icon; any other value shows the collected one.
        imgAdmire.setImageResource(article.getIs_collect() == 0 ? R.mipmap.ic_article_sc : R.mipmap.ic_article_sc2);
        if (infoData.getProduct() != null) {
            ll_goods.setVisibility(View.VISIBLE);
            GlideUtils.loadImageView(this, infoData.getProduct().getLogo(), img_goods);
            tv_goods_name.setText(infoData.getProduct().getTitle());
        } else {
            ll_goods.setVisibility(View.GONE);
        }
        // The count beside the comment button is hidden when the article has no comments.
        if (article.getComment_total() > 0) {
            tvComment.setText(article.getComment_total() + "");
            tvComment.setVisibility(View.VISIBLE);
        } else {
            tvComment.setVisibility(View.GONE);
        }
    }

    private void getComment() {
        mClient.getBuilder()
                .url("https://api.example/index.php/question/Question/getPostList")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("article_id", id)
                .putParams("page", page + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getComment", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                            // refreshType 1 (first load, pull or reload) replaces mData and resets
                            // the adapter; 2 appends the page and closes the load-more footer.
                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                articleCommentAdapter.setNewData(mData);
                            } else {
                                articleCommentAdapter.addData(getList.getData());
                                articleCommentAdapter.loadMoreComplete();
                            }
                            // A page of fewer than 10 rows ends paging, e.g. 4 rows on page 3
                            // stops further load-more calls; a full page of 10 leaves paging open
                            // until a later short or empty page.
                            if (getList.getData().size() < 10) {
                                articleCommentAdapter.loadMoreEnd(false);
                            }
                            // Stops the pull spinner whichever action started the request.
                            mRefreshLayout.refreshComplete();
                        } else {
                            onCommentFailed();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onCommentFailed();
                    }
                });
    }

    private void onCommentFailed() {
        mRefreshLayout.refreshComplete();
        // Only a load-more failure steps page back and marks the footer as failed so it can be
        // retried; a failed refresh keeps the current list.
        if (refreshType == 2) {
            page--;
            articleCommentAdapter.loadMoreFail();
        }
    }

    private void doCollect() {
        mClient.postBuilder()
                .url("https://api.example/index.php/article/Article/do_collect")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("id", id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("doCollect", response);
                        ReturnData returnData = new Gson().fromJson(response, ReturnData.class);
                        // On code 200 the article is fetched again so the collect icon follows the
                        // server's is_collect; the server's message is toasted whatever the code.
                        if (returnData.getCode() == 200) {
                            getArticleInfo();
                        }
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Share callbacks: the progress dialog opened in onStart is dismissed in each of the three
     * ending callbacks, and only onResult logs the share.
     */
    private class CustomShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            pd.setMessage(getString(R.string.Is_shard));
            pd.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            pd.dismiss();
            addShareLog(platform);
            Toast.makeText(getApplicationContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            pd.dismiss();
            Toast.makeText(getApplicationContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            pd.dismiss();
            Toast.makeText(getApplicationContext(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    private void addShareLog(SHARE_MEDIA platform) {
        // Platform codes sent to the server: QQ 1, QZONE 2, WEIXIN 3, WEIXIN_CIRCLE 4, anything
        // else 0.
        int share_type = 0;
        if (platform == SHARE_MEDIA.QQ) {
            share_type = 1;
        } else if (platform == SHARE_MEDIA.QZONE) {
            share_type = 2;
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            share_type = 3;
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            share_type = 4;
        }
        // The log carries a fixed type of 2, the platform code, the article id and the title taken
        // from infoData; its response is only logged.
        mClient.postBuilder()
                .url("https://api.example/index.php/im/im/add_share_log")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("type", "2")
                .putParams("title", infoData.getArticle().getTitle())
                .putParams("share_type", share_type + "")
                .putParams("id", id)
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addShareLog", response);
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPost(FirstEvent event) {
        // Only the INFOrefresh message acts here, reloading the first page of comments but not the
        // article.
        if ("INFOrefresh".equals(event.getMsg())) {
            refreshType = 1;
            page = 1;
            getComment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the share SDK first so it can complete a share that returns
        // from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 234 from the comment composer means a comment was sent, so the article and comments
        // reload from page 1.
        if (requestCode == 123 && resultCode == 234) {
            refreshType = 1;
            page = 1;
            getArticleInfo();
            getComment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
