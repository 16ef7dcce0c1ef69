/*
 * Shows a paged video feed in a RecyclerView with pull-to-refresh and load-more, and opens a
 * detail screen when a row is tapped. onCreateView binds the views and calls init. init sets up
 * the title bar, the search button, the header sizing, the refresh and load-more listeners and the
 * item click router, then loads the first page. Refresh and load-more both go through
 * getVideoList, steered by the shared page and refreshType fields: a refresh resets to page 1 in
 * replace mode, and a load-more advances the page in append mode. Each response is checked against
 * the mode it was sent with, and failures go to onListFailed to undo the page step.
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
import android.widget.FrameLayout;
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

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.activity.SeekActivity;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.activity.WebDealingActivity;
import example.com.dayconvertcloud.adapter.VideoHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetIndexArticleData;
import example.com.dayconvertcloud.json.GetVideoBanner;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    private OkHttpCommonClient mClient;
    /**
     * 1 means the next response replaces the list and 2 means it is appended. Each request keeps
     * the value it was sent with.
     */
    private int refreshType=1;
    /**
     * Page number sent with each list request, starting at 1. onLoadMoreRequested raises it before
     * the request, and onListFailed lowers it again if that request fails, so the failed page is
     * asked for again on the next load-more.
     */
    private int page=1;

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    private VideoHomeAdapter videoHomeAdapter;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    /**
     * Value from WindowUtils.getAndroiodScreenProperty, used both to size the header container and
     * by the adapter.
     */
    private int imgwidth;
    /**
     * Rows shown by the list. The click handler indexes into it with the adapter position, and a
     * replace-mode response clears and refills it.
     */
    private List<GetIndexArticleData.DataBean> mData=new ArrayList<>();
    /**
     * Shared by every branch of the click handler; each tap overwrites it before startActivity.
     */
    private Intent intent;
    private View headView;
    private CarouselViewPager carousel;
    private IndicatorDotView mIndicatorDotView;
    private FrameLayout fl_container;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, null);
        ButterKnife.bind(this, view);
        // Read before init because the header height and the adapter both depend on it.
        imgwidth= WindowUtils.getAndroiodScreenProperty(getActivity());
        init();
        return view;
    }

    /**
     * Must run after ButterKnife.bind because it dereferences the bound views. It ends by
     * requesting page 1 in replace mode, which are the initial values of page and refreshType.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        imgBack.setVisibility(View.GONE);
        imgRight.setVisibility(View.VISIBLE);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), SeekActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
        tvTitle.setText("视频");
        // Inflated against the list's parent with attachToRoot false, so its layout params are
        // generated but the header is not attached here.
        headView = getActivity().getLayoutInflater().inflate(R.layout.home_head, (ViewGroup) rvList.getParent(), false);
        fl_container = headView.findViewById(R.id.fl_container);
        // Copies the container's existing margins into LinearLayout params so that only the height
        // changes. The height treats 0.4 of the width value as dp before converting to pixels; for
        // example, 360 becomes 144 dp.
        ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(fl_container.getLayoutParams());
        LinearLayout.LayoutParams layoutParams9=new LinearLayout.LayoutParams(margin9);
        layoutParams9.height= WindowUtils.dp2px(getActivity(),(int)(imgwidth*0.4));
        fl_container.setLayoutParams(layoutParams9);
        carousel = headView.findViewById(R.id.carousel);
        mIndicatorDotView = headView.findViewById(R.id.indicator);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoHomeAdapter = new VideoHomeAdapter(mData,imgwidth);
        // Passing rvList lets the adapter call onLoadMoreRequested when the list is scrolled to
        // its end.
        videoHomeAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(videoHomeAdapter);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Advert rows (is_adv 1) are routed by link_type, and any other row opens the
                // video post for its own id. Both video paths read getCover().get(0), so those
                // rows need at least one cover image.
                if(mData.get(position).getIs_adv()==1){
                    switch (mData.get(position).getLink_type()) {
                        // Link type 1 is a live room. Live type 1 opens HostVoiceLiveActivity, and
                        // live type 2 opens VideoLiveActivity when status is 2 and
                        // HostVidelLiveActivity otherwise. Any other live type does nothing.
                        case 1:
//                                广播
                            if(mData.get(position).getLive_detail().getType()==1){
                                //语音直播
                                intent=new Intent(getActivity(),HostVoiceLiveActivity.class);
                                // Appending "" passes every id extra as a String.
                                intent.putExtra("id", mData.get(position).getLink_id() + "");
                                startActivity(intent);
                            }else if(mData.get(position).getLive_detail().getType()==2){
                                //视频直播
                                if(mData.get(position).getLive_detail().getStatus()==2){
                                    intent=new Intent(getActivity(),VideoLiveActivity.class);
                                    intent.putExtra("id", mData.get(position).getLink_id() + "");
                                    startActivity(intent);
                                }else{
                                    intent=new Intent(getActivity(),HostVidelLiveActivity.class);
                                    intent.putExtra("id", mData.get(position).getLink_id() + "");
                                    startActivity(intent);
                                }
                            }
                            break;
                        case 2:
//                                文章
                            intent = new Intent(getActivity(), ArticleInfoActivity.class);
                            intent.putExtra("id", mData.get(position).getLink_id() + "");
                            intent.putExtra("share_img", mData.get(position).getCover().get(0));
                            startActivity(intent);
                            break;
                        case 3:
//                                视频
                            intent = new Intent(getActivity(), PostInfoVideoActivity.class);
                            intent.putExtra("id", mData.get(position).getLink_id() + "");
                            intent.putExtra("VIDEO_URL", mData.get(position).getVideo_url());
                            intent.putExtra("IMAGE_URL", mData.get(position).getCover().get(0));
                            startActivity(intent);
                            break;
                        case 4:
//                                帖子
                            intent = new Intent(getActivity(), AskingDetailActivity.class);
                            intent.putExtra("id", mData.get(position).getLink_id() + "");
                            startActivity(intent);
                            break;
                        case 5:
//                                自定义
                            intent=new Intent(getActivity(), WebDealingActivity.class);
                            // Appending "" means a null link_url reaches the web screen as the
                            // text "null" rather than as null.
                            intent.putExtra("url",mData.get(position).getLink_url()+"");
                            startActivity(intent);
                            break;
                        case 6:
//                                商品
                            intent = new Intent(getActivity(), ProductDetailsActivity2.class);
                            intent.putExtra("id", mData.get(position).getLink_id() + "");
                            startActivity(intent);

                            break;
                        // Unknown link types are ignored, so the tap opens nothing.
                        default:
                            break;
                    }

                } else {
                    // Non-advert rows use getId, not getLink_id, for the detail screen.
                    intent = new Intent(getActivity(), PostInfoVideoActivity.class);
                    intent.putExtra("id", mData.get(position).getId() + "");
                    intent.putExtra("VIDEO_URL", mData.get(position).getVideo_url());
                    intent.putExtra("IMAGE_URL", mData.get(position).getCover().get(0));
                    startActivity(intent);
                }
            }
        });
        getVideoList();

    }

    /**
     * The response is parsed twice: first as ReturnData to check the code, then as GetVideoBanner
     * only when that code is 200.
     */
    private void getHomeIndex(){
        mClient.getBuilder()
                .url("https://api.example/index.php/api/banner/get_video_banner")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Gson gson=new Gson();
                        ReturnData returnData=gson.fromJson(response,ReturnData.class);
                        if(returnData.getCode()==200){
                            GetVideoBanner banner=gson.fromJson(response,GetVideoBanner.class);
                        }
                    }
                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                    }
                });
    }
    private void setData() {}


    @Override
    public void onRefresh() {
        // Resetting the page and mode before the request lets a pending load-more response see the
        // changed refreshType and discard itself.
        page=1;
        refreshType=1;
        getVideoList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request so that the new page is what gets sent; for example,
        // after page 2 loads, the next load-more asks for page 3.
        page++;
        refreshType=2;
        getVideoList();
    }
    /**
     * Always stops the pull-to-refresh indicator. The page rolls back only when the failed request
     * was a load-more and no refresh has started since; for example, a failed page 3 sets page
     * back to 2. After an intervening refresh, page is already 1 and must not drop to 0.
     */
    private void onListFailed(int type){
        mRefreshLayout.refreshComplete();
        if(type==2&&refreshType==2){
            page--;
            videoHomeAdapter.loadMoreFail();
        }
    }
    private void getVideoList(){
        // Snapshot of the mode at send time, because refreshType may change before the response
        // arrives.
        final int type=refreshType;
        mClient.getBuilder()
                .url("https://api.example/index.php/article/video/get_video_list")
                .putParams("page",page+"")
                .putParams("user_id",CINAPP.getInstance().getUId()+"")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getVideoList",response);
                        Gson gson=new Gson();
                        ReturnData returnData=gson.fromJson(response,ReturnData.class);
                        // A load-more response that arrives after a refresh has switched the mode
                        // back to 1 is dropped, since appending it would mix an old page into the
                        // new list. Replace-mode responses are never dropped here.
                        if(type==2&&refreshType!=2){
                            return;
                        }
                        // Any other code leaves the list untouched and ends the loading states.
                        if(returnData.getCode()==200){
                            GetIndexArticleData getList=gson.fromJson(response,GetIndexArticleData.class);
                            if(type==1){
                                // Clearing and refilling mData keeps the list the click handler
                                // reads in step with the rows shown.
                                mData.clear();
                                mData.addAll(getList.getData());
                                videoHomeAdapter.setNewData(mData);
                            }else{
                                videoHomeAdapter.addData(getList.getData());
                                videoHomeAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 items is taken as the last one, so
                            // load-more stops; a full page of 10 leaves it enabled.
                            if(getList.getData().size()<10){
                                videoHomeAdapter.loadMoreEnd(false);
                            }
                            // Stops the refresh indicator after a successful response in both
                            // modes.
                            mRefreshLayout.refreshComplete();
                        }else{
                            // A non-200 code is handled like a network failure, including the page
                            // rollback for load-more.
                            onListFailed(type);
                        }
                    }
                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                        // The error object is only logged; the list keeps whatever it showed
                        // before.
                        onListFailed(type);
                    }
                });
    }
}
