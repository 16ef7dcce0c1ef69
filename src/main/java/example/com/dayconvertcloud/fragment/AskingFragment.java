/*
 * Lists questions for one tag, taken from the fragment arguments, in a pull-to-refresh
 * RecyclerView with load-more paging. Refresh, load-more and an EventBus message all set the
 * shared page and refreshType fields before calling getQuestionList. The mode is copied into the
 * request callback, and that copy decides whether the reply replaces or extends the list. It also
 * decides whether a failure rolls page back. The fragment registers with EventBus when its view is
 * created and unregisters in onDestroy.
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
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.adapter.AskingHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AskingFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private OkHttpCommonClient mClient;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Tag whose questions are listed; sent with every request.
     */
    private int tag_id;
    private AskingHomeAdapter askingHomeAdapter;
    private int refreshType = 1;
    private int page = 1;
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();
    /**
     * Value from WindowUtils.getAndroiodScreenProperty, used to size images in the adapter.
     */
    private int imgwidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_asking, null);
        ButterKnife.bind(this, view);
        // The check keeps a second onCreateView, after the view is recreated, from registering the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // getArguments() must not be null here; a Bundle without the tag_id key gives 0.
        tag_id = getArguments().getInt("tag_id");
        Log.e("aaa", tag_id + "======tag_id");
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(linearLayoutManager);
        // Image size is (imgwidth - 40) / 3 in integer math, converted with dp2px, e.g. imgwidth
        // 360 gives 320 / 3 = 106 before conversion.
        askingHomeAdapter=new AskingHomeAdapter(mData,WindowUtils.dp2px(getActivity(),(imgwidth - 40) / 3));
        askingHomeAdapter.setOnLoadMoreListener(this,rvList);
        rvList.setAdapter(askingHomeAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), AskingDetailActivity.class);
                Bundle bundle = new Bundle();
                // DataBean items must be Serializable for this cast, and the detail screen also
                // receives the id separately as a string.
                bundle.putSerializable("data", (Serializable) mData.get(position));
                intent.putExtras(bundle);
                intent.putExtra("id",mData.get(position).getId()+"");
                startActivity(intent);
            }
        });
        getQuestionList();
    }

    @Override
    public void onRefresh() {
        // Restart at page 1 so the reply replaces the loaded pages.
        page=1;
        refreshType=1;
        getQuestionList();
    }


    @Override
    public void onLoadMoreRequested() {
        // Ask for the page after the last one loaded; loadFailed undoes this if the request fails.
        page++;
        refreshType=2;
        getQuestionList();
    }

    //问答接口
    private void getQuestionList() {
        // Copied into a final local so the anonymous callback can read it.
        final int type = refreshType;
        mClient.getBuilder().url("https://app.sample-cloud.example/index.php/question/Question/getPostList")
                .putParams("page", page+"")
                .putParams("tag_id", tag_id + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionList", response);
                        Gson gson = new Gson();
                        ReturnData data = gson.fromJson(response, ReturnData.class);
                        if (data.getCode() == 200) {
                            GetQuestionListData data1 = gson.fromJson(response, GetQuestionListData.class);
                            // 1 replaces the list with the response, 2 appends it. The value is
                            // read when the request is sent, not when the response arrives.
                            if(type==1){
                                mData.clear();
                                mData.addAll(data1.getData());
                                // The adapter keeps mData, which the click listener indexes by
                                // position.
                                askingHomeAdapter.setNewData(mData);
                            }else{
                                askingHomeAdapter.addData(data1.getData());
                                askingHomeAdapter.loadMoreComplete();
                            }
                            // A reply of fewer than 10 questions is treated as the final page, so
                            // the adapter stops asking for more.
                            if(data1.getData().size()<10){
                                askingHomeAdapter.loadMoreEnd(false);
                            }
                            // Ends the refresh indicator whether this was a refresh or a
                            // load-more.
                            mRefreshLayout.refreshComplete();
                        } else {
                            loadFailed(type);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        loadFailed(type);
                    }
                });
    }

    private void loadFailed(int type) {
        // Only a load-more moved page forward, so only then is it rolled back, e.g. a failed page
        // 4 sets page back to 3.
        if (type == 2) {
            page--;
            askingHomeAdapter.loadMoreFail();
        }
        mRefreshLayout.refreshComplete();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent firstEvent) {
        // Only the "addTagsQuestion" message reloads from page 1, the same way a pull-to-refresh
        // does; other messages are ignored.
        if (firstEvent.getMsg().equals("addTagsQuestion")) {
            page=1;
            refreshType=1;
            getQuestionList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the bus stops calling this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
