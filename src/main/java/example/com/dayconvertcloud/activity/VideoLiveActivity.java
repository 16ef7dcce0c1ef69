/*
 * Runs the screen for one live broadcast or its replay, found by the "id" extra. It plays the
 * video, shows chat and interactive message feeds, and animates likes. onCreate fetches the
 * broadcast detail over HTTP and opens a WebSocket at the same time. The detail reply sets up the
 * player and the three-page ViewPager. Socket frames reach the main-thread handler, which updates
 * the like counter or passes each chat message to the page its live_chat flag names. Outgoing
 * text, voice and image messages all go through Send; voice and image files are uploaded first and
 * sent by returned id.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.devlin_n.videoplayer.controller.StandardVideoController;
import com.devlin_n.videoplayer.player.IjkVideoView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.fragment.LiveInteractiveFragment;
import example.com.dayconvertcloud.fragment.LiveIntroduceFragment;
import example.com.dayconvertcloud.interfaces.ChatDataObserver;
import example.com.dayconvertcloud.interfaces.DialogListener;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.GetLiveDetail;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.utils.ChatWebSocket;
import example.com.dayconvertcloud.view.CustomDialog;
import example.com.dayconvertcloud.view.DivergeView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLiveActivity extends SlidingActivity implements ChatDataObserver, View.OnClickListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.player)
    IjkVideoView player;

    @BindView(R.id.tv_num)
    TextView tvNum;

    @BindView(R.id.iv_start)
    ImageView ivStart;
    @BindView(R.id.rl_face)
    RelativeLayout rlFace;
    @BindView(R.id.iv_face_normal)
    ImageView ivFaceNormal;
    @BindView(R.id.iv_face_checked)
    ImageView ivFaceChecked;
    @BindView(R.id.img_back)
    ImageView imgBack;

    @BindView(R.id.tv_interactive)
    TextView tvInteractive;
    @BindView(R.id.img_interactive)
    TextView imgInteractive;
    @BindView(R.id.ll_interactive)
    LinearLayout llInteractive;

    @BindView(R.id.tv_ask)
    TextView tvAsk;
    @BindView(R.id.img_ask)
    TextView imgAsk;
    @BindView(R.id.ll_ask)
    LinearLayout llAsk;

    @BindView(R.id.tv_introduce)
    TextView tvIntroduce;
    @BindView(R.id.img_introduce)
    TextView imgIntroduce;
    @BindView(R.id.ll_introduce)
    LinearLayout llIntroduce;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.divergeView)
    DivergeView mDivergeView;


    @BindView(R.id.tv_photo)
    TextView tvPhoto;
    @BindView(R.id.tv_pic)
    TextView tvPic;
    @BindView(R.id.btn_more)
    Button btnMore;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.btn_set_keyboard)
    Button btnSetKeyboard;
    @BindView(R.id.arButton)
    AudioRecorderButton arButton;
    @BindView(R.id.edittext_layout)
    RelativeLayout edittextLayout;
    @BindView(R.id.btn_set_voice)
    Button btnSetVoice;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.ll_more)
    LinearLayout llMore;

    private LiveInteractiveFragment chatFragment;
    private LiveInteractiveFragment interactiveFragment;
    private LiveIntroduceFragment introduceFragment;
    /**
     * Shared HTTP client. init sets it to use the application's OkHttpClient before getDetail or
     * upload can run.
     */
    private OkHttpCommonClient mClient;

    /**
     * Starts empty so getItem for the introduce page can read it. getDetail replaces it with the
     * server's data.
     */
    private GetLiveDetail.DataBean mData = new GetLiveDetail.DataBean();
    private int is_focus = 0;//是否关注
    /**
     * Socket callback object, built once in initSocket. Every outgoing frame goes through it, so
     * any send before initSocket would find it null.
     */
    private ChatWebSocket listener = null;//socket
    /**
     * The user's token is appended directly after "token=" in initSocket.
     */
    private String videoWs = "wss://live.example:8282?token=";//直播socket链接
    private StandardVideoController controller;
    /**
     * 1 means the broadcast is live: the player uses the stream URL, marks the controller as live
     * and starts at once. Any other value plays the replay URL.
     */
    private int islive = 0;//直播状态
    private String id = "";//直播ID
    private String IMAGE_URL = "";//直播封面
    private String VIDEO_URL = "";//视频地址
    private Gson gson = new Gson();
    /**
     * 0 while the extra-actions panel (llMore) is hidden, 1 while it is shown. btn_more toggles
     * it, and any send or input switch resets it to 0.
     */
    private int more_type = 0;//更多按钮

    /**
     * The six like bitmaps. Provider indexes into this list, and onDestroy clears it and sets it
     * to null.
     */
    private ArrayList<Bitmap> mList = new ArrayList<>();
    /**
     * Separate cycling positions for startLike (index) and DoLike (mIndex). Each wraps back to 0
     * when it reaches 5, so only positions 0 to 4 are passed to startDiverges.
     */
    private int index = 0;
    private int mIndex = 0;
    private int i;
    /**
     * Last like count reported by the server. showLike sets it, and startLike compares its tick
     * counter against it.
     */
    private Double num;
    private Timer mTimer = null;

    /**
     * Chat target stamped on each outgoing message: 0 for the chat page, 1 for the interactive
     * page. Tab taps and page swipes change it.
     */
    private int live_chat = 0;//发送信息

    /**
     * Length of the last voice recording in whole seconds, truncated from the recorder's float
     * (for example 3.8 becomes 3). upload sends it once the upload finishes.
     */
    private int time;//语音时间

    /**
     * Runs on the main thread, so socket frames that OnMessage posts as what 1 can touch views
     * here. what 1 carries a raw JSON frame and what 2 triggers one like animation.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String message = (String) msg.obj;
                Log.e("MESSAGE>>>>>>>", message);
                SocketMessage data = gson.fromJson(message, SocketMessage.class);
                // The reply to the bind frame sent in OnOpen is matched by its exact msg text.
                // After binding, the screen asks for the current like count.
                if (data.getMsg().equals("绑定成功")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.putOpt("action", "like_count");
                        json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                        json.putOpt("tid", id);
                        json.putOpt("message_type", "6");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.sendMessage(json.toString());
                } else {
                    // A code of 1002 only shows the server's msg as a toast, and nothing else in
                    // the frame is read.
                    if (data.getCode() == 1002) {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        // online_count frames are dropped. Every other action must carry a data
                        // object, because getAction is called on it.
                        if (!data.getData().getAction().equals("online_count")) {
                            //开始点亮
                            if (data.getData().getAction().equals("like") || data.getData().getAction().equals("like_count")) {
                                showLike(data.getData());
                                if (data.getData().getAction().equals("like")) {
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                // Chat frames go to the fragment with the same live_chat value. A
                                // value other than 0 or 1 is dropped, and so is a frame that
                                // arrives before the adapter has created that fragment.
                                if (data.getData().getLive_chat() == 1) {
                                    if (interactiveFragment != null) {//互动
                                        interactiveFragment.setNewData(data.getData());
                                    }
                                } else {
                                    if (data.getData().getLive_chat() == 0) {
                                        if (chatFragment != null) {//聊天
                                            chatFragment.setNewData(data.getData());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // what 2 is posted only from the like branch above.
                if (msg.what == 2) {
                    DoLike();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before init touches them, and id must be read
        // before getDetail and the socket bind frame use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        id = getIntent().getStringExtra("id");
        init();
        initSocket();
    }


    /**
     * Wires the input controls, loads the like bitmaps, sets up the heart animation view and
     * requests the broadcast detail. The player and pager stay unset until that request succeeds.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        // When a recording ends, its length is saved to time before the upload starts, because the
        // upload callback reads the field later to build the voice message.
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

        etSendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action is handled. A logged-out user (uid 0) is sent to
                // login, and empty text is ignored. Returning false lets the editor keep its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (CINAPP.getInstance().getUId() == 0) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    } else {
                        if (!TextUtils.isEmpty(etSendmessage.getText().toString())) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                            Send("0", etSendmessage.getText().toString(), "", "", 0);
                            etSendmessage.setText("");
                        }
                    }
                }
                return false;
            }
        });

        // Tapping the text field closes the extra-actions panel so it does not sit beside the
        // keyboard.
        etSendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_type = 0;
                llMore.setVisibility(View.GONE);
            }
        });

        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love1, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love2, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love3, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love4, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love5, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love6, null)).getBitmap());

        // This is posted so it runs after layout, when the measured width is known. Hearts then
        // float toward the top centre; for a 720 px wide view the end point is (360, 0).
        mDivergeView.post(new Runnable() {
            @Override
            public void run() {
                mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
                mDivergeView.setDivergeViewProvider(new Provider());
            }
        });
        getDetail();


    }

    /**
     * Sticky delivery means a FirstEvent posted before registration still reaches this method. The
     * "login_ing" branch takes no action.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("login_ing")) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            // Tab taps keep the page index and live_chat in step: page 2 is the interactive feed
            // (live_chat 1), page 0 is chat (live_chat 0), and page 1 is the introduction, which
            // leaves live_chat as it was.
            case R.id.ll_interactive:
                live_chat = 1;
                ClearColour(2);
                viewpager.setCurrentItem(2);
                break;
            case R.id.ll_ask://聊天
                live_chat = 0;
                ClearColour(0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_introduce:
                ClearColour(1);
                viewpager.setCurrentItem(1);
                break;
            case R.id.ll_reply2:
                showCommentDialog();
                break;
            // Sends a like frame over the socket. The counter and animation are not updated here;
            // they change when the server sends back a like event, which the handler then
            // processes.
            case R.id.iv_start://点亮
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("action", "like");
                    json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                    json.putOpt("tid", id);
                    json.putOpt("message_type", "6");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.sendMessage(json.toString());
                break;
            // Switches the input row to voice mode: hides the text field and voice button and
            // shows the recorder and keyboard button. Logged-out users are sent to login.
            // btn_set_keyboard below reverses every visibility change.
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
            // so onActivityResult handles both the same way and uploads the compressed file.
            case R.id.tv_pic://相册选择图片
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).compress(true).isCamera(false).selectionMode(PictureConfig.SINGLE).forResult(188);
                break;
            case R.id.tv_photo://拍照
                PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).compress(true).selectionMode(PictureConfig.SINGLE).forResult(188);
                break;
            default:
                break;
        }
    }


    /**
     * Opens a comment dialog. Its positive action hides the keyboard and sends the entered string
     * as a text message (type "0") to the current live_chat target.
     */
    private void showCommentDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        final CustomDialog customDialog = new CustomDialog(new DialogListener() {
            @Override
            public void doPositive(String str, View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                Send("0", str, "", "", 0);
            }
        });
        customDialog.show(fragmentManager, "commentDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 188 is processed. The first selected item's
        // compressed path is uploaded as an image (type 0).
        if (resultCode == RESULT_OK && requestCode == 188 && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null) {
                Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                upload(selectList.get(0).getCompressPath(), 0);
            }
        }
    }

    /**
     * On a finger-down, the keyboard is hidden if the touch lands outside the focused EditText,
     * and the event is then dispatched normally. Every other action goes to the window first and
     * falls back to onTouchEvent when nothing consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies strictly outside its on-screen
     * rectangle. A touch exactly on an edge counts as outside. Any other focused view, or none,
     * returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Supplies the bitmap for the Integer index that startDiverges receives. After onDestroy sets
     * mList to null it returns null instead of throwing.
     */
    class Provider implements DivergeView.DivergeViewProvider {
        @Override
        public Bitmap getBitmap(Object object) {
            if (mList == null)
                return null;
            return mList.get((Integer) object);
        }
    }

    /**
     * Sends uid and tid to the detail endpoint. On a 200 code it stores the follow flag, status
     * and cover, picks the stream URL when live or the replay URL otherwise, and then builds the
     * player and pager, in that order.
     */
    private void getDetail() {
        mClient.getBuilder()
                .url("https://app.example/index.php/im/im/get_detail")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tid", id + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply can arrive after the activity is closed. In that case it
                        // returns early, so the player and pager are not built for a finished
                        // screen.
                        if (isDestroyed()) return;
                        Log.e("getDetail", response);
                        // Parsed twice: first with the common envelope to check the code, then
                        // with the full detail type, which is read only after a 200.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetLiveDetail data = gson.fromJson(response, GetLiveDetail.class);
                            is_focus = data.getData().getIs_focus();
                            mData = data.getData();
                            islive = mData.getStatus();
                            IMAGE_URL = mData.getCover();
                            if (islive == 1) {
                                VIDEO_URL = mData.getRtmp();
                            } else {
                                VIDEO_URL = mData.getBack_play_url();
                            }
                            initPlayer();
                            setData();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }


    /**
     * Called only after the detail arrives, because getItem for the introduce page reads mData's
     * content. An offscreen limit of 2 keeps all three pages alive, so the handler's fragment
     * fields stay set while the user swipes.
     */
    private void setData() {//刷新界面
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
        ClearColour(0);
        viewpager.setCurrentItem(0);
        viewpager.setOffscreenPageLimit(2);
    }

    /**
     * The socket callback is created once, but each call opens a new connection with the current
     * token. OnOpen, OnMessage and onFailure on this activity receive that connection's events.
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
     * For a replay, VIDEO_URL is set again from the replay field, and playback is left for the
     * user to start from the controller. A live stream starts as soon as it is set up. Glide loads
     * the cover into the controller's thumbnail either way.
     */
    private void initPlayer() {
        controller = new StandardVideoController(this);
        if (islive == 1) {
            controller.setLive(true);
        } else {
            VIDEO_URL = mData.getBack_play_url();
        }
        Glide.with(this).load(IMAGE_URL).into(controller.getThumb());
        player.setUrl(VIDEO_URL)
                .setTitle("")
                .setVideoController(controller);
        if (islive == 1) {
            player.start();
        }
    }

    /**
     * The player is paused and resumed with the activity's lifecycle. stopFloatWindow on resume
     * closes any floating player so only the full-screen one plays.
     */
    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
        player.stopFloatWindow();
    }

    @Override
    public void onBackPressed() {
        // The player handles back first (for example to leave full screen). The activity closes
        // only when the player does not consume the event.
        if (!player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The first frame on a new connection binds this user to this broadcast id. The handler waits
     * for the server's confirmation before asking for the like count.
     */
    @Override
    public void OnOpen() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "bind");
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    /**
     * Ping frames are matched by exact string, so a ping with other spacing or extra fields falls
     * through to the handler as a normal message. Every other frame is passed in the handler's
     * message and parsed on its thread, where views may be touched.
     */
    @Override
    public void OnMessage(String jsonObject) {
        if (jsonObject.equals("{\"type\":\"ping\"}")) {//心跳
            JSONObject json = new JSONObject();
            try {
                json.putOpt("content", "ok");
                json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                json.putOpt("tid", id);
                json.putOpt("action", "ping");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.sendMessage(json.toString());
        } else {
            handler.obtainMessage(1, jsonObject).sendToTarget();
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * Shows the count in short form with two decimals. For 12345, 12345 / 10000 gives "1.23万"; for
     * 1500 it gives "1.50k". The tests are strict, so 1000 shows "1000" and 10000 shows "10.00k".
     */
    public void showLike(SocketMessage.DataBean data) {
        num = data.getLike_count();
        int messageNum = new Double(num).intValue();
        DecimalFormat df = new DecimalFormat("0.00");
        if (num > 10000) {
            Double i = num / 10000d;
            tvNum.setText(df.format(i) + "万");
        } else {
            if (num > 1000) {
                Double i = num / 1000d;
                tvNum.setText(df.format(i) + "k");
            } else {
                tvNum.setText(messageNum + "");
            }
        }

    }

    /**
     * Plays one heart every 250 ms after a 200 ms delay, on the Timer's own thread. It cancels
     * once the tick counter i equals num, or equals 100 when num is above 100. For num 3 that
     * means hearts on ticks 0 to 3, with cancel requested on the fourth run.
     */
    public void startLike() {
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (num > 100) {
                    if (i == 100) {
                        mTimer.cancel();
                    }
                } else {
                    if (i == num) {
                        mTimer.cancel();
                    }

                }
                if (index == 5) {
                    index = 0;
                }
                mDivergeView.startDiverges(index);
                index++;
                i++;
            }
        }, 200, 250);
    }

    /**
     * Plays a single heart and moves to the next bitmap position, wrapping from 5 to 0.
     */
    public void DoLike() {
        if (mIndex == 5) {
            mIndex = 0;
        }
        mDivergeView.startDiverges(mIndex);
        mIndex++;
    }


    /**
     * Pages: 0 is chat (live_chat "0"), 1 is the introduction built from mData's content, and 2 is
     * the interactive feed (live_chat "1"). Both feed pages get the broadcast id.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {//0 聊天 1主播  2互动
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    chatFragment = new LiveInteractiveFragment();
                    bundle.putString("id", id);
                    bundle.putString("live_chat", 0 + "");
                    chatFragment.setArguments(bundle);
                    fragment = chatFragment;
                    break;
                case 1:
                    introduceFragment = new LiveIntroduceFragment();
                    bundle.putString("url_content", mData.getContent());
                    introduceFragment.setArguments(bundle);
                    fragment = introduceFragment;
                    break;
                case 2:
                    interactiveFragment = new LiveInteractiveFragment();
                    bundle.putString("id", id);
                    interactiveFragment.setArguments(bundle);
                    bundle.putString("live_chat", 1 + "");
                    fragment = interactiveFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }


        /**
         * FragmentPagerAdapter reuses fragments the FragmentManager already holds without calling
         * getItem again. Capturing the instance here keeps the handler's fragment fields pointing
         * at the fragments actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                chatFragment = (LiveInteractiveFragment) fragment;
            } else if (position == 1) {
                introduceFragment = (LiveIntroduceFragment) fragment;
            } else if (position == 2) {
                interactiveFragment = (LiveInteractiveFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Uploads the file under its last path segment as its name, for example "a.jpg" for
     * "/sdcard/x/a.jpg". On a 200 reply it sends the returned id as a message: type 0 becomes a
     * picture message ("3"), any other type becomes a voice message ("2") with the saved duration.
     */
    private void upload(String path, int type) {
        String[] filname = path.split("/");
        Log.e("aaa", path);
        File file = new File(path);
        // A missing file only shows a toast, and no request is made.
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
                            if (type == 0) {//图片
                                Send("3", "", "", getImageId.getData().getId(), 0);
                            } else {//音频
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
     * Builds every outgoing chat frame and closes the extra-actions panel. Only one of content,
     * audio and picture is filled per message type. time is added only when positive, so text and
     * image messages leave it out. live_chat is read at send time and routes the message to the
     * selected tab.
     */
    private void Send(String message_type, String content, String audio, String picture, int time) {
        more_type = 0;
        llMore.setVisibility(View.GONE);

        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
            json.putOpt("action", "send");
            json.putOpt("message_type", message_type);//消息类型：0文字 2语音 3图片
            json.putOpt("content", content);
            json.putOpt("audio", audio);
            if (time > 0) {
                json.putOpt("time", time);
            }
            json.putOpt("picture", picture);
            json.putOpt("live_chat", live_chat + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to page 1 leaves live_chat unchanged, so messages keep going to whichever feed
        // was selected before.
        ClearColour(position);
        // Page 0 resets live_chat here and page 2 sets it to 1, matching the tab taps.
        if (position == 0) {
            live_chat = 0;
        } else if (position == 2) {
            live_chat = 1;
        }
    }

    /**
     * Resets all three tab titles and underlines to their normal colours, then highlights the one
     * for the given page (0 chat, 1 introduction, 2 interactive). Any other value leaves every tab
     * unhighlighted.
     */
    public void ClearColour(int type) {
        tvInteractive.setTextColor(getResources().getColor(R.color.tv_main));
        imgInteractive.setBackground(getResources().getDrawable(R.color.transparent));
        tvAsk.setTextColor(getResources().getColor(R.color.tv_main));
        imgAsk.setBackground(getResources().getDrawable(R.color.transparent));
        tvIntroduce.setTextColor(getResources().getColor(R.color.tv_main));
        imgIntroduce.setBackground(getResources().getDrawable(R.color.transparent));
        if (type == 2) {
            tvInteractive.setTextColor(getResources().getColor(R.color.main_color));
            imgInteractive.setBackground(getResources().getDrawable(R.color.main_color));
        } else {
            if (type == 0) {
                tvAsk.setTextColor(getResources().getColor(R.color.main_color));
                imgAsk.setBackground(getResources().getDrawable(R.color.main_color));
            } else {
                if (type == 1) {
                    tvIntroduce.setTextColor(getResources().getColor(R.color.main_color));
                    imgIntroduce.setBackground(getResources().getDrawable(R.color.main_color));
                }
            }
        }

    }


    /**
     * Releases the player, drops the heart bitmaps and stops any like timer. The logout frame is
     * sent before the socket is closed, so the server is told this user has left the broadcast.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        player.release();
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
            json.putOpt("action", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.sendMessage(json.toString());
            listener.closeWebSocket();
        }


    }
}
