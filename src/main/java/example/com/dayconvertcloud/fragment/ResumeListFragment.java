/*
 * Lists resumes fetched page by page from the resume/get_accept_resume endpoint, sending the user
 * id and token from CINAPP. init binds the refresh layout, adapter and click handler and loads
 * page 1; pull-to-refresh and load-more set page and refreshType before calling getAcceptResume. A
 * non-200 code and a network error both go through onLoadFailed, which ends the spinner and rolls
 * back a load-more. A static instance is kept for newInstance until onDestroy.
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
import example.com.dayconvertcloud.activity.ResumeDetailsActivity;
import example.com.dayconvertcloud.adapter.AcceptResumeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetAcceptResume;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

//接受简历列表
public class ResumeListFragment extends Fragment implements VRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private OkHttpCommonClient mClient;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private Intent intent;

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    /**
     * 1 replaces the rows, 2 appends them; read by the callback and onLoadFailed after the
     * response arrives.
     */
    private int refreshType = 1;
    /**
     * 1 after a refresh, one higher per load-more, one lower again after a failed load-more.
     */
    private int page = 1;  //下拉和加载页码是不同的
    private List<GetAcceptResume.DataBean> mData = new ArrayList<>();
    private AcceptResumeAdapter acceptResumeAdapter;

    /**
     * Cached fragment handed out by newInstance and cleared in onDestroy.
     */
    private static ResumeListFragment instance = null;

    /**
     * Returns the existing fragment if there is one, so repeated calls share its state, including
     * page and mData.
     */
    public static ResumeListFragment newInstance() {
        if (instance == null) {
            instance = new ResumeListFragment();
        }
        return instance;
    }

    /**
     * Reads no arguments, so this fragment can be shown without a bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resume_list,null);
        ButterKnife.bind(this,view);
        init();
        return view;
    }


    private void init(){
        mClient = OkHttpCommonClient.getInstance();
        // Points the shared client at the app's OkHttpClient before the first request.
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        acceptResumeAdapter = new AcceptResumeAdapter(mData);
        acceptResumeAdapter.setOnLoadMoreListener(this,rvList);
        rvList.setAdapter(acceptResumeAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(),ResumeDetailsActivity.class);
                // Sends the row's user_id under the key "uid"; position indexes mData directly.
                intent.putExtra("uid",mData.get(position).getUser_id());
                startActivity(intent);
            }
        });

        // First load runs with page 1 and refreshType 1, so the response replaces the list.
        getAcceptResume();
    }

    @Override
    public void onRefresh() {
        // page is reset before the call so the refresh requests page 1 and the callback clears the
        // rows.
        page = 1;
        refreshType = 1;
        getAcceptResume();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advanced before the request; onLoadFailed undoes it if the load fails.
        page++;
        refreshType = 2;
        getAcceptResume();
    }

    private void getAcceptResume(){
        mClient.getBuilder()
                .url("https://app.service.example/index.php/api/resume/get_accept_resume")
                .putParams("page",page+"")
                .putParams("user_id",CINAPP.getInstance().getUId()+"")
                .putParams("token",CINAPP.getInstance().getToken()+"")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String data) {
                        Log.e("getAcceptResume",data);
                        Gson gson = new Gson();
                        // First parse reads only the code; a body that is not JSON makes Gson
                        // throw here.
                        ReturnData r = gson.fromJson(data,ReturnData.class);
                        if (r.getCode() == 200){
                            GetAcceptResume getList = gson.fromJson(data,GetAcceptResume.class);
                            if (refreshType == 1){
                                mData.clear();
                                mData.addAll(getList.getData());
                                acceptResumeAdapter.setNewData(mData);
                            }else {
                                acceptResumeAdapter.addData(getList.getData());
                                acceptResumeAdapter.loadMoreComplete();
                            }
                            // Ten rows count as a full page: 6 rows ends load-more, while 10
                            // leaves it on and the next page decides.
                            if (getList.getData().size() < 10){
                                acceptResumeAdapter.loadMoreEnd(false);
                            }
                            // Stops the pull indicator after either branch.
                            mRefreshLayout.refreshComplete();
                        } else {
                            onLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        Log.e("aaa", error.toString());
                        onLoadFailed();
                    }
                });
    }

    /**
     * Shared by a non-200 code and a network error. Example: a failed load-more of page 4 sets
     * page back to 3 and marks load-more as failed, so the next load-more asks for 4 again; a
     * failed refresh only stops the spinner.
     */
    private void onLoadFailed(){
        mRefreshLayout.refreshComplete();
        if (refreshType == 2){
            page--;
            acceptResumeAdapter.loadMoreFail();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
