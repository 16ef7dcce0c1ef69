/*
 * Runs a one-to-one chat screen with a teacher: it loads history pages over HTTP, then keeps a
 * WebSocket open for live messages and for sending text, picture and voice messages. Socket
 * callbacks pass non-ping frames through a main-thread Handler to setNewData, which appends them
 * to the list. Pictures and recordings are first uploaded with upload, and the returned id is then
 * sent by Send. The shared refer_log value is seeded from the launching Intent, refreshed by
 * history loads and incoming frames, and attached to every request and outgoing message. onCreate
 * must read the Intent extras before init and initSocket, because both use tid, u_name and
 * refer_log.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import audioplay.util.AudioListener;
import audioplay.util.AudioRecorderButton;
import audioplay.util.MediaManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.CirclePostChatAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.ChatDataObserver;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.CircleChatDataBean;
import example.com.dayconvertcloud.json.GetCircleMsgHistory;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.utils.ChatWebSocket;
import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh, click, socket-observer and adapter child-click listener, so
 * every callback shares the fields below without any extra wiring.
 */
public class SubscribeTrainChatActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ChatDataObserver, BaseQuickAdapter.OnItemChildClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.mRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.edittext_layout)
    RelativeLayout edittextLayout;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.tv_new_msgnum)
    TextView tvNewMsgnum;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.rl_bottom)
    LinearLayout rlBottom;
    @BindView(R.id.tv_pic)
    TextView tvPic;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;

    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.arButton)
    AudioRecorderButton arButton;
    @BindView(R.id.btn_set_voice)
    Button btnSetVoice;
    @BindView(R.id.btn_set_keyboard)
    Button btnSetKeyboard;
    @BindView(R.id.btn_more)
    Button btnMore;
    /**
     * Once onRefresh sets this to 2, it stays 2, so every later history response is prepended
     * rather than replacing the list.
     */
    private int refreshType = 0;// 刷新类型 0首次加载 2加载更早的记录
    /**
     * One-based history page; onRefresh increments it before the request and onFailure rolls it
     * back while refreshType is 2.
     */
    private int page = 1;
    /**
     * 0 means the llMore panel is hidden and 1 means it is shown; every place that hides the panel
     * also resets this, so the btn_more toggle stays in step.
     */
    private int more_type = 0;
    /**
     * Whole seconds of the last voice recording, truncated from the float length; upload reads it
     * later when it sends the audio message.
     */
    private int time;
    private String u_name;
    // teacherId
    private int tid;
    /**
     * Reference value sent to the history endpoint and in every outgoing message; it is
     * overwritten by the first history load and by each incoming teacher_msg frame.
     */
    private String refer_log;

    private LinearLayoutManager linearLayoutManager;
    private CirclePostChatAdapter circlePostChatAdapter;
    private OkHttpCommonClient mClient;
    /**
     * Base WebSocket address; initSocket appends the user's token to it.
     */
    private String videoWs = "wss://server.example:8092?token=";
    private ChatWebSocket listener = null;
    private Gson gson = new Gson();
    private List<CircleChatDataBean> chatData = new ArrayList<>();
    /**
     * Count of other users' messages that arrived while the list was not at the bottom; it drives
     * the tvNewMsgnum banner.
     */
    private int new_msgnum = 0;
    /**
     * The voice-bubble views whose playback animation is running, one for left bubbles and one for
     * right bubbles, so a new playback can reset the previous one.
     */
    private View animView_l, animView_r;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String message = (String) msg.obj;
                Log.e("MESSAGE>>>>>>>", message);
                SocketMessage data = gson.fromJson(message, SocketMessage.class);
                // Code 1002 only shows the server's msg; other frames are parsed further,
                // including echoes of the user's own sends.
                if (data.getCode() == 1002) {
                    CINAPP.toastMsg(data.getMsg());
                } else {//自己发送的消息也会返回到这
                    // Skips the bind-confirmation reply and any action other than teacher_msg, so
                    // only chat messages reach the list.
                    if (!data.getMsg().equals("绑定成功")) {
                        if (data.getData().getAction().equals("teacher_msg"))
                            setNewData(data.getData());
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_train_chat);
        // Views must be bound before init touches them, and the extras must be read before init,
        // which uses u_name, and before the history request, which sends tid and refer_log.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        u_name = getIntent().getStringExtra("u_name");
        tid = getIntent().getIntExtra("teacherId", 0);
        refer_log = getIntent().getStringExtra("refer_log");
        init();
        initSocket();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText(u_name);

        // When a recording ends, its length is stored in time before upload starts, because the
        // asynchronous upload callback reads that field to build the audio message.
        arButton.setAudioListener(new AudioListener() {
            @Override
            public void wellPrepared() {
            }

            @Override
            public void onFinish(float seconds, String filePath) {
                Log.e("aaa", seconds + "=======seconds");
                // The cast truncates, so a 0.8 s recording stores 0; Send then leaves out the
                // audio and time fields, because it requires time > 0.
                time = (int) seconds;
                upload(filePath, 1);
            }
        });

        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.red);
        mRefreshLayout.setOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvList.setLayoutManager(linearLayoutManager);

        // Handles the keyboard's Send action: a user id of 0 opens LoginActivity, and otherwise
        // non-blank text is sent as type "0" and the field is cleared.
        etSendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是“发送”键
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // 执行发送消息操作
                    if (CINAPP.getInstance().getUId() == 0) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    } else {
                        if (!TextUtils.isEmpty(etSendmessage.getText().toString())) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            //发送消息
                            Send("0", etSendmessage.getText().toString(), "", "", 0);
                            etSendmessage.setText("");
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the IME still applies its
                // default handling.
                return false;
            }
        });
        // Tapping the input field collapses the more panel so it doesn't sit beside the soft
        // keyboard.
        etSendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_type = 0;
                llMore.setVisibility(View.GONE);
            }
        });
        circlePostChatAdapter = new CirclePostChatAdapter(chatData);
        rvList.setAdapter(circlePostChatAdapter);
        circlePostChatAdapter.setOnItemChildClickListener(this);

        // Any vertical scroll larger than mScrollThreshold (0 unless set) clears the new-message
        // counter and hides both banners.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int mScrollThreshold;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean isSignificantDelta = Math.abs(dy) > mScrollThreshold;
                if (isSignificantDelta) {
                    new_msgnum = 0;
                    tvNewMsgnum.setVisibility(View.GONE);
                    tvRemind.setVisibility(View.GONE);
                }
            }

            public void setScrollThreshold(int scrollThreshold) {
                mScrollThreshold = scrollThreshold;
            }
        });

        // The first history load runs with refreshType 0 and page 1, so it replaces the list.
        getMsgHistory();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initSocket() {
        // The observer is created only once and reused; its callbacks arrive through OnOpen,
        // OnMessage and onFailure.
        if (listener == null) {
            listener = new ChatWebSocket();
            listener.setListener(this);
        }
        OkHttpClient client = CINAPP.okHttpClient;
        Request request = new Request.Builder()
                .url(videoWs + CINAPP.getInstance().getToken())
                .build();
        // The connection opens asynchronously; the bind frame is sent from OnOpen, not from here.
        client.newWebSocket(request, listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_new_msgnum:
                // Scrolls to the last adapter index, which is the newest message because every
                // list is stored oldest-first.
                rvList.smoothScrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                new_msgnum = 0;
                tvNewMsgnum.setVisibility(View.GONE);
                break;
            case R.id.tv_remind:
                rvList.smoothScrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                tvRemind.setVisibility(View.GONE);
                break;
            // Voice mode needs a logged-in user; it swaps the text field for the recorder button
            // and collapses the more panel.
            case R.id.btn_set_voice:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    more_type = 0;
                    llMore.setVisibility(View.GONE);
                    btnSetVoice.setVisibility(View.GONE);
                    arButton.setVisibility(View.VISIBLE);
                    edittextLayout.setVisibility(View.GONE);
                    btnSetKeyboard.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_set_keyboard:
                more_type = 0;
                llMore.setVisibility(View.GONE);
                btnSetVoice.setVisibility(View.VISIBLE);
                arButton.setVisibility(View.GONE);
                edittextLayout.setVisibility(View.VISIBLE);
                btnSetKeyboard.setVisibility(View.GONE);
                break;
            case R.id.btn_more:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    // Toggles the extra-media panel and keeps more_type in step with its
                    // visibility.
                    if (more_type == 0) {
                        more_type = 1;
                        llMore.setVisibility(View.VISIBLE);
                    } else {
                        more_type = 0;
                        llMore.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_pic:
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .isCamera(false)
                        .selectionMode(1)
                        .forResult(188);
                break;
            case R.id.tv_photo:
                PictureSelector.create(this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(1)
                        .forResult(188);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh asks for the next older page; on the first pull, page goes from 1 to 2.
        page++;
        refreshType = 2;
        getMsgHistory();
    }

    /**
     * Sends tid, refer_log, page and user id, and expects the server to answer code 200 with a
     * list. For refreshType 0 the list replaces the data; for any other value it is inserted at
     * the top as older history.
     */
    private void getMsgHistory() {
        mClient.getBuilder()
                .url("https://server.example/index.php/im/teacher_chat_msg/get_history")
                .putParams("tid", "" + tid)
                .putParams("refer_log", "" + refer_log)
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMsgHistory", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // A non-200 code goes through the same onFailure path as a network error,
                        // so the page rollback and the spinner reset also apply.
                        if (returnData.getCode() == 200) {
                            GetCircleMsgHistory data = gson.fromJson(response, GetCircleMsgHistory.class);
                            if (data.getData() != null) {
                                if (refreshType == 0) {
                                    // The reversed page is shown oldest-first, and its first
                                    // entry's refer_log becomes the reference for later requests
                                    // and sends.
                                    chatData = invertOrderList(data.getData());
                                    circlePostChatAdapter.setNewData(chatData);
                                    if (chatData.size() > 0) {
                                        refer_log = chatData.get(0).getRefer_log();
                                        // After the first load, jumps to the bottom so the newest
                                        // message is visible.
                                        rvList.scrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                                    }
                                } else {
                                    // Older history goes in at position 0, so already shown
                                    // messages keep their order below it.
                                    circlePostChatAdapter.addData(0, invertOrderList(data.getData()));
                                    circlePostChatAdapter.loadMoreComplete();
                                }
                            }
                            mRefreshLayout.setRefreshing(false);
                        } else {
                            onFailure(response);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // Undoes onRefresh's increment so the next pull retries the same page.
                        if (refreshType == 2) page--;
                        mRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 实现list倒序排列
     */
    private List<CircleChatDataBean> invertOrderList(List<CircleChatDataBean> list) {
        // Builds a new list in reverse order and leaves the input unchanged, for example [a, b, c]
        // becomes [c, b, a]; an empty input gives an empty list.
        List<CircleChatDataBean> dataBeen = new ArrayList<>();
        for (int i = list.size() - 1; i > -1; i--) {
            dataBeen.add(list.get(i));
        }
        return dataBeen;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.img_content_l://左边图片
                // Both image sides open the viewer with the tapped row's picture list; the
                // position indexes chatData directly.
                ImageShowActivity.startImageActivity(this, (ArrayList<String>) chatData.get(position).getPics(), 1);
                break;
            case R.id.img_content_r://右边图片
                ImageShowActivity.startImageActivity(this, (ArrayList<String>) chatData.get(position).getPics(), 1);
                break;
            case R.id.voice_layout_l://左边音频
                // Resets the previous left bubble to its static icon before another left clip
                // starts, so only one left animation runs at a time.
                if (animView_l != null) {
                    animView_l.setBackgroundResource(R.mipmap.bf3);
                    animView_l = null;
                }
                animView_l = view.findViewById(R.id.vAnim_l);
                animView_l.setBackgroundResource(R.drawable.chat_voice_send_anim);
                AnimationDrawable anim = (AnimationDrawable) animView_l.getBackground();
                anim.start();
                // The completion callback resets whichever view animView_l holds when playback
                // ends, which is the most recently tapped left bubble.
                MediaManager.playSound(chatData.get(position).getAudio(),
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                animView_l.setBackgroundResource(R.mipmap.bf3);
                            }
                        });
                break;
            case R.id.voice_layout_r://右边音频
                // Same as the left case, but for right-hand bubbles with their own static icon and
                // animation drawable.
                if (animView_r != null) {
                    animView_r.setBackgroundResource(R.mipmap.bf6);
                    animView_r = null;
                }
                animView_r = view.findViewById(R.id.vAnim_r);
                animView_r.setBackgroundResource(R.drawable.chat_voice_send_anim2);
                AnimationDrawable anim2 = (AnimationDrawable) animView_r.getBackground();
                anim2.start();
                MediaManager.playSound(chatData.get(position).getAudio(),
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                animView_r.setBackgroundResource(R.mipmap.bf6);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void OnOpen() {
        // Once the socket opens, a bind frame with the user id and teacher id is sent before any
        // chat traffic.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "bind");
            json.putOpt("uid", "" + CINAPP.getInstance().getUId());
            json.putOpt("tid", "" + tid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    @Override
    public void OnMessage(String jsonObject) {
        // Only this exact text counts as a heartbeat, and it is answered with a ping frame
        // carrying uid and tid; any other frame, even one with different spacing, goes to the
        // Handler.
        if (jsonObject.equals("{\"type\":\"ping\"}")) {//回应心跳
            JSONObject json = new JSONObject();
            try {
                json.putOpt("uid", "" + CINAPP.getInstance().getUId());
                json.putOpt("tid", "" + tid);
                json.putOpt("action", "ping");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.sendMessage(json.toString());
        } else {
            // what = 1 is the only code the Handler processes; the raw JSON travels in obj.
            handler.sendMessage(handler.obtainMessage(1, jsonObject));
        }
    }

    public void setNewData(SocketMessage.DataBean data) {
        // Stores the incoming frame's refer_log so the next Send carries the newest reference.
        refer_log = data.getRefer_log();
        // Checked before the item is added, because adding changes the item count that isVisBottom
        // compares with.
        boolean is_bottom = isVisBottom(rvList);
        // Copies the socket payload field by field into the history bean type, so live and loaded
        // messages share one adapter model.
        CircleChatDataBean newData = new CircleChatDataBean();
        newData.setContent(data.getMessage());
        newData.setAudio(data.getAudio());
        newData.setPics(data.getPics());
        newData.setUid(data.getUid());
        newData.setCtime(data.getCtime());
        newData.setTime(data.getTime());
        newData.setMessage_type_number(data.getMessage_type_number());
        CircleChatDataBean.UserBean user = new CircleChatDataBean.UserBean();
        user.setUid(data.getUser().getUid());
        user.setAvatar(data.getUser().getAvatar());
        user.setMobile(data.getUser().getMobile());
        user.setScore(data.getUser().getScore());
        user.setUsername(data.getUser().getUsername());
        user.setUser_title(data.getUser().getUser_title());
        newData.setUser(user);
        circlePostChatAdapter.addData(newData);
        // Index of the message just appended; with 10 items before, it is 10.
        int i = circlePostChatAdapter.getItemCount() - 1;
        if (is_bottom) {
            rvList.smoothScrollToPosition(i);
        } else {
            // Outside the bottom, the list still follows the user's own messages; other users'
            // messages increase the banner count, so two arrivals show "有2条新消息".
            if (CINAPP.getInstance().getUId() == newData.getUser().getUid()) {
                rvList.smoothScrollToPosition(i);
            } else {
                new_msgnum += 1;
                tvNewMsgnum.setText("有" + new_msgnum + "条新消息");
                tvNewMsgnum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports the bottom only when items are visible, the last visible position is the final item
     * and no scroll is in progress. With 20 items, it is true at last visible position 19 while
     * idle, and false at 18 or while flinging.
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
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * type 0 is a picture and any other value is a voice clip; the part after the last '/' becomes
     * the upload filename, so "/a/b/c.jpg" is sent as "c.jpg".
     */
    private void upload(String path, int type) {
        String[] filname = path.split("/");
        Log.e("aaa", path);
        File file = new File(path);
        // A missing file shows a toast and stops before any network request.
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("aaa", filname[filname.length - 1]);
        mClient.postUploadFile()
                .url("https://server.example/index.php/api/Upload/upload")
                .addFile("file", filname[filname.length - 1], file)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("upload", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                            // The returned id is sent as pics with message type "3" for pictures,
                            // or as audio with type "2" and the stored recording length for voice.
                            if (type == 0)
                                Send("3", "", "", getImageId.getData().getId(), 0);
                            else
                                Send("2", "", getImageId.getData().getId(), "", time);
                        } else {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }

                    @Override
                    public void onUploadProgress(int progress) {
                        super.onUploadProgress(progress);
                        Log.e("aaa", "onUploadProgress: " + progress);
                    }
                });
    }

    /**
     * Every outgoing message collapses the more panel and carries uid, tid, action teacher_msg,
     * message_type, pics and the current refer_log; content is added only when non-empty, and
     * audio and time only when audio is non-empty and time > 0.
     */
    private void Send(String message_type, String content, String audio, String picture, int time) {
        more_type = 0;
        llMore.setVisibility(View.GONE);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", "" + CINAPP.getInstance().getUId());
            json.putOpt("tid", "" + tid);
            json.putOpt("action", "teacher_msg");
            json.putOpt("message_type", message_type);
            if (!TextUtils.isEmpty(content))
                json.putOpt("content", content);
            if (!TextUtils.isEmpty(audio) && time > 0) {
                json.putOpt("audio", audio);
                json.putOpt("time", time);
            }
            // pics is always present and is the empty string for text and voice messages.
            json.putOpt("pics", picture);
            json.putOpt("refer_log", refer_log);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // Only the first selected item's compressed path is uploaded, which matches
                    // the single-selection mode used when opening the picker.
                    if (data != null) {
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList != null) {
                            Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                            upload(selectList.get(0).getCompressPath(), 0);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down, the keyboard is hidden when the focused view is an EditText and the
        // touch falls outside it; the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            //必不可少，否则所有的组件都不会有TouchEvent了
            if (getWindow().superDispatchTouchEvent(ev)) {
                if (llMore.getVisibility() == View.VISIBLE) {
                    more_type = 0;
                    llMore.setVisibility(View.GONE);
                }
                return true;
            }
            return onTouchEvent(ev);
        }
    }

    /**
     * Compares the raw event position with the field's window rectangle using strict bounds. For a
     * field at (0, 1500) that is 800×100, a touch at (400, 1550) returns false, and one at (400,
     * 1400) returns true. A null or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }


    /**
     * As a sticky subscriber, it also receives the most recent posted FirstEvent when it registers
     * in onCreate; the message "CircleGroupRefresh" closes the screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("CircleGroupRefresh")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        // Before closing the socket, a logout frame with uid and tid is sent so the server can end
        // this chat binding.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", "" + CINAPP.getInstance().getUId());
            json.putOpt("tid", "" + tid);
            json.putOpt("message_type", "0");
            json.putOpt("action", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
        if (listener != null) {
            listener.closeWebSocket();
        }

        // Unregisters from EventBus to match the registration in onCreate.
        EventBus.getDefault().unregister(this);

    }

}
