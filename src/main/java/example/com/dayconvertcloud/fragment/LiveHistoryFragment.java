/*
 * Shows a paged list of live sessions with status 2 for the uid passed in the arguments, and opens
 * the matching screen when one is tapped. onCreateView reads the screen width and uid, binds the
 * views and calls init. init sets up the adapter and the load-more and item-click handlers, then
 * fetches page 1. Pull-to-refresh and load-more each set page and refreshType before calling
 * getMyLiveList. Its asynchronous callback reads refreshType to decide whether to replace or
 * append rows in the shared mData list. A static instance holds one fragment for newInstance and
 * is cleared in onDestroy.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.LivePlaybackActivity;
import example.com.dayconvertcloud.adapter.LiveHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetLiveLists;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private OkHttpCommonClient mClient;
    private LiveHomeAdapter liveHomeAdapter;
    /**
     * 1 replaces the list (first load or pull-to-refresh) and 2 appends a load-more page; the
     * response callback reads it only after the request returns.
     */
    private int refreshType = 1; //1 首次加载 2 更新加载
    /**
     * 1-based page number sent with each request; onLoadMoreRequested advances it and a failed
     * load-more rolls it back.
     */
    private int page = 1;

    private int uid;
    private List<GetLiveLists.DataBean> mData = new ArrayList<>();

    private static LiveHistoryFragment instance = null;

    /**
     * Returns the cached fragment while one exists, so repeated calls share the same object and
     * its arguments; a new one is made only after onDestroy clears instance.
     */
    public static LiveHistoryFragment newInstance() {
        if (instance == null) {
            instance = new LiveHistoryFragment();
        }
        return instance;
    }
    private Intent intent;
    private int imgwidth;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_history, null);
       // Must be read before init, which passes this width to LiveHomeAdapter.
       imgwidth= WindowUtils.getAndroiodScreenProperty(getActivity());
        // Arguments must carry an int under "uid"; getInt yields 0 when the key is absent, and
        // that 0 is then sent as the uid parameter.
        uid = getArguments().getInt("uid");
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        refreshLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives mData itself, and refreshes clear and refill that same list.
        liveHomeAdapter = new LiveHomeAdapter(mData,imgwidth);
        liveHomeAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(liveHomeAdapter);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 1 and every other type each branch on status: status 2 opens
                // LivePlaybackActivity with liveType 1 for type 1 or 0 otherwise, plus cover and
                // id, while any other status opens the voice or video host screen with only the
                // id.
                if (mData.get(position).getType()==1){
                    //语音
                    if (mData.get(position).getStatus()==2){
                        //已结束 进回顾
                        intent=new Intent(getActivity(), LivePlaybackActivity.class);
                        intent.putExtra("liveType",1);
                        intent.putExtra("IMAGE_URL", mData.get(position).getCover() + "");
                        intent.putExtra("id", mData.get(position).getId()  + "");
                        startActivity(intent);
                    }else {
                        intent=new Intent(getActivity(), HostVoiceLiveActivity.class);
                        intent.putExtra("id", mData.get(position).getId()  + "");
                        startActivity(intent);
                    }
                }else {
                    //视频
                    if (mData.get(position).getStatus()==2){
                        //已结束 进回顾
                        intent=new Intent(getActivity(), LivePlaybackActivity.class);
                        intent.putExtra("liveType",0);
                        intent.putExtra("IMAGE_URL", mData.get(position).getCover() + "");
                        intent.putExtra("id", mData.get(position).getId()  + "");
                        startActivity(intent);
                    }else {
                        intent=new Intent(getActivity(), HostVidelLiveActivity.class);
                        intent.putExtra("id", mData.get(position).getId()  + "");
                        startActivity(intent);
                    }
                }

            }
        });

        getMyLiveList();
    }

    @Override
    public void onRefresh() {
        // Goes back to the first page; refreshType 1 makes the callback clear and replace mData.
        page = 1;
        refreshType = 1;
        getMyLiveList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advanced before the request and undone in onFailure, so a retry asks for the same page;
        // e.g. if page 3 fails, page returns to 2 and the next load-more asks for 3 again.
        page++;
        refreshType = 2;
        getMyLiveList();
    }

    /**
     * 获取我的直播列表
     */
    private void getMyLiveList() {
        // Sends page, uid and a fixed status of 2, and handles the reply asynchronously in the
        // callback.
        mClient.getBuilder()
                .url("https://app.example/index.php/im/im/get_my_live")
                .putParams("page", page + "")
                .putParams("uid", uid + "")
                .putParams("status", "2")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyLiveList", response);
                        Gson gson = new Gson();
                        // The reply is parsed twice: first as ReturnData to check the code, then
                        // as GetLiveLists only when the code is 200. Other codes fall through
                        // without touching the list or the adapter.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetLiveLists getList = gson.fromJson(response, GetLiveLists.class);

                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                // mData is handed back to the adapter after being refilled in
                                // place.
                                liveHomeAdapter.setNewData(mData);
                            } else {
                                liveHomeAdapter.addData(getList.getData());
                                // Only the load-more path signals completion, which lets the
                                // adapter request the next page.
                                liveHomeAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 items counts as the last, and loadMoreEnd
                            // stops further requests; e.g. 7 items on page 2 ends paging, while
                            // exactly 10 keeps it open until a shorter page arrives.
                            if (getList.getData().size() < 10) {
                                liveHomeAdapter.loadMoreEnd(false);
                            }
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // Only a failed load-more rolls back page and shows the retry state; a
                        // failed refresh just stops the spinner.
                        if (refreshType == 2) {
                            page--;
                            liveHomeAdapter.loadMoreFail();
                        }
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache so the next newInstance call builds a fresh fragment.
        instance = null;
    }
}
