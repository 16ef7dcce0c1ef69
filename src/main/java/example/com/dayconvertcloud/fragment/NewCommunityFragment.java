/*
 * Builds the community tab: a list of all tags whose header holds a banner carousel and the user's
 * followed tags. init binds the views and adapters, loads the banner, then starts the tag chain.
 * The chain is getMyFocus followed by getAllTags, and it runs again on resume, on pull-to-refresh
 * and after each follow request. Each response replaces bannerList, focusData or allData, and the
 * click handlers read those same fields by position. init must run after ButterKnife binds the
 * views. The EventBus registration made in onCreateView lasts until onDestroy.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.xpleemoon.view.CarouselViewPager;
import com.xpleemoon.view.IndicatorDotView;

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
import example.com.dayconvertcloud.adapter.NewCommunityAllAdapter;
import example.com.dayconvertcloud.adapter.NewCommunityFocusAdapter;
import example.com.dayconvertcloud.adapter.SimpleCarouselAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCardItemClickListener;
import example.com.dayconvertcloud.json.GetAllTagsData;
import example.com.dayconvertcloud.json.GetQuestionBannerData;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewCommunityFragment extends Fragment implements VRefreshLayout.OnRefreshListener, View.OnClickListener, OnCardItemClickListener {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    /**
     * Shared client from getInstance; init points it at the application's OkHttp client before any
     * request is built.
     */
    private OkHttpCommonClient mClient;
    /**
     * Reused by every click handler; each launch builds a fresh Intent into it before starting the
     * activity.
     */
    private Intent intent;
    private LinearLayoutManager linearLayoutManager;
    private View headView;
    private RecyclerView rv_myfocus;

    private SimpleCarouselAdapter simpleCarouselAdapter;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    /**
     * Replaced by the banner response list; onItemClick indexes it with the carousel position,
     * which works because setBannerData builds the image list in this same order.
     */
    private List<GetQuestionBannerData.DataBean> bannerList=new ArrayList<>();
    private CarouselViewPager carousel;
    private IndicatorDotView mIndicatorDotView;
    private NewCommunityFocusAdapter focusAdapter;
    private TextView tv_focus_size;
    private TextView tv_prompt;
    /**
     * Starts empty and is given to focusAdapter; getMyFocus swaps in the server list, so the item
     * click handlers read the list the adapter was last given.
     */
    private List<GetTagsData.DataBean> focusData=new ArrayList<>();
    /**
     * Holds the all-tags rows shown below the header; getAllTags replaces it and hands the new
     * list to allAdapter.
     */
    private List<GetAllTagsData.DataBean.AllBean> allData=new ArrayList<>();
    private NewCommunityAllAdapter allAdapter;
    private TextView tv_all_size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root attributes are not matched to the
        // container.
        View view = inflater.inflate(R.layout.fragment_new_community,null);
        ButterKnife.bind(this, view);
        // onCreateView can run again for the same fragment instance while it is still registered,
        // and EventBus rejects a second registration of a subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Needs the views bound on the line above; every bound field is used inside init.
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        // Title bar: back is hidden, and the right icon opens search through onClick.
        imgBack.setVisibility(View.GONE);
        tvTitle.setText("社区");
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setOnClickListener(this);
        mRefreshLayout.addOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(linearLayoutManager);
        // The parent is passed only for layout params and the view is not attached here; it is
        // added to the list as the adapter header further down.
        headView = getActivity().getLayoutInflater().inflate(R.layout.new_community_head, (ViewGroup) rvList.getParent(), false);
        carousel = headView.findViewById(R.id.carousel);
        mIndicatorDotView = headView.findViewById(R.id.indicator);
        // Safe to start now because the callback uses only carousel and mIndicatorDotView, which
        // are both assigned just above.
        getQuestionBanner();
        tv_focus_size = headView.findViewById(R.id.tv_focus_size);
        tv_all_size = headView.findViewById(R.id.tv_all_size);
        tv_prompt = headView.findViewById(R.id.tv_prompt);
        // The entries of the older community tab: followed tags (添加), all and hot tags.
        headView.findViewById(R.id.ll_user).setOnClickListener(this);
        headView.findViewById(R.id.ll_all).setOnClickListener(this);
        headView.findViewById(R.id.tv_hot).setOnClickListener(this);
        rv_myfocus = headView.findViewById(R.id.rv_myfocus);
        rv_myfocus.setLayoutManager(new LinearLayoutManager(getActivity()));
        focusAdapter = new NewCommunityFocusAdapter(focusData);
        focusAdapter.setIsFocus(1);
        // Keeps the nested list from taking focus inside the outer list.
        rv_myfocus.setFocusable(false);
        rv_myfocus.setAdapter(focusAdapter);
        // Opening a followed tag passes its name as the page title plus its id to the tag content
        // screen.
        rv_myfocus.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), CommunityContntActivity.class);
                intent.putExtra("title",focusData.get(position).getTag());
                intent.putExtra("tag_id",focusData.get(position).getId());
                startActivity(intent);
            }
        });
        // Tapping the follow icon sends the request for that tag; setfocus reloads both lists when
        // the server answers.
        focusAdapter. setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.img_focus:
                        setfocus(focusData.get(position).getId());
                        break;
                }
            }
        });
        allAdapter = new NewCommunityAllAdapter(allData);
        // The header scrolls with the tag rows because it is part of the same adapter.
        allAdapter.addHeaderView(headView);
        rvList.setAdapter(allAdapter);
        // Same launch as for followed tags, but reading the all-tags row.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), CommunityContntActivity.class);
                intent.putExtra("title",allData.get(position).getTag());
                intent.putExtra("tag_id",allData.get(position).getId());
                startActivity(intent);
            }
        });
        allAdapter. setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.img_focus:
                        setfocus(allData.get(position).getId());
                        break;
                }
            }
        });
        // Loads followed tags first; the all-tags request is sent only from its success path.
        getMyFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Search icon in the title bar.
            case R.id.img_right:
                intent = new Intent(getActivity(), SeekActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_user:
                startActivity(new Intent(getActivity(), AddFocusTopicActivity.class));
                break;
            case R.id.ll_all:
            case R.id.tv_hot:
                intent = new Intent(getActivity(), CommunityTagActivity.class);
                // The hot entry opens the tag screen with type 1, and the all-tags row opens it
                // with type 0.
                intent.putExtra("type", v.getId() == R.id.tv_hot ? 1 : 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 0: resume the carousel
        carousel.setLifeCycle(0);
        // Reloads both tag lists every time the fragment resumes, so tags followed on other
        // screens show on return.
        getMyFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 1: pause the carousel
        carousel.setLifeCycle(1);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only focus and tags, never the banner. The spinner is cleared
        // when the request chain ends, whether it succeeds or fails.
        getMyFocus();
    }

    //获取banner
    private void getQuestionBanner() {
        // The response is parsed twice: first as ReturnData to read the code, then as the full
        // banner type. A code other than 200 leaves the banner unchanged, and a failure is only
        // logged.
        mClient.getBuilder()
                .url("https://backend.example/index.php/api/banner/get_question_banner")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionBanner", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionBannerData data = gson.fromJson(response, GetQuestionBannerData.class);
                            bannerList = data.getData();
                            setBannerData();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }
    //设置Banner数据
    private void setBannerData() {
        // Collects the picture URLs in bannerList order, so carousel position i maps to bannerList
        // entry i in onItemClick.
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            imgList.add(bannerList.get(i).getPics());
        }
        // A new adapter is built on every call and takes the click listener, which is this
        // fragment.
        simpleCarouselAdapter = new SimpleCarouselAdapter(carousel, imgList);
        carousel.setAdapter(simpleCarouselAdapter);
        simpleCarouselAdapter.setCardItemClickListener(this);
        mIndicatorDotView.setCount(simpleCarouselAdapter.getCountOfVisual(), 0);
        carousel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Folds the pager position into the dot range. For example, with 3 visible
                // banners, page 7 gives 7 % 3 = 1, which selects the second dot.
                mIndicatorDotView.setSelectPosition(position % simpleCarouselAdapter.getCountOfVisual());
            }
        });
        // A single banner or none needs no dots.
        if (bannerList.size() > 1) {
            mIndicatorDotView.setVisibility(View.VISIBLE);
        } else {
            mIndicatorDotView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onItemClick(int position) {
        // link_type picks the screen to open. Types 1 to 5 open only when their id is nonzero or
        // their URL is not empty. Types 6 and 7 send a user with uid 0 to login first. Any other
        // type does nothing.
        switch (bannerList.get(position).getLink_type()) {
            case 1://文章
                if (bannerList.get(position).getArticle_id() != 0) {
                    intent = new Intent(getActivity(), ArticleInfoActivity.class);
                    // Ids are passed as strings by joining them onto an empty string.
                    intent.putExtra("id","" + bannerList.get(position).getArticle_id());
                    intent.putExtra("share_img","" + bannerList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 2://短视频
                if (bannerList.get(position).getVideo_id() != 0) {
                    intent = new Intent(getActivity(), PostInfoVideoActivity.class);
                    intent.putExtra("id","" + bannerList.get(position).getVideo_id());
                    intent.putExtra("VIDEO_URL",bannerList.get(position).getVideo_url());
                    intent.putExtra("IMAGE_URL",bannerList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 3://商品
                if (bannerList.get(position).getProduct_id() != 0) {
                    intent = new Intent(getActivity(), ProductDetailsActivity2.class);
                    intent.putExtra("id","" + bannerList.get(position).getProduct_id());
                    startActivity(intent);
                }
                break;
            case 4://问题
                if (bannerList.get(position).getQuestion_id() != 0) {
                    intent = new Intent(getActivity(), AskingDetailActivity.class);
                    intent.putExtra("id","" + bannerList.get(position).getQuestion_id());
                    startActivity(intent);
                }
                break;
            case 5://链接
                if (!TextUtils.isEmpty(bannerList.get(position).getLink_url())) {
                    intent = new Intent(getActivity(), WebDealingActivity.class);
                    intent.putExtra("url","" + bannerList.get(position).getLink_url());
                    startActivity(intent);
                }
                break;
            case 6://直播
                // uid 0 means no logged-in user, so the login screen opens in place of the live
                // room.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (bannerList.get(position).getLive_id() != 0) {
                        intent = new Intent(getActivity(), VideoLiveActivity.class);
                        intent.putExtra("id","" + bannerList.get(position).getLive_id());
                        startActivity(intent);
                    }
                }
                break;
            case 7://直播
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (bannerList.get(position).getLive_id() != 0) {
                        // Live detail type 1 opens the voice host screen. For type 2, status 2
                        // opens the viewer screen and any other status opens the video host
                        // screen. Other detail types open nothing.
                        if (bannerList.get(position).getLive_detail().getType() == 1) {
                            intent = new Intent(getActivity(), HostVoiceLiveActivity.class);
                            intent.putExtra("id","" + bannerList.get(position).getLive_id());
                            startActivity(intent);
                        }
                        else if (bannerList.get(position).getLive_detail().getType() == 2) {
                            if (bannerList.get(position).getLive_detail().getStatus() == 2) {
                                intent = new Intent(getActivity(), VideoLiveActivity.class);
                                intent.putExtra("id","" + bannerList.get(position).getLive_id());
                                startActivity(intent);
                            }  else {
                                intent = new Intent(getActivity(), HostVidelLiveActivity.class);
                                intent.putExtra("id","" + bannerList.get(position).getLive_id());
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
        }
    }
    private void getMyFocus() {
        // Sends the current uid, which is "0" when no one is logged in.
        mClient.getBuilder()
                .url("https://backend.example/index.php/question/tag/get_my_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyFocus", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetTagsData data = gson.fromJson(response, GetTagsData.class);
                            focusData = data.getData();
                            // With followed tags, shows the count (for example 4 tags gives "4个")
                            // and the list. With none, shows the prompt and hides the list, and
                            // the adapter keeps its previous rows.
                            if (data.getData().size() > 0) {
                                tv_focus_size.setText(data.getData().size() + "个");
                                tv_prompt.setVisibility(View.GONE);
                                rv_myfocus.setVisibility(View.VISIBLE);
                                focusAdapter.setNewData(focusData);
                            } else {
                                tv_focus_size.setText("");
                                tv_prompt.setVisibility(View.VISIBLE);
                                rv_myfocus.setVisibility(View.GONE);
                            }
                            // All tags load only after the focus request succeeds with code 200.
                            // If that request fails, the all-tags list is left as it was and the
                            // refresh spinner is ended.
                            getAllTags();
                        } else {
                            // A non-200 code ends the chain here, so the spinner has to be stopped
                            // on this branch.
                            mRefreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        mRefreshLayout.refreshComplete();
                    }
                });
    }
    private void getAllTags() {
        // Asks for tag list type "0" for the current uid; only the all part of the response is
        // used.
        mClient.getBuilder()
                .url("https://backend.example/index.php/question/question/get_tag_list")
                .putParams("type", "0")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getAllTags", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetAllTagsData getList = gson.fromJson(response, GetAllTagsData.class);
                            allData = getList.getData().getAll();
                            // The label shows the row count followed by 个; the header itself is
                            // not counted.
                            tv_all_size.setText(allData.size() + "个");
                            allAdapter.setNewData(allData);
                        }
                        // The pull-to-refresh animation ends whatever the code is.
                        mRefreshLayout.refreshComplete();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        mRefreshLayout.refreshComplete();
                    }
                });
    }
    private void setfocus(int tag_id) {
        // Posts the uid and tag id. The server message is shown as a toast whatever the code is,
        // and the tag chain is then reloaded so both lists show the new follow state. On failure
        // nothing is reloaded.
        mClient.postBuilder()
                .url("https://backend.example/index.php/question/tag/set_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tag_id", tag_id + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("setfocus", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        getMyFocus();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void onEventPost (FirstEvent event){
        if(event.getMsg().equals("addTagsQuestion")){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the subscription lasts for the life of the
        // fragment instance, not just its view.
        EventBus.getDefault().unregister(this);
    }

}
