/*
 * Lists the user's own questions in a swipe-menu list with pull-to-refresh and paging, and lets
 * each row be deleted. getMyQuestion sends the shared page number and, on a 200 response, either
 * replaces mData or appends, depending on refreshType. Refresh resets to page 1, load-more
 * advances the page, and a successful deleteQuestion reloads from page 1. Tapping a row opens
 * AskingDetailActivity with that question's id, and swiping reveals a single delete action.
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
import example.com.dayconvertcloud.adapter.MyQuestionsAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetMyQuestionData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.rv_list)
    SwipeMenuRecyclerView rvList;
    private MyQuestionsAdapter myQuestionsAdapter;
    /**
     * A value of 1 replaces the list and 2 appends. It starts at 0, which onSuccess treats like 2
     * by appending, and in that case onFailure leaves page unchanged.
     */
    private int refreshType;
    /**
     * Page number of the next request. Load-more increments it, and a failed load-more steps it
     * back.
     */
    private int page = 1;
    private List<GetMyQuestionData.DataBean> mData = new ArrayList<>();
    private int imgwidth;
    private SwipeMenuCreator mSwipeMenuCreator;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private OkHttpCommonClient mClient;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        // Binding must come before init, which configures the bound tvTitle, rvList and
        // mRefreshLayout.
        ButterKnife.bind(this);
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        tvTitle.setText("我的论题");
        // Shared client, configured with the application's OkHttp client before getMyQuestion is
        // first enqueued.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Creator the list calls for each row's menus. Only the right-side menu is given an item.
        mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // The delete button is margin_80 wide and fills the row's height.
                int width = getResources().getDimensionPixelSize(R.dimen.margin_80);
                int height = ViewGroup.LayoutParams.MATCH_PARENT;

                SwipeMenuItem deleteItem = new SwipeMenuItem(MyQuestionActivity.this)
                        .setBackground(R.drawable.item_bg)
                        .setWidth(width)
                        .setHeight(height)
                        .setText("删除")
                        .setTextSize(16)
                        .setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };
        myQuestionsAdapter = new MyQuestionsAdapter(mData);
        // Load-more is attached to rvList, so reaching the end of the list calls
        // onLoadMoreRequested.
        myQuestionsAdapter.setOnLoadMoreListener(this, rvList);
        // Draws a 10dp divider in the line colour between rows.
        rvList.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, WindowUtils.dp2px(getApplicationContext(),10), ContextCompat.getColor(this, R.color.line)));
        rvList.setSwipeMenuCreator(mSwipeMenuCreator);
        rvList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Only the id is passed, as a string extra.
                Intent intent = new Intent(getApplicationContext(), AskingDetailActivity.class);
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });
        rvList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // Closes the open menu first. The bridge's adapter position indexes mData directly.
                menuBridge.closeMenu();
                int menuPosition = menuBridge.getAdapterPosition();
                // Deletes by the row's server id, not by its position.
                deleteQuestion(mData.get(menuPosition).getId());
            }
        });
        rvList.setAdapter(myQuestionsAdapter);
        getMyQuestion();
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
        // Back to page 1 in replace mode, so the response swaps in fresh rows.
        page = 1;
        refreshType = 1;
        getMyQuestion();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // Incremented before the request, so with pages 1 and 2 loaded this fetches page 3.
        page++;
        getMyQuestion();
    }

    private void getMyQuestion() {
        mClient.getBuilder().url("https://app.host.example/index.php/question/Question/getMyQuestion")
                .putParams("page", page + "")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getQuestionList", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetMyQuestionData getList = gson.fromJson(response, GetMyQuestionData.class);
                    // Reads refreshType when the response arrives, so the mode is whichever was
                    // set last.
                    if (refreshType == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        myQuestionsAdapter.setNewData(mData);
                    } else {
                        myQuestionsAdapter.addData(getList.getData());
                        myQuestionsAdapter.loadMoreComplete();
                    }
                    // Fewer than 10 items, for example 4, is taken as the final page and stops
                    // further load-more requests.
                    if (getList.getData().size() < 10) {
                        myQuestionsAdapter.loadMoreEnd(false);
                    }
                    // Stops the pull-to-refresh spinner. A failed request stops it in onFailure.
                    mRefreshLayout.refreshComplete();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                // Stops the spinner in either mode before undoing paging.
                mRefreshLayout.refreshComplete();
                // Only a load-more rolls back, for example from page 3 to 2, so the retry asks for
                // page 3 again.
                if (refreshType == 2) {
                    page--;
                    myQuestionsAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Posts the question id together with the user id. The server message is toasted in both
     * outcomes, and only a 200 reloads the list from page 1 so the deleted row disappears.
     */
    private void deleteQuestion(int id) {
        mClient.postBuilder().url("https://app.host.example/index.php/question/question/deletepost")
                .putParams("id", id + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getQuestionList", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    page = 1;
                    refreshType = 1;
                    getMyQuestion();
                    Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                // Transport failures show a fixed message instead of one from the server.
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
