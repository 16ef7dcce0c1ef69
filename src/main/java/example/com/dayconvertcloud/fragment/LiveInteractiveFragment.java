/*
 * Shows a live session's chat in a ListView. History is fetched page by page, and messages pushed
 * in through setNewData are appended at the end. Item clicks come back from the adapter through
 * onItemClick, which plays voice clips, opens pictures or passes redwallet details to a
 * PassMessageListener; upData then changes the clicked row. The fragment is retained across
 * configuration changes, so mData, page and type survive a rebuild of the view, and init either
 * fetches history or just scrolls to the end.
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
import android.widget.AbsListView;
import android.widget.ListView;

import audioplay.util.MediaManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.LiveInteractiveAdapterList;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.LiveChatItemClickListener;
import example.com.dayconvertcloud.interfaces.PassMessageListener;
import example.com.dayconvertcloud.json.ChatDataBean;
import example.com.dayconvertcloud.json.GetChatHistory;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveInteractiveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LiveChatItemClickListener {
    @BindView(R.id.rv_list)
    ListView rvList;
    @BindView(R.id.mRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    private OkHttpCommonClient mClient;
    private LiveInteractiveAdapterList interactiveAdapter;
    /**
     * 0 means the first load, which replaces mData; 1 means pull-to-refresh, which puts an older
     * page in front.
     */
    private int  refreshType=0;
    /**
     * Page of history last requested, starting at 1; each pull-down raises it by one.
     */
    private int page=1;
    /**
     * 0 until the list has first been scrolled to its last row, then 1, so later history pages
     * don't jump to the bottom again.
     */
    private int type=0;
    private String id = "";
    private String live_chat="";
    private List<ChatDataBean> mData = new ArrayList<>();
    /**
     * Updated only when scrolling stops, using isListViewReachBottomEdge.
     */
    private boolean is_bottom;
    /**
     * The voice bubble whose playback animation is running, kept so that the next voice click can
     * reset it.
     */
    private View animView;
    private View view;

    private PassMessageListener listener = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps mData and page across configuration changes, which lets
        // init skip the refetch.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.fragment_live_interactive, null);
        ButterKnife.bind(this, view);
        // Arguments must hold "id" and "live_chat"; both go into the history request, as tid and
        // live_chat.
        id=getArguments().getString("id");
        live_chat=getArguments().getString("live_chat");
        init();
        return view;
    }

    private void init() {
        type=0;
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.red);
        mRefreshLayout.setOnRefreshListener(this);
        interactiveAdapter=new LiveInteractiveAdapterList(getActivity(),mData);
        interactiveAdapter.setChatClickListener(this);
        rvList.setAdapter(interactiveAdapter);
        rvList.setFocusable(false);
        rvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://当滚动静止时回调接口
                        is_bottom=isListViewReachBottomEdge(absListView);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // On a retained instance that already has messages, no request is made; the view just
        // jumps to the last row.
        if (mData.isEmpty()) {
            getHistory();
        } else {
            type = 1;
            rvList.setSelection(rvList.getCount() - 1);
        }
    }

    @Override
    public void onItemClick(int position, View view, int type) {
            // This type is the adapter's click kind and shadows the field: 0 is voice, 1 is
            // picture and 2 uses the redwallet fields.
            switch (type){
                case 0:
                    //语音
                    if (animView != null) {
                        // Resets the bubble that was animating to the static bf3 image before the
                        // new one starts, so only one bubble animates at a time.
                        animView.setBackgroundResource(R.mipmap.bf3);
                        animView = null;
                    }
                    animView = view;
                    animView.setBackgroundResource(R.drawable.chat_voice_send_anim);
                    AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
                    anim.start();
                    // On completion, whichever view animView holds at that moment is reset to bf3.
                    MediaManager.playSound(mData.get(position).getAudio(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            animView.setBackgroundResource(R.mipmap.bf3);
                        }
                    });
                    break;
                case 1:
                    //图片
                    ImageShowActivity.startImageActivity(getActivity(),(ArrayList)mData.get(position).getPicture(),1);
                    break;
                case 2:
                    if(listener != null){
                        // tag is 2 when is_empty is 1; otherwise it is 0 when has_accept is 0 and
                        // 1 for any other value. For example, is_empty 0 with has_accept 1 gives
                        // 1.
                        int tag;
                        if (mData.get(position).getIs_empty()==1){
                            tag=2;
                        }else {
                            if (mData.get(position).getHas_accept()==0){
                                tag=0;
                            }else {
                                tag=1;
                            }
                        }
                        // position is passed along so that the same row can later be changed
                        // through upData.
                        listener.onMessageData(tag,mData.get(position).getAvatar(), mData.get(position).getUsername(),mData.get(position).getRedwallet_id(),mData.get(position).getRedwallet_msg(),mData.get(position).getMoney(),mData.get(position).getUid()+"",position);
                    }
                    break;
            }
    }
    public void setPassMessageListener(PassMessageListener listener){
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
         // A pull-down loads the next older page: page goes up by one, and refreshType 1 makes the
         // callback put the rows in front.
         refreshType=1;
         page+=1;
        getHistory();
    }

    /**
     * 拉取聊天历史记录
     */
    private void getHistory() {
        // Requests 20 messages of the current user's history for chat id (tid) and live_chat.
        mClient.getBuilder()
                .url("https://app.example/index.php/im/im_chat/get_history")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("page", page + "")
                .putParams("page_size", 20 + "")
                .putParams("live_chat", live_chat)
                .putParams("tid", id + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getHistory",response);
                         Gson gson=new Gson();
                        ReturnData  returnData = gson.fromJson(response, ReturnData.class);
                            if (returnData.getCode() == 200) {
                               GetChatHistory data=gson.fromJson(response,GetChatHistory.class);
                                if(data.getData()!=null){
                                    if (refreshType==0){
                                        // Each page is reversed before use, so rows show in the
                                        // opposite order to the one the server sent; the first
                                        // load replaces mData with a new list object, which is why
                                        // setData is called with it.
                                        mData =invertOrderList(data.getData());
                                        interactiveAdapter.setData(mData);
                                    }else {
                                        // Later pages go in front of the existing rows at index 0;
                                        // e.g. rows [c,d] plus a page sent as [b,a] become
                                        // [a,b,c,d].
                                        mData.addAll(0,invertOrderList(data.getData()));
                                        interactiveAdapter.setData(mData);
                                    }
                                }
                                // Only the first load that yields rows scrolls to the last row;
                                // once type is 1, prepended pages don't trigger this jump.
                                if (type==0&&mData.size()>0){
                                    type=1;
                                    rvList.setSelection(rvList.getCount()-1);
                                }
                                mRefreshLayout.setRefreshing(false);
                            }

                    }
                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                        // Undoes the page increment of a failed pull-down, never going below 1.
                        if (refreshType==1&&page>1){
                            page-=1;
                        }
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds a new reversed copy and leaves the argument unchanged; an empty list gives an empty
     * list.
     */
    private List<ChatDataBean> invertOrderList(List<ChatDataBean> list) {
        List<ChatDataBean> dataBeen=new ArrayList<>();
        for (int i = list.size() - 1; i > -1; i--) {
            dataBeen.add(list.get(i));
        }
        return dataBeen;
    }

    /**
     * 添加新的数据
     */
    public void setNewData(SocketMessage.DataBean data) {
        // Copies each field of the socket message into a ChatDataBean so it matches the history
        // rows; data.getUser() must be non-null.
        ChatDataBean newData=new  ChatDataBean();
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
        ChatDataBean.UserBean user=new  ChatDataBean.UserBean();
        user.setUid(data.getUser().getUid());
        user.setAvatar(data.getUser().getAvatar());
        user.setMobile(data.getUser().getMobile());
        user.setScore(data.getUser().getScore());
        user.setUsername(data.getUser().getUsername());
        newData.setUser(user);
        // Appended at the end, after every history row.
        mData.add(newData);
        interactiveAdapter.setData(mData);
        if (is_bottom) {
            rvList.smoothScrollToPosition(rvList.getCount() - 1);
        }else {
            rvList.smoothScrollToPosition(rvList.getCount() - 1);
        }
    }

    /**
     * 修改item数据
     */
    public void upData(int position,int type,String money) {
        // type 0 marks the row as accepted with the amount received, and type 1 marks the packet
        // as empty; any other value changes nothing but still refreshes the list.
        if (type==0){
            //抢到红包
            mData.get(position).setHas_accept(1);
            mData.get(position).setMoney(money);
        }else if(type==1)
        {
           //红包已抢完
            mData.get(position).setIs_empty(1);
        }
        interactiveAdapter.notifyDataSetChanged();
    }

    /**
     * 判断RecyclerView 是否已滑动到底部
     */
    public static boolean isVisBottom(RecyclerView recyclerView) {
        // True only when at least one child is shown, the last visible position is the last item
        // and scrolling is idle; e.g. with 30 items, last visible 29 and idle gives true, while
        // still flinging gives false. The cast requires a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //当前屏幕所看到的子项个数
        int visibleItemCount = layoutManager.getChildCount();
        //当前RecyclerView的所有子项个数
        int totalItemCount = layoutManager.getItemCount();
        //RecyclerView的滑动状态
        int state = recyclerView.getScrollState();
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }
  //滑动至listview底部
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        // The last item must be on screen and its bottom must not pass the list height, so a
        // partly cut-off last row gives false. The child index is the position minus the first
        // visible position, because getChildAt counts only the children on screen.
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener stops redwallet clicks from calling back after the fragment is
        // destroyed.
        listener = null;
    }
}
