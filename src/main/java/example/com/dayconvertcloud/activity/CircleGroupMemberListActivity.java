/*
 * Shows one group's members as a pull-to-refresh list that loads more pages on scroll, and opens a
 * member's detail screen on tap. The group id and check_type come from the launching intent and
 * are passed on to the detail screen along with the tapped member's uid. Pull-to-refresh, the
 * end-of-list callback and a GroupMemberRefresh event each set page and refreshType and then call
 * getGroupMember, which copies both before sending. A reply either replaces mData (type 1) or is
 * appended (type 2), and a failed load-more steps the page counter back so the next scroll asks
 * for the same page again.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.CroupMemberListAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetGroupMemberData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleGroupMemberListActivity extends AppCompatActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    private OkHttpCommonClient mClient;
    /**
     * 1 means the next reply replaces the list and 2 means it is appended; it is read only when
     * getGroupMember starts a request.
     */
    private int refreshType = 1;
    /**
     * Page sent with the next request, starting at 1; onLoadFailed rolls it back when a load-more
     * fails.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter; the item click reads the tapped row's uid from it by
     * position.
     */
    private List<GetGroupMemberData.DataBean> mData = new ArrayList<>();
    private CroupMemberListAdapter croupMemberListAdapter;
    private Intent intent;
    /**
     * Group id from the gid extra, 0 when absent; it is sent with every request and forwarded to
     * the detail screen.
     */
    private int gid;
    private int check_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_group_member_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onEventPost receives events only while
        // the activity exists.
        EventBus.getDefault().register(this);
        gid = getIntent().getIntExtra("gid", 0);
        check_type = getIntent().getIntExtra("check_type", 0);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("群成员");
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        croupMemberListAdapter = new CroupMemberListAdapter(mData);
        // Registering with rvList lets the adapter call onLoadMoreRequested when the user scrolls
        // to the end.
        croupMemberListAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(croupMemberListAdapter);
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent=new Intent(getApplicationContext(),GroupPersonageDetailsActivity.class);
                intent.putExtra("gid",gid);
                intent.putExtra("buid",mData.get(position).getUid());
                intent.putExtra("check_type",check_type);
                startActivity(intent);
            }
        });
        getGroupMember();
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
        page = 1;
        refreshType = 1;
        getGroupMember();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the page before sending; if this request fails, onLoadFailed decrements it so
        // the next scroll retries the same page.
        page++;
        refreshType = 2;
        getGroupMember();
    }

    /**
     * A failed refresh only stops the spinner. A failed load-more steps page back only if no newer
     * request has moved it: if the load for page 3 fails while page is still 3, page becomes 2,
     * but if a refresh has reset page to 1 the failure is ignored.
     */
    private void onLoadFailed(int type, int reqPage) {
        if (type == 1) {
            mRefreshLayout.refreshComplete();
        } else if (page == reqPage) {
            page--;
            croupMemberListAdapter.loadMoreFail();
        }
    }

    private void getGroupMember() {
        // Copies both fields now because the callbacks run later, when another refresh or scroll
        // may have changed them.
        final int type = refreshType;
        final int reqPage = page;
        mClient.getBuilder()
                .url("https://app.cloud-host.example/index.php/question/question_group/get_group_member_list")
                .putParams("page", "" + page)
                .putParams("gid", "" + gid)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String body) {
                        Log.e("getGroupMember", body);
                        // A load-more reply is dropped once page has moved on, for example after a
                        // pull-to-refresh reset it to 1; refresh replies are never dropped.
                        if (type == 2 && page != reqPage) return;
                        Gson gson = new Gson();
                        // The body is parsed twice: first for the status code only, then, on 200,
                        // as the full member list.
                        ReturnData returnData = gson.fromJson(body, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetGroupMemberData getList = gson.fromJson(body, GetGroupMemberData.class);
                            if (type == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                croupMemberListAdapter.setNewData(mData);
                            } else {
                                croupMemberListAdapter.addData(getList.getData());
                                croupMemberListAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 members counts as the last one and stops
                            // paging; 7 rows ends it, while 10 rows leaves load-more active.
                            if (getList.getData().size() < 10) {
                                croupMemberListAdapter.loadMoreEnd(false);
                            }
                            mRefreshLayout.refreshComplete();
                        } else {
                            onLoadFailed(type, reqPage);
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        Log.e("aaa", error.toString());
                        onLoadFailed(type, reqPage);
                    }
                });
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent message) {
        // Any other message is ignored; this one reloads from page 1 exactly as a pull-to-refresh
        // does.
        if (message.getMsg().equals("GroupMemberRefresh")) {
            page=1;
            refreshType=1;
            getGroupMember();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
