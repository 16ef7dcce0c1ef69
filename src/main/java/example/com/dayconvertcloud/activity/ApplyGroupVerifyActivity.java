/*
 * Lists group join requests one page at a time, with pull-to-refresh and load-more. The fields
 * page and refreshType are shared between the listeners and the response callbacks. A refresh sets
 * page 1 and replaces the list, while load-more bumps page and appends to it. On a row, accept
 * opens ApplyGroupDetailsActivity for a result, and refuse posts the refusal directly. Both a
 * successful refusal and result 129 from the details screen reload the list from page 1.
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
import example.com.dayconvertcloud.adapter.ApplyGroupVerifyAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetRecordMessageData;
import example.com.dayconvertcloud.json.ReturnData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplyGroupVerifyActivity extends AppCompatActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    private ApplyGroupVerifyAdapter applyGroupVerifyAdapter;
    /**
     * The next page to request, counting from 1. onRefresh resets it to 1 and onLoadMoreRequested
     * increments it before fetching. onRecordMessageFailed steps it back after a failed load-more.
     */
    private int page = 1;
    /**
     * 1 means the response replaces the list, and 2 means it is appended as load-more. The
     * response callbacks and onRecordMessageFailed read it, so it must be set before
     * getRecordMessage is called.
     */
    private int refreshType = 1;
    private OkHttpCommonClient mClient;
    /**
     * Backs the adapter. The click callbacks index it by adapter position, so it must stay in the
     * same order as the rows on screen.
     */
    private List<GetRecordMessageData.DataBean> mData = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_group_verify);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout.addOnRefreshListener(this);


        rvList.setLayoutManager(new LinearLayoutManager(this));
        applyGroupVerifyAdapter = new ApplyGroupVerifyAdapter(mData);
        // Ties load-more to the RecyclerView, so that scrolling near the end calls
        // onLoadMoreRequested.
        applyGroupVerifyAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(applyGroupVerifyAdapter);
        applyGroupVerifyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // The row's accept button does not post anything: it opens the details screen
                    // with type 0 so that the user accepts there. Request code 66 matches the
                    // check in onActivityResult.
                    case R.id.tv_accept:
                        Intent intent = new Intent(getApplicationContext(), ApplyGroupDetailsActivity.class);
                        intent.putExtra("data", (Serializable) mData.get(position));
                        intent.putExtra("type",0);
                        startActivityForResult(intent,66);
                        break;
                    case R.id.tv_refuse:
                        // The row's refuse button posts is_agree=0 at once, without a reason
                        // dialog or the details screen.
                        dealApply(mData.get(position).getId(),mData.get(position).getGid(),0);
                        break;
                }
            }
        });
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), ApplyGroupDetailsActivity.class);
                intent.putExtra("data", (Serializable) mData.get(position));
                // Only status 2 is treated as pending and opens the details screen with its action
                // bar (type 0). Any other status opens it read-only; for example, status 1 gives
                // type 1 and hidden buttons.
                if(mData.get(position).getStatus()==2){
                    intent.putExtra("type",0);
                }else{
                    intent.putExtra("type",1);
                }

                startActivityForResult(intent,66);
            }
        });

        // The first load runs with the field defaults, page 1 and refreshType 1, so it replaces
        // the empty list.
        getRecordMessage();

    }

    @Override
    public void onRefresh() {
        refreshType = 1;
        page = 1;
        getRecordMessage();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        page++;
        getRecordMessage();
    }

    /**
     * Requests the current page with the user's token and uid. The reply is parsed first into the
     * generic ReturnData envelope, and into the full GetRecordMessageData only when the code is
     * 200.
     */
    private void getRecordMessage() {
        mClient.getBuilder()
                .url("https://api.groupservice.example/index.php/question/question_group/get_record_message")
                .putParams("page", page + "")
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getRecordMessage", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);

                        if (returnData.getCode() == 200) {
                            GetRecordMessageData getList = gson.fromJson(response, GetRecordMessageData.class);
                            if (refreshType == 1) {
                                // On a refresh, mData is cleared and refilled before being handed
                                // back to the adapter, so the positions used by the click handlers
                                // line up with the rows.
                                mData.clear();
                                mData.addAll(getList.getData());
                                applyGroupVerifyAdapter.setNewData(mData);
                            } else {
                                applyGroupVerifyAdapter.addData(getList.getData());
                                applyGroupVerifyAdapter.loadMoreComplete();
                            }

                            // A page with fewer than 10 items is taken as the last one, and
                            // loadMoreEnd stops further load-more calls. For example, a page 3
                            // that returns 4 items ends paging until the next refresh. This also
                            // applies to a refresh that returns fewer than 10 items.
                            if (getList.getData().size() < 10) {
                                applyGroupVerifyAdapter.loadMoreEnd(false);
                            }
                            // Stops the pull-to-refresh indicator, whether this was a refresh or a
                            // load-more.
                            mRefreshLayout.refreshComplete();
                        } else {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                            onRecordMessageFailed();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        Toast.makeText(getApplicationContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        onRecordMessageFailed();
                    }
                });
    }

    /**
     * Shared by non-200 replies and network errors, so both leave page and the adapter in the same
     * state.
     */
    private void onRecordMessageFailed() {
        if (refreshType == 2) {
            // The page was not loaded, so a retry asks for the same page again.
            page--;
            // Switches the adapter's load-more footer to its failed state.
            applyGroupVerifyAdapter.loadMoreFail();
        }
        mRefreshLayout.refreshComplete();
    }

    /**
     * Calls the same endpoint as the details screen. On 200 it resets to page 1 and reloads, so
     * the handled request's new status is shown. A network failure is only logged.
     */
    private void dealApply(int record_id, int gid, int is_agree) {
        mClient.postBuilder()
                .url("https://api.groupservice.example/index.php/question/question_group/deal_apply")
                .putParams("id", record_id + "")
                .putParams("gid", gid + "")
                .putParams("is_agree", is_agree + "")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("deleteQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);

                        Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
                            refreshType = 1;
                            page = 1;
                            getRecordMessage();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 129 from the details screen (request 66) triggers a reload. Leaving with the
        // back button sets no result, so the list is kept as it is.
        if(requestCode ==66 && resultCode ==129){
            refreshType = 1;
            page =1;
            getRecordMessage();
        }
    }
}
