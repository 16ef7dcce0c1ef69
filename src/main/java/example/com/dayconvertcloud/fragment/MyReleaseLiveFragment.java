/*
 * Shows the user's own live broadcasts as a paged list loaded from get_my_live. init attaches the
 * refresh layout and the adapter's load-more callback to this fragment, then loads page 1.
 * onRefresh and onLoadMoreRequested set page and refreshType and call getMyLiveList. Its callback
 * reads those fields when the reply arrives to decide whether to replace or append rows. Tapping a
 * row opens a voice or video host screen, depending on the row's type.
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
import example.com.dayconvertcloud.adapter.LiveHomeAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetLiveLists;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的直播
 */

public class MyReleaseLiveFragment extends Fragment implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    /**
     * 1 makes the reply replace the rows and 2 makes it append them. The callback reads this when
     * the reply arrives; it is not captured per request.
     */
    private int refreshType = 1;
    private int page = 1;
    private LiveHomeAdapter liveHomeAdapter;
    /**
     * The list the adapter is built and reset with. The click handler looks rows up here by
     * position.
     */
    private List<GetLiveLists.DataBean> mData = new ArrayList<>();
    private OkHttpCommonClient mClient;
    private Intent intent;
    private int imgwidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        liveHomeAdapter = new LiveHomeAdapter(mData, imgwidth);
        liveHomeAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(liveHomeAdapter);


        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only type 1 opens the voice host screen; every other value opens the video one.
                // Both screens get the row id as a string extra.
                if (mData.get(position).getType() == 1) {//语音直播
                    intent = new Intent(getActivity(), HostVoiceLiveActivity.class);
                    intent.putExtra("id", mData.get(position).getId() + "");
                    startActivity(intent);
                } else {//视频直播
                    intent = new Intent(getActivity(), HostVidelLiveActivity.class);
                    intent.putExtra("id", mData.get(position).getId() + "");
                    startActivity(intent);
                }
            }
        });

        // Runs last in init, after liveHomeAdapter is set, because the reply callback writes into
        // it.
        getMyLiveList();
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 in replace mode.
        page = 1;
        refreshType = 1;
        getMyLiveList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request, e.g. from 1 to 2, so the loader sends the next page.
        page++;
        refreshType = 2;
        getMyLiveList();

    }


    private void getMyLiveList() {
        mClient.getBuilder()
                .url("https://app.cloudhost.example/index.php/im/im/get_my_live")
                .putParams("page", "" + page)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyLiveList", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // Only a 200 code changes the list. Any other code leaves the rows, page
                        // and indicator as they were.
                        if (returnData.getCode() == 200) {
                            GetLiveLists getList = gson.fromJson(response, GetLiveLists.class);
                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                liveHomeAdapter.setNewData(mData);
                            } else {
                                liveHomeAdapter.addData(getList.getData());
                                liveHomeAdapter.loadMoreComplete();
                            }
                            // Fewer than 10 rows marks the last page and stops load-more, e.g. 4
                            // rows on page 3 end paging.
                            if (getList.getData().size() < 10) {
                                liveHomeAdapter.loadMoreEnd(false);
                            }
                            mRefreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // A failed load-more lowers page again, e.g. from 3 back to 2, so the next
                        // attempt repeats page 3. The indicator is stopped in both cases.
                        if (refreshType == 2) {
                            page--;
                            liveHomeAdapter.loadMoreFail();
                        }
                        mRefreshLayout.refreshComplete();
                    }
                });


    }

}
