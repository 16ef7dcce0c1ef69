/*
 * Shows the questions the current user has collected as a paged, swipeable list with
 * pull-to-refresh and load-more. Refresh and load-more set page and refreshType and call
 * getMyAskCollectL, whose callback replaces or appends to mData depending on refreshType. Swiping
 * a row reveals a single right-side menu item; tapping it sends the row's id to doCollect, and a
 * 200 reply reloads page one. Tapping a row itself opens the question's detail screen with its id
 * as a string extra.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.MyFocusQuestionsAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class MyFocusQuestionActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.rv_list)
    SwipeMenuRecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    /**
     * Screen width from WindowUtils, read in onCreate before init.
     */
    private int imgwidth;
    private OkHttpCommonClient mClient;
    private MyFocusQuestionsAdapter myQuestionsAdapter;
    private SwipeMenuCreator mSwipeMenuCreator;

    /**
     * Starts at 0, so the load fired from init takes the append branch of the callback: addData
     * plus loadMoreComplete on the still-empty list. Refresh sets 1 (replace), load-more sets 2
     * (append).
     */
    private int refreshType;
    /**
     * One-based page sent to the server; load-more increments it first and onListLoadFailed
     * decrements it if that request fails.
     */
    private int page = 1;
    /**
     * Shared with the adapter and indexed by adapter position in both click listeners, so it must
     * stay in step with what is displayed.
     */
    private List<GetQuestionListData.DataBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        ButterKnife.bind(this);
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        tvTitle.setText("关注的论题");
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener((VRefreshLayout.OnRefreshListener) this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Builds one right-side menu item per row, 80dp-resource wide and full row height; the
        // left menu is left empty, so rows only swipe one way.
        mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                int width = getResources().getDimensionPixelSize(R.dimen.margin_80);
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                SwipeMenuItem deleteItem = new SwipeMenuItem(MyFocusQuestionActivity.this)
                        .setBackground(R.drawable.item_bg)
                        .setWidth(width)
                        .setHeight(height)
                        .setText("取消关注")
                        .setTextSize(14)
                        .setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };
        // The adapter wraps mData directly; the swipe listeners below read rows from mData by the
        // same positions the adapter shows.
        myQuestionsAdapter = new MyFocusQuestionsAdapter(mData);
        myQuestionsAdapter.setOnLoadMoreListener(this, rvList);
        // Draws a 10dp divider in the line color between rows.
        rvList.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, WindowUtils.dp2px(getApplicationContext(), 10), ContextCompat.getColor(this, R.color.line)));
        rvList.setSwipeMenuCreator(mSwipeMenuCreator);

        // The id is passed as a String extra, built by concatenation with an empty string.
        rvList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(getApplicationContext(), AskingDetailActivity.class);
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });
        // The menu is closed before the request, so the row snaps back while the request runs.
        rvList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                // Adapter position of the swiped row, used to look up its id in mData.
                int menuPosition = menuBridge.getAdapterPosition(); // 行 position。
                doCollect(mData.get(menuPosition).getId());
            }
        });
        // The adapter is attached after the swipe creator and listeners are set.
        rvList.setAdapter(myQuestionsAdapter);

        // First load: page 1 with refreshType still 0.
        getMyAskCollectL();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 in replace mode drops everything appended by earlier load-more calls.
        page = 1;
        refreshType = 1;
        getMyAskCollectL();
    }

    @Override
    public void onLoadMoreRequested() {
        // For example, after page 2 this asks for page 3; a failure restores page to 2.
        refreshType = 2;
        page++;
        getMyAskCollectL();
    }

    /**
     * Requests one page of collected questions for the current user id; a 200 code merges the
     * page, while any other code or transport failure goes through onListLoadFailed.
     */
    private void getMyAskCollectL() {
        mClient.getBuilder().url("https://app.service.example/index.php/question/question/get_my_collect")
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyAskCollectL", response);
                        Gson gson = new Gson();
                        // Parsed first as ReturnData only to check the code; the full
                        // GetQuestionListData parse happens just for 200.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                // mData has been cleared and refilled in place, and setNewData is
                                // given that same list, so adapter and field stay one list.
                                myQuestionsAdapter.setNewData(mData);
                            } else {
                                // Covers both load-more (2) and the initial load (0); adding
                                // through the adapter also grows mData.
                                myQuestionsAdapter.addData(getList.getData());
                                myQuestionsAdapter.loadMoreComplete();
                            }
                            // Fewer than 10 items is treated as the last page and ends load-more,
                            // e.g. a reply with 4 items.
                            if (getList.getData().size() < 10) {
                                myQuestionsAdapter.loadMoreEnd(false);
                            }
                            // Also runs after load-more, where no refresh animation is in
                            // progress.
                            mRefreshLayout.refreshComplete();
                        } else {
                            onListLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onListLoadFailed();
                    }
                });
    }

    /**
     * A failed load-more undoes the page increment and shows the adapter's retry footer; refresh
     * and initial-load failures only stop the spinner and keep the current rows.
     */
    private void onListLoadFailed() {
        if (refreshType == 2) {
            page--;
            myQuestionsAdapter.loadMoreFail();
        }
        mRefreshLayout.refreshComplete();
    }

    /**
     * Posts the user id and question id. A 200 reply reloads from page one so the list reflects
     * the server, and the server's message is toasted whether or not the code is 200. A transport
     * failure is only logged.
     */
    private void doCollect(int id) {
        mClient.postBuilder()
                .url("https://app.service.example/index.php/question/question/do_collect")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("id", id + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("doCollect", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            page = 1;
                            refreshType = 1;
                            getMyAskCollectL();
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

}
