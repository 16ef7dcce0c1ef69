/*
 * Shows one question with its header card, its linked product, video or article, and a paged list
 * of answers. onCreate binds views, registers for events and runs init. init builds the header and
 * answer adapter and starts two independent requests. getQuestionInfo fills infoData and then
 * setData draws the header, while getAnswerList fills or extends mData. page and refreshType are
 * shared by refresh, load-more, event and result paths, and each answer request snapshots them.
 * Header clicks use infoData, so most of them wait until the question request has succeeded.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.GetBuilder;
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
import example.com.dayconvertcloud.adapter.DiscussAnswerAdapter;
import example.com.dayconvertcloud.adapter.ImageGridClickAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetAnswerListData;
import example.com.dayconvertcloud.json.GetQuestionInfoData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, pull-to-refresh and load-more listener. Answer requests use page 1 for a
 * replace and later pages for appends, and posted FirstEvent messages keep other screens in step
 * after a follow or delete.
 */
public class AskingDetailActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private View headView;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    private TextView tv_name, tv_time, tv_pcounts, tv_admire, tv_titile, tv_goods_name;
    private NoScrollGridView gv_img;
    private LinearLayout ll_focus, ll_product;
    private ImageView img_head, img_goods, img_type;
    /**
     * Mode of the next answer request: 1 replaces the list with page 1 and 2 appends a further
     * page. It is read when the request is sent, not when the reply arrives.
     */
    private int refreshType = 1;
    private String id;
    private int page = 1;
    private DiscussAnswerAdapter discussAnswerAdapter;
    private ImageGridClickAdapter imageGridClickAdapter;
    private List<GetAnswerListData.DataBean> mData = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    /**
     * Toggle for the comment-icon jump: 0 means the next tap jumps to the answers and 1 means it
     * scrolls back to the top.
     */
    private int type = 0;
    @BindView(R.id.tv_do)
    TextView tvDo;
    @BindView(R.id.img_admire)
    ImageView imgAdmire;
    @BindView(R.id.ll_admire)
    LinearLayout llAdmire;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    @BindView(R.id.ll_comment)
    LinearLayout llComment;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private OkHttpCommonClient mClient;
    private ProgressDialog pd;
    /**
     * Follow flag copied from the last question reply; 0 means not followed and any other value
     * means followed.
     */
    private int is_collect = 0;
    private ImageView image_article;
    private TextView tv_article_title, tv_article_name, tv_article_time;
    private LinearLayout ll_article;
    private ImageView image_live;
    private TextView tv_live_title, tv_live_name, tv_live_time,tv_play_time;
    private LinearLayout ll_live;
    private Intent intent;
    /**
     * Taken from WindowUtils once in onCreate. Both image-size formulas subtract a margin from it,
     * divide by three and pass the result through dp2px.
     */
    private int imgwidth;
    private Dialog alertLog;
    /**
     * Stays null until getQuestionInfo gets a 200 reply; the click handlers that check it do
     * nothing before then.
     */
    private GetQuestionInfoData.DataBean infoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asking_detail);
        ButterKnife.bind(this);
        // Registration here is undone in onDestroy; onEventPost receives FirstEvent messages only
        // while the activity is registered.
        EventBus.getDefault().register(this);
        // Question id from the launching intent, sent as a string parameter with the question,
        // answer, follow and share requests.
        id = getIntent().getStringExtra("id");
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        initDialog();
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        llAdmire.setVisibility(View.GONE);
        tvTitle.setText("示例应用");
        mRefreshLayout.addOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvList.setLayoutManager(linearLayoutManager);
        // The parent is passed only so the header gets layout params; attachToRoot is false
        // because the adapter adds the header itself on the next steps.
        headView = getLayoutInflater().inflate(R.layout.ask_detail_head, (ViewGroup) rvList.getParent(), false);
        tv_titile = headView.findViewById(R.id.tv_titile);
        tv_name = headView.findViewById(R.id.tv_name);
        img_head = headView.findViewById(R.id.img_head);
        tv_pcounts = headView.findViewById(R.id.tv_pcounts);
        tv_time = headView.findViewById(R.id.tv_time);
        gv_img = headView.findViewById(R.id.gv_img);
        ll_focus = headView.findViewById(R.id.ll_focus);
        ll_focus.setOnClickListener(this);
        tv_admire = headView.findViewById(R.id.tv_admire);
        img_type = headView.findViewById(R.id.img_type);
        //关联产品
        tv_goods_name = headView.findViewById(R.id.tv_goods_name);
        img_goods = headView.findViewById(R.id.img_goods);
        ll_product = headView.findViewById(R.id.ll_product);
        ll_product.setOnClickListener(this);
        //关联文章
        tv_article_title = headView.findViewById(R.id.tv_article_title);
        tv_article_name = headView.findViewById(R.id.tv_article_name);
        tv_article_time = headView.findViewById(R.id.tv_article_time);
        image_article = headView.findViewById(R.id.image_article);
        ll_article = headView.findViewById(R.id.ll_article);
        ll_article.setOnClickListener(this);
        //关联干货
        tv_live_title = headView.findViewById(R.id.tv_live_title);
        tv_live_name = headView.findViewById(R.id.tv_live_name);
        tv_live_time = headView.findViewById(R.id.tv_live_time);
        image_live = headView.findViewById(R.id.image_live);
        ll_live = headView.findViewById(R.id.ll_live);
        tv_play_time = headView.findViewById(R.id.tv_play_time);
        ll_live.setOnClickListener(this);
        // Sent before the adapter exists, but its callback only touches the header views, which
        // are already looked up above.
        getQuestionInfo();
        // Image size for answer thumbnails: with imgwidth 360, (360 - 85) / 3 is 91 by integer
        // division, and that value goes through dp2px.
        discussAnswerAdapter = new DiscussAnswerAdapter(mData, WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) /3));
        discussAnswerAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(discussAnswerAdapter);
        // The header becomes adapter position 0, so the first answer shows at position 1, which
        // the comment-icon jump relies on.
        discussAnswerAdapter.addHeaderView(headView);
        discussAnswerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_main:
                        // position indexes mData. An answer that already has replies opens the
                        // reply screen with the whole answer bean. One with none opens the
                        // composer in mode 3 for that answer, and its result comes back through
                        // onActivityResult with request code 234.
                        if (mData.get(position).getComment_total() > 0) {
                            intent = new Intent(getApplicationContext(), ReplyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", (Serializable) mData.get(position));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                            intent.putExtra("comment_id", "" + mData.get(position).getId());
                            intent.putExtra("type", 3);
                            startActivityForResult(intent, 234);
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        // The first page is loaded with refreshType still 1, so its reply replaces the empty list.
        getAnswerList();
    }

    @Override
    public void onClick(View v) {
        // One handler for the header cards and the bound toolbar views, switched on the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.tv_do:
                if (infoData == null) {
                    break;
                }
                intent = new Intent(getApplicationContext(), AddAnswerActivity.class);
                intent.putExtra("id", "" + infoData.getId());
                startActivity(intent);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_article:
                intent = new Intent(getApplicationContext(), ArticleInfoActivity.class);
                intent.putExtra("id", "" + infoData.getArticle_id());
                intent.putExtra("share_img",infoData.getArticle().getCover().get(0));
                startActivity(intent);
                break;
            case R.id.ll_live:
                intent = new Intent(getApplicationContext(), PostInfoVideoActivity.class);
                intent.putExtra("id", "" + infoData.getArticle_id());
                intent.putExtra("VIDEO_URL", infoData.getVideo().getVideo());
                intent.putExtra("IMAGE_URL", infoData.getVideo().getCover().get(0));
                startActivity(intent);
                break;
            case R.id.ll_focus:
                // A uid of 0 means no user is logged in, so the login screen opens instead.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (infoData == null) {
                        break;
                    }
                    // The author sees a delete confirmation. Any other user toggles the follow
                    // state through doCollect.
                    if (CINAPP.getInstance().getUId() == infoData.getUid()) {
                        showAlertDialog("确定删除?", "确认", "取消");
                    } else {
                        doCollect();
                    }
                }
                break;
            case R.id.ll_product:
                intent = new Intent(getApplicationContext(), ProductDetailsActivity2.class);
                intent.putExtra("id", "" + infoData.getProduct_id());
                startActivity(intent);
                break;
            case R.id.ll_comment:
                // Posting a reply needs a logged-in user and loaded question data. The composer
                // opens in mode 2 with the question id, and request code 234 brings a reload
                // through onActivityResult.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (infoData == null) {
                    break;
                }
                intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                intent.putExtra("post_id", "" + infoData.getId());
                intent.putExtra("type", 2);
                startActivityForResult(intent, 234);
                break;
            case R.id.iv_comment:
                // First tap jumps to position 1, the first answer below the header, and the next
                // tap smooth-scrolls back to the header.
                if (type == 0) {
                    type = 1;
                    linearLayoutManager.scrollToPosition(1);
                } else {
                    type = 0;
                    rvList.smoothScrollToPosition(0);
                }
                break;
            case R.id.ll_share:
                if (infoData == null) {
                    break;
                }
                ToShare();
                break;
        }
    }

    private void showAlertDialog(String msg,String ok, String cancel){
         // Only the positive button acts: it calls deleteQuestion with the loaded question id. The
         // negative button just closes the dialog.
         alertLog = DialogUIUtils.showAlert(this, "提示", msg, "", "",ok, cancel, false, true, false, new DialogUIListener() {
            @Override
            public void onPositive() {
                deleteQuestion(infoData.getId());
            }

            @Override
            public void onNegative() {

            }
        }).show();
    }

    /**
     * Fetches the question as seen by the current user, whose id is sent so the reply can carry
     * that user's follow flag.
     */
    private void getQuestionInfo() {
        mClient.getBuilder().url("https://api.askapp.example/index.php/question/Question/postInfo")
                .putParams("id", id)
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                // The reply can arrive after the screen is gone, so setData must not touch
                // destroyed views.
                if (isDestroyed()) return;
                Log.e("getQuestionInfo", response);
                Gson gson = new Gson();
                // Parsed twice: once as ReturnData to read the status code, then as the full type
                // only when the code is 200. Other codes leave infoData and the header unchanged.
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetQuestionInfoData data = gson.fromJson(response, GetQuestionInfoData.class);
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
     * Draws the header from infoData and is run again after every successful follow toggle, so the
     * label and icon follow the new is_collect.
     */
    private void setData() {
        tv_titile.setText(infoData.getTitle());
        tv_name.setText(infoData.getUsername());
        tv_pcounts.setText(infoData.getPcounts() + "讨论");
        tv_time.setText(infoData.getCtime());
        GlideUtils.loadImageViewRound(this, infoData.getAvatar(), img_head);
        is_collect = infoData.getIs_collect();
        // The author's own question shows a delete action in place of the follow control, in grey
        // with the same icon as the followed state.
        if (CINAPP.getInstance().getUId() == infoData.getUid()) {
            tv_admire.setText("删除");
            tv_admire.setTextColor(getResources().getColor(R.color.grey2));
            img_type.setImageDrawable(getResources().getDrawable(R.mipmap.ic_dj));
        } else {
            if (is_collect == 0) {
                tv_admire.setText("关注话题");
                tv_admire.setTextColor(getResources().getColor(R.color.main_color));
                img_type.setImageDrawable(getResources().getDrawable(R.mipmap.ic_jia));
            } else {
                tv_admire.setText("已关注");
                tv_admire.setTextColor(getResources().getColor(R.color.grey2));
                img_type.setImageDrawable(getResources().getDrawable(R.mipmap.ic_dj));
            }
        }

        // The picture grid uses square cells of (imgwidth - 40) / 3 before dp2px, and it is hidden
        // when there are no pictures.
        if (infoData.getPics().size() > 0) {
            gv_img.setVisibility(View.VISIBLE);
            imageGridClickAdapter = new ImageGridClickAdapter(this, infoData.getPics(), WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) /3), WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) /3));
            gv_img.setAdapter(imageGridClickAdapter);
        } else {
            gv_img.setVisibility(View.GONE);
        }
        if (infoData.getComment_total() > 0) {
            tvComment.setText(infoData.getComment_total() + "");
            tvComment.setVisibility(View.VISIBLE);
        } else {
            tvComment.setVisibility(View.GONE);
        }
        // link_type picks which linked card to show: 1 product, 2 video and 3 article. Any other
        // value leaves all three cards as they are.
        switch (infoData.getLink_type()) {
            case 1://关联产品
                ll_product.setVisibility(View.VISIBLE);
                Glide.with(this).load(infoData.getProduct().getLogo()).into(img_goods);
                tv_goods_name.setText(infoData.getProduct().getTitle());
                break;
            case 2://关联干货
                ll_live.setVisibility(View.VISIBLE);
                Glide.with(this).load(infoData.getVideo().getCover().get(0)).into(image_live);
                tv_live_title.setText(infoData.getVideo().getTitle());
                tv_live_name.setText(infoData.getVideo().getCompany_name());
                tv_live_time.setText(infoData.getVideo().getCtime());
                tv_play_time.setText(infoData.getVideo().getVideo_time());
                break;
            case 3://关联文章
                ll_article.setVisibility(View.VISIBLE);
                Glide.with(this).load(infoData.getArticle().getCover().get(0)).into(image_article);
                tv_article_title.setText(infoData.getArticle().getTitle());
                tv_article_name.setText(infoData.getArticle().getCompany_name());
                tv_article_time.setText(infoData.getArticle().getCtime());
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 in replace mode, so the reply clears mData before the new page is
        // added.
        page = 1;
        refreshType = 1;
        getAnswerList();
    }

    @Override
    public void onLoadMoreRequested() {
        // page grows by one per load-more request and goes back by one if that request fails.
        // Only refresh, the INFOrefresh and addAnswer events and a composer result reset it to 1.
        page++;
        // Marks the request as an append, so its reply goes through addData and closes the
        // load-more footer.
        refreshType = 2;
        getAnswerList();
    }

    private void getAnswerList() {
        // Mode and page are copied into finals because refresh, event or result paths can change
        // the fields before this reply arrives.
        final int requestType = refreshType;
        final int requestPage = page;
        ((GetBuilder) mClient.getBuilder().url("https://api.askapp.example/index.php/question/question_answer/getAnswerList")
                .putParams("id", id)
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
        ).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getAnswerList", response);
                // Only load-more replies are checked here. A replace reply is applied even if a
                // newer request is pending.
                if (requestType == 2 && page != requestPage) {
                    return; // a refresh was sent after this load-more; its reply is stale
                }
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                // 200 is the only success code. Any other code is handled like a network failure.
                if (returnData.getCode() == 200) {
                    GetAnswerListData getList = gson.fromJson(response, GetAnswerListData.class);
                    // refreshType is taken when the request is sent, not when the response
                    // arrives. 1 replaces the whole list with page 1; any other value appends and
                    // closes the load-more spinner.
                    if (requestType == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        // mData is the adapter's own list from construction, and setNewData
                        // receives that same list after it is refilled.
                        discussAnswerAdapter.setNewData(mData);
                    } else {
                        discussAnswerAdapter.addData(getList.getData());
                        discussAnswerAdapter.loadMoreComplete();
                    }
                    // A short page, fewer than 10 items, ends paging. For example, if page 3
                    // returns 4 answers they are appended and no more load-more requests follow.
                    if (getList.getData().size() < 10) {
                        discussAnswerAdapter.loadMoreEnd(false);
                    }
                    // Stops the pull-to-refresh indicator after both replace and append replies.
                    mRefreshLayout.refreshComplete();
                } else {
                    onAnswerListFailed(requestType, requestPage);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                onAnswerListFailed(requestType, requestPage);
            }
        });
    }

    /**
     * A failed refresh only stops the refresh indicator. A failed load-more rolls page back only
     * if no refresh has reset it since. For example, a failed request for page 3 sets page back to
     * 2, so the retry asks for 3 again.
     */
    private void onAnswerListFailed(int requestType, int requestPage) {
        if (requestType == 1) {
            mRefreshLayout.refreshComplete();
        } else if (page == requestPage) {
            page--;
            discussAnswerAdapter.loadMoreFail();
        }
    }

    private void doCollect() {
        // Toggles the follow state on the server. On 200 it re-fetches the question so setData
        // redraws the label, and posts "addTagsQuestion" for other subscribers.
        mClient.postBuilder().url("https://api.askapp.example/index.php/question/question/do_collect")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("id", id)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("doCollect", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    getQuestionInfo();
                    EventBus.getDefault().post(new FirstEvent("addTagsQuestion"));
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

    /**
     * The parameter shadows the id field and carries the numeric question id from infoData.
     */
    private void deleteQuestion(int id) {
        mClient.postBuilder().url("https://api.askapp.example/index.php/question/question/deletepost")
                .putParams("id", id + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("deleteQuestion", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                // The server message is shown whatever the code. Only a 200 reply notifies
                // subscribers and closes this screen.
                Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                if (returnData.getCode() == 200) {
                    EventBus.getDefault().post(new FirstEvent("addTagsQuestion"));
                    finish();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the share progress dialog that CustomShareListener.onStart may have opened.
        pd.dismiss();
    }

    /**
     * Builds the progress dialog once. It is reused for sharing, and onStart changes its message
     * before showing it.
     */
    private void initDialog() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        pd.setMessage("正在加载中...");
    }

    private void ToShare() {
        // Opens the share board limited to the QQ, QZONE, WEIXIN and WEIXIN_CIRCLE platforms. The
        // chosen platform is handled by shareBoardlistener.
        new ShareAction(this).setDisplayList(
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(infoData.getTitle())
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    /**
     * Builds the shared web link from the question id, uses the title as both title and
     * description, and uses the first question picture or the app logo as the thumbnail.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image;
            if (infoData.getPics().size() > 0) {
                image = new UMImage(AskingDetailActivity.this, infoData.getPics().get(0));
            } else {
                image = new UMImage(AskingDetailActivity.this, R.mipmap.app_logo);
            }
            UMWeb web = new UMWeb("http://share.askapp.example/ask?id="+ id);
            web.setTitle(infoData.getTitle());
            web.setDescription(infoData.getTitle());
            web.setThumb(image);
            new ShareAction(AskingDetailActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(new CustomShareListener(AskingDetailActivity.this)).share();
        }
    };

    /**
     * Reports share progress for one share. It holds the activity weakly for its toasts and
     * records a successful share on the server through addShareLog.
     */
    private class CustomShareListener implements UMShareListener {
        private WeakReference<AskingDetailActivity> mActivity;

        private CustomShareListener(AskingDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            pd.setMessage(getString(R.string.Is_shard));
            // Shown when the share starts and closed in onPause.
            pd.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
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
     * Sends a share record with content type "3", the question title and id, the user id and
     * token, and the numeric channel.
     */
    private void addShareLog(SHARE_MEDIA platform) {
        int share_type=0;
        // Share channels are sent as numbers: QQ 1, QZONE 2, WEIXIN 3, WEIXIN_CIRCLE 4. Any
        // other platform sends 0.
        if ( platform.name().equals("QQ")){
            share_type=1;
        }else  if (platform.name().equals("QZONE")){
            share_type=2;
        }else  if (platform.name().equals("WEIXIN")){
            share_type=3;
        }else  if (platform.name().equals("WEIXIN_CIRCLE")){
            share_type=4;
        }
        mClient.postBuilder().url("https://api.askapp.example/index.php/im/im/add_share_log")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("type", "3")
                .putParams("title", infoData.getTitle() )
                .putParams("share_type", share_type+"")
                .putParams("id", id + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addShareLog", response);
                Gson gson = new Gson();
                ReturnData data = gson.fromJson(response, ReturnData.class);
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    /**
     * Reloads the first page in replace mode when another screen posts "INFOrefresh" or
     * "addAnswer". Other messages are ignored. POSTING runs the handler on the thread that posted
     * the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("INFOrefresh") || event.getMsg().equals("addAnswer")) {
            refreshType = 1;
            page = 1;
            getAnswerList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share SDK first, because its platform flows return through this
        // callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 234 is used by both composer launches. Result code 345 or 456 reloads page
        // 1 in replace mode, and any other result changes nothing.
        if (requestCode == 234) {
            if (resultCode == 345 || resultCode == 456) {
                refreshType = 1;
                page = 1;
                getAnswerList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus no longer delivers events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

}
