/*
 * Shows the signed-in user's own posted topics as a paged list with pull-to-refresh and load-more,
 * and lets the user open or delete a topic. Every load goes through getMyQuestion, which reads the
 * shared page and refreshType fields when the request is sent. Refresh, delete and the
 * addCirclePost event reset these fields to page 1 in replace mode, while load-more advances page
 * in append mode. A response either replaces or extends mData, the same list the adapter shows. A
 * failed load goes to onListFailed, which ends the loading indicators and steps page back. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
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
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.MyCirclePostListAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCirclePostActivity extends AppCompatActivity implements VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    /**
     * Adapter built on mData; the item and child click handlers look up rows in mData by adapter
     * position.
     */
    private MyCirclePostListAdapter myCirclePostListAdapter;

    private Intent intent;
    /**
     * Next page to request, starting at 1; refresh sets it back to 1 and load-more raises it by
     * one.
     */
    private int page = 1;
    /**
     * Mode of the next request: 1 replaces the list, 2 appends to it.
     */
    private int refreshType = 1;
    private OkHttpCommonClient mClient;
    /**
     * Backing list of rows, shared with the adapter; a refresh clears and refills this same object
     * rather than replacing it.
     */
    private List<GetQuestionListData.DataBean> mData=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_circle_post);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        init();
    }

    private void init(){
        // The shared client instance is pointed at the application's OkHttp client before any
        // request is built from it.
        mClient=OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("发布的话题");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout.addOnRefreshListener(this);
        //设置列表类型
        rvList.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        myCirclePostListAdapter=new MyCirclePostListAdapter(mData);
        // Tying load-more to rvList makes the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        myCirclePostListAdapter.setOnLoadMoreListener(this, rvList);

        rvList.setAdapter(myCirclePostListAdapter);

        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent=new Intent(getApplicationContext(),CirclePostDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole row object is passed under "data", and its id is passed again as a
                // string under "id", so the detail screen gets both.
                bundle.putSerializable("data",(Serializable) mData.get(position));
                intent.putExtras(bundle);
                intent.putExtra("id",""+mData.get(position).getId());
                startActivity(intent);
            }
        });

        myCirclePostListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.img_listen:
                        //删除
                        showAlertDialog("是否删除此条记录？","确认","取消",mData.get(position).getId());
                        break;
                }
            }
        });

        //获取话题列表
        getMyQuestion();
    }


    @Override
    public void onRefresh() {
        // Refresh starts over from page 1 in replace mode.
        refreshType = 1;
        page = 1;
        getMyQuestion();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshType = 2;
        // page is advanced before the request is sent and stepped back if that load fails or
        // returns another code.
        page += 1;

        getMyQuestion();
    }


    private void getMyQuestion() {
        // Copies of the mode and page taken at send time, so the callback judges its response by
        // the request that produced it and not by later changes to the fields.
        final int type = refreshType;
        final int reqPage = page;
        mClient.getBuilder()
                .url("https://app.service.example/index.php/question/Question/getMyQuestion")
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId()+"")
                .putParams("type","3")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyQuestion", response);
                        // A load-more response is dropped when page has moved since it was sent.
                        // For example, load-more asks for page 3, a pull refresh sets page to 1
                        // before it returns, and 1 != 3 discards the stale page. Refresh responses
                        // are never dropped here.
                        if (type == 2 && page != reqPage) {
                            return;
                        }
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // Only code 200 updates the list. Any other code, or a failure, leaves the
                        // list as it is and ends the refresh or marks the load-more as failed.
                        if (returnData.getCode() == 200) {
                            GetQuestionListData getList = gson.fromJson(response, GetQuestionListData.class);
                            // The mode is taken when the request is sent, so the mode of this
                            // request decides whether this page replaces the list or is appended.
                            if (type == 1) {
                                //刷新
                                mData.clear();
                                mData.addAll(getList.getData());

                                // setNewData receives mData itself, so the adapter and the click
                                // handlers keep indexing the same list.
                                myCirclePostListAdapter.setNewData(mData);
                            } else {
                                //加载更多
                                myCirclePostListAdapter.addData(getList.getData());

                                myCirclePostListAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 rows is taken as the last one. For
                            // example, 7 rows on page 4 tells the adapter no more pages remain, so
                            // load-more stops firing.
                            if (getList.getData().size() < 10) {
                                myCirclePostListAdapter.loadMoreEnd(false);
                            }
                            mRefreshLayout.refreshComplete();
                        } else {
                            onListFailed(type, reqPage);
                        }
                    }
                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onListFailed(type, reqPage);
                    }
                });
    }

    /**
     * Ends whichever indicator the failed request started. For load-more, page is stepped back
     * only if it still equals the requested page, so a later refresh or load-more that already
     * moved it is not undone. For example, if page 2 fails, page goes back to 1 and the next
     * load-more asks for 2 again.
     */
    private void onListFailed(int type, int reqPage) {
        if (type == 2) {
            if (page == reqPage) {
                page -= 1;
            }
            myCirclePostListAdapter.loadMoreFail();
        } else {
            mRefreshLayout.refreshComplete();
        }
        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirm dialog for deletion. Only the positive button acts, passing the captured id to
     * deleteQuestion; the negative button does nothing beyond closing the dialog.
     */
    private void showAlertDialog(String msg, String confirm, String cacle, final int id) {
        DialogUIUtils.showAlert(MyCirclePostActivity.this, "提示", msg, "", "", confirm, cacle, false, true, false, new DialogUIListener() {
            @Override
            public void onPositive() {
                deleteQuestion(id);
            }

            @Override
            public void onNegative() {

            }
        }).show();
    }

    /**
     * Posts the topic id with the user id. The server's message is toasted whatever the code, and
     * only code 200 reloads the list from page 1 in replace mode so the deleted row disappears.
     */
    private void deleteQuestion(int id) {
        mClient.postBuilder()
                .url("https://app.service.example/index.php/question/question/deletepost")
                .putParams("id", id+"")
                .putParams("user_id",CINAPP.getInstance().getUId()+"")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("deleteQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
                            //刷新
                            page=1;
                            refreshType=1;
                            getMyQuestion();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sticky subscriber run on the posting thread; only the addCirclePost message reloads the list
     * from page 1, and other messages are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("addCirclePost")) {
            page=1;
            refreshType=1;
            getMyQuestion();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends the event delivery that the register call in onCreate started.
        EventBus.getDefault().unregister(this);
    }

}
