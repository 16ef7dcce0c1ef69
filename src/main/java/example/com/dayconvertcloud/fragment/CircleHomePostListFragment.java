/*
 * Shows a refreshable, paged list of recommended circle posts under a banner header, and turns
 * taps on posts or banner slides into activity launches. onCreateView binds the views, registers
 * on EventBus and calls init. init builds the adapter with the header and then starts the banner
 * request and the first-page request. Pull-to-refresh, load-more and a 'CircleFocus' or
 * 'login_ing' event all go through getRecIndex, steered by the shared page and refreshType fields.
 * Each successful list response also posts a FirstEventUpdateNumber carrying the new-message
 * count.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.CircleContntListActivity;
import example.com.dayconvertcloud.activity.CirclePostDetailActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.activity.WebDealingActivity;
import example.com.dayconvertcloud.adapter.CircleHomePostAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.ChangeThingsListener;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.FirstEventUpdateNumber;
import example.com.dayconvertcloud.json.GetCircleHomeRecIndex;
import example.com.dayconvertcloud.json.GetQuestionBannerData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;

import ezy.ui.view.BannerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both the refresh listener of mRefreshLayout and the load-more listener of the adapter,
 * so both callbacks share the page and refreshType fields declared further down.
 */
public class CircleHomePostListFragment extends Fragment implements VRefreshLayout.OnRefreshListener ,BaseQuickAdapter.RequestLoadMoreListener{

    @BindView(R.id.tv_circle)
    TextView tvCircle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private OkHttpCommonClient mClient;
    private Intent intent;
    private CircleHomePostAdapter circleHomePostAdapter;
    @BindView(R.id.ll_null)
    LinearLayout llNull;
    /**
     * Supplied by the host through setListener; the tv_circle click calls it with no null check,
     * so it must be set before that view can be tapped.
     */
    private ChangeThingsListener changeThingsListener;
    private View headView;
    /**
     * Screen property read once in onCreateView and used only to size the adapter's post images.
     */
    private int imgwidth;
    private BannerView banner;
    /**
     * Replaced by each successful banner response; BannerItemClick indexes into it by slide
     * position, so it must stay in step with the list handed to the banner.
     */
    private List<GetQuestionBannerData.DataBean> bannerList = new ArrayList<>();

    public CircleHomePostListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_home_postlist,null);
        ButterKnife.bind(this,view);
        // This registration is undone only in onDestroy, so a recreated view must not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must be read before init runs, since init derives the adapter's image size from it.
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());
        init();
        return view;
    }

    public void setListener(ChangeThingsListener changeThingsListener) {
        this.changeThingsListener = changeThingsListener;
    }

    /**
     * The client is configured first because both requests below use it, and the header is
     * inflated and the banner looked up before getQuestionBanner, whose response either fills that
     * banner or removes the header.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeThingsListener.onChange();
            }
        });

        mRefreshLayout.addOnRefreshListener(this);
        //设置布局管理器
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Inflated against the list's parent without attaching, so it gets matching layout params
        // and is then attached only as the adapter's header.
        headView = getLayoutInflater().inflate(R.layout.circle_home_post_headview, (ViewGroup) rvList.getParent(), false);
        banner = (BannerView) headView.findViewById(R.id.banner);
        getQuestionBanner();
        // Worked example: with imgwidth 360 this passes dp2px(106), because (360-40)/3 uses
        // integer division.
        circleHomePostAdapter = new CircleHomePostAdapter(mData,WindowUtils.dp2px(getActivity(),(imgwidth-40)/3));
        circleHomePostAdapter.setOnLoadMoreListener(this,rvList);
        circleHomePostAdapter.addHeaderView(headView);
        rvList.setAdapter(circleHomePostAdapter);

        // Opens the post detail screen, passing the tapped mData item's id as a string extra.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), CirclePostDetailActivity.class);
                intent.putExtra("id",""+mData.get(position).getId());
                startActivity(intent);
            }
        });
        // First load; refreshType and page both start at 1, so this response replaces the list.
        getRecIndex();
    }

    //获取banner 数据
    private void getQuestionBanner(){
        // The response is parsed twice: first as ReturnData to read the code, then as
        // GetQuestionBannerData only when the code is 200. Other codes and network failures leave
        // the header as it is.
        mClient.getBuilder()
                .url("https://api.circleapp.example/index.php/api/banner/get_question_banner")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionBanner",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        if (returnData.getCode()==200){
                            GetQuestionBannerData data = gson.fromJson(response,GetQuestionBannerData.class);
                            bannerList = data.getData();
                            setBannerData();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                    }
                });
    }
    /**
     * Builds the picture URLs in bannerList order, so slide i maps back to bannerList.get(i) in
     * BannerItemClick. An empty list removes the whole header instead of showing an empty banner.
     */
    private void setBannerData(){
        if (bannerList.size()>0){
            List<String> imgList = new ArrayList<>();
            for (int i=0;i<bannerList.size();i++){
                imgList.add(bannerList.get(i).getPics());
            }
            //设置Item 布局、数据转换类，ViewHolder 三者代理
            banner.setViewFactory(new BannerViewFactory());
            //设置banner 数据
            banner.setDataList(imgList);
            banner.start();
        }else {
            circleHomePostAdapter.removeHeaderView(headView);
        }
    }

    /**
     * Creates one image view per slide and captures the final position, so the click handler
     * reports which slide was tapped.
     */
    private class BannerViewFactory implements BannerView.ViewFactory<String>{

        @Override
        public View create(String item, final int position, ViewGroup container) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.simple_item, container, false);
            ImageView iv = (ImageView) view.findViewById(R.id.item_iv);
            GlideUtils.loadImageView(container.getContext(), item, iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerItemClick(position);
                }
            });
            return view;
        }
    }

    //条目点击
    public void BannerItemClick(int position){
        switch (bannerList.get(position).getLink_type()){
            case 1:
                if (bannerList.get(position).getArticle_id()!=0){
                    intent = new Intent(getActivity(),ArticleInfoActivity.class);
                    intent.putExtra("id",""+bannerList.get(position).getArticle_id());
                    intent.putExtra("share_img",""+bannerList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 2:
                if (bannerList.get(position).getVideo_id()!=0){
                    intent = new Intent(getActivity(),PostInfoVideoActivity.class);
                    intent.putExtra("id",""+bannerList.get(position).getVideo_id());
                    intent.putExtra("VIDEO_URL",bannerList.get(position).getVideo_url());
                    intent.putExtra("IMAGE_URL",bannerList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 3:
                if (bannerList.get(position).getProduct_id()!=0){
                    intent = new Intent(getActivity(), ProductDetailsActivity2.class);
                    intent.putExtra("id",""+bannerList.get(position).getProduct_id());
                    startActivity(intent);
                }
                break;
            case 4:
                if (bannerList.get(position).getQuestion_id()!=0){
                    intent = new Intent(getActivity(),CirclePostDetailActivity.class);
                    intent.putExtra("id",""+bannerList.get(position).getQuestion_id());
                    startActivity(intent);
                }
                break;
            case 5:
                if (!TextUtils.isEmpty(bannerList.get(position).getLink_url())){
                    intent = new Intent(getActivity(),WebDealingActivity.class);
                    intent.putExtra("url",""+bannerList.get(position).getLink_url());
                    startActivity(intent);
                }
                break;
            case 6:
                // The live cases need a logged-in user: a uid of 0 sends the user to LoginActivity
                // instead.
                if (CINAPP.getInstance().getUId()==0){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }else {
                    if (bannerList.get(position).getLive_id()!=0){
                        intent = new Intent(getActivity(),VideoLiveActivity.class);
                        intent.putExtra("id",""+bannerList.get(position).getLive_id());
                        startActivity(intent);
                    }
                }
                break;
            case 7:
                if (CINAPP.getInstance().getUId()==0){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }else {
                    if (bannerList.get(position).getLive_id()!=0){
                        // Live type 1 opens the voice host screen. Type 2 opens VideoLiveActivity
                        // when status is 2 and HostVidelLiveActivity otherwise. Any other type
                        // does nothing.
                        if (bannerList.get(position).getLive_detail().getType()==1){
                            intent = new Intent(getActivity(),HostVoiceLiveActivity.class);
                            intent.putExtra("id",""+bannerList.get(position).getLive_id());
                            startActivity(intent);
                        }else if (bannerList.get(position).getLive_detail().getType()==2){
                            if (bannerList.get(position).getLive_detail().getStatus()==2){
                                intent = new Intent(getActivity(),VideoLiveActivity.class);
                                intent.putExtra("id",""+bannerList.get(position).getLive_id());
                                startActivity(intent);
                            }else {
                                intent = new Intent(getActivity(),HostVidelLiveActivity.class);
                                intent.putExtra("id",""+bannerList.get(position).getLive_id());
                                startActivity(intent);
                            }
                        }
                    }
                }
                break;
            case 8:
                if (bannerList.get(position).getTag_id()!=0){
                    intent = new Intent(getActivity(),CircleContntListActivity.class);
                    intent.putExtra("tag_id",bannerList.get(position).getTag_id());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 1 means replace the list (refresh) and 2 means append (load more); set together with page
     * right before each getRecIndex call.
     */
    private int refreshType = 1;
    private int page = 1;
    /**
     * Backs the adapter and the post click lookup; cleared and refilled on every successful
     * refresh.
     */
    private List<GetCircleHomeRecIndex.DataBean> mData = new ArrayList<>();
    @Override
    public void onRefresh() {
        page = 1;
        refreshType = 1;
        getRecIndex();
    }

    @Override
    public void onLoadMoreRequested() {
        // Page is advanced before the request and rolled back if it fails, so a failed page is
        // asked for again. Example: loading page 3 fails, page goes back to 2, and the next
        // load-more asks for 3 again.
        page++;
        refreshType = 2;
        getRecIndex();
    }

    private void getRecIndex(){
        // Copies the mode and page at call time, because a later refresh or load-more can change
        // the fields before this response arrives.
        final int requestType = refreshType;
        final int requestPage = page;
        mClient.getBuilder()
                .url("https://api.circleapp.example/index.php/question/question/get_rec_index")
                .putParams("page",""+page)
                .putParams("user_id",""+CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getRecIndex",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        if (returnData.getCode()==200){
                            GetCircleHomeRecIndex getList = gson.fromJson(response,GetCircleHomeRecIndex.class);
                            // Posted on every successful response, whether it came from a refresh
                            // or a load-more.
                            EventBus.getDefault().post(new FirstEventUpdateNumber("CircleMessage",getList.getExt().getHas_new_message()));
                            if (requestType==1){
                                mData.clear();
                                mData.addAll(getList.getData());
                                circleHomePostAdapter.setNewData(mData);
                            }else{
                                circleHomePostAdapter.addData(getList.getData());
                                circleHomePostAdapter.loadMoreComplete();
                            }
                            // Fewer than 10 items ends paging; for example, a page of 7 stops
                            // further load-more requests. This check runs after refreshes as well.
                            if (getList.getData().size()<10){
                                circleHomePostAdapter.loadMoreEnd(false);
                            }
                            // Chooses between the list and the empty view by the size of mData.
                            if (mData.size()==0){
                                mRefreshLayout.setVisibility(View.GONE);
                                llNull.setVisibility(View.VISIBLE);
                            }else{
                                mRefreshLayout.setVisibility(View.VISIBLE);
                                llNull.setVisibility(View.GONE);
                            }
                            mRefreshLayout.refreshComplete();
                        }else {
                            // A non-200 code clears the message count. A refresh shows the empty
                            // view, and a load-more page is marked as failed.
                            EventBus.getDefault().post(new FirstEventUpdateNumber("CircleMessage",0));
                            if (requestType==1){
                                mRefreshLayout.setVisibility(View.GONE);
                                llNull.setVisibility(View.VISIBLE);
                            }else{
                                // Rolls page back only if no newer refresh or load-more has moved
                                // it since this request was sent.
                                if (page==requestPage){
                                    page--;
                                }
                                circleHomePostAdapter.loadMoreFail();
                            }
                            mRefreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                        // A failed refresh keeps the current list and views; only a failed
                        // load-more rolls back its page and marks the failure.
                        if (requestType==2){
                            if (page==requestPage){
                                page--;
                            }
                            circleHomePostAdapter.loadMoreFail();
                        }
                        mRefreshLayout.refreshComplete();
                    }
                });
    }

    /**
     * Reloads from page 1 when a tag's focus changes (CircleListFragment.setfocus posts
     * 'CircleFocus') or on a 'login_ing' message. Because it is sticky, a matching FirstEvent
     * posted sticky before registration is also delivered on register.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event){
        if (event.getMsg().equals("CircleFocus")||event.getMsg().equals("login_ing")){
            page = 1;
            refreshType = 1;
            getRecIndex();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
