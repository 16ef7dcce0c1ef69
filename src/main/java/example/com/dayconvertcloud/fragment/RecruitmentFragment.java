/*
 * Shows a paged job list with swipe-to-refresh and load-more. Instances come from newInstance,
 * which returns one static instance that onDestroy clears. onCreateView reads "uid" from the
 * arguments, and it is sent as user_id with each request. onRefresh and onLoadMoreRequested set
 * page and refreshType, then getJobList replaces or appends rows and onJobListFailed handles
 * errors. Tapping a row opens JobDetailActivity with that row's id.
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
import example.com.dayconvertcloud.activity.JobDetailActivity;
import example.com.dayconvertcloud.adapter.RecruitmentAdapter2;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetJobListData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    /**
     * Holds the one instance returned by newInstance until onDestroy resets it.
     */
    private static RecruitmentFragment instance = null;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private int refreshType = 1;
    private int page = 1;
    private List<GetJobListData.DataBean> mData = new ArrayList<>();
    private RecruitmentAdapter2 recruitmentAdapter;
    private OkHttpCommonClient mClient;
    private Intent intent;

    private int uid;

    /**
     * Repeated calls return the same object until onDestroy sets instance back to null, after
     * which a new fragment is created.
     */
    public static RecruitmentFragment newInstance() {
        if (instance == null) {
            instance = new RecruitmentFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recruitment, null);

        // Read before init, because the first request sends it as user_id.
        uid = getArguments().getInt("uid");
        ButterKnife.bind(this, view);

        init();
        return view;
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound views.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();  //初始化 OkHttp网络请求
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        refreshLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recruitmentAdapter = new RecruitmentAdapter2(mData);
        recruitmentAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(recruitmentAdapter);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(),JobDetailActivity.class);
                // The id is passed in whatever type getId returns, not converted to a String as in
                // the other list fragments.
                intent.putExtra("id",mData.get(position).getId());
                startActivity(intent);
            }
        });

        getJobList();
    }

    @Override
    public void onRefresh() {
        // Resets to the first page in replace mode.
        page = 1;
        refreshType = 1;
        getJobList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Bumped before sending, so the request asks for the next page; onJobListFailed reverts it
        // on error.
        page++;
        refreshType = 2;
        getJobList();
    }

    private void getJobList(){
        // Fixes the mode for this response even if another refresh or load-more changes
        // refreshType before it arrives.
        final int type = refreshType;
        mClient.getBuilder().url("https://app.service.example/index.php/api/Job/getList")
                .putParams("page",page+"")
                .putParams("user_id",uid+"")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getJobList",response);


                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response,ReturnData.class);
                if(returnData.getCode() == 200){
                    // Parsed again as GetJobListData only after the ReturnData code check passes.
                    GetJobListData getList = gson.fromJson(response,GetJobListData.class);
                    // refreshType is read when the request is sent.
                    if(type == 1){
                        mData.clear();
                        mData.addAll(getList.getData());
                        recruitmentAdapter.setNewData(mData);
                    }else{
                        recruitmentAdapter.addData(getList.getData());
                        recruitmentAdapter.loadMoreComplete();
                    }

                    // Fewer than 10 jobs marks the last page; for example, 4 jobs ends load-more,
                    // while 10 leave it enabled.
                    if(getList.getData().size() < 10)
                        recruitmentAdapter.loadMoreEnd(false);

                    // The refresh spinner stops on a code 200 reply.
                    refreshLayout.setRefreshing(false);
                }else{
                    // A code other than 200 is treated like a network failure.
                    onJobListFailed(type);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
                onJobListFailed(type);
            }
        });
    }

    /**
     * The spinner stops for both modes. Only a failed load-more (2) moves page back, so a retry
     * asks for the same page.
     */
    private void onJobListFailed(int type){
        refreshLayout.setRefreshing(false);
        if(type == 2){
            page--;
            recruitmentAdapter.loadMoreFail();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cached instance, so the next newInstance builds a new fragment.
        instance = null;
    }
}
