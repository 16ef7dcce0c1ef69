/*
 * Lists the live rooms the user follows with pull-to-refresh and load-more paging, and opens a
 * room screen on tap. onRefresh resets to page 1 (type 1) and onLoadMoreRequested moves to the
 * next page (type 2), both then calling getFocusList. getFocusList copies the type and page into
 * its callback so each reply is applied to the request that made it. Type 1 replies replace mData
 * and type 2 replies append to it; failures go through endLoading.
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
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.adapter.FocusLiveAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetFocusLiveList;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFocusLiveFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    //刷新样式  1：下拉刷新  2：上拉加载
    private int refreshType = 1;
    //当前页码
    private int page = 1;
    private OkHttpCommonClient mClient;
    private FocusLiveAdapter focusAdapter;
    private List<GetFocusLiveList.DataBean> mData = new ArrayList<>();
    /**
     * Value from WindowUtils, passed to the adapter's constructor.
     */
    private int imgwidth;
    private Intent intent;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, null);
        ButterKnife.bind(this, view);
        imgwidth = WindowUtils.getAndroiodScreenProperty(getActivity());
        init(view);
        return view;
    }

    private void init(View view) {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        focusAdapter = new FocusLiveAdapter(mData, imgwidth);
        focusAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(focusAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 1 opens HostVoiceLiveActivity; type 2 opens VideoLiveActivity when status
                // is 2, otherwise HostVidelLiveActivity; other types do nothing. The room id is
                // passed as a string extra.
                if(mData.get(position).getType()==1){
                    intent = new Intent(getActivity(), HostVoiceLiveActivity.class);
                    intent.putExtra("id",""+mData.get(position).getId());
                    startActivity(intent);
                }else if(mData.get(position).getType()==2){
                    if(mData.get(position).getStatus()==2){
                        intent = new Intent(getActivity(), VideoLiveActivity.class);
                        intent.putExtra("id",""+mData.get(position).getId());
                        startActivity(intent);
                    }else{
                        intent = new Intent(getActivity(), HostVidelLiveActivity.class);
                        intent.putExtra("id",""+mData.get(position).getId());
                        startActivity(intent);
                    }
                }
            }
        });
        getFocusList();
    }

    @Override
    public void onRefresh() {
        // Restarts paging from the first page.
        page = 1;
        refreshType = 1;
        getFocusList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Requests the following page; endLoading undoes this if the request fails.
        page++;
        refreshType = 2;
        getFocusList();
    }

    private void getFocusList() {
        // Snapshots taken at request time, because page and refreshType can change before the
        // reply arrives.
        final int type = refreshType;
        final int requestPage = page;
        mClient.getBuilder().url("https://app.example/index.php/im/im_focus/get_list")
                .putParams("page", "" + page)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(final String response) {
                        Log.e("getFocusList", response);
                        // Drops a load-more reply that is out of date, e.g. a refresh reset page
                        // to 1 while page 2 was still loading, so 2 != 1.
                        if (type == 2 && requestPage != page) return;
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetFocusLiveList getList = gson.fromJson(response, GetFocusLiveList.class);
                            if (type == 1) {
                                // Refills the same list in place, so mData stays the list the
                                // click listener reads.
                                mData.clear();
                                mData.addAll(getList.getData());
                                focusAdapter.setNewData(mData);
                            } else {
                                focusAdapter.addData(getList.getData());
                                focusAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 rooms, e.g. 7, is taken as the last one
                            // and load-more is switched off.
                            if (getList.getData().size() < 10) {
                                focusAdapter.loadMoreEnd(false);
                            }
                            mRefreshLayout.refreshComplete();
                        } else {
                            // Replies with a code other than 200 are handled like a failed
                            // request.
                            endLoading(type, requestPage);
                        }

                    }

                    @Override
                    public void onFailure(final Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        endLoading(type, requestPage);
                    }
                });
    }

    /**
     * A refresh just stops its spinner. A current load-more puts page back, e.g. 3 to 2, so the
     * next request asks for 3 again, and marks loading failed. A stale load-more is ignored.
     */
    private void endLoading(int type, int requestPage) {
        if (type == 1) {
            mRefreshLayout.refreshComplete();
        } else if (requestPage == page) {
            page--;
            focusAdapter.loadMoreFail();
        }
    }


}
