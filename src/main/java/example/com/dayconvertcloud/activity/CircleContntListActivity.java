/*
 * Shows the posts of one circle, identified by the "tag_id" intent extra, with a header carrying
 * the circle's cover, icon, summary, follow button and shortcut entries. On creation the activity
 * fetches the circle details and page 1 of the posts in parallel. Pull-to-refresh, the adapter's
 * load-more and the "addCirclePost" event all go through getQuestionList, steered by the shared
 * fields page and refreshType. Follow toggles go through setfocus and setIsFocus, which keep the
 * title bar button and the header button in the same state and notify other screens over EventBus.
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
import example.com.dayconvertcloud.adapter.CirclePostListAdapter2;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.GetTagDetailData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleContntListActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Circle id from the intent; 0 when the extra is missing, and sent as-is in every request.
     */
    private int tag_id;
    private View headView;
    /**
     * Mode for the next list request: 1 replaces the list, 2 appends a page. Set just before each
     * getQuestionList call.
     */
    private int refreshType = 1;
    /**
     * One-based page for the next list request: reset to 1 on refresh, raised on load-more, and
     * lowered again by onListFailed when a load-more fails.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter in init and refilled in place on refresh, so the adapter
     * and the click handler read the same items.
     */
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();
    private CirclePostListAdapter2 circlePostListAdapter;
    private LinearLayoutManager linearLayoutManager;
    private Intent intent;
    private int imgwidth;
    private String title;
    private OkHttpCommonClient mClient;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_post)
    ImageView imgPost;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.img_refresh)
    ImageView imgRefresh;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_head)
    LinearLayout llHead;

    private ImageView img_back2;
    private ImageView img_cover;
    private TextView tv_tag;
    private TextView tv_summary;
    private ImageView img_icon;
    private TextView tv_focus;
    private TextView tv_line;
    private LinearLayout ll_recruitment;
    private LinearLayout ll_live;
    private LinearLayout ll_expert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cicle_contnt_list);
        ButterKnife.bind(this);
        // Registered before init so the sticky subscription below is live from the start; paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        tag_id = getIntent().getIntExtra("tag_id", 0);
        title = getIntent().getStringExtra("title");
        init();
    }

    /**
     * Builds the header view and the list, then starts both requests. The views bound by
     * ButterKnife must already exist, so this runs after bind in onCreate.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        imgLogo.setVisibility(View.VISIBLE);
        mRefreshLayout.addOnRefreshListener(this);

        linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);

        // Inflated against the list's parent with attachToRoot false, so layout params resolve but
        // the header is attached only through addHeaderView.
        headView = getLayoutInflater().inflate(R.layout.community_content_head, (ViewGroup) rvList.getParent(), false);
        img_back2=headView.findViewById(R.id.img_back2);
        img_back2.setOnClickListener(this);
        img_icon=headView.findViewById(R.id.img_icon);
        img_cover=headView.findViewById(R.id.img_cover);
        tv_tag=headView.findViewById(R.id.tv_tag);
        tv_summary=headView.findViewById(R.id.tv_summary);
        tv_focus=headView.findViewById(R.id.tv_focus);
        tv_focus.setOnClickListener(this);
        tv_line=headView.findViewById(R.id.tv_line);
        ll_recruitment=headView.findViewById(R.id.ll_recruitment);
        ll_recruitment.setOnClickListener(this);
        ll_live=headView.findViewById(R.id.ll_live);
        ll_live.setOnClickListener(this);
        ll_expert=headView.findViewById(R.id.ll_expert);
        ll_expert.setOnClickListener(this);

        // The recruitment entry and its divider are shown only for circle 40; other circles keep
        // them as the layout sets them.
        if (tag_id==40){
            ll_recruitment.setVisibility(View.VISIBLE);
            tv_line.setVisibility(View.VISIBLE);
        }

        getTagDetail();

        //加载列表
        circlePostListAdapter = new CirclePostListAdapter2(mData, WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) / 3));
        circlePostListAdapter.setOnLoadMoreListener(this, rvList);
        circlePostListAdapter.addHeaderView(headView);
        rvList.setAdapter(circlePostListAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped post is passed twice, as a serialized object under "data" and as a
                // string id under "id".
                intent = new Intent(getApplicationContext(), CirclePostDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) mData.get(position));
                intent.putExtras(bundle);
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The title bar is hidden only while the header (position 0) is first visible and
                // at most 120 px have been scrolled; in every other case it is shown, so the
                // header and the bar never show the circle name together at the top.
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
     * 纵向 滑动过的距离
     */
    public int getScollYDistance() {
        // Estimates the scroll offset from the first visible row alone, assuming every row above
        // it is as tall as it is: position 2, height 300 and top -40 give 2 * 300 + 40 = 640.
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = linearLayoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }


    @Override
    public void onClick(View v) {
        // Several ids share one handler: both back buttons close the screen and both follow
        // buttons call the same toggle.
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
                // A uid of 0 is taken as signed out, so posting sends the user to login first;
                // otherwise the circle id and the header's tag text go to the compose screen.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    intent = new Intent(getApplicationContext(), CircleSendPostActivity.class);
                    intent.putExtra("tag_id", tag_id);
                    intent.putExtra("tag", tv_tag.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.img_refresh:
                if (mRefreshLayout != null) {
                    // Scrolling to the top first lets the refresh indicator show when autoRefresh
                    // starts onRefresh.
                    rvList.scrollToPosition(0);
                    mRefreshLayout.autoRefresh();
                }
                break;


            case R.id.ll_live:
                //直播
                intent = new Intent(getApplicationContext(), CommunityLiveActivity.class);
                intent.putExtra("tid", tag_id);
                startActivity(intent);
                break;

            case R.id.ll_recruitment:
                intent = new Intent(getApplicationContext(), RecruitListActivity.class);
                // Opens the recruitment list with company id "0" rather than a circle-specific
                // value.
                intent.putExtra("company_id","0");
                startActivity(intent);
                break;
            case R.id.ll_expert:
                intent = new Intent(getApplicationContext(), TechnologyExpertsActivity.class);
                intent.putExtra("tag_id",tag_id);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取板块信息
     */

    private void getTagDetail() {
        // The response is parsed twice: first as ReturnData to read the code, then, only for code
        // 200, as the full detail type. Any other code, and any failure, leaves the header
        // unfilled.
        mClient.getBuilder()
                .url("https://app.example/index.php/question/tag/get_tag_detail")
                //设置参数
                .putParams("tag_id", "" + tag_id)
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getTagDetail", response);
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
     * Fills the header and the title bar from the detail; the icon is loaded twice, rounded in the
     * header and plain as the title bar logo.
     */
    private void setData(GetTagDetailData data) {
        GlideUtils.loadImageView(this, data.getData().getCover(), img_cover);
        GlideUtils.loadImageViewRound(this, data.getData().getIcon(), img_icon);
        GlideUtils.loadImageView(this, data.getData().getIcon(), imgLogo);
        tv_tag.setText(data.getData().getTag());
        tv_summary.setText(data.getData().getSummary());
        tvTitle.setText(data.getData().getTag());
        setIsFocus(data.getData().getIs_focus());
    }

    /**
     * 0 means not followed and gives the red outlined style; any other value gives the followed
     * style. Both buttons always change together.
     */
    private void setIsFocus(int focus) {
        if (focus == 0) {
            tvRight.setText("关注");
            tvRight.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
            tvRight.setTextColor(getResources().getColor(R.color.focus_red));
            tv_focus.setText("关注");
            tv_focus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
            tv_focus.setTextColor(getResources().getColor(R.color.focus_red));
        } else {
            tvRight.setText("已关注");
            tvRight.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tvRight.setTextColor(getResources().getColor(R.color.white));
            tv_focus.setText("已关注");
            tv_focus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tv_focus.setTextColor(getResources().getColor(R.color.white));
        }
        //刷新板块
        EventBus.getDefault().post(new FirstEvent("CirclePlateFocus"));
    }

    @Override
    public void onRefresh() {
        page = 1;
        refreshType = 1;
        getQuestionList();
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        refreshType = 2;
        getQuestionList();
    }

    /**
     * 获取列表信息
     */
    private void getQuestionList() {
        // Both values are captured when the request is sent, so a refresh or load-more that starts
        // before the reply cannot change how this reply is handled.
        final int type = refreshType;
        final int requestPage = page;
        mClient.getBuilder()
                .url("https://app.example/index.php/question/Question/getPostList")
                .putParams("page", "" + page)
                .putParams("tag_id", "" + tag_id)
                .putParams("type", "3")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionList", response);
                        // A stale load-more reply is dropped: if page 3 was requested and a
                        // refresh meanwhile reset page to 1, page != 3 and the reply is ignored.
                        if (type == 2 && page != requestPage) return;
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                            // refreshType is read when the request is sent, not when the response
                            // arrives. 1 replaces the list and 2 appends a page.
                            if (type == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                circlePostListAdapter.setNewData(mData);
                            } else {
                                circlePostListAdapter.addData(getList.getData());
                                circlePostListAdapter.loadMoreComplete();
                            }
                            // A page shorter than 10 items is taken as the last one, so load-more
                            // stops; false keeps the end view shown.
                            if (getList.getData().size() < 10) {
                                circlePostListAdapter.loadMoreEnd(false);
                            }
                            // Called on both paths so a pull-to-refresh spinner also stops after a
                            // reply that only appended a page.
                            mRefreshLayout.refreshComplete();
                        } else {
                            onListFailed(type, requestPage);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // Failures are logged. The list is left as it was and the pending refresh
                        // or load-more is ended.
                        Log.e("aaa", errorObj.toString());
                        onListFailed(type, requestPage);
                    }
                });
    }

    /**
     * A failed refresh only stops the spinner. A failed load-more moves page back so the next
     * attempt asks for the same page: page 3 fails, page becomes 2, and the retry raises it to 3
     * again. The check skips the rollback when page has already moved on.
     */
    private void onListFailed(int type, int requestPage) {
        if (type == 1) {
            mRefreshLayout.refreshComplete();
        } else if (page == requestPage) {
            page--;
            circlePostListAdapter.loadMoreFail();
        }
    }


    /**
     * 关注
     */

    private void setfocus() {
        // The server toggles the follow state; the reply message alone tells which way it went.
        mClient.postBuilder()
                .url("https://app.example/index.php/question/tag/set_focus")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("tag_id", "" + tag_id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getTags", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // The server message is shown whatever the code; the state changes only on
                        // code 200.
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
                            // Only this exact message means unfollowed; any other success message
                            // is treated as followed.
                            if (returnData.getMsg().equals("取消关注成功")) {

                                setIsFocus(0);
                            } else {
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
     * 收藏（关注）某一条帖子
     */
    private void setListen(int id, int po) {
        // Toggles the collect state of the post with this id, then updates the flag of the item at
        // index po and hands the same list back to the adapter to redraw.
        mClient.postBuilder()
                .url("https://app.example/index.php/question/question/do_collect")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("id", "" + id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("setListen", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            if (returnData.getMsg().equals("取消关注成功")) {
                                mData.get(po).setIs_focus(0);
                                circlePostListAdapter.setNewData(mData);
                            } else {
                                mData.get(po).setIs_focus(1);
                                circlePostListAdapter.setNewData(mData);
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
     * Sticky, so EventBus also delivers the latest event of this type at registration; POSTING
     * runs the handler on the poster's thread.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        // A new post in this circle reloads page 1 and replaces the list, like a pull-to-refresh
        // without the spinner.
        if (event.getMsg().equals("addCirclePost")) {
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
