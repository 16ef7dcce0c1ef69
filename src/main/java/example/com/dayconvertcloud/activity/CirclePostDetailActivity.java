/*
 * Shows one circle topic post with its live chat thread: the post header and a paged message
 * history come from HTTP endpoints, and new messages arrive over a WebSocket. onCreate binds the
 * views, runs init() to build the header, adapter and listeners and to start both HTTP loads, then
 * opens the socket, whose OnOpen sends a bind request for this post id. Incoming socket text is
 * handed to a main-thread Handler, which appends chat items through setNewData, and outgoing text,
 * voice and picture messages all go through Send over the same socket. Shared fields such as page,
 * refreshType, at_msg and more_type connect the input bar, the history loader and the sender, and
 * onDestroy sends a logout message before closing the socket.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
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
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.GetBuilder;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.CirclePostChatAdapter;
import example.com.dayconvertcloud.adapter.ImageGridClickAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.ChatDataObserver;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.CircleChatDataBean;
import example.com.dayconvertcloud.json.GetCircleMsgHistory;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.GetQuestionInfoData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.utils.ChatWebSocket;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子话题详情
 */
public class CirclePostDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ChatDataObserver, BaseQuickAdapter.OnItemChildClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.img_share)
    ImageView imgShare;
    private LinearLayout ll_host_head;
    private ImageView img_head;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_pcounts;
    private TextView tv_titile;
    private ImageView img_type;
    private NoScrollGridView gv_img;
    private LinearLayout ll_focus;
    private ImageView img_pack_up;
    @BindView(R.id.mRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.btn_set_voice)
    Button btnSetVoice;
    @BindView(R.id.arButton)
    AudioRecorderButton arButton;
    @BindView(R.id.btn_set_keyboard)
    Button btnSetKeyboard;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.edittext_layout)
    RelativeLayout edittextLayout;
    @BindView(R.id.btn_more)
    Button btnMore;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.tv_pic)
    TextView tvPic;
    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.tv_new_msgnum)
    TextView tvNewMsgnum;
    @BindView(R.id.tv_remind)
    TextView tvRemind;
    @BindView(R.id.rl_small_head)
    RelativeLayout rlSmallHead;
    @BindView(R.id.img_small_head)
    ImageView imgSmallHead;
    @BindView(R.id.tv_small_name)
    TextView tvSmallName;
    @BindView(R.id.img_unfold)
    ImageView imgUnfold;
    @BindView(R.id.rl_bottom)
    LinearLayout rlBottom;
    private Intent intent;
    private String id;
    private GetQuestionInfoData.DataBean infoData;
    /**
     * Collect flag copied from the post details in setData; 0 selects the not-collected icon, any
     * other value the collected one.
     */
    private int is_collect = 0;
    private OkHttpCommonClient mClient;
    /**
     * Tracks whether the extra panel llMore is open; every path that hides llMore also resets this
     * to 0 so the btn_more toggle stays in step.
     */
    private int more_type = 0;//0收起 1显示更多面板
    private ImageGridClickAdapter imageGridClickAdapter;
    /**
     * Chooses how a history response is applied: 0 replaces the list, 2 prepends an older page.
     * onRefresh sets it to 2 and nothing here sets it back to 0.
     */
    private int refreshType = 0;//0正常加载 2下拉刷新
    /**
     * History page sent to the server; it starts at 1, rises by one on each pull-to-refresh and is
     * rolled back by onHistoryFailed when a refresh load fails.
     */
    private int page = 1;
    private LinearLayoutManager linearLayoutManager;
    private CirclePostChatAdapter circlePostChatAdapter;

    private View headView;
    private View headView2;

    private String videoWs = "wss://app.example:8090?token=";
    /**
     * Socket callback object; it is created once in initSocket and is also used to send every
     * outgoing frame (bind, ping, chat messages and logout).
     */
    private ChatWebSocket listener = null;

    private Gson gson = new Gson();
    /**
     * Voice length in whole seconds, set in the recorder's onFinish before upload() runs, so that
     * the audio Send after the upload carries it.
     */
    private int time;
    /**
     * Backing list for the chat adapter; onItemChildClick indexes into it with the clicked
     * position to find pictures or audio.
     */
    private List<CircleChatDataBean> chatData = new ArrayList<>();
    /**
     * User id picked in the mention screen; when it is non-empty, Send marks the next message as
     * an at_msg, and it is cleared after every send.
     */
    private String at_msg = "";
    private String at_all = "";
    /**
     * Count of unseen incoming messages shown in tvNewMsgnum; it resets to zero when the user
     * scrolls the list or taps the counter.
     */
    private int new_msgnum = 0;
    /**
     * Screen measure from WindowUtils, used in setData to size the post's picture grid cells.
     */
    private int imgwidth;
    /**
     * Progress dialog created in initDialog and shown when a share starts; in this class it is
     * dismissed only in onPause.
     */
    private ProgressDialog pd;

    /**
     * The Handler is created during field initialisation, so it is bound to the activity's
     * main-thread looper; OnMessage posts socket frames here so that the views are only touched on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, which is the value OnMessage uses when it forwards a
            // non-ping frame.
            if (msg.what == 1) {
                String message = (String) msg.obj;
                Log.e("MESSAGE>>>>>>>", message);
                SocketMessage data = gson.fromJson(message, SocketMessage.class);
                // Code 1002 only produces a toast; any other code goes on to the action check,
                // except the bind reply whose msg is "绑定成功".
                if (data.getCode() == 1002) {
                    CINAPP.toastMsg(data.getMsg());
                } else if (!data.getMsg().equals("绑定成功")) {
                    // Only topic_msg and at_msg frames become chat items, so frames with any other
                    // action are dropped silently.
                    if (data.getData().getAction().equals("topic_msg") || data.getData().getAction().equals("at_msg")) {
                        setNewData(data.getData());
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_post_detail);
        // Views have to be bound before init(), which configures arButton, rvList and
        // etSendmessage straight away.
        ButterKnife.bind(this);
        // The post id from the launching intent keys every request here: post info, history,
        // collect, the socket bind and the share link.
        id = getIntent().getStringExtra("id");
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        // init() comes before initSocket() because the socket's OnOpen and later sends rely on id
        // and on the views that init sets up.
        init();
        initSocket();
    }

    /**
     * Sets up the HTTP client, dialog, recorder callback, refresh layout, input listeners and list
     * header, then starts the post-info and history requests. Both requests return asynchronously,
     * so their results are applied after the adapter and header views exist.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        initDialog();
        arButton.setAudioListener(new AudioListener() {
            @Override
            public void wellPrepared() {
            }

            @Override
            public void onFinish(float seconds, String filePath) {
                Log.e("aaa", seconds + "=======seconds");
                time = (int) seconds;
                upload(filePath, 1);
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.red);
        mRefreshLayout.setOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvList.setLayoutManager(linearLayoutManager);

        etSendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is handled. Returning false lets the editor carry on
                // with its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // A user id of 0 is treated as not logged in, so the login screen opens
                    // instead of sending. The same check guards voice, the more panel and collect.
                    if (CINAPP.getInstance().getUId() == 0) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    } else {
                        // Empty text is ignored. Otherwise the keyboard is hidden, the text goes
                        // out as message_type "0" with no audio or picture, and the box is
                        // cleared.
                        if (!TextUtils.isEmpty(etSendmessage.getText().toString())) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            Send("0", etSendmessage.getText().toString(), "", "", 0);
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
                // Looks only at the final character of the whole text, so the mention picker opens
                // whenever the text ends in "@" after an edit, not only when "@" is newly typed.
                if (!TextUtils.isEmpty(s.toString())) {
                    String srt = s.toString();
                    if (srt.substring(s.length() - 1, s.length()).equals("@")) {
                        Log.e("aaa", "选择人啊");
                        Intent intent = new Intent(getApplicationContext(), ChooseCirclePeopleActivity.class);
                        intent.putExtra("pid", id);
                        intent.putExtra("type", "topic");
                        // Request code 131 is the one onActivityResult checks before reading the
                        // chosen user's id and name.
                        startActivityForResult(intent, 131);
                    }
                }
            }
        });

        etSendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text box closes the extra panel so that the keyboard and llMore are
                // not open together.
                more_type = 0;
                llMore.setVisibility(View.GONE);
            }
        });
        // The header is inflated against the list's parent for layout params but not attached,
        // because the adapter adds it as a header view and img_pack_up/img_unfold later remove and
        // re-add it.
        headView = getLayoutInflater().inflate(R.layout.circle_post_detail_head, (ViewGroup) rvList.getParent(), false);

        ll_host_head = headView.findViewById(R.id.ll_host_head);
        img_pack_up = headView.findViewById(R.id.img_pack_up);
        img_pack_up.setOnClickListener(this);

        img_head = headView.findViewById(R.id.img_head);
        tv_name = headView.findViewById(R.id.tv_name);
        tv_time = headView.findViewById(R.id.tv_time);
        tv_pcounts = headView.findViewById(R.id.tv_pcounts);
        tv_titile = headView.findViewById(R.id.tv_titile);
        img_type = headView.findViewById(R.id.img_type);
        gv_img = headView.findViewById(R.id.gv_img);
        ll_focus = headView.findViewById(R.id.ll_focus);
        ll_focus.setOnClickListener(this);
        // Started before the adapter exists, but setData only runs when the response comes back,
        // and it only touches the header views assigned above.
        getQuestionInfo();
        circlePostChatAdapter = new CirclePostChatAdapter(chatData);
        // setShowTag(1) is an adapter setting whose effect lies inside CirclePostChatAdapter.
        circlePostChatAdapter.setShowTag(1);
        rvList.setAdapter(circlePostChatAdapter);
        circlePostChatAdapter.addHeaderView(headView);
        circlePostChatAdapter.setOnItemChildClickListener(this);
        // Any scroll larger than the threshold is taken as the user looking through the list, so
        // the new-message counter and the @ reminder are cleared and hidden.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at zero, so any non-zero vertical scroll counts as significant.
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
        // First history load, made with page 1 and refreshType 0, so the response replaces the
        // list and scrolls to the bottom.
        getMsgHistory();
    }

    private void initDialog() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在加载中...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the share progress dialog when the activity loses the foreground, which also
        // happens while the share screen is open.
        pd.dismiss();
    }

    /**
     * Reuses the existing callback object if one is already set, then opens the socket with the
     * user's token appended to the base address. Connection events come back through OnOpen,
     * OnMessage and onFailure.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_new_msgnum:
                // The last adapter position is the newest message, because the header also counts
                // in getItemCount.
                rvList.smoothScrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                new_msgnum = 0;
                tvNewMsgnum.setVisibility(View.GONE);
                break;
            case R.id.tv_remind:
                rvList.smoothScrollToPosition(circlePostChatAdapter.getItemCount() - 1);
                tvRemind.setVisibility(View.GONE);
                break;
            case R.id.img_share:
                if (infoData != null) {
                    ToShare();
                }
                break;
            case R.id.img_right:
            // The top-right icon and the header's focus area share one action: the post's owner is
            // asked to confirm deletion, and anyone else toggles collect on the server.
            case R.id.ll_focus:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
                } else if (infoData != null) {
                    // Ownership is decided by comparing the logged-in uid with the post's uid;
                    // setData uses the same check to pick the delete icon.
                    if(CINAPP.getInstance().getUId() == infoData.getUid()){
                        showAlertDialog("确定删除?", "确认", "取消");
                    } else {
                        doCollect();
                    }
                }
                break;
            case R.id.img_unfold:
                // Puts the full header back at the top and hides the compact bar, then scrolls to
                // position 0 so the header can be seen.
                circlePostChatAdapter.addHeaderView(headView);
                rlSmallHead.setVisibility(View.GONE);
                rvList.smoothScrollToPosition(0);
                break;
            case R.id.img_pack_up:
                // Collapses the full header out of the list and shows the compact name/avatar bar
                // instead, which img_unfold reverses.
                circlePostChatAdapter.removeHeaderView(headView);
                rlSmallHead.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_set_voice:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                } else {
                    // Switches to voice mode: the extra panel and text box are hidden, and the
                    // record button and keyboard-switch button are shown.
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
                    // more_type flips between 0 and 1 so each tap opens or closes llMore.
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
                // Single image from the gallery with the camera disabled and compression on;
                // request code 188 sends the result to the upload branch of onActivityResult.
                PictureSelector.create(CirclePostDetailActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .isCamera(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
                break;
            case R.id.tv_photo:
                // The same as tv_pic but taken with the camera; it uses the same request code so
                // both go through one result path.
                PictureSelector.create(CirclePostDetailActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
                break;
        }
    }

    @Override
    public void onRefresh() {
        page++;
        refreshType = 2;
        getMsgHistory();
    }

    /**
     * Loads the post details. A response with code 200 fills infoData and the header; any other
     * code shows the server message and closes the screen. A network failure is only logged, so
     * infoData stays null and the share and collect actions do nothing.
     */
    private void getQuestionInfo() {
        mClient.getBuilder()
                .url("https://app.example/index.php/question/Question/postInfo")
                .putParams("id", id)
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getQuestionInfo", response);
                        // The body is parsed twice: first as ReturnData to read the code, then as
                        // GetQuestionInfoData only when the code is 200.
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionInfoData data = gson.fromJson(response, GetQuestionInfoData.class);
                            infoData = data.getData();
                            setData();
                        } else {
                            CINAPP.toastMsg(returnData.getMsg());
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Copies infoData into both the full header and the compact bar, so either one shows the same
     * name and avatar.
     */
    private void setData() {
        tv_titile.setText(infoData.getTitle());
        tv_name.setText(infoData.getUsername());
        tvSmallName.setText(infoData.getUsername());
        tv_pcounts.setText(infoData.getPcounts() + "讨论");
        tv_time.setText(infoData.getCtime());
        GlideUtils.loadImageViewRound(this, infoData.getAvatar(), img_head);
        GlideUtils.loadImageViewRound(this, infoData.getAvatar(), imgSmallHead);
        is_collect = infoData.getIs_collect();
        // The icon is picked in order: delete icon for the owner, otherwise the collected or
        // not-collected icon depending on is_collect.
        if(CINAPP.getInstance().getUId() == infoData.getUid()){
            imgRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_post_delete));
        } else if (is_collect == 0) {
            imgRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_st));
        } else {
            imgRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_yst));
        }
        if (infoData.getPics().size() > 0) {
            gv_img.setVisibility(View.VISIBLE);
            // Each grid cell is a third of the screen measure minus 40, converted by dp2px; for
            // example a measure of 360 gives (360 - 40) / 3 = 106 with integer division before
            // conversion.
            imageGridClickAdapter = new ImageGridClickAdapter(this, infoData.getPics(), WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) / 3), WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) / 3));
            // Making the grid non-focusable stops it from taking focus inside the list header.
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridClickAdapter);
        } else {
            gv_img.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles collect for this post on the server. On code 200 it reloads the post info so that
     * is_collect and the icon reflect the new state, and on any code it shows the server message.
     */
    private void doCollect() {
        mClient.postBuilder()
                .url("https://app.example/index.php/question/question/do_collect")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("id", id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("doCollect", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            getQuestionInfo();
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Builds the confirm dialog with the given texts. Only the positive button acts, deleting by
     * the numeric id held in infoData, not by the string id from the intent.
     */
    private void showAlertDialog(final String msg, String confirm, String cancel) {
        DialogUIUtils.showAlert(this, "提示", msg, "", "", confirm, cancel, false, true, false, new DialogUIListener() {
            @Override
            public void onPositive() {
                deleteQuestion(infoData.getId());
            }

            @Override
            public void onNegative() {
            }
        }).show();
    }

    /**
     * Deletes the post on the server and always shows the reply message. Only on code 200 does it
     * post an "addCirclePost" event, so subscribers can refresh their post lists, and then close
     * this screen.
     */
    private void deleteQuestion(int id) {
        mClient.postBuilder()
                .url("https://app.example/index.php/question/question/deletepost")
                .putParams("id",id + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("deleteQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                        if(returnData.getCode() == 200){
                            EventBus.getDefault().post(new FirstEvent("addCirclePost"));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Requests one page of chat history for this post. The response replaces or prepends depending
     * on refreshType, and a non-200 code or a network failure goes to onHistoryFailed so the
     * refresh spinner stops and the page number is restored.
     */
    private void getMsgHistory() {
        ((GetBuilder) mClient.getBuilder()
                .url("https://app.example/index.php/im/topic_msg/get_history")
                .putParams("pid", id)
                .putParams("page", page + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + ""))
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMsgHistory", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetCircleMsgHistory data = gson.fromJson(response, GetCircleMsgHistory.class);
                            // A null data list leaves the adapter untouched but still stops the
                            // refresh spinner.
                            if (data.getData() != null) {
                                if (refreshType == 0) {
                                    // The page is reversed before display so that the last element
                                    // the server sends ends up at the bottom of the list.
                                    chatData = invertOrderList(data.getData());
                                    circlePostChatAdapter.setNewData(chatData);
                                    if (chatData.size()>0){
                                        // First jumps to the last item with offset 0, which puts
                                        // it at the top. After layout, the posted runnable
                                        // measures it and moves it down so its bottom lines up
                                        // with the list's bottom.
                                        linearLayoutManager.scrollToPositionWithOffset(circlePostChatAdapter.getItemCount() - 1, 0);
                                        rvList.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                View target = linearLayoutManager.findViewByPosition(circlePostChatAdapter.getItemCount() - 1);
                                                if (target != null) {
                                                    // The offset is the list height minus the item
                                                    // height; for example 1200 px and 150 px give 1050,
                                                    // which places the last message flush with the
                                                    // bottom edge.
                                                    linearLayoutManager.scrollToPositionWithOffset(circlePostChatAdapter.getItemCount() - 1, rvList.getMeasuredHeight() - target.getMeasuredHeight());
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // An older page is reversed and inserted at index 0, so it
                                    // ends up above the messages already shown.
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
     * Stops the spinner and, only for pull-to-refresh, undoes the page increment; for example a
     * failed load of page 3 sets page back to 2, so the next pull asks for page 3 again.
     */
    private void onHistoryFailed() {
        mRefreshLayout.setRefreshing(false);
        if (refreshType == 2) {
            page--;
        }
    }

    /**
     * Returns a new list in reverse order and leaves the input untouched; an empty input gives an
     * empty list.
     */
    private List<CircleChatDataBean> invertOrderList(List<CircleChatDataBean> list) {
        List<CircleChatDataBean> dataBeen = new ArrayList<>();
        for (int i = list.size() - 1; i > -1; i--) {
            dataBeen.add(list.get(i));
        }
        return dataBeen;
    }

    @Override
    public void onFailure() {

    }

    /**
     * Remembered so that starting another clip can put the previous animation back to its still
     * frame.
     */
    private View animView_l;//左侧语音的动画View
    private View animView_r;//右侧语音的动画View

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.img_content_l:
                ImageShowActivity.startImageActivity(CirclePostDetailActivity.this, (ArrayList<String>) chatData.get(position).getPics(), 1);
                break;
            case R.id.img_content_r:
                ImageShowActivity.startImageActivity(CirclePostDetailActivity.this, (ArrayList<String>) chatData.get(position).getPics(), 1);
                break;
            case R.id.voice_layout_l:
                if (animView_l != null) {
                    animView_l.setBackgroundResource(R.mipmap.bf3);
                    animView_l = null;
                }

                animView_l = view.findViewById(R.id.vAnim_l);
                animView_l.setBackgroundResource(R.drawable.chat_voice_send_anim);
                AnimationDrawable anim = (AnimationDrawable) animView_l.getBackground();
                anim.start();

                MediaManager.playSound(chatData.get(position).getAudio(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The completion callback reads the field when playback ends, so it resets
                        // whichever left view is current at that time.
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
                        // Like the left side, this resets the right-side view that is current when
                        // playback finishes.
                        animView_r.setBackgroundResource(R.mipmap.bf6);
                    }
                });
                break;
        }
    }

    @Override
    public void OnOpen() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "bind");
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("pid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    @Override
    public void OnMessage(String jsonObject) {
        // Only this exact ping text gets an answer, a ping frame carrying uid and pid that keeps
        // the connection alive. All other frames go to the Handler.
        if (jsonObject.equals("{\"type\":\"ping\"}")) {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                json.putOpt("pid", id);
                json.putOpt("action", "ping");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.sendMessage(json.toString());
        } else {
            handler.sendMessage(handler.obtainMessage(1, jsonObject));
        }
    }

    /**
     * Builds a chat item from a socket frame and appends it. Whether the list was already at the
     * bottom is read before appending, because the new row would make that check fail.
     */
    public void setNewData(SocketMessage.DataBean data) {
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

        circlePostChatAdapter.addData(newData);
        int i = circlePostChatAdapter.getItemCount() - 1;
        // The list follows new messages if the user was already at the bottom or if they sent the
        // message themselves. Otherwise an at_msg shows a reminder only when it mentions this
        // user, and other messages raise the unread counter.
        if (is_bottom) {
            rvList.smoothScrollToPosition(i);
        } else {
            if (CINAPP.getInstance().getUId() == newData.getUser().getUid()) {
                rvList.smoothScrollToPosition(i);
            } else {
                if (data.getAction().equals("at_msg")) {
                    if (data.getAt_user().getUid() == CINAPP.getInstance().getUId()) {
                        tvRemind.setText(data.getUser().getUsername() + "@您");
                        tvRemind.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For example, two unseen messages give "有2条新消息". The count goes back to zero
                    // on a scroll or a tap on the counter.
                    new_msgnum++;
                    tvNewMsgnum.setText("有" + new_msgnum + "条新消息");
                    tvNewMsgnum.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    //是否滑动到底部
    public static boolean isVisBottom(RecyclerView recyclerView) {
        // The cast assumes a LinearLayoutManager, which init installs on rvList.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //当前屏幕所看到的子项个数
        int visibleItemCount = layoutManager.getChildCount();
        //当前RecyclerView的所有子项个数
        int totalItemCount = layoutManager.getItemCount();
        //RecyclerView的滑动状态
        int state = recyclerView.getScrollState();
        // The list counts as at the bottom only with at least one child shown, the last adapter
        // position visible and no scroll in progress. With a header and 20 messages, the last
        // visible position has to be 20.
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uploads a local file and, on code 200, sends the returned id over the socket: type 0 sends
     * it as a picture (message_type "3"), and any other type sends it as audio (message_type "2")
     * with the recorded duration.
     */
    private void upload(final String path, final int type) {
        // The upload name is the last path segment; for example "/a/b/c.amr" gives "c.amr".
        String[] filname = path.split("/");
        Log.e("aaa", path);
        File file = new File(path);

        // A missing file stops the upload with a toast, and nothing is sent.
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("aaa", filname[filname.length - 1]);
        mClient.postUploadFile()
                .url("https://app.example/index.php/api/Upload/upload")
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

    /**
     * Sends one chat frame over the socket and closes the extra panel. The server's echo comes
     * back as a socket frame, and that is when the message is added to the list.
     */
    private void Send(String message_type, String content, String audio, String picture, int time) {
        more_type = 0;
        llMore.setVisibility(View.GONE);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("pid", id);
            // A pending mention turns the frame into at_msg with at_uid; otherwise it is a plain
            // topic_msg.
            if (!TextUtils.isEmpty(at_msg)) {
                json.putOpt("action", "at_msg");
                json.putOpt("at_uid", at_msg);
            } else {
                json.putOpt("action", "topic_msg");
            }
            json.putOpt("message_type", message_type);
            if (!TextUtils.isEmpty(content)) {
                json.putOpt("content", content);
            }
            // Audio and its length are only included when both are present; for example a 0.6
            // second recording truncates to 0, so neither field is sent.
            if (!TextUtils.isEmpty(audio) && time > 0) {
                json.putOpt("audio", audio);
                json.putOpt("time", time);
            }
            // pics is always written, as an empty string for text and audio messages.
            json.putOpt("pics", picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
        // Clearing the mention after each send means that only the next message after picking a
        // user carries it.
        at_msg = "";
    }

    private void ToShare() {
        // Opens the share board with four targets and the post title. The actual share happens in
        // shareBoardlistener once the user picks a platform.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(infoData.getTitle())
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image;
            if (infoData.getPics().size() > 0) {
                image = new UMImage(CirclePostDetailActivity.this, infoData.getPics().get(0));
            } else {
                image = new UMImage(CirclePostDetailActivity.this, R.mipmap.app_logo);
            }
            UMWeb web = new UMWeb("http://web-page.example/ask" + "?id=" + id);
            web.setTitle(infoData.getTitle());
            web.setDescription(infoData.getTitle());
            web.setThumb(image);
            new ShareAction(CirclePostDetailActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(new CustomShareListener(CirclePostDetailActivity.this)).share();
        }
    };

    /**
     * Reports share progress and results. It holds the activity only weakly for its toasts, but it
     * shows the progress dialog and logs successes through the outer instance.
     */
    private class CustomShareListener implements UMShareListener {
        private WeakReference<CirclePostDetailActivity> mActivity;

        private CustomShareListener(CirclePostDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            pd.setMessage(getString(R.string.Is_shard));
            pd.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a successful share is recorded on the server.
            addShareLog(platform);
            Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
            }
            Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享时成功回调后再调用服务器接口
     */
    private void addShareLog(SHARE_MEDIA platform) {
        int share_type = 0;
        if (platform == SHARE_MEDIA.QQ) {
            share_type = 1;
        } else if (platform == SHARE_MEDIA.QZONE) {
            share_type = 2;
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            share_type = 3;
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            share_type = 4;
        }
        ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://app.example/index.php/im/im/add_share_log")
                .putParams("uid", CINAPP.getInstance().getUId() + ""))
                .putParams("type", "3")
                .putParams("title", infoData.getTitle()))
                .putParams("share_type", share_type + ""))
                .putParams("id", id + ""))
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addShareLog", response);
                        Gson gson = new Gson();
                        ReturnData data = gson.fromJson(response, ReturnData.class);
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
        // The share SDK must see every result first, because the third-party share screens return
        // through this callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        boolean en = requestCode == 131;
        boolean hasData = resultCode == 313;
        // Request 131 with result code 313 is the mention picker. The chosen id becomes the
        // pending mention and the name is appended after the typed "@".
        if (en & hasData) {
            at_msg = data.getStringExtra("userId");
            etSendmessage.append(data.getStringExtra("userName"));
        }
        // Only RESULT_OK with data reaches the picture branch. The first selection's compressed
        // path is uploaded as a picture (type 0).
        if (resultCode == RESULT_OK && data != null) {
            List<LocalMedia> selectList;
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null) {
                        Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                        upload(selectList.get(0).getCompressPath(), 0);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            if (llMore.getVisibility() == View.VISIBLE) {
                more_type = 0;
                llMore.setVisibility(View.GONE);
            }
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when an EditText has focus and the touch lies outside its window bounds.
     * The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean result = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            result = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("pid", id+"");
            json.putOpt("message_type", "0");
            json.putOpt("action", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
        if(listener!=null){
            listener.closeWebSocket();
        }
        EventBus.getDefault().post(new FirstEvent("CircleFocus"));
    }
}
