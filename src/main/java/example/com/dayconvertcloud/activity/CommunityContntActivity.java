/*
 * Shows one community tag's page: a header with the tag's cover, icon, summary and follow button
 * above a paged list of posts for that tag. onCreate reads tag_id from the intent, and init builds
 * the header, attaches it to the list adapter, and then fires getTagDetail and getQuestionList.
 * Pull-to-refresh, load-more and the EventBus "addTagsQuestion" event all go through
 * getQuestionList. They share the page and refreshType fields, which each request copies when it
 * is sent. Following is toggled through set_focus, and setIsFocus redraws both follow buttons from
 * the result.
 */
package example.com.dayconvertcloud.activity;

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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.AskingHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.GetTagDetailData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityContntActivity extends SlidingActivity implements View.OnClickListener ,VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.img_post)
    ImageView imgPost;
    @BindView(R.id.img_refresh)
    ImageView imgRefresh;
    @BindView(R.id.img_logo)
    ImageView imgLogo;

    private Intent intent;
    private OkHttpCommonClient mClient;
    private View headView;
    private ImageView img_cover, img_icon;
    private TextView tv_summary, tv_tag, tv_focus, tv_line;
    private LinearLayout ll_recruitment, ll_live, ll_expert;
    private int imgwidth;
    private int tag_id;
    private String title;
    private LinearLayoutManager linearLayoutManager;
    private ImageView img_back2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_contnt);
        ButterKnife.bind(this);
        // Registers this activity as a FirstEvent subscriber; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The value is used as a dp count: init subtracts 40, divides by three and converts the
        // result with dp2px.
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        // Defaults to 0 when the extra is missing; the value is sent unchanged as tag_id in every
        // request below.
        tag_id = getIntent().getIntExtra("tag_id", 0);
        title = getIntent().getStringExtra("title");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        imgLogo.setVisibility(View.VISIBLE);
        mRefreshLayout.addOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);
        // The parent is passed only so the header gets layout params; attachToRoot is false
        // because the adapter adds the view itself through addHeaderView.
        headView = getLayoutInflater().inflate(R.layout.community_content_head, (ViewGroup) rvList.getParent(), false);
        img_back2 = headView.findViewById(R.id.img_back2);
        img_back2.setOnClickListener(this);
        img_icon = headView.findViewById(R.id.img_icon);
        img_cover = headView.findViewById(R.id.img_cover);
        tv_tag = headView.findViewById(R.id.tv_tag);
        tv_summary = headView.findViewById(R.id.tv_summary);
        tv_focus = headView.findViewById(R.id.tv_focus);
        tv_focus.setOnClickListener(this);
        tv_line = headView.findViewById(R.id.tv_line);
        ll_recruitment = headView.findViewById(R.id.ll_recruitment);
        ll_recruitment.setOnClickListener(this);
        ll_live = headView.findViewById(R.id.ll_live);
        ll_live.setOnClickListener(this);
        ll_expert = headView.findViewById(R.id.ll_expert);
        ll_expert.setOnClickListener(this);
        // The recruitment entry and its divider stay hidden unless the tag id is exactly 40.
        if (tag_id == 40) {
            ll_recruitment.setVisibility(View.VISIBLE);
            tv_line.setVisibility(View.VISIBLE);
        }
        getTagDetail();
        // Integer division gives each image a dp width that is then converted to pixels. For
        // example, an imgwidth of 360 gives (360 - 40) / 3 = 106 dp.
        askingHomeAdapter = new AskingHomeAdapter(mData, WindowUtils.dp2px(this,
                (imgwidth - 40) / 3));
        // Binding to rvList lets the adapter call onLoadMoreRequested when the list is scrolled to
        // its end.
        askingHomeAdapter.setOnLoadMoreListener(this, rvList);
        askingHomeAdapter.addHeaderView(headView);
        rvList.setAdapter(askingHomeAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped post is passed whole under "data", and its id is passed separately as
                // a string under "id".
                intent = new Intent(getApplicationContext(), AskingDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",  mData.get(position));
                intent.putExtras(bundle);
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top bar is hidden only while the header row (position 0) is first and the
                // estimated scroll is at most 120. Both of the other branches show it, so any
                // other state shows the bar.
                int totalDy = getScollYDistance();
                int item = linearLayoutManager.findFirstVisibleItemPosition();
                if (totalDy <= 120 && item == 0) {
                    llHead.setVisibility(View.GONE);
                } else if (totalDy < 100 && item == 1) {
                    llHead.setVisibility(View.VISIBLE);
                } else {
                    llHead.setVisibility(View.VISIBLE);
                }
            }
        });
        getQuestionList();
    }
    /**
     * Estimates the vertical scroll as the first visible position times that row's height, minus
     * its top offset. This assumes that earlier rows have the same height. For example, position 0
     * with top -80 gives 80, and position 2 with height 300 and top -50 gives 650.
     */
    public int getScollYDistance() {
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = linearLayoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        int y = (position) * itemHeight - firstVisiableChildView.getTop();
       return y;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
            case R.id.img_back2:
                finish();
                break;
            case R.id.tv_right:
            case R.id.tv_focus:
                setfocus();
                break;
            case R.id.img_post:
                // A uid of 0 is treated as not logged in, so the user is sent to the login screen
                // instead of the post editor.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                    intent.putExtra("tag_id", tag_id);
                    startActivity(intent);
                }
                break;
            case R.id.img_refresh:
                if (mRefreshLayout != null) {
                    // Scrolls back to the top before starting the refresh, so the refresh header
                    // is on screen.
                    rvList.scrollToPosition(0);
                    mRefreshLayout.autoRefresh();
                }
                break;
            case R.id.ll_live:
                intent = new Intent(getApplicationContext(), CommunityLiveActivity.class);
                intent.putExtra("tid", tag_id);
                startActivity(intent);
                break;
            case R.id.ll_recruitment:
                intent = new Intent(getApplicationContext(), RecruitListActivity.class);
                // Passes company_id as the string "0", not as an int.
                intent.putExtra("company_id", "0");
                startActivity(intent);
                break;
            case R.id.ll_expert:
                intent = new Intent(getApplicationContext(), AnchorExpertActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Loads the tag header. The response is parsed twice: first as ReturnData to check the code,
     * then as GetTagDetailData. A code other than 200 is ignored and a failure is only logged, so
     * the header then keeps its empty state.
     */
    private void getTagDetail() {
        mClient.getBuilder()
                .url("https://app.service.example/index.php/question/tag/get_tag_detail")
                .putParams("tag_id", "" + tag_id)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionBanner", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetTagDetailData data = gson.fromJson(response, GetTagDetailData.class);
                            setData(data);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Fills the header and the top bar from one response. The icon URL is loaded both as the
     * rounded header icon and as the top-bar logo, and the tag name also becomes the screen title.
     */
    private void setData(GetTagDetailData data) {
        //封面图
        GlideUtils.loadImageView(this, data.getData().getCover(), img_cover);
        GlideUtils.loadImageViewRound(this, data.getData().getIcon(), img_icon);
        GlideUtils.loadImageView(this, data.getData().getIcon(), imgLogo);
        tv_tag.setText(data.getData().getTag());
        tv_summary.setText(data.getData().getSummary());

        tvTitle.setText(data.getData().getTag());
        setIsFocus(data.getData().getIs_focus());


    }

    /**
     * A value of 0 means not followed, and any other value means followed. Both follow buttons
     * (top bar and header) always get the same text, background and colour. A "CircleFocus" event
     * is posted on every call, including the first one from setData.
     */
    private void setIsFocus(int isFocus) {
        if (isFocus == 0) {
            //未关注
            tvRight.setText("关注");
            tvRight.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
            tvRight.setTextColor(getResources().getColor(R.color.focus_red));
            tv_focus.setText("关注");
            tv_focus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
            tv_focus.setTextColor(getResources().getColor(R.color.focus_red));
        } else {
            //已关注
            tvRight.setText("已关注");
            tvRight.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tvRight.setTextColor(getResources().getColor(R.color.white));
            tv_focus.setText("已关注");
            tv_focus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tv_focus.setTextColor(getResources().getColor(R.color.white));
        }
        EventBus.getDefault().post(new FirstEvent("CircleFocus"));

    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1 in replace mode.
        page = 1;
        refreshType = 1;
        getQuestionList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request is sent; onFailure steps it back if the request
        // fails.
        page++;
        refreshType = 2;
        getQuestionList();
    }

    /**
     * There is a single field for all requests; each request reads the mode when it is sent, and
     * its response is applied in that mode.
     */
    private int refreshType = 1;
    /**
     * A 1-based page index that is sent as the "page" parameter.
     */
    private int page = 1;
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();
    private AskingHomeAdapter askingHomeAdapter;

    private void getQuestionList() {
        // The mode and page are copied at send time, so a later refresh or load-more changing the
        // fields does not alter how this response is handled.
        final int type = refreshType;
        final int requestPage = page;

        mClient.getBuilder()
                .url("https://app.service.example/index.php/question/Question/getPostList")
                .putParams("page", "" + page)
                .putParams("tag_id", "" + tag_id)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionList", response);
                        // Drops an append response if the page has moved since the request was
                        // sent. For example, load-more sends page 3, then a refresh resets page to
                        // 1, so the page-3 result is discarded. Replace-mode responses are never
                        // dropped here.
                        if (type == 2 && page != requestPage) return;
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                            // Replace mode clears mData, refills it and hands it to the adapter.
                            // Append mode adds the new rows to the adapter and closes the
                            // load-more footer.
                            if (type == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                askingHomeAdapter.setNewData(mData);
                            } else {
                                askingHomeAdapter.addData(getList.getData());
                                askingHomeAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 rows is taken as the last page. For
                            // example, 7 rows ends paging, and passing false keeps the end footer
                            // visible.
                            if (getList.getData().size() < 10) {
                                askingHomeAdapter.loadMoreEnd(false);
                            }

                            // On code 200 the refresh indicator is cleared in both replace
                            // and append mode.
                            mRefreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // A replace-mode failure only stops the refresh indicator. An append
                        // failure rolls the page back when it is still the requested one. For
                        // example, page 3 fails, page returns to 2, and the next load-more asks
                        // for page 3 again.
                        if (type == 1) {
                            mRefreshLayout.refreshComplete();
                        } else if (page == requestPage) {
                            page--;
                            askingHomeAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Sends one toggle request with no target state. The server's message then decides the new
     * state: exactly "取消关注成功" means unfollowed, and any other message with code 200 means
     * followed. The message is shown as a toast whatever the code.
     */
    private void setfocus() {
        mClient.postBuilder()
                .url("https://app.service.example/index.php/question/tag/set_focus")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("tag_id", "" + tag_id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getTags", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
                            if (returnData.getMsg().equals("取消关注成功")) {
                                //取消成功
                                setIsFocus(0);
                            } else {
                                //关注成功
                                setIsFocus(1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }


    /**
     * Sticky delivery also passes a FirstEvent that was posted before this activity registered.
     * Only "addTagsQuestion" reloads the list from page 1, and other messages are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("addTagsQuestion")) {
            page = 1;
            refreshType = 1;
            getQuestionList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
