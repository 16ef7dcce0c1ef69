/*
 * Builds the community screen: a refreshable question list whose header holds a banner carousel,
 * the user's focus tags, a horizontal row of hot tags and a two-tab bar that switches the list
 * between the collect list and the user's own questions. init wires the views and sends four
 * requests (banner, focus tags, hot tags, first collect page). Each response is parsed with Gson,
 * checked for code 200 and only then pushed into its adapter. page, refreshType and post_type are
 * shared state: tab taps, pull-to-refresh, load-more and an EventBus message set them before
 * calling getMyAskCollectL or getMyQuestion. A scroll listener swaps the header's tab bar for a
 * pinned copy once the header scrolls away, and ClearColour keeps both copies highlighted alike.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.xpleemoon.view.CarouselViewPager;
import com.xpleemoon.view.IndicatorDotView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.AddFocusTopicActivity;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.CommunityContntActivity;
import example.com.dayconvertcloud.activity.CommunityTagActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.activity.SeekActivity;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.activity.WebDealingActivity;
import example.com.dayconvertcloud.adapter.CommunityGridClickAdapter3;
import example.com.dayconvertcloud.adapter.CommunityPostAdapter;
import example.com.dayconvertcloud.adapter.HotTagsAdapter;
import example.com.dayconvertcloud.adapter.SimpleCarouselAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCardItemClickListener;
import example.com.dayconvertcloud.json.GetQuestionBannerData;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own pull-to-refresh listener, load-more listener for the list adapter, click
 * listener for the title and tab views, and card click listener for the banner carousel.
 */
public class CommunityFragment extends Fragment implements VRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener, OnCardItemClickListener {

    @BindView(R.id.rv_list)
    SwipeMenuRecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    private View headView;//列表头布局
    /**
     * The carousel and its dot indicator live in headView, not in the fragment layout, so they are
     * looked up by hand in init rather than bound.
     */
    private CarouselViewPager carousel;
    private IndicatorDotView mIndicatorDotView;
    /**
     * ll_post is the tab bar inside the list header; llPost2 is its pinned copy outside the list,
     * and only one of them is visible at a time.
     */
    private LinearLayout ll_hot,ll_user,ll_post,ll_myfocus,ll_mypost;
    private CommunityGridClickAdapter3 gvAdapter;
    private  NoScrollGridView gv_img;
    private RecyclerView rv_hotlist;
    private HotTagsAdapter hotTagsAdapter;
    private TextView tv_size,tv_size2,tv_prompt,tv_myfocus,tv_mypost;
    private TextView img_myfocus,img_mypost;
    private CommunityPostAdapter myQuestionsAdapter;
    private SimpleCarouselAdapter simpleCarouselAdapter;
    private OkHttpCommonClient mClient;
    /**
     * 1 means the next list response replaces the list from page 1; 2 means it is appended as the
     * next page.
     */
    private int refreshType=1;
    /**
     * Page number sent to the list endpoints; load-more increments it before the request and a
     * failed load-more steps it back.
     */
    private int page=1;
    /**
     * One Intent field is reused for every navigation; each click builds a fresh Intent before
     * starting it.
     */
    private Intent intent;
    /**
     * Replaced wholesale by each banner response; carousel click positions index straight into it,
     * so it must match the list handed to the carousel adapter.
     */
    private List<GetQuestionBannerData.DataBean> bannerList=new ArrayList<>();
    /**
     * getMyFocus swaps in a new list object, and the grid click handler reads this field, so
     * clicks always resolve against the latest response.
     */
    private List<GetTagsData.DataBean> focusData=new ArrayList<>();
    /**
     * Replaced by getHotTags; the hot-tag click handler indexes into whichever list is current.
     */
    private List<GetTagsData.DataBean> hotData=new ArrayList<>();
    /**
     * These bound views form the pinned tab bar, and each mirrors a header view of the same name
     * without the 2 suffix.
     */
    @BindView(R.id.ll_mypost2)
    LinearLayout llMypost2;
    @BindView(R.id.ll_myfocus2)
    LinearLayout llMyfocus2;
    @BindView(R.id.img_myfocus2)
    TextView imgMyfocus2;
    @BindView(R.id.img_mypost2)
    TextView imgMypost2;
    @BindView(R.id.tv_myfocus2)
    TextView tvMyfocus2;
    @BindView(R.id.tv_mypost2)
    TextView tvMypost2;
    @BindView(R.id.ll_post2)
    LinearLayout llPost2;
    /**
     * 0 selects the collect list (getMyAskCollectL), 1 selects the user's own questions
     * (getMyQuestion); responses for the other tab are ignored.
     */
    private int post_type=0;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backing list for the main adapter, shared by both tabs; a page-1 response clears and refills
     * it in place.
     */
    private List<GetQuestionListData.DataBean> postFocusData=new ArrayList<>();
    /**
     * Computed once from the activity window and handed to CommunityPostAdapter when it is built
     * in init.
     */
    private int imgwidth;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment layout's root layout params are not applied
        // from a container.
        View view=inflater.inflate(R.layout.fragment_community,null);
        // Binding must happen before init, which reads the bound title, tab and list views.
        ButterKnife.bind(this,view);
        // Paired with the unregister in onDestroy; the sticky subscriber below can receive an
        // event as soon as this call returns.
        EventBus.getDefault().register(this);
        // Must be computed before init, because init passes it to the list adapter constructor.
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());
        init();
        return view;
    }
    private void init(){
        // The shared client is given the application's OkHttpClient before any request in this
        // method is sent.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        // The title bar hides the back button and shows the right icon, which opens the search
        // screen through onClick.
        imgBack.setVisibility(View.GONE);
        tvTitle.setText("社区");
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setOnClickListener(this);

        llMyfocus2.setOnClickListener(this);
        llMypost2.setOnClickListener(this);

        // Pull-to-refresh ends up in onRefresh, which reloads the current tab from page 1.
        mRefreshLayout.addOnRefreshListener(this);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(linearLayoutManager);
        // Each list row gets a 10dp divider in the line colour.
        rvList.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, WindowUtils.dp2px(getActivity(), 10), ContextCompat.getColor(getActivity(), R.color.line)));
        // Inflated against the list's parent only for layout params and not attached (false); it
        // enters the list through addHeaderView below.
        headView = getActivity().getLayoutInflater().inflate(R.layout.community_head, (ViewGroup) rvList.getParent(), false);
        carousel = (CarouselViewPager) headView.findViewById(R.id.carousel);
        mIndicatorDotView = (IndicatorDotView) headView.findViewById(R.id.indicator);
        // The banner request starts here, but the carousel is filled only when the response
        // arrives, in setBannerData.
        getQuestionBanner();
        ll_hot=(LinearLayout) headView.findViewById(R.id.ll_hot);
        ll_hot.setOnClickListener(this);
        ll_user=(LinearLayout) headView.findViewById(R.id.ll_user);
        ll_user.setOnClickListener(this);
        tv_size=(TextView) headView.findViewById(R.id.tv_size);
        tv_size2=(TextView) headView.findViewById(R.id.tv_size2);
        tv_prompt=(TextView) headView.findViewById(R.id.tv_prompt);
        tv_prompt.setOnClickListener(this);
        gv_img=(NoScrollGridView) headView.findViewById(R.id.gv_img);
        // The grid adapter starts with the empty focusData list; getMyFocus fills it later through
        // updata.
        gvAdapter = new CommunityGridClickAdapter3(getActivity(),focusData);
        gv_img.setFocusable(false);
        gv_img.setAdapter(gvAdapter);
        gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map one-to-one to focusData, so the tag text and id of that entry
                // are passed to the tag content screen.
                intent=new Intent(getActivity(), CommunityContntActivity.class);
                intent.putExtra("title",focusData.get(position).getTag());
                intent.putExtra("tag_id",focusData.get(position).getId());
                startActivity(intent);

            }
        });
        getMyFocus();
        rv_hotlist=(RecyclerView) headView.findViewById(R.id.rv_hotlist);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_hotlist.setLayoutManager(layoutManager);
        hotTagsAdapter=new HotTagsAdapter(hotData);
        rv_hotlist.setFocusable(false);
        rv_hotlist.setAdapter(hotTagsAdapter);
        // OnItemClickListener from the adapter library works as a touch listener on the
        // RecyclerView and reports the adapter position i, which indexes hotData.
        rv_hotlist.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                intent=new Intent(getActivity(), CommunityContntActivity.class);
                intent.putExtra("title",hotData.get(i).getTag());
                intent.putExtra("tag_id",hotData.get(i).getId());
                startActivity(intent);
            }
        });
        getHotTags();
        ll_post=(LinearLayout) headView.findViewById(R.id.ll_post);
        ll_myfocus=(LinearLayout) headView.findViewById(R.id.ll_myfocus);
        ll_myfocus.setOnClickListener(this);
        ll_mypost=(LinearLayout) headView.findViewById(R.id.ll_mypost);
        ll_mypost.setOnClickListener(this);
        tv_myfocus=(TextView) headView.findViewById(R.id.tv_myfocus);
        img_myfocus=(TextView) headView.findViewById(R.id.img_myfocus);
        tv_mypost=(TextView) headView.findViewById(R.id.tv_mypost);
        img_mypost=(TextView) headView.findViewById(R.id.img_mypost);
        // One adapter serves both tabs; the load-more listener is tied to rvList, and the header
        // becomes adapter position 0, pushing every data row down by one.
        myQuestionsAdapter=new CommunityPostAdapter(postFocusData,imgwidth);
        myQuestionsAdapter.setOnLoadMoreListener(this,rvList);
        myQuestionsAdapter.addHeaderView(headView);
        rvList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // The header takes position 0, so position 3 maps to postFocusData index 2; the
                // header itself and out-of-range positions are ignored.
                int i=position-1;
                if(i<0||i>=postFocusData.size()){
                    return;
                }
                // Both tabs open the question detail screen with the row id sent as a string.
                if(post_type==0){
                    intent=new Intent(getActivity(), AskingDetailActivity.class);
                    intent.putExtra("id", "" +postFocusData.get(i).getId());
                    startActivity(intent);
                }else{
                    intent=new Intent(getActivity(), AskingDetailActivity.class);
                    intent.putExtra("id", "" +postFocusData.get(i).getId());
                    startActivity(intent);
                }

            }
        });
        rvList.setAdapter(myQuestionsAdapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The offset is estimated from the first visible item, which is the header while
                // it is still on screen.
                int totalDy=getScollYDistance();
                int item=linearLayoutManager.findFirstVisibleItemPosition();
                // While the header (item 0) is visible and the estimate is at most 1000px, the tab
                // bar inside the header shows; every other case hides it and shows the pinned copy
                // instead. Example: header showing and 400px scrolled keeps the inline bar.
                if(totalDy<=1000&&item==0){
                    ll_post.setVisibility(View.VISIBLE);
                    llPost2.setVisibility(View.GONE);
                }else if(totalDy<=100&&item==1){
                    ll_post.setVisibility(View.GONE);
                    llPost2.setVisibility(View.VISIBLE);
                }else{
                    ll_post.setVisibility(View.GONE);
                    llPost2.setVisibility(View.VISIBLE);
                }
            }
        });
        // Loads the first page of the default tab (post_type 0) once the adapter is attached.
        getMyAskCollectL();
    }
    /**
     * Estimates vertical scroll as the first visible index times that item's height, minus its
     * top. Example: position 1, height 300, top -50 gives 1*300 - (-50) = 350. At position 0 this
     * is just the header's hidden part.
     */
    public int getScollYDistance() {
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = linearLayoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    @Override
    public void onClick(View v) {
        // Tab taps reset page to 1 and refreshType to 1 before loading, so the new tab's response
        // replaces rows left from the other tab instead of appending to them.
        switch (v.getId()){
            case R.id.ll_user:
            case R.id.tv_prompt:
                intent=new Intent(getActivity(),AddFocusTopicActivity.class);
                startActivity(intent);
                break;
            case R.id.img_right:
                intent=new Intent(getActivity(),SeekActivity.class);
                startActivity(intent);
                break;
                // The tag list screen is opened with type 1.
                case R.id.ll_hot:
                    intent=new Intent(getActivity(),CommunityTagActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                break;
                case R.id.ll_myfocus:
                case R.id.ll_myfocus2:
                    post_type=0;
                    ClearColour(0);
                    page=1;
                    refreshType=1;
                    getMyAskCollectL();
                break;
                case R.id.ll_mypost:
                case R.id.ll_mypost2:
                    post_type=1;
                    ClearColour(1);
                    page=1;
                    refreshType=1;
                    getMyQuestion();
                break;
        }
    }
    /**
     * Resets all eight tab views, header and pinned copies, to the plain colour, then highlights
     * both copies of the chosen tab; any type other than 0 or 1 leaves both tabs plain.
     */
    public void ClearColour(int type){
        tv_myfocus.setTextColor(getResources().getColor(R.color.tv_main));
        tvMyfocus2.setTextColor(getResources().getColor(R.color.tv_main));
        img_myfocus.setBackground(getResources().getDrawable(R.color.transparent));
        imgMyfocus2.setBackground(getResources().getDrawable(R.color.transparent));
        tv_mypost.setTextColor(getResources().getColor(R.color.tv_main));
        tvMypost2.setTextColor(getResources().getColor(R.color.tv_main));
        img_mypost.setBackground(getResources().getDrawable(R.color.transparent));
        imgMypost2.setBackground(getResources().getDrawable(R.color.transparent));
        if(type==0){
            tv_myfocus.setTextColor(getResources().getColor(R.color.main_color));
            img_myfocus.setBackground(getResources().getDrawable(R.color.main_color));
            tvMyfocus2.setTextColor(getResources().getColor(R.color.main_color));
            imgMyfocus2.setBackground(getResources().getDrawable(R.color.main_color));
        }else if(type==1){
            tv_mypost.setTextColor(getResources().getColor(R.color.main_color));
            img_mypost.setBackground(getResources().getDrawable(R.color.main_color));
            tvMypost2.setTextColor(getResources().getColor(R.color.main_color));
            imgMypost2.setBackground(getResources().getDrawable(R.color.main_color));
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The carousel gets lifecycle value 0 on resume and 1 on pause.
        carousel.setLifeCycle(0);
        // Focus tags are fetched again on each resume, so the grid follows the server state
        // whenever the fragment returns to the foreground.
        getMyFocus();

    }
    @Override
    public void onPause() {
        super.onPause();
        carousel.setLifeCycle(1);
    }

    @Override
    public void onRefresh() {
        // Like a tab tap, a refresh restarts from page 1 in replace mode, but stays on the current
        // post_type.
        page=1;
        refreshType=1;
        if(post_type==0){
            getMyAskCollectL();
        }else{
            getMyQuestion();
        }
    }
    @Override
    public void onLoadMoreRequested() {
        // page is advanced before the request; if the request fails, the list method steps it back
        // so the same page is asked for next time.
        refreshType=2;
        page++;
        if(post_type==0){
            getMyAskCollectL();
        }else{
            getMyQuestion();
        }
    }
    private void getQuestionBanner(){
        // The response is logged and parsed on arrival; a failure is only logged and leaves the
        // carousel without data.
        mClient.getBuilder().url("https://app.service.example/index.php/api/banner/get_question_banner").builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {
                Log.e("getQuestionBanner",body);
                Gson gson=new Gson();
                // The body is parsed twice: first as ReturnData to read the code, then, only for
                // code 200, as the full banner type.
                ReturnData returnData=gson.fromJson(body,ReturnData.class);
                if(returnData.getCode()==200){
                    GetQuestionBannerData data=gson.fromJson(body,GetQuestionBannerData.class);

                    // Replaces the list, so click positions from the new carousel adapter line up
                    // with this response.
                    bannerList=    data.getData();
                    setBannerData();
                }
            }
            @Override
            public void onFailure(Object o) {
                Log.e("aaa",o.toString());

            }
        });
    }

    private void setBannerData(){
        // Only the picture of each banner goes to the carousel, in the same order, so carousel
        // position i is bannerList entry i.
        List<String> imgList=new ArrayList<>();
        for(int i=0;i<bannerList.size();i++){
            imgList.add(bannerList.get(i).getPics());
        }
        simpleCarouselAdapter = new SimpleCarouselAdapter(carousel, imgList);
        carousel.setAdapter(simpleCarouselAdapter);
        simpleCarouselAdapter.setCardItemClickListener(this);
        // The dots count the banner pages as reported by the adapter, starting with dot 0
        // selected.
        mIndicatorDotView.setCount(simpleCarouselAdapter.getCountOfVisual(), 0);
        carousel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The modulo folds the page position back into the dot range. Example: a visual
                // count of 4 and page 9 select dot 1.
                mIndicatorDotView.setSelectPosition(position % simpleCarouselAdapter.getCountOfVisual());
            }
        });
    }
    @Override
    public void onItemClick(int position) {
        // Each case opens its screen only when the matching id or URL is set (non-zero or
        // non-empty), so a banner with no target does nothing on click; a link_type with no case
        // is ignored too.
        switch (bannerList.get(position).getLink_type()){
            case 1://1文章2视频3商城4问答5自定义链接
                if(bannerList.get(position).getArticle_id()!=0){
                    intent=new Intent(getActivity(), ArticleInfoActivity.class);
                    intent.putExtra("id",""+bannerList.get(position).getArticle_id());
                    intent.putExtra("share_img",""+bannerList.get(position).getPics());
                    startActivity(intent);
                }

                break;
                case 2://1文章2视频3商城4问答5自定义链接
                if(bannerList.get(position).getVideo_id()!=0){
                    intent=new Intent(getActivity(), PostInfoVideoActivity.class);
                    intent.putExtra("id",""+bannerList.get(position).getVideo_id());
                    // Video banners also pass the video URL and the banner picture as the preview
                    // image.
                    intent.putExtra("VIDEO_URL",bannerList.get(position).getVideo_url());
                    intent.putExtra("IMAGE_URL",bannerList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 3://1文章2视频3商城4问答5自定义链接
                if(bannerList.get(position).getProduct_id()!=0){
                    intent=new Intent(getActivity(), ProductDetailsActivity2.class);
                    intent.putExtra("id",""+bannerList.get(position).getProduct_id());
                    startActivity(intent);
                }
                break;
            case 4://1文章2视频3商城4问答5自定义链接
                if(bannerList.get(position).getQuestion_id()!=0){
                    intent=new Intent(getActivity(), AskingDetailActivity.class);
                    intent.putExtra("id",""+bannerList.get(position).getQuestion_id());
                    startActivity(intent);
                }
                break;
            case 5://1文章2视频3商城4问答5自定义链接
                if(!TextUtils.isEmpty(bannerList.get(position).getLink_url())) {
                    intent = new Intent(getActivity(), WebDealingActivity.class);
                    intent.putExtra("url", "" + bannerList.get(position).getLink_url());
                    startActivity(intent);
                }
                break;
            case 6:
                // Live banners (6 and 7) need a logged-in user; uid 0 goes to the login screen and
                // skips the live check.
                if(CINAPP.getInstance().getUId()==0){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    break;
                }
                if(bannerList.get(position).getLive_id()!=0){

                    intent=new Intent(getActivity(), VideoLiveActivity.class);
                    intent.putExtra("id",""+bannerList.get(position).getLive_id());
                    startActivity(intent);
                }
                break;
            case 7:
                if(CINAPP.getInstance().getUId()==0){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    break;
                }
                if(bannerList.get(position).getLive_id()!=0){
                   //直播 类型1为语音直播2为视频直播  2时的状态 1为推流，2为观看
                    if(bannerList.get(position).getLive_detail().getType()==1){

                        // Type 1 live always opens the voice host screen, whatever its status.
                        intent=new Intent(getActivity(), HostVoiceLiveActivity.class);
                        intent.putExtra("id",""+bannerList.get(position).getLive_id());
                        startActivity(intent);
                    }else if(bannerList.get(position).getLive_detail().getType()==2){

                        // For type 2, status 2 opens the viewer screen; every other status opens
                        // the video host screen.
                        if(bannerList.get(position).getLive_detail().getStatus()==2){
                            intent=new Intent(getActivity(), VideoLiveActivity.class);
                            intent.putExtra("id",""+bannerList.get(position).getLive_id());
                            startActivity(intent);
                        }else{
                            intent=new Intent(getActivity(), HostVidelLiveActivity.class);
                            intent.putExtra("id",""+bannerList.get(position).getLive_id());
                            startActivity(intent);
                        }

                    }
                }
                break;
        }
    }

    /**
     * 获取我的关注标签
     */
    private void getMyFocus(){
        // Sends the current uid, which is 0 when no user is logged in.
        mClient.getBuilder().url("https://app.service.example/index.php/question/tag/get_my_focus")
                .putParams("uid", ""+CINAPP.getInstance().getUId()).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {
                Log.e("getMyFocus",body);
                Gson gson=new Gson();
                ReturnData returnData=gson.fromJson(body,ReturnData.class);
                if(returnData.getCode()==200){
                    GetTagsData data=gson.fromJson(body,GetTagsData.class);
                    // With tags, the count label is set, the prompt hidden and the grid shown.
                    // With an empty list the prompt shows, the grid hides and the count label
                    // keeps its old text.
                    if(data.getData().size()>0){

                        tv_size.setText(data.getData().size()+"个");
                        tv_prompt.setVisibility(View.GONE);
                        focusData=data.getData();
                        gvAdapter.updata(focusData);
                        gv_img.setVisibility(View.VISIBLE);
                    }else{
                        tv_prompt.setVisibility(View.VISIBLE);
                        gv_img.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(Object o) {
                Log.e("aaa",o.toString());

            }
        });
    }
    private void getHotTags(){
        // type 1 is sent to the tags endpoint for the hot-tag row.
        mClient.getBuilder().url("https://app.service.example/index.php/question/question/get_tags")
                .putParams("type", "1").builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {
                Log.e("getHotTags",body);
                Gson gson=new Gson();
                ReturnData returnData=gson.fromJson(body,ReturnData.class);
                if(returnData.getCode()==200){
                    GetTagsData data=gson.fromJson(body,GetTagsData.class);

                    // Unlike the focus grid, the hot row and its count are updated even when the
                    // list is empty.
                    tv_size2.setText(data.getData().size()+"个");
                    hotData=data.getData();
                    hotTagsAdapter.setNewData(hotData);
                }
            }
            @Override
            public void onFailure(Object o) {
                Log.e("aaa",o.toString());
            }
        });
    }
    /*我的关注*/
    private void getMyAskCollectL(){
        // The mode is captured when the request is built, because refreshType may change before
        // the response arrives.
        final int reqType=refreshType;
        mClient.getBuilder().url("https://app.service.example/index.php/question/question/get_my_collect")
                .putParams("page", ""+page).putParams("user_id", ""+CINAPP.getInstance().getUId()).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {

                Log.e("getMyAskCollectL",body);
                Gson gson=new Gson();
                ReturnData returnData=gson.fromJson(body,ReturnData.class);
                // The post_type check drops a response that arrives after the user switched to the
                // other tab, so it cannot overwrite that tab's rows.
                if(returnData.getCode()==200&&post_type==0){
                    GetQuestionListData getList=gson.fromJson(body,GetQuestionListData.class);
                    // refreshType 1 replaces the list from page 1, and 2 appends the next page.
                    // Callers set page and refreshType before the request, so the response is read
                    // against the values at the time it was sent.
                    if(reqType==1){
                        postFocusData.clear();
                        postFocusData.addAll(getList.getData());
                        myQuestionsAdapter.setNewData(postFocusData);
                    }else{

                        // A page-2+ response is appended through the adapter and its load-more
                        // footer is reset.
                        myQuestionsAdapter.addData(getList.getData());
                        myQuestionsAdapter.loadMoreComplete();
                    }

                    // A page with fewer than 10 rows is taken as the last one, and the footer
                    // switches to its end state so no further load-more fires.
                    if(getList.getData().size()<10){
                        myQuestionsAdapter.loadMoreEnd(false);
                    }
                    // The refresh indicator is stopped after replace and append alike.
                    mRefreshLayout.refreshComplete();
                }


            }
            @Override
            public void onFailure(Object o) {
                Log.e("aaa",o.toString());
                if(post_type==0){
                    // page is stepped back only when both the captured and the current mode are 2.
                    // If a refresh set page to 1 while this load-more was in flight, the current
                    // mode is 1 and page is left alone.
                    if(reqType==2&&refreshType==2){
                        page--;
                        myQuestionsAdapter.loadMoreFail();
                    }
                    mRefreshLayout.refreshComplete();
                }
            }
        });
    }

    /*我的发布*/
    private void getMyQuestion(){
        // Same capture as in getMyAskCollectL, for the user's own question list.
        final int reqType=refreshType;

        mClient.getBuilder().url("https://app.service.example/index.php/question/Question/getMyQuestion")
                .putParams("page", ""+page).putParams("user_id", ""+CINAPP.getInstance().getUId()).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {

                Log.e("getMyQuestion",body);
              Gson gson=new Gson();
                ReturnData returnData=gson.fromJson(body,ReturnData.class);
                // Mirrors the collect-list handler but only accepts responses while post_type is
                // 1.
                if(returnData.getCode()==200&&post_type==1){
                    GetQuestionListData getList=gson.fromJson(body,GetQuestionListData.class);
                    if(reqType==1){
                        postFocusData.clear();
                        postFocusData.addAll(getList.getData());
                        myQuestionsAdapter.setNewData(postFocusData);
                    }else{

                        myQuestionsAdapter.addData(getList.getData());
                        myQuestionsAdapter.loadMoreComplete();

                    }
                    if(getList.getData().size()<10){
                        myQuestionsAdapter.loadMoreEnd(false);
                    }
                    mRefreshLayout.refreshComplete();
                }
            }
            @Override
            public void onFailure(Object o) {
                Log.e("aaa",o.toString());
                if(post_type==1){
                    // Same rollback rule as the collect list. Example: load-more for page 3 fails
                    // while still in mode 2, so page goes back to 2 and the next load-more asks
                    // for page 3 again.
                    if(reqType==2&&refreshType==2){
                        page--;
                        myQuestionsAdapter.loadMoreFail();
                    }
                    mRefreshLayout.refreshComplete();
                }

            }
        });
    }

    /**
     * Sticky, so an event posted before registration is still delivered; POSTING runs the handler
     * on the thread that posted the event.
     */
    @Subscribe(sticky = true,threadMode=ThreadMode.POSTING)
    public void onEventPost(FirstEvent event){
        // Only the addTagsQuestion message is handled; it reloads the current tab from page 1 in
        // replace mode.
        if(event.getMsg().equals("addTagsQuestion")){
            page=1;
            refreshType=1;
            if(post_type==0){
                getMyAskCollectL();
            }else{
                getMyQuestion();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
