/*
 * Shows the list of anchors the current user follows as a paged list with pull-to-refresh and
 * load-more. Both gestures set page and refreshType, then call getFocusList. Its callback reads
 * refreshType to decide whether to replace or append to mData, the same list the adapter was built
 * on. Tapping a row opens that user's home page. Tapping the row's tv_del_focus view sends the id
 * through addFocus, and a successful reply reloads page one.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.MyFocusAnchorAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetFocusAnchorList;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class MyFocusAnchorActivity extends AppCompatActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;

    private OkHttpCommonClient mClient;
    private MyFocusAnchorAdapter myFocusAnchorAdapter;

    /**
     * 1 means the next response replaces the list (first load or refresh), 2 means it is appended
     * (load-more); the async callbacks read it when the reply arrives.
     */
    private int refreshType = 1;
    /**
     * One-based page number sent to the server; load-more increments it before the request and a
     * failed load-more decrements it back.
     */
    private int page = 1;

    /**
     * Backs the adapter, so clicks index into it by adapter position and refreshes mutate it in
     * place.
     */
    private List<GetFocusAnchorList.DataBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_focus_anchor);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        tvTitle.setText("我关注的");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The shared client is pointed at the application-wide OkHttpClient before any request is
        // built.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener((VRefreshLayout.OnRefreshListener) this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives mData itself, so later clear/addAll calls on mData are what the
        // adapter displays after setNewData.
        myFocusAnchorAdapter = new MyFocusAnchorAdapter(mData);
        myFocusAnchorAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(myFocusAnchorAdapter);

        // Passes the tapped entry's id, avatar and name so the home page can show the header
        // before loading anything.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), PersonalHomePageActivity.class);
                intent.putExtra("uid", mData.get(position).getId());
                intent.putExtra("head_url", mData.get(position).getAvatar());
                intent.putExtra("user_name", mData.get(position).getUsername());

                startActivity(intent);
            }
        });

        // Only the tv_del_focus child reacts; its handler posts the row's id and relies on the
        // reload after success to drop the row from view.
        myFocusAnchorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_del_focus:
                        addFocus(mData.get(position).getId());
                        break;
                }
            }
        });
        // Initial load runs with page 1 and refreshType 1, so its result replaces the empty list.
        getFocusList();
    }


    @Override
    public void onRefresh() {
        // Resetting to page 1 with replace mode discards any pages already appended.
        page = 1;
        refreshType = 1;
        getFocusList();
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request, e.g. page 2 becomes 3; if that request fails,
        // finishFocusListWithError restores 2 so the next attempt asks for page 3 again.
        page++;
        refreshType = 2;
        getFocusList();
    }

    /**
     * Fetches one page for the current uid and merges it according to refreshType; any non-200
     * code or transport failure goes through finishFocusListWithError.
     */
    private void getFocusList() {
        mClient.getBuilder()
                .url("https://app.service.example/index.php/api/user_focus/get_focus_list")
                .putParams("page", page + "")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getFocusList", response);
                        Gson gson = new Gson();
                        // The body is parsed once as ReturnData to read the code, and only parsed
                        // into the full list type when the code is 200.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetFocusAnchorList getList = gson.fromJson(response, GetFocusAnchorList.class);
                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                // setNewData is given mData, already cleared and refilled, so the
                                // adapter and this field keep pointing at one list.
                                myFocusAnchorAdapter.setNewData(mData);
                            } else {
                                // addData appends through the adapter, which holds mData, so mData
                                // grows too and later click positions stay valid.
                                myFocusAnchorAdapter.addData(getList.getData());
                                myFocusAnchorAdapter.loadMoreComplete();
                            }
                            // A page shorter than 10 items is taken as the last one, so load-more
                            // is switched to its end state; for example, 7 items on page 3 stops
                            // further requests.
                            if (getList.getData().size() < 10) {
                                myFocusAnchorAdapter.loadMoreEnd(false);
                            }
                            // Ends the pull-to-refresh spinner in both modes, since a load-more
                            // success never started it but calling it is harmless here.
                            mRefreshLayout.refreshComplete();
                        } else {
                            finishFocusListWithError();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        finishFocusListWithError();
                    }
                });
    }

    /**
     * Stops the refresh spinner; for a failed load-more it also undoes the page increment and
     * shows the adapter's retry state, while a failed refresh leaves the list as it was.
     */
    private void finishFocusListWithError() {
        mRefreshLayout.refreshComplete();
        if (refreshType == 2) {
            page--;
            myFocusAnchorAdapter.loadMoreFail();
        }
    }

    /**
     * Posts the current uid, token and the row's user id (buid); the server message is always
     * toasted, and only a 200 code triggers a full reload from page one.
     */
    private void addFocus(int buid) {
        ((PostBuilder) mClient.postBuilder()
                .url("https://app.service.example/index.php/api/user_focus/add_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("buid", buid + ""))
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addFocus", response);
                        ReturnData returnData = new Gson().fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        // Reloading from page one rather than removing the row locally keeps mData
                        // matching the server after the change.
                        if (returnData.getCode() == 200) {
                            page = 1;
                            refreshType = 1;
                            getFocusList();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

}
