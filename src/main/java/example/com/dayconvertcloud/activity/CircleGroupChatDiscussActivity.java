/*
 * Runs a live group chat screen for one circle group. Earlier messages come from an HTTP history
 * endpoint, and new messages arrive over a WebSocket, which the screen binds to on open, answers
 * pings on, and logs out of on destroy. Incoming socket text goes through a main-thread Handler
 * into setNewData, which appends a bubble and chooses whether to auto-scroll or show a "new
 * messages" or mention banner. Outgoing text goes straight out through Send. Voice recordings and
 * picked images are first uploaded over HTTP, and the returned file id is then sent through Send
 * with the pending @-mention state, which Send clears afterwards.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.rachel.okhttplib.builder.GetBuilder;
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
 * 圈子群聊
 */
public class CircleGroupChatDiscussActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ChatDataObserver, BaseQuickAdapter.OnItemChildClickListener {

    @BindView(R.id.tv_new_msgnum)
    TextView tvNewMsgnum;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.btn_set_voice)
    Button btnSetVoice;
    @BindView(R.id.btn_set_keyboard)
    Button btnSetKeyboard;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.btn_more)
    Button btnMore;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.rl_bottom)
    LinearLayout rlBottom;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.tv_pic)
    TextView tvPic;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.arButton)
    AudioRecorderButton arButton;
    @BindView(R.id.edittext_layout)
    RelativeLayout edittextLayout;
    /**
     * 0 means the first history load, which replaces the list. Pull-to-refresh sets it to 2, which
     * prepends older pages instead; nothing in this class sets it back to 0.
     */
    private int refreshType = 0;
    /**
     * History page to request, starting at 1. onRefresh raises it before fetching, and
     * onHistoryFailed rolls it back after a failed refresh.
     */
    private int page = 1;
    /**
     * Tracks whether the "more" panel (picture or camera) is shown: 1 means visible and 0 means
     * hidden. Every path that hides llMore also resets it so the toggle in onClick stays in step.
     */
    private int more_type = 0;
    /**
     * Group id read from the launching Intent, defaulting to 0. It is sent with every history
     * request and every socket frame.
     */
    private int gid;
    private String g_name;
    private int join_type;
    /**
     * Base socket address. The user's token is appended to it in initSocket.
     */
    private String videoWs = "wss://app.circlechat.example:8091?token=";
    /**
     * Socket callback object. It is created once and reused if initSocket runs again, and every
     * outgoing frame goes through it.
     */
    private ChatWebSocket listener = null;
    private Gson gson = new Gson();
    /**
     * History list handed to the adapter. The first load replaces it with the reversed server
     * page, and onItemChildClick reads pictures and audio from it by adapter position.
     */
    private List<CircleChatDataBean> chatData = new ArrayList<>();
    private CirclePostChatAdapter circlePostChatAdapter;
    private OkHttpCommonClient mClient;
    /**
     * User id chosen in the mention picker. While it is non-empty, Send marks the next frame as
     * at_msg, and it is cleared after every send.
     */
    private String at_msg = "";
    /**
     * Set when the picker returns the all-members entry. Send uses it only if no single-user
     * mention is pending.
     */
    private String at_all = "";
    /**
     * Count of incoming messages that arrived while the list was not at the bottom. Scrolling or
     * tapping the banner resets it to 0.
     */
    private int new_msgnum = 0;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Recording length in whole seconds, truncated from the recorder's float (3.7 becomes 3).
     * upload reads this field later when sending the audio frame.
     */
    private int time;
    /**
     * Bubble views whose playback animation is running, one for left-side (others') and one for
     * right-side voice bubbles, so the previous one can be reset to its static icon before a new
     * one starts.
     */
    private View animView_l;
    private View animView_r;

    /**
     * Created while the activity is constructed, so its messages are handled on the UI thread.
     * OnMessage posts raw socket text here so that JSON parsing and adapter changes happen off the
     * socket callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Only what == 1 is handled, which is the code OnMessage uses. A server code of 1002 is
        // shown as a toast. Otherwise only the three chat actions become list items, and any other
        // action is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String message = (String) msg.obj;
                Log.e("MESSAGE>>>>>>>", message);
                SocketMessage data = gson.fromJson(message, SocketMessage.class);
                if (data.getCode() == 1002) {
                    CINAPP.toastMsg(data.getMsg());
                } else if (data.getData().getAction().equals("group_msg") || data.getData().getAction().equals("at_msg") || data.getData().getAction().equals("at_all")) {
                    setNewData(data.getData());
                }
            }
        }
    };

    /**
     * Reads the group name, id and join type from the Intent before init, because init puts the
     * name in the title and uses gid for the history request. The socket is opened last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_group_chat_discuss);
        ButterKnife.bind(this);
        // Registration delivers any sticky FirstEvent at once, so a pending "CircleGroupRefresh"
        // can close the screen right after it opens.
        EventBus.getDefault().register(this);
        g_name = getIntent().getStringExtra("g_name");
        gid = getIntent().getIntExtra("gid", 0);
        join_type = getIntent().getIntExtra("join_type", 0);
        init();
        initSocket();
    }

    /**
     * Wires every view listener and the adapter, then starts the first history load with page 1
     * and refreshType 0.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText(g_name);
        imgRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_qzxq));
        imgRight.setVisibility(View.VISIBLE);
        // When recording finishes, the duration is stored in the time field first, because upload
        // sends it only after the asynchronous upload succeeds. Type 1 selects the audio branch in
        // upload.
        arButton.setAudioListener(new AudioListener() {
            @Override
            public void wellPrepared() {

            }
            @Override
            public void onFinish(float seconds, String filePath) {
                Log.e("aaa",seconds+"=======seconds");
                time = (int) seconds;
                upload(filePath,1);
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.red);
        mRefreshLayout.setOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvList.setLayoutManager(linearLayoutManager);
        etSendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action code 4 is the one this handler treats as send; every other
                // action is passed on because the method returns false.
                if (actionId == 4) {
                    // A user id of 0 is treated as not logged in, so a login screen opens instead
                    // of sending. The same check guards the voice and more buttons.
                    if (CINAPP.getInstance().getUId() == 0) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    } else {
                        if (!TextUtils.isEmpty(etSendmessage.getText().toString())) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Plain text goes out as message_type "0" with no audio, picture or
                            // duration, and the box is cleared after the frame is handed to the
                            // socket.
                            Send("0", etSendmessage.getText().toString(), "","",0);
                            etSendmessage.setText("");
                        }
                    }
                }
                return false;
            }
        });

        etSendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is checked. For example, typing "hi@" opens the member
                // picker with request code 131, and its result is handled in onActivityResult.
                if (!TextUtils.isEmpty(s.toString())) {
                    String srt = s.toString();
                    if (srt.substring(s.length() - 1, s.length()).equals("@")) {
                        Log.e("aaa","选择人啊");
                        Intent intent = new Intent(getApplicationContext(), ChooseCirclePeopleActivity.class);
                        intent.putExtra("gid", gid);
                        intent.putExtra("type", "group");
                        startActivityForResult(intent, 131);
                    }
                }
            }
        });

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
        // Any vertical scroll larger than mScrollThreshold counts as the user reading the list, so
        // the unread count and both banners are cleared. With the threshold left at its default of
        // 0, any nonzero dy qualifies.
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
        // The history request is sent here, before initSocket is called in onCreate.
        getMsgHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The listener receives OnOpen, OnMessage and onFailure through setListener(this). The
     * connection uses the shared OkHttp client, with the token added as a query value.
     */
    private void initSocket() {
        if (listener == null) {
            listener = new ChatWebSocket();
            listener.setListener(this);
        }
        OkHttpClient client = CINAPP.okHttpClient;
        Request request = new Request.Builder().url(videoWs + CINAPP.getInstance().getToken()).build();
        client.newWebSocket(request, listener);
    }

    /**
     * Back, banners, details, the input-mode switches and the picker buttons are all routed here.
     * The voice and keyboard cases swap the recorder button and the text box so only one input is
     * visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_new_msgnum:
                // Jumps to the last adapter item and resets the unread counter along with hiding
                // its banner.
                rvList.smoothScrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                new_msgnum = 0;
                tvNewMsgnum.setVisibility(View.GONE);
                break;
            case R.id.tv_remind:
                rvList.smoothScrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                tvRemind.setVisibility(View.GONE);
                break;
            case R.id.img_right:
                Intent intent = new Intent(getApplicationContext(), CircleGroupDetailsActivity.class);
                intent.putExtra("join_status", 1);
                intent.putExtra("gid", gid);
                startActivity(intent);
                break;
            // Voice mode hides the text box and the more panel and shows the recorder plus a
            // button to return to the keyboard.
            case R.id.btn_set_voice://语音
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
            case R.id.btn_set_keyboard://键盘
                more_type = 0;
                llMore.setVisibility(View.GONE);
                btnSetVoice.setVisibility(View.VISIBLE);
                arButton.setVisibility(View.GONE);
                edittextLayout.setVisibility(View.VISIBLE);
                btnSetKeyboard.setVisibility(View.GONE);
                break;
            // Toggles the more panel, using more_type as the remembered state.
            case R.id.btn_more://更多
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    if (more_type == 0) {
                        more_type = 1;
                        llMore.setVisibility(View.VISIBLE);
                    } else {
                        more_type = 0;
                        llMore.setVisibility(View.GONE);
                    }
                }
                break;
            // Gallery and camera both use request code 188 and single selection with compression,
            // so onActivityResult uploads the compressed path of the first result.
            case R.id.tv_pic:
                PictureSelector.create(CircleGroupChatDiscussActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .isCamera(false)
                        .selectionMode(1)
                        .forResult(188);
                break;
            case R.id.tv_photo:
                PictureSelector.create(CircleGroupChatDiscussActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(1)
                        .forResult(188);
                break;

        }
    }

    /**
     * Pull-to-refresh loads the next older page. Setting refreshType to 2 makes the success branch
     * prepend rather than replace.
     */
    @Override
    public void onRefresh() {
        page++;
        refreshType = 2;
        getMsgHistory();
    }


    /**
     * Sends gid, page and user id as GET parameters. The response is parsed first as a generic
     * envelope to check code 200, and only then as the history type.
     */
    private void getMsgHistory() {
        ((GetBuilder) mClient.getBuilder()
                .url("https://app.circlechat.example/index.php/im/group_chat_msg/get_history")
                .putParams("gid", gid + "")
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + ""))
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMsgHistory", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // Any code other than 200 counts the same as a network failure.
                        if (returnData.getCode() == 200) {
                            GetCircleMsgHistory data = gson.fromJson(response, GetCircleMsgHistory.class);
                            if (data.getData() != null) {
                                // The server page is reversed before display, so the oldest
                                // message is shown on top and the newest at the bottom. On the
                                // first load, the list jumps to the last item.
                                if (refreshType == 0) {
                                    chatData = invertOrderList(data.getData());
                                    circlePostChatAdapter.setNewData(chatData);
                                    if (chatData.size() > 0) {
                                        rvList.scrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                                    }
                                } else {
                                    // Older pages are reversed and inserted at index 0, so they
                                    // appear above what is already shown without moving the newest
                                    // messages.
                                    circlePostChatAdapter.addData(0, invertOrderList(data.getData()));
                                    circlePostChatAdapter.loadMoreComplete();
                                }
                            }
                            mRefreshLayout.setRefreshing(false);
                        } else {
                            onHistoryFailed();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        onHistoryFailed();
                    }
                });
    }

    /**
     * Rolls page back only after a failed pull-to-refresh. For example, page goes 1, then 2 on
     * refresh, then back to 1 on failure, so the next pull asks for page 2 again. The spinner is
     * stopped in every case.
     */
    private void onHistoryFailed() {
        if (refreshType == 2 && page > 1) {
            page--;
        }
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds a new list in reverse order without changing the input. For example, [a, b, c]
     * becomes [c, b, a], and an empty input gives an empty list.
     */
    private List<CircleChatDataBean> invertOrderList(List<CircleChatDataBean> L) {
        List<CircleChatDataBean> dataBeen = new ArrayList<>();
        for (int i = L.size() - 1; i > -1; i--) {
            dataBeen.add(L.get(i));
        }
        return dataBeen;
    }

    /**
     * Image taps open a viewer with the message's picture list. Voice taps start the bubble
     * animation and play the message's audio.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.img_content_l:
                ImageShowActivity.startImageActivity(this, (ArrayList) chatData.get(position).getPics(), 1);
                break;
            case R.id.img_content_r:
                ImageShowActivity.startImageActivity(this, (ArrayList) chatData.get(position).getPics(), 1);
                break;
            case R.id.voice_layout_l:
                // Any left bubble still animating is reset to its static icon before the tapped
                // bubble takes over. The right side does the same below with its own icons.
                if (animView_l != null) {
                    animView_l.setBackgroundResource(R.mipmap.bf3);
                    animView_l = null;
                }
                animView_l = view.findViewById(R.id.vAnim_l);

                animView_l.setBackgroundResource(R.drawable.chat_voice_send_anim);
                AnimationDrawable anim = (AnimationDrawable) animView_l.getBackground();
                anim.start();
                // When playback completes, the listener resets whichever view animView_l refers to
                // at that moment back to the static icon.
                MediaManager.playSound(chatData.get(position).getAudio(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animView_l.setBackgroundResource(R.mipmap.bf3);
                    }
                });
                break;
            case R.id.voice_layout_r:
                if (animView_r != null) {
                    animView_r.setBackgroundResource(R.mipmap.bf6);
                    animView_r = null;
                }
                animView_r = view.findViewById(R.id.vAnim_r);
                animView_r.setBackgroundResource(R.drawable.chat_voice_send_anim2);
                AnimationDrawable anim2 = (AnimationDrawable) animView_r.getBackground();
                anim2.start();
                MediaManager.playSound(chatData.get(position).getAudio(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animView_r.setBackgroundResource(R.mipmap.bf6);
                    }
                });
                break;

        }

    }

    /**
     * Runs once the socket is open and sends a bind frame with uid and gid. This is the first
     * frame sent on each connection.
     */
    @Override
    public void OnOpen() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "bind");
            json.putOpt("uid", "" + CINAPP.getInstance().getUId());
            json.putOpt("gid", "" + gid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    /**
     * Socket text is split into two paths: an exact ping frame gets an immediate reply, and
     * everything else is passed to the handler.
     */
    @Override
    public void OnMessage(String jsonObject) {
        // The comparison is exact string equality, so a ping with extra spaces or fields goes to
        // the handler instead.
        if (jsonObject.equals("{\"type\":\"ping\"}")) {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("uid", "" + CINAPP.getInstance().getUId());
                json.putOpt("gid", "" + gid);
                json.putOpt("action", "ping");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.sendMessage(json.toString());
        } else {
            // The raw text becomes msg.obj with what = 1, matching the check in handleMessage.
            handler.obtainMessage(1, jsonObject).sendToTarget();
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * Copies the socket payload and its sender into a new list item and appends it. It then picks
     * one of three outcomes: scroll to the new item, show a mention banner, or raise the unread
     * counter.
     */
    public void setNewData(SocketMessage.DataBean data) {
        // Measured before the item is added, so it reflects whether the user was already at the
        // bottom before the list grew.
        boolean is_bottom = isVisBottom(rvList);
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
        // After the append, the last index is getItemCount() - 1. For example, 20 items become 21,
        // and the list scrolls to index 20.
        circlePostChatAdapter.addData(newData);
        int i = circlePostChatAdapter.getItemCount() - 1;
        // The list follows the new message when the user was at the bottom or when the sender is
        // the current user. Otherwise only a banner appears.
        if (is_bottom) {
            rvList.smoothScrollToPosition(i);
        } else if (CINAPP.getInstance().getUId() == newData.getUser().getUid()) {
            rvList.smoothScrollToPosition(i);
        } else {
            // A single-user mention shows the banner only when the mentioned uid is the current
            // user. Mentions of other people leave no banner and do not raise the counter.
            if (data.getAction().equals("at_msg")) {
                if (data.getAt_user().getUid() == CINAPP.getInstance().getUId()) {
                    tvRemind.setText(data.getUser().getUsername() + "@您");
                    tvRemind.setVisibility(View.VISIBLE);
                }
            } else if (data.getAction().equals("at_all")) {
                // An all-members mention shows the banner to everyone except the sender.
                if (data.getUser().getUid() != CINAPP.getInstance().getUId()) {
                    tvRemind.setText(data.getUser().getUsername() + "@您");
                    tvRemind.setVisibility(View.VISIBLE);
                }
            } else {
                // Each plain message received off-screen adds one to the counter. For example,
                // three such messages make the banner read 3.
                new_msgnum++;
                tvNewMsgnum.setText("有" + new_msgnum + "条新消息");
                tvNewMsgnum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only if the list has visible children, the last visible position is the final
     * item, and the list is not scrolling. With 10 items, the last visible position must be 9 and
     * the state idle.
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
        // Requiring the idle state means a list still flinging toward the end counts as not at the
        // bottom.
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * Uploads a local file as multipart field "file" under its own file name. On success it sends
     * the returned id: type 0 sends it as a picture with message_type "3", and any other type
     * sends it as audio with message_type "2" and the stored duration.
     */
    private void upload(String path, int type) {
        // The file name is the last path segment. For example, "/sdcard/rec/a.amr" gives "a.amr".
        String[] filname = path.split("/");
        Log.e("aaa", path);
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("aaa", filname[filname.length - 1]);
            mClient.postUploadFile()
                    .url("https://app.circlechat.example/index.php/api/Upload/upload")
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
                                if (type == 0) {
                                    Send("3", "", "", getImageId.getData().getId(), 0);
                                } else {
                                    Send("2", "", getImageId.getData().getId(), "", time);
                                }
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
    }

    /**
     * Hides the more panel and builds one socket frame with uid, gid, action and message_type. It
     * adds content only when non-empty, audio and duration only together, and always adds pics,
     * then clears the pending mention state.
     */
    private void Send(String message_type, String content, String audio, String picture, int time) {
        more_type = 0;
        llMore.setVisibility(View.GONE);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", "" + CINAPP.getInstance().getUId());
            json.putOpt("gid", "" + gid);
            // A pending single-user mention takes precedence over all-members. Without either, the
            // frame is a plain group_msg.
            if (!TextUtils.isEmpty(at_msg)) {
                json.putOpt("action", "at_msg");
                json.putOpt("at_uid", at_msg);
            } else if (!TextUtils.isEmpty(at_all)) {
                json.putOpt("action", "at_all");
            } else {
                json.putOpt("action", "group_msg");
            }
            json.putOpt("message_type", message_type);
            if (!TextUtils.isEmpty(content)) {
                json.putOpt("content", content);
            }
            // Audio fields are added only when there is an audio id and a duration above zero, so
            // a text or picture frame never carries a time field.
            if (!TextUtils.isEmpty(audio)&&time>0) {
                json.putOpt("audio", audio);
                json.putOpt("time", time);
            }

            // pics is added on every frame, holding an empty string for text and audio messages.
            json.putOpt("pics", picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
        // Mentions apply to exactly one outgoing message, because both are cleared after each
        // frame is handed to the socket.
        at_msg = "";
        at_all = "";
    }

    /**
     * Handles two results: the member picker (request 131 with result 313) and the image picker
     * (request 188 with RESULT_OK).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 131 & resultCode == 313) {
            String userName = data.getStringExtra("userName");
            // The all-members label sets at_all. Any other name stores the returned user id in
            // at_msg. In both cases the chosen name is appended after the typed "@".
            if (userName.equals("全体成员")) {
                at_all = "全体成员";
            } else {
                at_msg = data.getStringExtra("userId");
            }
            etSendmessage.append(userName);
        }

        // Only the first selected item is uploaded, and its compressed path is used because the
        // pickers were opened with compression on.
        if (resultCode == RESULT_OK && requestCode == 188 && data != null) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null) {
                Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                upload(selectList.get(0).getCompressPath(), 0);
            }
        }

    }


    /**
     * On a press, hides the soft keyboard when the focused view is an EditText and the touch falls
     * outside it. The press is then dispatched normally and the method returns early.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            // Because ACTION_DOWN returns here, the more-panel hiding below only runs for the
            // later events of a gesture, such as move or up.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            // When a later event of a gesture is consumed by the window while the more panel is
            // open, the panel is closed and its flag reset.
            if (llMore.getVisibility() == View.VISIBLE) {
                more_type = 0;
                llMore.setVisibility(View.GONE);
            }

            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the EditText's bounds from getLocationInWindow. For example, a
     * box at (10, 500) sized 300×80 covers x from 10 to 310 and y from 500 to 580, so a touch at
     * (100, 600) returns true.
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
            // The bounds use strict comparisons, so a touch exactly on an edge counts as outside.
            // Any focused view that is not an EditText returns false.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The subscription is sticky and runs on the posting thread, so a "CircleGroupRefresh" event
     * posted before or during this screen closes it. Other messages are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("CircleGroupRefresh")) {
            finish();
        }
    }

    /**
     * Releases the shared media player, tells the server this user is leaving the group with a
     * logout frame, closes the socket, and unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        // The logout frame is sent before closeWebSocket, so the server hears about the leave on
        // the still-open connection.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", "" + CINAPP.getInstance().getUId());
            json.putOpt("gid", "" + gid);
            json.putOpt("message_type", "0");
            json.putOpt("action", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
        if (listener != null) {
            listener.closeWebSocket();
        }
        EventBus.getDefault().unregister(this);
    }
}
