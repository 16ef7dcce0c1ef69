/*
 * Shows a paged list of job postings fetched from the Job/getList endpoint with the page, the
 * logged-in user's id and company_id. onCreateView reads the arguments, then init wires the
 * refresh layout, adapter and click handler and loads page 1. Pull-to-refresh and load-more both
 * set page and refreshType and then call getJobList, whose callback reads refreshType to decide
 * whether to replace or append rows. A static instance caches one fragment until onDestroy clears
 * it.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.JobDetailActivity;
import example.com.dayconvertcloud.adapter.RecruitmentAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetJobListData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

//招聘页 二级页面
public class RecruitmentFragment2 extends Fragment implements VRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Shared client from OkHttpCommonClient.getInstance(), pointed at the app's OkHttpClient in
     * init.
     */
    private OkHttpCommonClient mClient;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private Intent intent;

    /**
     * Read in the response callback rather than captured per request, so it reflects whichever
     * trigger ran last.
     */
    private int refreshType = 1; //刷新类型   1 为下拉刷新 2为加载更多
    /**
     * Starts at 1; each load-more adds one and a failed load-more takes it back, so 1, 2, fail,
     * back to 1 means the next load-more asks for page 2 again.
     */
    private int page = 1; //页码   下拉刷新和加载更多的页码是不同的
    private List<GetJobListData.DataBean> mData = new ArrayList<>(); //数据集合
    private RecruitmentAdapter recruitmentAdapter; //适配器

    /**
     * Cached fragment returned by newInstance; onDestroy resets it to null.
     */
    private static RecruitmentFragment2 instance = null;

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    private int uid; //用户id
    private String company_id; //公司id

    /**
     * A second call returns the same object, with whatever arguments and list state it already
     * holds.
     */
    public static RecruitmentFragment2 newInstance() {
        if (instance == null) {
            instance = new RecruitmentFragment2();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recruitment2,null);
        ButterKnife.bind(this,view);
        // getArguments() must be non-null here, because both "uid" and "company_id" are read from
        // it before any view work and a missing bundle throws a NullPointerException.
        uid = getArguments().getInt("uid");
        company_id = getArguments().getString("company_id");
        // TextUtils.isEmpty is true for both null and "", so a missing company_id falls back to
        // the bound company from CINAPP, turned into a string by concatenation.
        if (TextUtils.isEmpty(company_id)){
            company_id = CINAPP.getInstance().getBindCompany() + "";
        }
        Log.e("aaa",company_id+"===company_id");
        init();
        return view;
    }


    private void init(){
        //初始化网络请求框架
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        //设置刷新
        mRefreshLayout.addOnRefreshListener(this);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recruitmentAdapter = new RecruitmentAdapter(mData);
        recruitmentAdapter.setOnLoadMoreListener(this,rvList); //设置加载更多监听
        rvList.setAdapter(recruitmentAdapter);
        //item的点击事件
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), JobDetailActivity.class);
                // position is used directly as an index into mData, the list given to the adapter.
                intent.putExtra("id",mData.get(position).getId());
                if (uid == CINAPP.getInstance().getUId()) { //判断是否是自己的id  是则额外传入type
                    intent.putExtra("type",1);
                }
                startActivity(intent);
            }
        });

        // Initial load runs with page and refreshType still at 1, so the first response replaces
        // the list.
        getJobList(); //调用招聘列表接口
    }

    //下拉刷新  设置为刷新第一页数据
    @Override
    public void onRefresh() {
        // Resetting page before the request makes the refresh ask for page 1 and the callback
        // clear the rows.
        page = 1;
        refreshType = 1;
        getJobList();
    }

    //加载更多时调用
    @Override
    public void onLoadMoreRequested() {
        // page is advanced before the request; onFailure steps it back if the load fails.
        page++;
        refreshType = 2;
        getJobList();
    }

    //获取工作列表接口
    private void getJobList(){
        // All parameters go out as strings; company_id is never null here because onCreateView
        // falls back to a concatenated string.
        mClient.getBuilder()
                .url("https://app.service.example/index.php/api/Job/getList")
                .putParams("page",page+"")
                .putParams("uid",CINAPP.getInstance().getUId()+"")
                .putParams("company_id",company_id+"")
                .builder()
                .enqueue(new StringResponse() {   //发送请求
                    @Override
                    public void onSuccess(String data) { //请求成功后返回的数据
                        Log.e("getJobList",data);
                        Gson gson = new Gson();
                        // The body is parsed twice: this pass reads only the code, the next maps
                        // the same body onto this endpoint's list type. A body that is not JSON
                        // makes Gson throw inside this callback.
                        ReturnData r = gson.fromJson(data,ReturnData.class); //用基类判断是否请求成功
                        // Only code 200 changes the list or the loading indicators.
                        if (r.getCode() == 200){
                            GetJobListData getList = gson.fromJson(data,GetJobListData.class);  //请求成功后按照本接口的数据格式解析
                            if (refreshType == 1){  //判断刷新类型  1下拉  2加载
                                mData.clear();  //清除集合内容
                                mData.addAll(getList.getData()); //将请求的数据添加到集合内
                                recruitmentAdapter.setNewData(mData); //更新列表
                            }else {
                                recruitmentAdapter.addData(getList.getData()); //将请求到的数据添加到数据集合的最后面
                                recruitmentAdapter.loadMoreComplete();//表示加载更多请求已结束
                            }
                            // Ten rows count as a full page: 7 rows ends load-more, while exactly
                            // 10 keeps it on and the next request may return 0 rows and end it
                            // then.
                            if (getList.getData().size() < 10){ //判断返回的数据条数  如果小于10条 就设置加载结束  禁止框架再请求加载更多
                                recruitmentAdapter.loadMoreEnd(false);//设置加载结束
                            }
                            // Ends the pull-to-refresh indicator after either branch, including
                            // after a load-more.
                            mRefreshLayout.refreshComplete(); //表示刷新请求已结束
                        }
                    }

                    @Override
                    public void onFailure(Object error) { //请求失败时调用
                        // A failed request is logged. A failed load-more steps the page counter
                        // back and ends the loading state so it can be retried.
                        Log.e("aaa", error.toString());
                        // Only a load-more failure touches page; a failed pull-to-refresh leaves
                        // page at 1.
                        if (refreshType == 2){
                            page--;
                            recruitmentAdapter.loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null; //清空单例  下次调用newInstance时创建新的实例
    }
}
