/*
 * Shows a paged list of live sessions or replays fetched from the server, with pull-to-refresh and
 * load-more. onCreateView reads the "type" and "tid" arguments, then init maps type to the status
 * query value, wires the refresh layout, RecyclerView and adapter, installs the click router and
 * sends the first request. onRefresh and onLoadMoreRequested set the shared page and refreshType
 * fields before calling getLiveList. Its callback either replaces or appends rows, and
 * finishFailed rolls back a load-more page on error. A click sends users with uid 0 to
 * LoginActivity; otherwise the row's is_adv, link_type, type and status choose the activity to
 * open.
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
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LivePlaybackActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.activity.WebDealingActivity;
import example.com.dayconvertcloud.adapter.LiveHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetLiveLists;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class NowLiveFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * type comes from the arguments and only selects status: 1 gives status 2, 2 gives status 0,
     * and any other value leaves status at 1. tid is sent to the server unchanged.
     */
    private int type = 0;
    private int tid = 0;
    /**
     * Sent as the "status" request parameter; it keeps its default of 1 unless init overrides it
     * from type.
     */
    private int status = 1;

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * 1 means the next response replaces the list (refresh) and 2 means it is appended (load
     * more).
     */
    private int refreshType = 1;
    /**
     * One-based page number; onLoadMoreRequested increments it before the request and finishFailed
     * decrements it if that request fails.
     */
    private int page =1;
    /**
     * The same list is handed to the adapter and is indexed by click position, so its order must
     * match the rows on screen.
     */
    private List<GetLiveLists.DataBean> mData = new ArrayList<>();
    private LiveHomeAdapter liveHomeAdapter;
    private OkHttpCommonClient mClient;

    /**
     * Reused for every click; it only carries the Intent being built at that moment.
     */
    private Intent intent;
    private int imgwidth;     //屏幕的宽度

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_now_live, null);
        ButterKnife.bind(this, view);
        // Without arguments this throws, and the catch leaves type and tid at 0, which gives
        // status 1 and tid 0.
        try {
            type = getArguments().getInt("type");
            tid = getArguments().getInt("tid");
        }catch ( Exception e){
            e.printStackTrace();
        }

        // Computed before init because init passes it to the LiveHomeAdapter constructor.
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());//获取屏幕宽度

        init();
        return view;
    }

    /**
     * Must run after ButterKnife.bind, since it uses the bound views. status must be set before
     * getLiveList, because the request reads it.
     */
    private void init(){
        mClient = OkHttpCommonClient.getInstance();  //初始化 OkHttp网络请求
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        //判断是直播还是回看
        if(type == 1)
            status = 2;
        else if(type == 2)
            status = 0;

        //初始化刷新控件
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        //直播列表
        liveHomeAdapter = new LiveHomeAdapter(mData,imgwidth);
        // Reaching the end of rvList calls onLoadMoreRequested on this fragment.
        liveHomeAdapter.setOnLoadMoreListener(this,rvList);
        rvList.setAdapter(liveHomeAdapter);

        //点击事件
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A uid of 0 counts as not logged in, so the tapped row is not opened.
                if(CINAPP.getInstance().getUId() == 0){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else{
                    //广告
                    if(mData.get(position).getIs_adv() == 1){
                            // link_type 1 opens a live room chosen from the row's type and status.
                            // Values 2 to 6 open ArticleInfoActivity, PostInfoVideoActivity,
                            // AskingDetailActivity, WebDealingActivity or ProductDetailsActivity2,
                            // passing link_id, or link_url for 5. Any other value opens nothing.
                            switch (mData.get(position).getLink_type()) {
                                case 1:
                                    // This branch passes the row's own id, not link_id. For type
                                    // 2, status 2 opens VideoLiveActivity and any other status
                                    // opens HostVidelLiveActivity; a type other than 1 or 2 opens
                                    // nothing.
                                    if(mData.get(position).getType() == 1){
                                        intent = new Intent(getActivity(),HostVoiceLiveActivity.class);
                                        intent.putExtra("id",mData.get(position).getId()+"");
                                        startActivity(intent);
                                    }else if(mData.get(position).getType() == 2){
                                        if(mData.get(position).getStatus() == 2){
                                            intent = new Intent(getActivity(),VideoLiveActivity.class);
                                        }else{
                                            intent = new Intent(getActivity(),HostVidelLiveActivity.class);
                                        }
                                        intent.putExtra("id",mData.get(position).getId()+"");
                                        startActivity(intent);
                                    }
                                    break;
                                case 2:
                                    intent = new Intent(getActivity(),ArticleInfoActivity.class);
                                    // Ids are sent as String extras by appending an empty string.
                                    intent.putExtra("id",mData.get(position).getLink_id()+"");
                                    intent.putExtra("share_img",mData.get(position).getCover());
                                    startActivity(intent);
                                    break;
                                case 3:
                                    intent = new Intent(getActivity(),PostInfoVideoActivity.class);
                                    intent.putExtra("id",mData.get(position).getLink_id()+"");
                                    intent.putExtra("VIDEO_URL",mData.get(position).getVideo_url());
                                    intent.putExtra("IMAGE_URL",mData.get(position).getCover());
                                    startActivity(intent);
                                    break;
                                case 4:
                                    intent = new Intent(getActivity(),AskingDetailActivity.class);
                                    intent.putExtra("id",mData.get(position).getLink_id()+"");
                                    startActivity(intent);
                                    break;
                                case 5:
                                    intent = new Intent(getActivity(),WebDealingActivity.class);
                                    intent.putExtra("url",mData.get(position).getLink_url()+"");
                                    startActivity(intent);
                                    break;
                                case 6:
                                    intent = new Intent(getActivity(),ProductDetailsActivity2.class);
                                    intent.putExtra("id",mData.get(position).getLink_id()+"");
                                    startActivity(intent);
                                    break;

                            }

                        //数据
                    }else if(mData.get(position).getId() != 0){
                        // Non-ad rows with id 0 are ignored. Status 2 opens LivePlaybackActivity
                        // with the cover and id; otherwise type 1 opens HostVoiceLiveActivity and
                        // type 2 opens HostVidelLiveActivity.
                        if(mData.get(position).getType() == 1){
                            if(mData.get(position).getStatus() == 2){  //回看
                                intent = new Intent(getActivity(), LivePlaybackActivity.class);
                                // liveType is 1 for type 1 rows and 0 for type 2 rows, so the
                                // playback screen can tell which kind of row it came from.
                                intent.putExtra("liveType",1);
                                intent.putExtra("IMAGE_URL",mData.get(position).getCover()+"");
                                intent.putExtra("id",mData.get(position).getId()+"");
                                startActivity(intent);
                            }else{ //直播
                                intent = new Intent(getActivity(),HostVoiceLiveActivity.class);
                                intent.putExtra("id",mData.get(position).getId()+"");
                                startActivity(intent);
                            }
                        }else if(mData.get(position).getType() == 2){
                            if(mData.get(position).getStatus() == 2){  //回看
                                intent = new Intent(getActivity(), LivePlaybackActivity.class);
                                intent.putExtra("liveType",0);
                                intent.putExtra("IMAGE_URL",mData.get(position).getCover()+"");
                                intent.putExtra("id",mData.get(position).getId()+"");
                                startActivity(intent);
                            }else{ //直播
                                intent = new Intent(getActivity(),HostVidelLiveActivity.class);
                                intent.putExtra("id",mData.get(position).getId()+"");
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        //获取列表
        getLiveList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh() {
        // Starts again from the first page in replace mode.
        page =1;
        refreshType = 1;
        getLiveList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is bumped before sending, so the request asks for the next page; for example,
        // with page 2 shown it requests page 3.
        page++;
        refreshType = 2;
        getLiveList();
    }

    /**
     * 获取直播和回看列表
     */
    private void getLiveList(){
        // Captured so that a later refresh or load-more, which changes the field, cannot change
        // how this particular response is applied.
        final int reqType = refreshType;
        // page, user_id, tid and status are all sent as strings; user_id is 0 when nobody is
        // logged in.
        mClient.getBuilder().url("https://app.service.example/index.php/im/im/get_list")
                .putParams("page",page+"")
                .putParams("user_id",CINAPP.getInstance().getUId()+"")
                .putParams("tid",tid+"")
                .putParams("status",status+"")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getLiveList",response);

                Gson gson = new Gson();
                // The reply is parsed first only to check the code, and parsed again as
                // GetLiveLists only when the code is 200.
                ReturnData returnData = gson.fromJson(response,ReturnData.class);
                if(returnData.getCode() == 200){
                    GetLiveLists getList = gson.fromJson(response,GetLiveLists.class);
                    // refreshType is taken when the request is sent, not when the response
                    // arrives.
                    if(reqType == 1){
                        mData.clear();
                        mData.addAll(getList.getData());
                        // mData is refilled and handed back to the adapter, so the adapter and the
                        // click handler keep sharing one list.
                        liveHomeAdapter.setNewData(mData);
                    }else{
                        liveHomeAdapter.addData(getList.getData());
                        liveHomeAdapter.loadMoreComplete();
                    }

                    // A page with fewer than 10 rows is taken as the last page. For example, 7
                    // rows on page 3 stop any further load-more, while a full 10 rows leave it
                    // enabled. This applies after a refresh too.
                    if(getList.getData().size() < 10)
                        liveHomeAdapter.loadMoreEnd(false);

                    // Called in both modes, so the pull indicator stops even when the success came
                    // from a load-more.
                    mRefreshLayout.refreshComplete();
                }else{
                    // A reply with a code other than 200 is handled the same way as a network
                    // failure.
                    finishFailed(reqType);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
                finishFailed(reqType);
            }
        });
    }

    /**
     * For a load-more (2), the page goes back so the next attempt asks for the same page again: if
     * page 3 fails, page returns to 2 and the next load-more requests 3. A failed refresh only
     * stops the indicator.
     */
    private void finishFailed(int reqType){
        if(reqType == 2){
            page--;
            liveHomeAdapter.loadMoreFail();
        }else{
            mRefreshLayout.refreshComplete();
        }
    }

}
