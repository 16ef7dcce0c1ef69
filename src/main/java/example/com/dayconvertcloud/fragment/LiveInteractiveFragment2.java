/*
 * Shows a live room's chat as a scrolling list: history pages come from the server, and live
 * socket messages are appended as they arrive. onCreateView reads the "id" and "live_chat"
 * arguments, then init wires the adapter and fetches page 1 only when mData is still empty.
 * Pull-to-refresh raises page and prepends the older messages; each returned page is reversed
 * before display. Taps on pictures, voice clips and red-packet items open a viewer, play audio
 * with an animation, or pass the packet to the PassMessageListener. That listener's owner later
 * calls upData to update the item.
 */
package example.com.dayconvertcloud.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audioplay.util.MediaManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.LiveInteractiveAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.PassMessageListener;
import example.com.dayconvertcloud.json.ChatDataBean;
import example.com.dayconvertcloud.json.GetChatHistory;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveInteractiveFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    private View view;
    /**
     * Room id, sent to the history request as "tid".
     */
    private String id = "";
    /**
     * Sent unchanged as the "live_chat" request parameter.
     */
    private String live_chat = "";
    //刷新样式  0：首次加载  1：下拉加载历史
    private int refreshType = 0;
    //当前页码
    private int page = 1;
    /**
     * Backs the adapter; the first history load replaces it with a new list, which is then handed
     * to the adapter again.
     */
    private List<ChatDataBean> mData = new ArrayList<>();
    /**
     * Receives red-packet taps; cleared in onDestroy.
     */
    private PassMessageListener listener = null;

    private OkHttpCommonClient mClient;
    private LiveInteractiveAdapter interactiveAdapter;
    private LinearLayoutManager linearLayoutManager;

    //消息动画
    private View animView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mData when the view is recreated, which is why init fetches
        // history only when mData is empty.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_live_interactive2, null);
        ButterKnife.bind(this, view);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        id = getArguments().getString("id");
        live_chat = getArguments().getString("live_chat");
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.red);
        mRefreshLayout.setOnRefreshListener(this);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(linearLayoutManager);
        interactiveAdapter = new LiveInteractiveAdapter(mData);
        rvList.setAdapter(interactiveAdapter);
        interactiveAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_content_l:
                        ArrayList<String> imgUrls = (ArrayList<String>) mData.get(position).getPicture();
                        ImageShowActivity.startImageActivity(getActivity(), imgUrls, 1);
                        break;
                    case R.id.voice_layout:
                        // Resets the previously animating voice item to its static icon, so only
                        // one voice animation runs at a time.
                        if (animView != null) {
                            animView.setBackgroundResource(R.mipmap.bf3);
                            animView = null;
                        }
                        // The view here is the clicked child passed to the listener, not the
                        // fragment's view field.
                        animView = view.findViewById(R.id.vAnim);
                        animView.setBackgroundResource(R.drawable.chat_voice_send_anim);
                        final AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
                        anim.start();
                        MediaManager.playSound(mData.get(position).getAudio(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // When playback ends, the frame animation is replaced by the
                                // static icon.
                                animView.setBackgroundResource(R.mipmap.bf3);
                            }
                        });
                        break;
                    case R.id.ll_red_open:
                        if (listener != null) {
                            // Emptiness is checked first: is_empty 1 gives type 2 whatever
                            // has_accept holds; otherwise has_accept 0 gives 0 and any other value
                            // gives 1.
                            int type;
                            if (mData.get(position).getIs_empty() == 1) {
                                type = 2;
                            } else if (mData.get(position).getHas_accept() == 0) {
                                type = 0;
                            } else {
                                type = 1;
                            }
                            listener.onMessageData(type, mData.get(position).getAvatar(), mData.get(position).getUsername(), mData.get(position).getRedwallet_id(), mData.get(position).getRedwallet_msg(),
                                    mData.get(position).getMoney(), "" + mData.get(position).getUid(), position);
                        }
                        break;

                }

            }
        });
        // On a retained instance the messages already exist, so the list only jumps to the newest
        // item.
        if (mData.isEmpty()) {
            getHistory();
        } else {
            rvList.scrollToPosition(interactiveAdapter.getItemCount() - 1);
        }
    }

    //设置红包点击监听
    public void setPassMessageListener(PassMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        // Marks the reply as older history, so getHistory prepends it instead of replacing the
        // list; page 1 becomes 2, then 3.
        refreshType = 1;
        page++;
        getHistory();
    }

    private void getHistory() {
        mClient.getBuilder().url("https://app.example/index.php/im/im_chat/get_history")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("page", "" + page)
                .putParams("page_size", "20")
                .putParams("live_chat", live_chat)
                .putParams("tid", "" + id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(final String response) {
                        Log.e("getHistory", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        // Only code 200 replies are parsed as chat history.
                        if (returnData.getCode() == 200) {
                            GetChatHistory data = gson.fromJson(response, GetChatHistory.class);
                            if (data.getData() != null) {
                                // First load replaces the list and scrolls to the last item; later
                                // loads insert the page above the current messages.
                                if (refreshType == 0) {
                                    mData = invertOrderList(data.getData());
                                    interactiveAdapter.setNewData(mData);
                                    if(mData.size()>0){
                                        rvList.scrollToPosition(interactiveAdapter.getItemCount() - 1);
                                    }

                                } else {
                                    // Inserting the reversed page at index 0 keeps it in order
                                    // above existing messages, e.g. a reply [c,b,a] lands as a,b,c
                                    // before them.
                                    interactiveAdapter.addData(0, invertOrderList(data.getData()));
                                }
                            }
                            mRefreshLayout.setRefreshing(false);
                        }

                    }

                    @Override
                    public void onFailure(final Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        mRefreshLayout.setRefreshing(false);
                        // Undoes the increment from onRefresh so the next pull asks for the same
                        // page again; page never drops below 1.
                        if (refreshType == 1 && page > 1) {
                            page--;
                        }
                    }
                });
    }

    //颠倒list顺序
    private List<ChatDataBean> invertOrderList(List<ChatDataBean> list) {
        // Builds a new list and leaves the input untouched; an empty input gives an empty list.
        List<ChatDataBean> dataBeen = new ArrayList<>();
        for (int i = list.size() - 1; i > -1; i--) {
            dataBeen.add(list.get(i));
        }
        return dataBeen;
    }

    //直播间发送消息、接收消息
    public void setNewData(SocketMessage.DataBean data) {
        // Checked before the item is added, because adding raises the item count and the last
        // visible position would then no longer match it.
        is_bottom = isVisBottom(rvList);
        ChatDataBean newData = new ChatDataBean();
        newData.setAvatar(data.getAvatar());
        newData.setUsername(data.getUsername());
        newData.setMessage(data.getMessage());
        newData.setMessage_type(data.getMessage_type());
        newData.setAudio(data.getAudio());
        newData.setPicture(data.getPicture());
        newData.setUid(data.getUid());
        newData.setCtime(data.getCtime());
        newData.setTime(data.getTime());
        newData.setMoney(data.getMoney());
        newData.setRedwallet_id(data.getRedwallet_id());
        newData.setRedwallet_msg(data.getRedwallet_msg());
        newData.setMessage_type_number(data.getMessage_type_number());
        ChatDataBean.UserBean user = new ChatDataBean.UserBean();
        // data.getUser() must be non-null, or building the message fails here.
        user.setUid(data.getUser().getUid());
        user.setAvatar(data.getUser().getAvatar());
        user.setMobile(data.getUser().getMobile());
        user.setScore(data.getUser().getScore());
        user.setUsername(data.getUser().getUsername());
        newData.setUser(user);

        interactiveAdapter.addData(newData);
        // Index of the message just appended.
        int i = interactiveAdapter.getItemCount() - 1;
        // A reader already at the bottom follows new messages; otherwise the list moves only for
        // the user's own message, matched by uid.
        if (is_bottom) {
            rvList.smoothScrollToPosition(i);
        } else if (CINAPP.getInstance().getUId() == newData.getUser().getUid()) {
            rvList.smoothScrollToPosition(i);
            int visibleItemCount = linearLayoutManager.getChildCount();
            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            //既不在底部，又是自己发的消息
            if (i > visibleItemCount + 1 && firstItemPosition == 0) {
                linearLayoutManager.setStackFromEnd(true);
            }
            Log.e("aaa", is_bottom + "----------------------------" + firstItemPosition);
        }
    }

    //修改红包Adapter数据
    public void upData(int position, int type, String money) {
        if (type == 0) {
            mData.get(position).setHas_accept(1);
            mData.get(position).setMoney(money);
        } else if (type == 1) {
            mData.get(position).setIs_empty(1);
        }
        interactiveAdapter.notifyDataSetChanged();
    }

    private boolean is_bottom;

    /**
     * True only when at least one child is shown, the last visible position is the final item and
     * scrolling is idle (state 0). Example: 30 items, last visible 29, idle gives true; the same
     * while flinging gives false; an empty list gives false.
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
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the listener's owner when the fragment is destroyed.
        listener = null;
    }

}
