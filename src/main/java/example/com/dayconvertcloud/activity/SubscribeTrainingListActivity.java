/*
 * Shows a paged list of chat entries fetched from the server. Pull-to-refresh reloads page 1, and
 * scrolling to the end asks the adapter for the next page. Both paths set page and refreshType and
 * then call getTeacherChatList, whose callback replaces or appends rows and rolls the page back on
 * failure. Tapping a row opens SubscribeTrainChatActivity with that row's tid, refer username and
 * refer_log as extras.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.TeacherChatListAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetTeacherChatListData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约列表页面
 */
public class SubscribeTrainingListActivity extends AppCompatActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    private TeacherChatListAdapter teacherChatListAdapter;
    private OkHttpCommonClient mClient;
    /**
     * Page numbers start at 1. refreshType 1 means the response replaces the list, 2 means it is
     * appended.
     */
    private int page = 1;
    private int refreshType = 1;
    /**
     * Handed to the adapter at construction and refilled before setNewData on refresh. The click
     * handler indexes it by adapter position.
     */
    private List<GetTeacherChatListData.DataBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_training_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The shared client is pointed at the application's OkHttp client before any request is
        // built.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("预约列表");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        teacherChatListAdapter = new TeacherChatListAdapter(mData);
        // Load-more callbacks from the adapter arrive in onLoadMoreRequested, tied to rvList's
        // scrolling.
        teacherChatListAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(teacherChatListAdapter);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), SubscribeTrainChatActivity.class);
                intent.putExtra("teacherId", mData.get(position).getTid());
                intent.putExtra("u_name", mData.get(position).getRefer_username());
                intent.putExtra("refer_log", mData.get(position).getRefer_log());
                startActivity(intent);
            }
        });

        // First load uses the initial page 1 and refreshType 1, so its result replaces the empty
        // list.
        getTeacherChatList();
    }

    @Override
    public void onRefresh() {
        // Refresh always goes back to page 1 in replace mode, discarding whatever pages were
        // loaded.
        refreshType = 1;
        page = 1;
        getTeacherChatList();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // The page is advanced before the request. onRequestFailed steps it back, so a failed page
        // 3 leaves page at 2 and the next attempt asks for 3 again.
        page++;
        getTeacherChatList();
    }

    /**
     * 获取导师咨询列表数据
     */
    private void getTeacherChatList() {
        // Snapshot of the mode at send time; a refresh or load-more started before this response
        // returns would otherwise change how this response is applied.
        final int requestType = refreshType;
        mClient.getBuilder()
                .url("https://app.cloud-service.example/index.php/im/teacher_chat_msg/get_chat_list")
                .putParams("page", "" + page)
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("teacher_id", "" + CINAPP.getInstance().getTeacherId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getTeacherChatList", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // The response is parsed twice: once for the code, then for the list only
                        // when the code is 200. Any other code leaves the list as it was and
                        // closes the refresh indicator and load-more footer.
                        if (returnData.getCode() == 200) {
                            GetTeacherChatListData getList = gson.fromJson(response, GetTeacherChatListData.class);
                            if (requestType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                // The list is cleared and refilled in place, so mData and the
                                // adapter keep describing the same rows.
                                teacherChatListAdapter.setNewData(mData);
                            } else {
                                teacherChatListAdapter.addData(getList.getData());
                                // Append mode: new rows go to the end and the load-more footer
                                // returns to its idle state.
                                teacherChatListAdapter.loadMoreComplete();
                            }

                            // A page with fewer than 10 rows is taken as the last one. For
                            // example, 7 rows ends load-more so no further page is requested,
                            // whether this was a refresh or an append.
                            if (getList.getData().size() < 10) {
                                teacherChatListAdapter.loadMoreEnd(false);
                            }
                            // Called in both modes, so the pull indicator is closed even after a
                            // load-more.
                            mRefreshLayout.refreshComplete();
                        } else {
                            onRequestFailed(requestType);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onRequestFailed(requestType);
                    }
                });
    }

    /**
     * Shared by server-side errors and transport failures. The refresh indicator is always closed.
     * Only a load-more (type 2) undoes page++ and marks the footer failed so the user can retry.
     * Every failure shows a toast.
     */
    private void onRequestFailed(int requestType) {
        mRefreshLayout.refreshComplete();
        if (requestType == 2) {
            page--;
            teacherChatListAdapter.loadMoreFail();
        }
        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
    }
}
