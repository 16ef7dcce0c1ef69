/*
 * Shows chat history for the id passed in the arguments, and appends live messages pushed in
 * through setNewData. History arrives 20 messages per page. Each page is reversed and inserted at
 * the top, so pulling down to refresh loads older messages above the ones already shown. The first
 * successful load scrolls to the newest message. Later live messages scroll the list only if it
 * was already resting at the bottom.
 */
package example.com.dayconvertcloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.LiveChatAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.ChatDataBean;
import example.com.dayconvertcloud.json.GetChatHistory;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时聊天
 */
public class LiveChatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    private LiveChatAdapter liveChatAdapter;

    /**
     * 0 until the first successful history load, then 1. It only makes sure the jump to the last
     * message happens once.
     */
    private int refreshType=0;
    private int page = 1;
    private String id = "";

    private OkHttpCommonClient mClient;

    private List<ChatDataBean> mData = new ArrayList<>();

    /**
     * Recorded before each live message is added, because once the row is added the old last row
     * is no longer the last.
     */
    private boolean is_bottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chat, null);
        ButterKnife.bind(this, view);
        // The arguments must carry an "id" string; it is sent as the tid of every history request.
        id = getArguments().getString("id");
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.red);
        mRefreshLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        liveChatAdapter = new LiveChatAdapter(mData);
        rvList.setAdapter(liveChatAdapter);
        getHistory();

    }

    @Override
    public void onRefresh() {
        // Pulling down fetches the next older page. The page number rises before the request and
        // is lowered again if it fails.
        page++;
        getHistory();
    }

    private void getHistory() {
        mClient.getBuilder()
                .url("https://app.example/index.php/im/im_chat/get_history")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("page", page + "")
                .putParams("page_size", "20")
                .putParams("live_chat", "0")
                .putParams("tid", id + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getHistory",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetChatHistory data = gson.fromJson(response, GetChatHistory.class);
                            // Each page is reversed and inserted at index 0, so it appears above
                            // the existing rows. After this, mData holds only this page, and
                            // setNewData appends live messages to it.
                            if (data.getData() !=null) {
                                mData = data.getData();
                                liveChatAdapter.addData(0, invertOrderList(mData));
                            }
                            if (refreshType==0) {
                                refreshType=1;
                                rvList.scrollToPosition(liveChatAdapter.getItemCount() - 1);
                            }
                        }
                        mRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // Undoes the step made in onRefresh, but never goes below 1, so a failed
                        // first load keeps page at 1.
                        if (page > 1) {
                            page--;
                        }
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * Returns a new list in reverse order and leaves the input unchanged. For example, [a, b, c]
     * gives [c, b, a], and an empty list gives an empty list.
     */
    private List<ChatDataBean> invertOrderList(List<ChatDataBean> list) {
        List<ChatDataBean> dataBeen = new ArrayList<>();
        for (int i = list.size() - 1; i > -1; i--) {
            dataBeen.add(list.get(i));
        }
        return dataBeen;
    }

    /**
     * Copies the socket message and its user into a ChatDataBean so it can share the adapter with
     * the history rows, then appends it at the bottom.
     */
    public void setNewData(SocketMessage.DataBean data) {
        is_bottom = isVisBottom(rvList);
        ChatDataBean newData = new ChatDataBean();
        newData.setMessage(data.getMessage());
        newData.setUid(data.getUid());
        newData.setCtime(data.getCtime());
        ChatDataBean.UserBean user = new ChatDataBean.UserBean();
        user.setUid(data.getUser().getUid());
        user.setAvatar(data.getUser().getAvatar());
        user.setMobile(data.getUser().getMobile());
        user.setScore(data.getUser().getScore());
        user.setUsername(data.getUser().getUsername());
        newData.setUser(user);
        mData.add(newData);
        liveChatAdapter.addData(newData);
        if (is_bottom)
            rvList.scrollToPosition(liveChatAdapter.getItemCount() - 1);
    }

    /**
     * True only when at least one row is on screen, the last visible row is the last item, and the
     * list is idle. A fling still in progress therefore counts as not at the bottom. The layout
     * manager must be a LinearLayoutManager, because the code casts to it.
     */
    public static boolean isVisBottom(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //当前屏幕所看到的子项个数
        int visibleItemCount = layoutManager.getChildCount();
        //当前RecyclerView的所有子项个数
        int totalItemCount = layoutManager.getItemCount();
        //RecyclerView的滑动状态
        int state = recyclerView.getScrollState();
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }


}
