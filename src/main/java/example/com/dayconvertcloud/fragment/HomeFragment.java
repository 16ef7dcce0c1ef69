/*
 * Builds the home screen: a scrolling article list whose header holds a banner carousel, a
 * scrolling strip of recent sign-ins and a sign-in button. onCreateView binds views and calls
 * init, which builds the header, starts the home-index request that fills the carousel and sign-in
 * strip, and starts the first article request. Pull-to-refresh and load-more both go through
 * getIndexArticle, sharing the refreshType and page fields, and articleLoadFailed undoes the page
 * step when a load-more fails. onResume, onPause and onDestroy pass lifecycle codes to the
 * carousel and start or stop the sign-in strip, while banner taps are routed by link type to other
 * screens.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.xpleemoon.view.CarouselViewPager;
import com.xpleemoon.view.IndicatorDotView;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.CircleContntListActivity;
import example.com.dayconvertcloud.activity.CirclePostDetailActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.activity.SeekActivity;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.activity.WebDealingActivity;
import example.com.dayconvertcloud.adapter.HomeArticleAdapter;
import example.com.dayconvertcloud.adapter.SimpleCarouselAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.OnCardItemClickListener;
import example.com.dayconvertcloud.json.GetHomeIndex;
import example.com.dayconvertcloud.json.GetIndexArticleData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.LimitScrollerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for view clicks, pull-to-refresh, load-more and carousel card taps, so
 * all of those callbacks land on the methods below.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, OnCardItemClickListener {

    @BindView(R.id.rl_prompt)
    RelativeLayout rlPrompt;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_sign_content)
    TextView tvSignContent;

    private View headView;
    private HomeArticleAdapter homeArticleAdapter;

    private Intent intent;

    /**
     * Measured from the screen in onCreateView before init runs. Init sizes the carousel from it
     * and hands it to the article adapter.
     */
    private int imgwidth;

    /**
     * Replaced as a whole by each home-index response. onItemClick reads it by carousel position,
     * which works because setData builds the image list in this same order.
     */
    private List<GetHomeIndex.DataBean.BannerBean> sliderList = new ArrayList<>();
    private List<GetHomeIndex.DataBean.SignBean> signList = new ArrayList<>();

    private OkHttpCommonClient mClient;

    //轮播
    private FrameLayout fl_container;
    private CarouselViewPager carousel;
    private IndicatorDotView mIndicatorDotView;
    private SimpleCarouselAdapter simpleCarouselAdapter;

    private LimitScrollerView limitScroll;
    private MyLimitScrollAdapter myLimitScrollAdapter;

    private ImageView img_sign;

    /**
     * 1 replaces the list with page 1 (pull-to-refresh). 2 appends the next page (load more). Each
     * request keeps the value it was sent with to decide between replacing and appending.
     */
    private int refreshType = 1;
    /**
     * One-based page number sent to the article endpoint. Refresh resets it to 1 and load-more
     * raises it before sending.
     */
    private int page = 1;

    /**
     * The list the article adapter was built with. A refresh clears and refills this same list
     * rather than swapping in a new one.
     */
    private List<GetIndexArticleData.DataBean> mData = new ArrayList<>();

    /**
     * 0 means today's sign-in has not been done. It is set from the home-index response and set to
     * 1 after a successful sign-in, and onClick only calls userSign while it is 0.
     */
    private int is_sign = 0;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ButterKnife.bind(this, view);
        // Must run before init, because init uses imgwidth for the carousel height and the article
        // adapter.
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The carousel gets 0 here, 1 in onPause and 2 in onDestroy, one code per lifecycle stage.
        limitScroll.startScroll();
        carousel.setLifeCycle(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        limitScroll.cancel();
        // Hides the sign-in prompt so it is no longer showing when the user comes back to this
        // screen.
        rlPrompt.setVisibility(View.GONE);
        carousel.setLifeCycle(1);
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        rlPrompt.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        mRefreshLayout.addOnRefreshListener(this);


        // Inflated against the list's parent with attach set to false, so the parent supplies
        // layout params without the header being added there. The header is added to the adapter
        // further down.
        headView = getActivity().getLayoutInflater().inflate(R.layout.home_head, (ViewGroup) rvList.getParent(), false);

        //轮播
        fl_container = headView.findViewById(R.id.fl_container);
        // Keeps the container's existing margins and replaces only its height with 0.4 of imgwidth
        // run through dp2px. For example, an imgwidth of 360 gives (int) 144.0 = 144, which dp2px
        // then converts.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(fl_container.getLayoutParams());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        layoutParams.height = WindowUtils.dp2px(getActivity(), (int) (imgwidth * 0.4));
        fl_container.setLayoutParams(layoutParams);
        carousel = headView.findViewById(R.id.carousel);
        mIndicatorDotView = headView.findViewById(R.id.indicator);
        limitScroll = headView.findViewById(R.id.limitScroll);
        myLimitScrollAdapter = new MyLimitScrollAdapter();
        limitScroll.setDataAdapter(myLimitScrollAdapter);
        img_sign = headView.findViewById(R.id.img_sign);
        img_sign.setOnClickListener(this);
        // The request is asynchronous, and its callback uses myLimitScrollAdapter and carousel, so
        // both have to be assigned before this call.
        getHomeIndex();


        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeArticleAdapter = new HomeArticleAdapter(mData, imgwidth);
        homeArticleAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(homeArticleAdapter);
        homeArticleAdapter.addHeaderView(headView);
        rvList.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(getActivity(), R.color.line)));
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), ArticleInfoActivity.class);
                // Ids are sent as strings by concatenation. share_img takes the first cover image
                // of the tapped article.
                intent.putExtra("id", "" + mData.get(position).getId());
                intent.putExtra("share_img", "" + mData.get(position).getCover().get(0));
                startActivity(intent);
            }
        });
        // The first load uses the field defaults, refreshType 1 and page 1, so it fills the list
        // in replace mode.
        getIndexArticle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right:
                startActivity(new Intent(getActivity(), SeekActivity.class));
                break;
            case R.id.rl_prompt:
                rlPrompt.setVisibility(View.GONE);
                break;
            case R.id.img_sign:
                // A user id of 0 means no one is logged in, so the login screen opens instead of a
                // sign-in request.
                if (CINAPP.getInstance().getUId() != 0) {
                    if (is_sign == 0)
                        userSign();
                    else
                        Toast.makeText(getActivity(), "您已经签到了,请不要重复签到", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Replace mode from page 1, so the callback clears mData before adding the new rows.
        refreshType = 1;
        page = 1;
        getIndexArticle();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // The page number goes up before the request. If the request fails it is lowered again, so
        // the next load-more asks for the same page.
        page++;
        getIndexArticle();
    }


    private void getHomeIndex() {
        mClient.getBuilder()
                .url("https://app.example/index.php/api/index/get_index")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        // The response is parsed twice: first into ReturnData to check for code
                        // 200, then into GetHomeIndex for the payload. Any other code is ignored,
                        // and a network failure is only logged.
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetHomeIndex data = gson.fromJson(response, GetHomeIndex.class);
                            is_sign = data.getData().getIs_sign();
                            sliderList = data.getData().getBanner();
                            signList = data.getData().getSign();
                            // setDatas also restarts the strip's scrolling with the new rows.
                            myLimitScrollAdapter.setDatas(signList);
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
     * Builds one image URL per banner, in sliderList order, so carousel position i maps back to
     * banner i. The dot indicator shows the adapter's visual count, and on each page change the
     * position is reduced modulo that count. For example, with 3 banners, position 7 lights dot 1.
     */
    private void setData() {
        //轮播
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < sliderList.size(); i++) {
            imgList.add(sliderList.get(i).getPics());
        }
        simpleCarouselAdapter = new SimpleCarouselAdapter(carousel, imgList);
        carousel.setAdapter(simpleCarouselAdapter);
        simpleCarouselAdapter.setCardItemClickListener(this);
        mIndicatorDotView.setCount(simpleCarouselAdapter.getCountOfVisual(), 0);
        carousel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mIndicatorDotView.setSelectPosition(position % simpleCarouselAdapter.getCountOfVisual());
            }

        });
    }

    /**
     * Dispatches on the banner's link type. Each case opens its screen only when the target id is
     * nonzero, or for external links when the URL is non-empty. Types 6 and 7 send a logged-out
     * user to login first, and any unlisted type does nothing.
     */
    @Override
    public void onItemClick(int position) {
        switch (sliderList.get(position).getLink_type()) {
            case 1://文章
                if (sliderList.get(position).getArticle_id() != 0) {
                    intent = new Intent(getActivity(), ArticleInfoActivity.class);
                    intent.putExtra("id", "" + sliderList.get(position).getArticle_id());
                    intent.putExtra("share_img", "" + sliderList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 2://视频
                if (sliderList.get(position).getVideo_id() != 0) {
                    intent = new Intent(getActivity(), PostInfoVideoActivity.class);
                    intent.putExtra("id", "" + sliderList.get(position).getVideo_id());
                    intent.putExtra("VIDEO_URL", sliderList.get(position).getVideo_url());
                    intent.putExtra("IMAGE_URL", sliderList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 3://商品
                if (sliderList.get(position).getProduct_id() != 0) {
                    intent = new Intent(getActivity(), ProductDetailsActivity2.class);
                    intent.putExtra("id", "" + sliderList.get(position).getProduct_id());
                    startActivity(intent);
                }
                break;
            case 4://动态
                if (sliderList.get(position).getQuestion_id() != 0) {
                    intent = new Intent(getActivity(), CirclePostDetailActivity.class);
                    intent.putExtra("id", "" + sliderList.get(position).getQuestion_id());
                    startActivity(intent);
                }
                break;
            case 5://外链
                if (!TextUtils.isEmpty(sliderList.get(position).getLink_url())) {
                    intent = new Intent(getActivity(), WebDealingActivity.class);
                    intent.putExtra("url", "" + sliderList.get(position).getLink_url());
                    startActivity(intent);
                }
                break;
            case 6://视频直播
                if (CINAPP.getInstance().getUId() != 0) {
                    if (sliderList.get(position).getLive_id() != 0) {
                        intent = new Intent(getActivity(), VideoLiveActivity.class);
                        intent.putExtra("id", "" + sliderList.get(position).getLive_id());
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case 7://主播直播
                if (CINAPP.getInstance().getUId() != 0) {
                    if (sliderList.get(position).getLive_id() != 0) {
                        // For an anchor's live: type 1 opens the voice host screen. Type 2 opens
                        // VideoLiveActivity when its status is 2 and the host video screen for any
                        // other status. Other types open nothing.
                        if (sliderList.get(position).getLive_detail().getType() == 1) {//语音
                            intent = new Intent(getActivity(), HostVoiceLiveActivity.class);
                            intent.putExtra("id", "" + sliderList.get(position).getLive_id());
                            startActivity(intent);
                        } else if (sliderList.get(position).getLive_detail().getType() == 2) {//视频
                            if (sliderList.get(position).getLive_detail().getStatus() == 2) {
                                intent = new Intent(getActivity(), VideoLiveActivity.class);
                                intent.putExtra("id", "" + sliderList.get(position).getLive_id());
                                startActivity(intent);
                            } else {
                                intent = new Intent(getActivity(), HostVidelLiveActivity.class);
                                intent.putExtra("id", "" + sliderList.get(position).getLive_id());
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case 8://话题
                if (sliderList.get(position).getTag_id() != 0) {
                    intent = new Intent(getActivity(), CircleContntListActivity.class);
                    // The topic id is passed as its own value, not turned into a string like the
                    // other ids.
                    intent.putExtra("tag_id", sliderList.get(position).getTag_id());
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Copies refreshType and page into finals when the request is sent, so the callback acts on
     * the mode and page of its own request even if a later refresh or load-more has changed the
     * fields by then.
     */
    private void getIndexArticle() {
        final int type = refreshType;
        final int requestPage = page;
        mClient.getBuilder()
                .url("https://app.example/index.php/api/index/get_index_article")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("page", page + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        // Drops a load-more reply that is no longer current. For example, a
                        // load-more sends page 3, then the user refreshes and page becomes 1; when
                        // the page-3 reply arrives, 3 != 1 and it is ignored. Replies in replace
                        // mode are never dropped here.
                        if (type == 2 && requestPage != page) {
                            return;
                        }
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetIndexArticleData getList = gson.fromJson(response, GetIndexArticleData.class);
                            if (type == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                homeArticleAdapter.setNewData(mData);
                            } else {
                                homeArticleAdapter.addData(getList.getData());
                                homeArticleAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 articles is taken as the last one, so the
                            // adapter stops asking for more.
                            if (getList.getData().size() < 10) {
                                homeArticleAdapter.loadMoreEnd(false);
                            }
                            // Stops the pull-to-refresh spinner after either mode.
                            mRefreshLayout.refreshComplete();
                        } else {
                            articleLoadFailed(type, requestPage);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        articleLoadFailed(type, requestPage);
                    }
                });
    }

    /**
     * On a load-more failure, page goes back one step only if it still equals the page that was
     * requested. For example, page 3 fails while page is still 3, so page becomes 2 and the next
     * load-more asks for 3 again. If a refresh has already reset page, it is left alone. On a
     * refresh failure, only the spinner is stopped.
     */
    private void articleLoadFailed(int type, int requestPage) {
        if (type == 2) {
            if (page == requestPage) {
                page--;
                homeArticleAdapter.loadMoreFail();
            }
        } else {
            mRefreshLayout.refreshComplete();
        }
    }


    /**
     * Posts the sign-in for the current user. On code 200 it marks the user as signed and shows
     * the server's message in the prompt banner. Any other code shows that message as a toast, but
     * only while the fragment is attached. A network failure is only logged and leaves is_sign at
     * 0, so tapping again retries.
     */
    private void userSign() {
        mClient.postBuilder()
                .url("https://app.example/index.php/api/index/add_sign")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("userSign", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            is_sign = 1;
                            tvSignContent.setText(returnData.getMsg());
                            rlPrompt.setVisibility(View.VISIBLE);
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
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
     * Feeds the scrolling sign-in strip from the home-index sign list. getCount returns 0 until
     * setDatas has run, and getView inflates a new row for each index and tags it with its
     * SignBean.
     */
    private class MyLimitScrollAdapter implements LimitScrollerView.LimitScrollAdapter {
        private List<GetHomeIndex.DataBean.SignBean> datas;

        public void setDatas(List<GetHomeIndex.DataBean.SignBean> datas) {
            this.datas = datas;
            limitScroll.startScroll();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public View getView(int index) {
            // Inflated with no parent, so the strip view decides where the row goes.
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.limit_scroller_item, null, (boolean) false);

            ImageView img_head = itemView.findViewById(R.id.img_head);
            TextView tv_name = itemView.findViewById(R.id.tv_name);
            TextView tv_time = itemView.findViewById(R.id.tv_time);

            GetHomeIndex.DataBean.SignBean data = datas.get(index);
            itemView.setTag(data);
            GlideUtils.loadImageViewRound(getActivity(), data.getAvatar(), img_head);
            tv_name.setText(data.getUsername());
            tv_time.setText(data.getCtime());

            return itemView;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the final lifecycle code to the carousel once the fragment is destroyed.
        carousel.setLifeCycle(2);
    }
}
