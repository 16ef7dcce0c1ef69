/*
 * Shows a paged list of reply messages for the logged-in user from the user_message/get_message
 * endpoint, always with msg_type "1" and with is_from taken from the "type" argument. onCreateView
 * reads the argument and calls init, which sets up the refresh layout, adapter, divider and click
 * handler and loads page 1. Pull-to-refresh and load-more set page and refreshType and call
 * getMyMessage, whose callback reads refreshType to replace or append rows. A non-200 response is
 * handled by the same onFailure path as a network error.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.adapter.MyReplyMessageAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetMyReplyMessageList;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

//消息界面
public class ReplyMyMessageFragment extends Fragment implements VRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Shared client instance; init points it at CINAPP's OkHttpClient each time the view is
     * created.
     */
    private OkHttpCommonClient mClient;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private Intent intent;

    /**
     * Page sent with the next request: 1 after a refresh, raised by one per load-more and lowered
     * again when that load fails.
     */
    private int page = 1;
    /**
     * 1 means replace the rows, 2 means append; the callback reads it when the response arrives.
     */
    private int refreshType = 1;
    private int is_from; //消息来源  由参数type传入
    private List<GetMyReplyMessageList.DataBean> mData = new ArrayList<>(); //数据集合
    private MyReplyMessageAdapter messageAdapter; //适配器

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_message,null);
        ButterKnife.bind(this,view);
        // getArguments() must be non-null; a missing "type" key gives 0 from Bundle.getInt, which
        // is then sent as is_from.
        is_from = getArguments().getInt("type");
        Log.e("aaa",is_from+"---------");
        init(view);
        return view;
    }

    private void init(View view){
        //初始化网络请求框架
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        //设置刷新
        mRefreshLayout.addOnRefreshListener(this);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageAdapter = new MyReplyMessageAdapter(mData);
        messageAdapter.setOnLoadMoreListener(this,rvList);
        rvList.setAdapter(messageAdapter);
        // Adds a vertical divider in the app's line colour between rows.
        rvList.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL,2, ContextCompat.getColor(getActivity(),R.color.line)));
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), AskingDetailActivity.class);
                // detail_id is sent as a String extra by appending "", and position indexes mData
                // directly.
                intent.putExtra("id",mData.get(position).getDetail_id()+"");
                startActivity(intent);
            }
        });

        // First load runs with page 1 and refreshType 1, so the list is replaced.
        getMyMessage(); //调用获取消息接口
    }

    @Override
    public void onRefresh() {
        // Both fields are reset before the request so the response clears and refills the list
        // from page 1.
        refreshType = 1;
        page = 1;
        getMyMessage();
    }

    @Override
    public void onLoadMoreRequested() {
        // Example: if loading page 3 fails, page drops back to 2 and the next load-more asks for 3
        // again.
        refreshType = 2;
        page++;
        getMyMessage();
    }

    //获取消息接口
    private void getMyMessage(){
        mClient.getBuilder()
                .url("https://app.service.example/index.php/api/user_message/get_message")
                .putParams("msg_type","1")
                .putParams("page",page+"")
                .putParams("is_from",is_from+"")
                .putParams("uid",CINAPP.getInstance().getUId()+"")
                .builder()
                .enqueue(new StringResponse() {   //发送请求
                    @Override
                    public void onSuccess(String data) { //请求成功后返回的数据
                        Log.e("getMyMessage",data);
                        Gson gson = new Gson();
                        ReturnData r = gson.fromJson(data,ReturnData.class); //用基类判断是否请求成功
                        // Only code 200 changes the list. Any other code leaves the rows, ends the
                        // loading indicators and steps a load-more page back.
                        if (r.getCode() == 200){
                            // Second parse of the same body, this time into this endpoint's list
                            // type.
                            GetMyReplyMessageList getList = gson.fromJson(data,GetMyReplyMessageList.class);  //请求成功后按照本接口的数据格式解析
                            if (refreshType == 1){  //判断刷新类型  1下拉  2加载
                                mData.clear();  //清除集合内容
                                mData.addAll(getList.getData()); //将请求的数据添加到集合内
                                messageAdapter.setNewData(mData); //更新列表
                            }else {
                                messageAdapter.addData(getList.getData()); //将请求到的数据添加到数据集合的最后面
                                messageAdapter.loadMoreComplete();//表示加载更多请求已结束
                            }
                            // Fewer than 10 rows ends load-more; a full page of 10 keeps it
                            // enabled for one more request.
                            if (getList.getData().size() < 10){ //判断返回的数据条数  如果小于10条 就设置加载结束  禁止框架再请求加载更多
                                messageAdapter.loadMoreEnd(false);//设置加载结束
                            }
                            // Ends the pull indicator on success for both refresh types.
                            mRefreshLayout.refreshComplete();
                        }else {
                            // Passes the raw body as the error, so onFailure logs it and rolls
                            // back a load-more page.
                            onFailure(data);
                        }
                    }

                    @Override
                    public void onFailure(Object error) { //请求失败时调用
                        // A failed request is logged and the list stays as it is. The loading
                        // indicators end and a load-more page is stepped back.
                        Log.e("aaa", error.toString());
                        if (refreshType == 2){
                            page--;
                            messageAdapter.loadMoreFail();
                        }
                        // Runs for both refresh types, so a failed refresh still stops its
                        // spinner.
                        mRefreshLayout.refreshComplete();
                    }
                });
    }
}
