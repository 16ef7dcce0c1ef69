/*
 * Shows one video post: it plays the video and shows the cover image passed in the intent, fills a
 * list header with the post's details and pages its comments below it, and handles collect,
 * comment and share actions. onCreate reads the id, VIDEO_URL and IMAGE_URL extras, then init
 * wires the views and starts getPostInfo and getComment. getPostInfo stores the server's post in
 * infoData, which setData, the click handlers, the share board and addShareLog all read. Comment
 * paging shares page and refreshType across requests: refresh, the EventBus event and a comment
 * result reset both to 1, load-more moves to the next page, and getComment's callback reads
 * refreshType to replace or append. The EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package example.com.dayconvertcloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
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

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own refresh, load-more and click listener, so onRefresh, onLoadMoreRequested
 * and onClick below are the entry points those widgets call.
 */
public class PostInfoVideoActivity extends SlidingActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    private OkHttpCommonClient mClient;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_comment)
    LinearLayout llComment;
    @BindView(R.id.iv_comment)
    ImageView ivComment;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.img_admire)
    ImageView imgAdmire;
    @BindView(R.id.ll_admire)
    LinearLayout llAdmire;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    private Drawable is_admire, no_admire;
    @BindView(R.id.player_view)
    JCVideoPlayerStandard mPlayerView;
    private View headView;
    private ImageView img_head, img_goods;
    private TextView tv_name, tv_time, tv_reading_num, tv_content, tv_goods_name;
    private LinearLayout ll_goods;
    /**
     * id keys every request and the share link; getStringExtra returns null when an extra is
     * absent, so the "" initial values do not survive onCreate in that case.
     */
    private String id, VIDEO_URL = "", IMAGE_URL = "";
    /**
     * Starts as an empty bean and is replaced only when getPostInfo receives a response whose code
     * is 200.
     */
    private GetArticleInfo.DataBean infoData = new GetArticleInfo.DataBean();
    /**
     * is_collect mirrors the server's collect flag; page is the 1-based comment page; refreshType
     * 1 means the next comment response replaces the list and 2 means it is appended; imgwidth
     * sizes the comment images.
     */
    private int is_collect = 0, page = 1, refreshType = 1, imgwidth;
    /**
     * Backing list handed to the adapter, so the activity and the adapter share it and item clicks
     * index it directly.
     */
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();
    private ArticleCommentAdapter articleCommentAdapter;
    private Intent intent;
    private ProgressDialog pd;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Toggle for iv_comment: 0 means the next tap jumps to the comments, 1 means it returns to the
     * top.
     */
    private int type = 0;
    /**
     * Called when a platform is picked on the board opened by ToShare; it builds the web link from
     * id and takes its title and description from infoData.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage umImage;
            // TextUtils.isEmpty covers both null and "", so either case falls back to the app logo
            // as the thumbnail.
            if (!TextUtils.isEmpty(IMAGE_URL)) {
                umImage = new UMImage(PostInfoVideoActivity.this, IMAGE_URL);
            } else {
                umImage = new UMImage(PostInfoVideoActivity.this, R.mipmap.app_logo);
            }
            UMWeb web = new UMWeb("http://share.example/video?id=" + id);
            web.setTitle(infoData.getArticle().getTitle());//标题
            web.setDescription(infoData.getArticle().getAbstractX());//描述
            web.setThumb(umImage);  //缩略图
            // The callback shows the progress dialog on start and reports a successful share to
            // the server through addShareLog.
            new ShareAction(PostInfoVideoActivity.this).setPlatform(share_media).withMedia(web).setCallback(new CustomShareListener(PostInfoVideoActivity.this)).share();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind so the bound views exist, and the extras
        // must be read before init, which uses VIDEO_URL and IMAGE_URL.
        setContentView(R.layout.activity_post_info_video);
        id = getIntent().getStringExtra("id");
        VIDEO_URL = getIntent().getStringExtra("VIDEO_URL");
        IMAGE_URL = getIntent().getStringExtra("IMAGE_URL");
        Log.e("aaa", VIDEO_URL + "======VIDEO_URL");
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pd is created in init, so it exists here; this is also where the share progress dialog
        // is dismissed.
        pd.dismiss();
        // Stops every player so the video does not keep playing while the activity is hidden.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * initDialog runs first because the share callbacks and onPause use pd, and the client is
     * given the application's OkHttpClient before any request. Both requests are started last,
     * after the adapter exists, because their callbacks write to it.
     */
    private void init() {
        initDialog();
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        is_admire = getResources().getDrawable(R.mipmap.ic_article_sc2);
        is_admire.setBounds(0, 0, is_admire.getMinimumWidth(), is_admire.getMinimumHeight());
        no_admire = getResources().getDrawable(R.mipmap.ic_article_sc);
        no_admire.setBounds(0, 0, no_admire.getMinimumWidth(), no_admire.getMinimumHeight());
        mRefreshLayout.addOnRefreshListener(this);
        // Screen mode 0 and an empty title; the cover image is loaded into the player's thumbnail
        // view.
        mPlayerView.setUp(VIDEO_URL, 0, "");
        Glide.with(PostInfoVideoActivity.this).load(IMAGE_URL).into(mPlayerView.thumbImageView);
        // Inflating against the list's parent with attachToRoot false gives the header proper
        // layout params without adding it there.
        headView = getLayoutInflater().inflate(R.layout.post_content_head, (ViewGroup) rvList.getParent(), false);
        img_head = headView.findViewById(R.id.img_head);
        img_head.setOnClickListener(this);
        tv_name = headView.findViewById(R.id.tv_name);
        tv_time = headView.findViewById(R.id.tv_time);
        tv_reading_num = headView.findViewById(R.id.tv_reading_num);
        tv_content = headView.findViewById(R.id.tv_content);
        img_goods = headView.findViewById(R.id.img_goods);
        tv_goods_name = headView.findViewById(R.id.tv_goods_name);
        ll_goods = headView.findViewById(R.id.ll_goods);
        ll_goods.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);
        // Integer arithmetic: with imgwidth 360, (360-85)/3 = 91, which dp2px converts to pixels
        // for the comment images.
        articleCommentAdapter = new ArticleCommentAdapter(mData, WindowUtils.dp2px(getApplicationContext(),(imgwidth-85)/3));
        articleCommentAdapter.setOnLoadMoreListener(this, rvList);
        rvList.addItemDecoration(new RecyclerViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(getApplicationContext(), R.color.line)));
        rvList.setAdapter(articleCommentAdapter);
        // The header occupies adapter position 0, so the first comment is at position 1.
        articleCommentAdapter.addHeaderView(headView);
        articleCommentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_main:
                        intent = new Intent(getApplicationContext(), AskingDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) mData.get(position));
                        intent.putExtras(bundle);
                        // The id extra is sent as a string, built from the item's id.
                        intent.putExtra("id", mData.get(position).getId() + "");
                        startActivity(intent);
                        break;
                }
            }
        });
        getPostInfo();
        getComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_head:
                intent = new Intent(getApplicationContext(), EnterpriseIndexActivity.class);
                // The author's company id comes from the article; product_id is added only when
                // the post has a product.
                intent.putExtra("id", infoData.getArticle().getCompany_id() + "");
                if (infoData.getProduct() != null)
                    intent.putExtra("product_id",infoData.getProduct().getId());
                startActivity(intent);
                break;
            case R.id.ll_goods:
                intent = new Intent(getApplicationContext(), ProductDetailsActivity2.class);
                // setData makes ll_goods visible only when the post has a product.
                intent.putExtra("id", infoData.getProduct().getId() + "");
                startActivity(intent);
                break;
            case R.id.ll_comment:
                // A UId of 0 is treated as not logged in, and the user is sent to the login screen
                // instead.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                    intent.putExtra("tags", infoData.getArticle().getTags());
                    intent.putExtra("article_id", infoData.getArticle().getId() + "");
                    intent.putExtra("type", 1);
                    // Request code 123 is matched in onActivityResult, which reloads the comments
                    // when either of two result codes comes back.
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.iv_comment:
                if (type == 0) {
                    type = 1;
                    // Position 1 is the first comment because the header holds position 0; the
                    // jump down is instant, the return to the top is animated.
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
                    // doCollect refetches the post on success, so the collect icon is updated from
                    // the server's reply.
                    doCollect();
                }
                break;
            case R.id.ll_share:
                ToShare();
                break;
        }
    }

    @Override
    public void onRefresh() {
        refreshType = 1;
        page = 1;
        getComment();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // page moves forward before the request; if it fails, onCommentFailed moves it back, so a
        // page that fails at 3 returns to 2 and the next load-more asks for 3 again.
        ++page;
        getComment();
    }

    private void getPostInfo() {
        mClient
                .getBuilder()
                .url("https://api.example/index.php/article/Article/get_info")
                .putParams("id", id)
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        // Skips the response once the activity is destroyed, since setData writes
                        // to its views.
                        if (isDestroyed()) return;
                        Log.e("getInfo", response);
                        Gson gson = new Gson();
                        // The body is parsed twice: first as ReturnData to read the code, then as
                        // GetArticleInfo only when the code is 200; for any other code infoData
                        // stays as it was.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetArticleInfo data = gson.fromJson(response, GetArticleInfo.class);
                            infoData = data.getData();
                            setData();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Copies the article fields into the header and the bottom bar; any non-zero is_collect shows
     * the filled icon, and the comment badge is shown only for a count above 0.
     */
    private void setData() {
        tv_content.setText(infoData.getArticle().getTitle());
        GlideUtils.loadImageViewRound(this, infoData.getArticle().getAvatar(), img_head);
        tv_name.setText(infoData.getArticle().getAuthor_name());
        tv_time.setText(infoData.getArticle().getCtime());
        // The read count is shown with a play-count suffix.
        tv_reading_num.setText(infoData.getArticle().getRead_count() + "次播放");
        is_collect = infoData.getArticle().getIs_collect();
        if (is_collect == 0) {
            imgAdmire.setImageDrawable(getResources().getDrawable(R.mipmap.ic_article_sc));
        } else {
            imgAdmire.setImageDrawable(getResources().getDrawable(R.mipmap.ic_article_sc2));
        }
        if (infoData.getProduct() != null) {
            ll_goods.setVisibility(View.VISIBLE);
            Glide.with(this).load(infoData.getProduct().getLogo()).into(img_goods);
            tv_goods_name.setText(infoData.getProduct().getTitle());
        }
        if (infoData.getArticle().getComment_total() > 0) {
            tvComment.setText(infoData.getArticle().getComment_total() + "");
            tvComment.setVisibility(View.VISIBLE);
        } else {
            tvComment.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the page held in page; the callback reads refreshType when the response arrives to
     * decide whether to replace or append.
     */
    private void getComment() {
        mClient
                .getBuilder()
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
                            if (refreshType == 1) {
                                // Replacing happens in place on mData before setNewData, so the
                                // adapter keeps using the same list the click handler reads.
                                mData.clear();
                                mData.addAll(getList.getData());
                                articleCommentAdapter.setNewData(mData);
                            } else {
                                // Appending goes through the adapter; loadMoreComplete then lets
                                // it ask for the next page.
                                articleCommentAdapter.addData(getList.getData());
                                articleCommentAdapter.loadMoreComplete();
                            }
                            /**
                             * 当数据不满10条时，提示无更多数据了
                             */
                            if (getList.getData().size() < 10) {
                                // With 7 items the list ends here; with exactly 10 another page is
                                // requested, and the list ends when that one comes back shorter.
                                articleCommentAdapter.loadMoreEnd(false);
                            }
                            // The refresh indicator is cleared after every response.
                            mRefreshLayout.refreshComplete();
                        } else {
                            // A non-200 code is handled the same way as a network failure.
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

    /**
     * Only a failed load-more steps page back, because a refresh always asks for page 1.
     */
    private void onCommentFailed() {
        mRefreshLayout.refreshComplete();
        if (refreshType == 2) {
            --page;
            articleCommentAdapter.loadMoreFail();
        }
    }

    /**
     * Sends uid and id as a POST; the server's message is shown whatever the code, and only a 200
     * triggers a reload of the post.
     */
    private void doCollect() {
        mClient
                .postBuilder()
                .url("https://api.example/index.php/article/Article/do_collect")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("id", id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("doCollect", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            getPostInfo();
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    //初始化加载对话框
    private void initDialog() {
        // The dialog cannot be dismissed by touching outside it; its cancel listener does nothing
        // extra.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * 分享
     */
    private void ToShare() {
        // Offers only QQ, QZONE, WEIXIN and WEIXIN_CIRCLE; the share itself is built by
        // shareBoardlistener once a platform is chosen.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(infoData.getArticle().getTitle())
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }



    /**
     * 分享回调
     */
    private class CustomShareListener implements UMShareListener {
        /**
         * Toasts use the activity obtained through this reference.
         */
        private WeakReference<PostInfoVideoActivity> mActivity;

        private CustomShareListener(PostInfoVideoActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Shows the dialog while the share runs.
            pd.setMessage(getString(R.string.Is_shard));
            pd.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share is reported to the server before the toast is shown.
            addShareLog(platform);
            Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
            }
            Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs a share with type "2", the post title, its id, the user's uid and token, and share_type
     * derived from the platform's enum name.
     */
    private void addShareLog(SHARE_MEDIA platform) {
        // QQ maps to 1, QZONE to 2, WEIXIN to 3 and WEIXIN_CIRCLE to 4. Any other platform sends 0.
        int share_type = 0;
        if (platform.name().equals("QQ")) {
            share_type = 1;
        } else if (platform.name().equals("QZONE")) {
            share_type = 2;
        } else if (platform.name().equals("WEIXIN")) {
            share_type = 3;
        } else if (platform.name().equals("WEIXIN_CIRCLE")) {
            share_type = 4;
        }
        mClient
                .postBuilder()
                .url("https://api.example/index.php/im/im/add_share_log")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("type", "2")
                .putParams("title", infoData.getArticle().getTitle())
                .putParams("share_type", share_type + "")
                .putParams("id", id + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addShareLog", response);
                Gson gson = new Gson();
                // The parsed reply is not read further; the response is only logged.
                ReturnData data = gson.fromJson(response, ReturnData.class);
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    /**
     * Sticky, so the last FirstEvent posted before registration is delivered when the activity
     * registers; POSTING runs the handler on the thread that posted the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        // Only the "INFOrefresh" message reloads the comments, and it reloads them from page 1.
        if(event.getMsg().equals("INFOrefresh")) {
            refreshType = 1;
            page = 1;
            getComment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library receives results returned from the platform apps, before
        // the request-code check for the comment screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // Either code from the comment screen reloads the comments from the first page.
            if (resultCode == 234 || resultCode == 345) {
                refreshType = 1;
                page = 1;
                getComment();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no events are delivered once the activity is gone.
        EventBus.getDefault().unregister(this);
    }

}
