/*
 * Plays back a recorded live session, either as video when the intent's liveType is 0 or as audio
 * with a slide banner otherwise, with chat, likes and red packets around it. onCreate binds the
 * views and calls init, which configures the HTTP client, payment API and chat fragment and starts
 * getDetail; initSocket then opens the chat WebSocket. getDetail fills mData, which almost every
 * later step reads. setData renders it and, for an unpaid session with a price, fetches the
 * balance and shows the payment popup. Socket frames and payment results are funnelled through the
 * handler onto the main thread, and onDestroy sends a logout frame before closing the socket.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.Gson;
import com.hrb.library.MiniMusicView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.GetBuilder;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.lanrotra.libs.widget.MusicSeekBar;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.fragment.LiveInteractiveFragment2;
import example.com.dayconvertcloud.interfaces.ChatDataObserver;
import example.com.dayconvertcloud.interfaces.DialogListener;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.interfaces.PassMessageListener;
import example.com.dayconvertcloud.json.CreateWalletData;
import example.com.dayconvertcloud.json.GetALIPayData;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.GetLiveDetail;
import example.com.dayconvertcloud.json.GetWXPayData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.ChatWebSocket;
import example.com.dayconvertcloud.utils.ColorUtil;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.PayResult;
import example.com.dayconvertcloud.utils.YAnimation;
import example.com.dayconvertcloud.utils.media.MediaUtil;
import example.com.dayconvertcloud.view.CustomDialog;
import example.com.dayconvertcloud.view.DivergeView;
import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;
import example.com.dayconvertcloud.view.MoreDialog;

import ezy.ui.view.BannerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives socket callbacks through ChatDataObserver (OnOpen, OnMessage, onFailure) and red-packet
 * taps from the chat fragment through PassMessageListener. onClick dispatches every click by view
 * id, including views inside the two popups, which register this activity as their listener.
 */
public class LivePlaybackActivity extends AppCompatActivity implements ChatDataObserver, View.OnClickListener, PassMessageListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_host_head)
    ImageView imgHostHead;
    @BindView(R.id.tv_host_name)
    TextView tvHostName;
    @BindView(R.id.tv_focus)
    TextView tvFocus;
    @BindView(R.id.img_like)
    ImageView imgLike;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.img_on)
    ImageView imgOn;
    @BindView(R.id.img_down)
    ImageView imgDown;
    @BindView(R.id.img_start)
    ImageView imgStart;
    @BindView(R.id.img_pause)
    ImageView imgPause;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.img_pic)
    ImageView imgPic;
    @BindView(R.id.img_comments)
    ImageView imgComments;
    @BindView(R.id.img_send_redPackage)
    ImageView imgSendRedPackage;
    @BindView(R.id.player_view)
    JCVideoPlayerStandard mPlayerView;
    @BindView(R.id.rl_banner)
    RelativeLayout rlBanner;
    @BindView(R.id.lrcseekbar)
    MusicSeekBar mMusicSeekBar;
    @BindView(R.id.songProgress)
    TextView songProgress;
    @BindView(R.id.songDuration)
    TextView songDuration;
    @BindView(R.id.fl_video)
    FrameLayout flVideo;
    @BindView(R.id.banner)
    BannerView banner;
    @BindView(R.id.rl_voice)
    RelativeLayout rlVoice;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.tv_people)
    TextView tvPeople;
    @BindView(R.id.tv_like_num)
    TextView tvLikeNum;
    @BindView(R.id.divergeView)
    DivergeView mDivergeView;

    /**
     * Kept so onPause and the payment callbacks can dismiss the dialog that showLoading opened.
     */
    private Dialog loading = null;
    /**
     * The session id from the intent, sent as "tid" in every HTTP request and socket frame.
     */
    private String id = "";
    private String VIDEO_URL = "";
    private String IMAGE_URL = "";
    private OkHttpCommonClient mClient;
    private Gson gson = new Gson();
    /**
     * 0 selects the video player; any other value selects the audio panel with slides.
     */
    private int liveType = 0;
    /**
     * Starts as an empty bean and is replaced whenever getDetail succeeds, so click handlers that
     * read it before the first response see empty values.
     */
    private GetLiveDetail.DataBean mData = new GetLiveDetail.DataBean();
    /**
     * Index of the visible slide, moved by the arrow buttons and resynced by the banner's
     * onPageSelected.
     */
    private int i, ppt_position = 0;
    private Intent intent;
    private ChatWebSocket listener = null;
    /**
     * The session token is appended to this address in initSocket to form the connection URL.
     */
    private String videoWs = "wss://chat.example:8282?token=";
    private Double num;
    /**
     * The six heart bitmaps the DivergeView provider draws; DoLike cycles mIndex through them.
     */
    private ArrayList<Bitmap> mList = new ArrayList<>();
    private int index = 0, mIndex = 0;
    private Timer mTimer = null;
    private PopupWindow redPacketPop = null;
    private ImageView img_pop_back;
    private ImageView img_pop_back2;
    private LinearLayout ll_packet_null;
    private TextView tv_open_title, tv_openimg_title, tv_openimg_msg;
    private RelativeLayout rl_open, rl_openimg, rl_packet_money;
    private TextView tv_money;
    private ImageView img_open_head;
    private ImageView img_openimg_head;
    private ImageView img_package_anim;
    private MiniMusicView mMusicView = null;
    /**
     * Stays false until the first onPrepared, so the start button streams the URL on the first tap
     * and resumes playback after that.
     */
    private boolean musicIsPlay = false;
    private IWXAPI msgApi;
    private PopupWindow payPlayBackPop = null;
    /**
     * Wallet balance from userInfo, shown in the payment popup and checked before the balance
     * option can be chosen.
     */
    private float uMoney = 0;
    /**
     * Payment method sent to create_order: 0 Alipay, 1 balance, 2 WeChat, set by
     * setPayPopImageState.
     */
    private int pay_type = 0;
    private ImageView img_ALIPay;
    private ImageView img_WXPay;
    private ImageView img_balancePay;
    /**
     * Signed order string from ali_pay_config, read by the background PayTask started on message
     * -1.
     */
    private String orderInfo = "";
    private GetWXPayData.DataBean WXData = new GetWXPayData.DataBean();
    private LinearLayout ll_ALIPay;
    private LinearLayout ll_WXPay;
    private LinearLayout ll_balancePay;
    private LiveInteractiveFragment2 chatFragment;
    /**
     * Chat list position of the red packet being opened, so the fragment can update that item once
     * the server answers.
     */
    private int red_position;
    private TextView tv_allmoney;
    private TextView tv_balance;
    private TextView tv_topay;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                SocketMessage data = gson.fromJson((String) msg.obj, SocketMessage.class);
                // The server's reply to the bind frame sent in OnOpen. It is answered with a
                // like_count request so the counters fill in as soon as the room is joined.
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
                    // An error frame with code 1002 is shown as a toast, and its data section is
                    // not read.
                    if (data.getCode() == 1002) {
                        Toast.makeText(getApplicationContext(),data.getMsg(),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both actions refresh the like and online counters, but only a fresh "like"
                    // plays a heart. A tap on img_like therefore animates only once the server
                    // echoes it back.
                    if (data.getData().getAction().equals("like") || data.getData().getAction().equals("like_count")) {
                        showLike(data.getData());
                        if (data.getData().getAction().equals("like")) {
                            handler.sendEmptyMessage(2);
                        }
                    } else if (data.getData().getAction().equals("fail_bag")) {
                        RedPacketPopShow(2, data.getData().getAvatar(), data.getData().getUsername(), "", "");
                        if (chatFragment!=null)
                            chatFragment.upData(red_position,1,"0");
                    } else if (data.getData().getAction().equals("request_bag")) {
                        RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getRedwallet_msg(), data.getData().getMoney());
                        if (chatFragment!=null)
                            chatFragment.upData(red_position,0,data.getData().getMoney());
                    } else if (data.getData().getAction().equals("share_self_bag")) {
                        RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getTitle(), data.getData().getMoney());
                    } else if (data.getData().getAction().equals("share_host_bag")) {
                        RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getTitle(), data.getData().getMoney());
                    } else if (data.getData().getAction().equals("send")) {
                        if (chatFragment != null)
                            chatFragment.setNewData(data.getData());
                    }
                }

            } else if (msg.what == 2) {
                DoLike();
            } else if (msg.what == -1) {
                // payV2 blocks until the user leaves the Alipay flow, so it runs on its own
                // thread, and the result map is posted back as message -2 to reach the main
                // thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(LivePlaybackActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = -2;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else if (msg.what == -2) {
                // Any status other than the success code counts as a failure. On success the popup
                // closes and getDetail reloads the session so pay_status reflects the purchase.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 9000    订单支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    CINAPP.toastMsg("支付成功");
                    payPlayBackPop.dismiss();
                    getDetail();
                } else {
                    CINAPP.toastMsg("支付失败");
                }
            } else if (msg.what == -3) {
                // Copies the fields fetched by getWXPayData into a PayReq. The payment result
                // comes back later through onEventPost, not through this handler.
                PayReq req = new PayReq();
                req.appId = WXData.getAppid();
                req.partnerId = WXData.getPartnerid();
                req.prepayId = WXData.getPrepayid();
                req.nonceStr = WXData.getNoncestr();
                req.timeStamp = WXData.getTimestamp();
                req.packageValue = WXData.getPackageX();
                req.sign = WXData.getSign();
                msgApi.sendReq(req);//吊起微信
            }
        }
    };
    /**
     * Packet id and sender saved by onMessageData for the request_bag frame. redwallet_id is
     * cleared once that frame is sent.
     */
    private String redwallet_id = "";
    private String from_uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_playback);
        ButterKnife.bind(this);
        // Registered here so the sticky WeChat Pay event reaches onEventPost; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // The intent extras must be read before init and initSocket, because both use id and
        // liveType.
        liveType = getIntent().getIntExtra("liveType", 0);
        id = getIntent().getStringExtra("id");
        IMAGE_URL = getIntent().getStringExtra("IMAGE_URL");
        init();
        initSocket();
    }

    private void init() {
        // Uses the application-wide OkHttpClient, the same one initSocket uses for the WebSocket.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        // The banner starts hidden in both modes and appears only when upPptData gets a non-empty
        // slide list.
        if (liveType == 0) {
            mPlayerView.setVisibility(View.VISIBLE);
            rlBanner.setVisibility(View.GONE);
        } else {
            mPlayerView.setVisibility(View.GONE);
            rlVoice.setVisibility(View.VISIBLE);
            rlBanner.setVisibility(View.GONE);
        }

        Glide.with(this).load(IMAGE_URL)
                .into(mPlayerView.thumbImageView);

        // The order of these six calls fixes the indices 0 to 5 that DoLike passes to
        // startDiverges and Provider reads back.
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love1, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love2, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love3, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love4, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love5, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love6, null)).getBitmap());
        // Posted so the view has been measured. Hearts end at the top centre, for example (200, 0)
        // for a width of 400.
        mDivergeView.post(new Runnable() {
            @Override
            public void run() {
                mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
                mDivergeView.setDivergeViewProvider(new Provider());
            }
        });

        // The chat fragment gets the session id and live_chat "0", the same flag Send puts in
        // outgoing messages, and reports red-packet taps back through onMessageData.
        chatFragment = new LiveInteractiveFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("live_chat", "0");
        chatFragment.setArguments(bundle);
        chatFragment.setPassMessageListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        mMusicView = (MiniMusicView) findViewById(R.id.mmv_music);
        mMusicView.initDefaultView();
        mMusicView.setTitleText("前前前世");
        // Seek bar styling only. The progress, max and listeners are set in setData once the
        // session details arrive.
        mMusicSeekBar.setBackgroundPaintColor(ColorUtil.parserColor("#eeeeee", 50));
        mMusicSeekBar.setSecondProgressColor(Color.argb(100, 255, 255, 255));    // 半透明白色
        mMusicSeekBar.setProgressColor(Color.rgb(48, 127, 252));                 // 蓝色
        mMusicSeekBar.setThumbColor(Color.rgb(48, 127, 252));
        mMusicSeekBar.setTimePopupWindowViewColor(Color.argb(200, 48, 127, 252));
        // Starts the detail request. The rest of the UI is filled asynchronously in setData.
        getDetail();

    }

    private void initSocket() {
        listener = new ChatWebSocket();
        listener.setListener(this);
        OkHttpClient client = CINAPP.okHttpClient;
        // The token is passed as a query parameter. The connection opens asynchronously, and
        // OnOpen sends the bind frame.
        Request request = new Request.Builder().url(videoWs + CINAPP.getInstance().getToken()).build();
        client.newWebSocket(request, listener);
    }

    private void showLoading(String msg) {
        // Replaces any previous reference, so only the most recent dialog can be dismissed through
        // this field.
        loading =
                DialogUIUtils.showLoading(this, msg, false, true, false, true).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_share:
                ToShare(0);
                break;
            case R.id.img_redPackage:
                this.intent = new Intent(getApplicationContext(), RedEnvelopeDetailsActivity.class);
                this.intent.putExtra("tid", id);
                startActivity(this.intent);
                break;
            case R.id.img_on:
                // Steps one slide back and stops at the first. For example, with three slides at
                // position 0 nothing happens.
                if (mData.getPpt().size() > 0) {
                    if (ppt_position != 0) {
                        ppt_position--;
                        banner.getViewPager().setCurrentItem(ppt_position);
                    }
                }
                break;
            case R.id.img_down:
                // Steps one slide forward and stops at size - 1, so with three slides position 2
                // is the last one reached.
                if (mData.getPpt().size() > 0) {
                    if (ppt_position != mData.getPpt().size() - 1) {
                        ppt_position++;
                        banner.getViewPager().setCurrentItem(ppt_position);
                    }
                }
                break;
            case R.id.img_start:
                // The first tap streams back_play_url and shows the spinner until onPrepared.
                // After that, musicIsPlay makes later taps resume instead of starting again.
                if (!musicIsPlay) {
                    if (mMusicView != null && !TextUtils.isEmpty(mData.getBack_play_url())) {
                        mMusicView.startPlayMusic(mData.getBack_play_url());
                        imgStart.setVisibility(View.INVISIBLE);
                        imgPause.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);
                    } else {
                        CINAPP.toastMsg("音频播放错误...");
                    }
                } else {
                    if (mMusicView != null) {
                        mMusicView.resumePlayMusic();
                        imgStart.setVisibility(View.INVISIBLE);
                        imgPause.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.img_pause:
                // Pausing only happens while audio is playing, so a tap during loading or after
                // completion does nothing.
                if (mMusicView != null && mMusicView.isPlaying()) {
                    mMusicView.pausePlayMusic();
                    imgStart.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tv_focus:
                addFocus();
                break;
            case R.id.img_like:
                // A like is only sent over the socket and the UI is not touched here. The counter
                // and heart update when the server's "like" frame returns.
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
            case R.id.img_host_head:
                this.intent = new Intent(getApplicationContext(), PersonalHomePageActivity.class);
                this.intent.putExtra("uid", mData.getHost_uid());
                // Reads host_user from mData, so this needs a successful getDetail first.
                this.intent.putExtra("head_url", mData.getHost_user().getAvatar());
                this.intent.putExtra("user_name", mData.getHost_user().getUsername());
                startActivity(this.intent);
                break;
            case R.id.ll_ALIPay:
                setPayPopImageState(0);
                break;
            case R.id.ll_WXPay:
                setPayPopImageState(2);
                break;
            case R.id.ll_balancePay:
                // The balance option is refused when the price exceeds the balance. For example, a
                // price of 9.9 with a balance of 5 shows a toast, and the selection stays as it
                // was.
                if (mData.getMoney() > uMoney) {
                    CINAPP.toastMsg("您的余额不足,请使用其他支付方式");
                } else {
                    setPayPopImageState(1);
                }
                break;
            case R.id.tv_topay:
                createOrder();
                break;
            case R.id.img_comments:
                showCommentDialog();
                break;
            case R.id.img_pic:
                ShowPhotoDialog();
                break;
            case R.id.img_send_redPackage:
                this.intent = new Intent(getApplicationContext(), SendRedEnvelopeActivity.class);
                this.intent.putExtra("tid", id);
                // The host opening the send screen gets the extra usertype 1; other users get no
                // usertype extra.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                    this.intent.putExtra("usertype", 1);
                }
                startActivity(this.intent);
                break;
            case R.id.img_package_anim:
                // Claims the packet remembered by onMessageData. redwallet_id is then cleared, and
                // the spin animation repeats without end (-1) until the server's reply reaches
                // RedPacketPopShow, which clears it.
                JSONObject json2 = new JSONObject();
                try {
                    json2.putOpt("action", "request_bag");
                    json2.putOpt("uid", CINAPP.getInstance().getUId() + "");
                    json2.putOpt("tid", id);
                    json2.putOpt("redwallet_id", redwallet_id);
                    json2.putOpt("from_uid", from_uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.sendMessage(json2.toString());
                redwallet_id = "";
                YAnimation animation = new YAnimation();
                animation.setRepeatCount(-1);
                img_package_anim.startAnimation(animation);
                break;
        }
    }

    private void showCommentDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        CustomDialog fragmentDialog = new CustomDialog(new DialogListener() {

            @Override
            public void doPositive(String str, View v) {
                // Hides the keyboard using the dialog's view token, then sends the text as message
                // type "0" with no audio, picture or duration.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Send("0", str, "", "", 0);
            }

        });
        fragmentDialog.show(fragmentManager, "commentDialog");
    }

    private void ShowPhotoDialog() {
        MoreDialog dialog = new MoreDialog(this, R.style.MyDialogStyle, "拍照", "选择图片", new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                // Both choices ask for one compressed image with request code 188, which
                // onActivityResult matches before uploading.
                PictureSelector.create(LivePlaybackActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
            }

            @Override
            public void doNegative() {
                PictureSelector.create(LivePlaybackActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .isCamera(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
            }
        }, 0);
        dialog.show();

    }

    private void addFocus() {
        // The same endpoint both follows and unfollows. The button state is chosen by matching the
        // server's message text, so any other message leaves the button unchanged.
        PostBuilder builder = mClient.postBuilder()
                .url("https://app.example/index.php/api/user_focus/add_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("buid", mData.getHost_uid() + "");
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addFocus", response);
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getMsg().equals("关注成功")) {
                    tvFocus.setText("已关注");
                    tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
                    tvFocus.setTextColor(getResources().getColor(R.color.white));
                } else if (returnData.getMsg().equals("取消关注成功")) {
                    tvFocus.setText("关注");
                    tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
                    tvFocus.setTextColor(getResources().getColor(R.color.focus_red));
                }
                Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    private void getDetail() {
        // Also called after a successful payment by any method, to reload the session and its
        // pay_status.
        GetBuilder builder = mClient.getBuilder()
                .url("https://app.example/index.php/im/im/get_detail")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("tid", id + "");
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getDetail", response);
                // The response is parsed twice: first into ReturnData to check for code 200, then
                // into GetLiveDetail for the data. Other codes and failures only log, leaving
                // mData as it was.
                ReturnData returnData = new Gson().fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetLiveDetail data = new Gson().fromJson(response, GetLiveDetail.class);
                    mData = data.getData();
                    setData();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    private void setData() {
        // Reads host_user without a check, so it relies on the detail response carrying a host
        // user.
        GlideUtils.loadImageViewRound(this, mData.getHost_user().getAvatar(), imgHostHead);
        tvHostName.setText(mData.getHost_user().getUsername());
        // Sets the focus button from is_focus, using the same text, background and colour pairs as
        // addFocus.
        if (mData.getIs_focus() == 0) {
            tvFocus.setText("关注");
            tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
            tvFocus.setTextColor(getResources().getColor(R.color.focus_red));
        } else {
            tvFocus.setText("已关注");
            tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tvFocus.setTextColor(getResources().getColor(R.color.white));
        }
        if (liveType == 0) {
            // In video mode the player gets the playback URL with no title. Nothing else in the
            // audio setup below applies.
            VIDEO_URL = mData.getBack_play_url();
            mPlayerView.setUp(VIDEO_URL, 0, "");
        } else {
            // back_play_time is in seconds and the formatter takes milliseconds, so 90 becomes
            // 90000 before the first onPrepared replaces it with the real duration.
            songDuration.setText(MediaUtil.parseTimeToString(mData.getBack_play_time() * 1000));
            imgPic.setVisibility(View.VISIBLE);
            upPptData(mData.getPpt());
            mMusicSeekBar.setOnMusicListener(new MusicSeekBar.OnMusicListener() {

                @Override
                public String getTimeText() {
                    // The seek bar's progress is in milliseconds, matching the duration from
                    // onPrepared that becomes its max.
                    return MediaUtil.parseTimeToString(mMusicSeekBar.getProgress());
                }

                @Override
                public String getLrcText() {
                    return null;
                }

                @Override
                public void onProgressChanged(MusicSeekBar musicSeekBar) {
                    // The progress label follows dragging only while audio plays; seeking itself
                    // happens when the drag ends.
                    if (mMusicView.isPlaying()) {
                        songProgress.setText(MediaUtil.parseTimeToString(mMusicSeekBar.getProgress()));
                    }
                }

                @Override
                public void onTrackingTouchFinish(MusicSeekBar musicSeekBar) {
                    if (mMusicView != null)
                        mMusicView.seekToMusic(musicSeekBar.getProgress());
                }
            });
            mMusicView.setOnMusicStateListener(new MiniMusicView.OnMusicStateListener() {

                @Override
                public void onPrepared(int duration) {
                    // Playback has started: the spinner gives way to the pause button, the seek
                    // bar is enabled with the track length as max, and musicIsPlay switches the
                    // start button to resume mode.
                    imgStart.setVisibility(View.INVISIBLE);
                    imgPause.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                    musicIsPlay = true;
                    mMusicSeekBar.setEnabled(true);
                    mMusicSeekBar.setMax(duration);
                    mMusicSeekBar.setSecondaryProgress(0);
                    // 将音频总时间显示出来
                    songDuration.setText(MediaUtil.parseTimeToString(duration));
                    Log.i("aaa", "start prepare play_mini_music music");
                }

                @Override
                public void onError(int what, int extra) {
                    // The state is reset so the next tap on start tries streaming again from the
                    // beginning.
                    imgStart.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                    musicIsPlay = false;
                    Toast.makeText(LivePlaybackActivity.this, "加载音乐出错", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onInfo(int what, int extra) {
                    Log.i("aaa", "start play_mini_music music info");
                }

                @Override
                public void onMusicPlayComplete() {
                    Log.i("aaa", "start play_mini_music music completed");
                    // Clearing musicIsPlay makes the next start tap stream the URL again instead
                    // of resuming.
                    musicIsPlay = false;
                    imgStart.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.INVISIBLE);
                    // 将音频当前播放时间更改为总时间
                    songProgress.setText(MediaUtil.parseTimeToString(mMusicView.getMusicDuration()));
                }

                @Override
                public void onSeekComplete() {
                    Log.i("aaa", "seek play_mini_music music completed");
                }

                @Override
                public void onProgressUpdate(int duration, int currentPos) {
                    Log.i("aaa", "play_mini_music music progress update");
                    // Progress updates drive both the time label and the seek bar position.
                    songProgress.setText(MediaUtil.parseTimeToString(currentPos));
                    mMusicSeekBar.setProgress(currentPos);
                }

                @Override
                public void onHeadsetPullOut() {
                    Log.i("aaa", "headset pull out");
                    mMusicView.stopPlayMusic();
                }
            });
        }
        // The payment popup appears only when the session is unpaid and has a positive price; free
        // sessions skip it. userInfo opens it once the balance is known.
        if (mData.getPay_status() == 0) {
            if (mData.getMoney() > 0) {
                userInfo();
            }
        }
    }

    private void userInfo() {
        // Loads the balance first so the popup can show it and the balance option can compare it
        // with the price.
        GetBuilder builder = mClient.getBuilder()
                .url("https://app.example/index.php/api/User/userInfo")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "");
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("userInfo", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    UserInfo data = gson.fromJson(response, UserInfo.class);
                    uMoney = data.getData().getMoney();
                    PayPlayBackPop();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    private void PayPlayBackPop() {
        // The popup and its views are built once and reused. Each pay method row and the pay
        // button route clicks through onClick.
        if (payPlayBackPop == null) {
            payPlayBackPop = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.live_playback_pay_pop_view, null);
            tv_allmoney = (TextView) contentView.findViewById(R.id.tv_allmoney);
            tv_balance = (TextView) contentView.findViewById(R.id.tv_balance);
            tv_topay = (TextView) contentView.findViewById(R.id.tv_topay);
            tv_topay.setOnClickListener(this);
            ll_ALIPay = (LinearLayout) contentView.findViewById(R.id.ll_ALIPay);
            ll_ALIPay.setOnClickListener(this);
            ll_WXPay = (LinearLayout) contentView.findViewById(R.id.ll_WXPay);
            ll_WXPay.setOnClickListener(this);
            ll_balancePay = (LinearLayout) contentView.findViewById(R.id.ll_balancePay);
            ll_balancePay.setOnClickListener(this);
            img_ALIPay = (ImageView) contentView.findViewById(R.id.img_ALIPay);
            img_WXPay = (ImageView) contentView.findViewById(R.id.img_WXPay);
            img_balancePay = (ImageView) contentView.findViewById(R.id.img_balancePay);
            img_pop_back2 = (ImageView) contentView.findViewById(R.id.img_pop_back);
            // Closing the popup finishes the whole activity, so an unpaid session cannot be
            // watched with the popup dismissed.
            img_pop_back2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Full screen and not focusable, and outside touches do not dismiss it, so the only
            // ways out are paying or the back arrow.
            payPlayBackPop = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            payPlayBackPop.setBackgroundDrawable(new ColorDrawable(0x40000000));
            payPlayBackPop.setOutsideTouchable(false);
        }
        // Each time the popup is shown, the selection is reset to Alipay and the price and balance
        // labels are refreshed from mData and uMoney.
        if (!payPlayBackPop.isShowing()) {
            setPayPopImageState(0);
            tv_allmoney.setText("￥" + mData.getMoney());
            tv_balance.setText("剩余：" + uMoney);
            LayoutInflater inflater = getLayoutInflater();
            View parent = inflater.inflate(R.layout.activity_host_videl_live, null);
            payPlayBackPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void setPayPopImageState(int type) {
        // Every indicator is reset before one is checked, so only one method looks selected. A
        // type outside 0 to 2 is still stored but leaves all three unchecked.
        pay_type = type;
        img_ALIPay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
        img_WXPay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
        img_balancePay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
        switch (type) {
            case 0:
                img_ALIPay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                break;
            case 1:
                img_balancePay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                break;
            case 2:
                img_WXPay.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                break;
        }
    }

    private void upPptData(List<String> ppt) {
        // An empty slide list keeps the banner hidden, so the arrow buttons have nothing to move.
        if (ppt.size() > 0) {
            rlBanner.setVisibility(View.VISIBLE);
            banner.setViewFactory(new BannerViewFactory());
            banner.setDataList(ppt);
            banner.start();
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swiping updates ppt_position, so the arrow buttons step from the slide the
                    // user actually sees.
                    ppt_position = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            rlBanner.setVisibility(View.GONE);
        }
    }

    private class BannerViewFactory implements BannerView.ViewFactory<String> {

        @Override
        public View create(final String item, final int position, ViewGroup container) {
            // Each slide view loads its image URL and opens a full-screen viewer over all slides,
            // starting at the tapped position.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.simple_item, container, false);
            ImageView iv = view.findViewById(R.id.item_iv);
            GlideUtils.loadImageView(container.getContext(), item, iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageShowActivity.startImageActivity(LivePlaybackActivity.this, (ArrayList<String>) mData.getPpt(), position);
                }
            });
            return view;
        }
    }

    @Override
    public void onBackPressed() {
        // The video player consumes back first, for example to leave full screen, and only an
        // unhandled press closes the activity.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video is released whenever the activity leaves the foreground, and a pending loading
        // dialog is dismissed.
        JCVideoPlayer.releaseAllVideos();
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    public void OnOpen() {
        // Joins the room for this session once the socket opens. The server's bind reply is
        // handled in the handler's what == 1 branch.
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

    @Override
    public void OnMessage(String jsonObject) {
        // Keep-alive pings are answered directly on the socket's callback thread. Everything else
        // goes to the handler as message 1, because OkHttp delivers WebSocket callbacks off the
        // main thread and the UI must not be touched there.
        if (jsonObject.equals("{\"type\":\"ping\"}")) {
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
            Log.e("MESSAGE>>>>>>>", jsonObject);
            Message message = new Message();
            message.what = 1;
            message.obj = jsonObject;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onMessageData(int type, String headurl, String uName, String redId, String msg, String money, String uid, int position) {
        Log.e("aaa",position+"=======position///"+"money======="+money);
        if (type == 0) {
            RedPacketPopShow(0, headurl, uName, msg, "");
            redwallet_id = redId;
            from_uid = uid;
            red_position=position;
        } else if (type == 1) {
            RedPacketPopShow(1, headurl, uName, msg, money);
        } else if (type == 2) {
            RedPacketPopShow(2, headurl, uName, "", "");
        }
    }

    private void RedPacketPopShow(int type, String headurl, String open_title, String msg, String money) {
        // The popup is built once and reused. It is focusable, so it takes touches and the back
        // key while shown.
        if (redPacketPop == null) {
            redPacketPop = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.red_packet_popview, null);
            redPacketPop = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            redPacketPop.setBackgroundDrawable(new ColorDrawable(0x00000000));
            rl_open = (RelativeLayout) contentView.findViewById(R.id.rl_open);
            rl_open.setOnClickListener(this);
            rl_openimg = (RelativeLayout) contentView.findViewById(R.id.rl_openimg);
            rl_packet_money = (RelativeLayout) contentView.findViewById(R.id.rl_packet_money);
            ll_packet_null = (LinearLayout) contentView.findViewById(R.id.ll_packet_null);
            img_open_head = (ImageView) contentView.findViewById(R.id.img_open_head);
            img_openimg_head = (ImageView) contentView.findViewById(R.id.img_openimg_head);
            img_pop_back = (ImageView) contentView.findViewById(R.id.img_pop_back);
            img_pop_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redPacketPop.dismiss();
                }
            });
            img_package_anim = (ImageView) contentView.findViewById(R.id.img_package_anim);
            img_package_anim.setOnClickListener(this);
            tv_open_title = (TextView) contentView.findViewById(R.id.tv_open_title);
            tv_openimg_title = (TextView) contentView.findViewById(R.id.tv_openimg_title);
            tv_openimg_msg = (TextView) contentView.findViewById(R.id.tv_openimg_msg);
            tv_money = (TextView) contentView.findViewById(R.id.tv_money);
        }
        // Stops the spin that the img_package_anim click started, since each server reply ends in
        // this method.
        img_package_anim.clearAnimation();
        GlideUtils.loadImageViewRound(this, headurl, img_open_head);
        GlideUtils.loadImageViewRound(this, headurl, img_openimg_head);
        // Both headers use the sender name: one on the closed view and one on the opened view.
        tv_open_title.setText(open_title + "发来红包");
        tv_openimg_title.setText(open_title + "的红包");
        tv_openimg_msg.setText(msg);
        tv_money.setText(money);
        switch (type) {
            case 0:  //红包闪动的时候
                rl_open.setVisibility(View.VISIBLE);
                rl_openimg.setVisibility(View.GONE);
                rl_packet_money.setVisibility(View.GONE);
                ll_packet_null.setVisibility(View.GONE);
                break;
            case 1:  //打开详情有红包的时候
                rl_open.setVisibility(View.GONE);
                rl_openimg.setVisibility(View.VISIBLE);
                rl_packet_money.setVisibility(View.VISIBLE);
                ll_packet_null.setVisibility(View.GONE);
                break;
            case 2:  //打开详情没有红包的时候
                rl_open.setVisibility(View.GONE);
                rl_openimg.setVisibility(View.VISIBLE);
                rl_packet_money.setVisibility(View.GONE);
                ll_packet_null.setVisibility(View.VISIBLE);
                break;
        }

        // If the popup is already showing, only its content and visibility are switched, so a
        // server reply turns the open packet into its result in place.
        if (!redPacketPop.isShowing()) {
            LayoutInflater inflater = getLayoutInflater();
            View parent = inflater.inflate(R.layout.activity_host_videl_live, null);
            redPacketPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public void showLike(SocketMessage.DataBean data) {
        // like_count and online_count come from the same frame, and both like and like_count
        // actions land here.
        num = data.getLike_count();
        tvPeople.setText(data.getOnline_count()+"");
        int num2 = new Double(num).intValue();
        DecimalFormat df = new DecimalFormat("0.00");
        // Large counts are scaled to two decimals. For example, 12345 gives "1.23万" and 1500 gives
        // "1.50k", while 999 shows as "999". Exactly 10000 falls into the k branch and gives
        // "10.00k".
        if (num > 10000) {
            Double i = num / 10000;
            tvLikeNum.setText(df.format(i) + "万");
        } else if (num > 1000) {
            Double i = num / 1000;
            tvLikeNum.setText(df.format(i) + "k");
        } else tvLikeNum.setText(num2 + "");
    }

    public void DoLike() {
        // Wraps the index after the last bitmap, so the hearts cycle 0, 1, … 5, 0. The index is
        // boxed and handed back to Provider.getBitmap.
        if (mIndex >= mList.size()){
            mIndex = 0;
        }
        mDivergeView.startDiverges(mIndex);
        mIndex++;

    }

    private class Provider implements DivergeView.DivergeViewProvider {

        @Override
        public Bitmap getBitmap(Object obj) {
            // Turns the Integer index from startDiverges back into one of the six bitmaps in
            // mList.
            return mList == null ? null : mList.get(((Integer) obj));
        }
    }

    private void upload(final String path) {
        // The upload file name is the last path segment; for example, "/sdcard/a/b.jpg" gives
        // "b.jpg".
        String[] filname = path.split("/");
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("aaa", filname[filname.length - 1]);
            mClient.postUploadFile()
                    .url("https://app.example/index.php/api/Upload/upload")
                    .addFile("file", filname[filname.length - 1], file)
                    .builder().enqueue(new StringResponse() {
                @Override
                public void onSuccess(String response) {
                    Log.e("upload", response);
                    Gson gson = new Gson();
                    ReturnData returnData = gson.fromJson(response, ReturnData.class);
                    if (returnData.getCode() == 200) {
                        GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                        // A successful upload returns an image id, which is sent as a picture chat
                        // message of type "3" with no text.
                        Send("3", "", "", getImageId.getData().getId(), 0);
                    }else {
                        Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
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

    private void Send(String message_type, String content, String audio, String picture, int time) {
        // Builds one chat frame for every message type, with unused fields sent as empty strings.
        // time is added only when positive, and live_chat "0" matches the fragment's argument.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
            json.putOpt("action", "send");
            json.putOpt("message_type", message_type);
            json.putOpt("content", content);  //发送文字
            json.putOpt("audio", audio); //语音地址
            if (time > 0) {
                json.putOpt("time", time);//语音时长
            }
            json.putOpt("picture", picture);  // 图片id
            json.putOpt("live_chat", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    private void createOrder() {
        // The loading dialog stays up until the order ends. For Alipay and WeChat that is after
        // the config request that follows.
        showLoading("处理中...");
        PostBuilder builder = mClient.postBuilder()
                .url("https://app.example/index.php/im/pay_live/create_order")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tid", id + "")
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("pay_type", pay_type + "");
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("createWallet", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    // Balance payment finishes on the server with this one call, so the popup
                    // closes and the session is reloaded right away. The other two methods need an
                    // out_trade_no and a second request for client-side payment data.
                    if (pay_type == 1) {
                        CINAPP.toastMsg(returnData.getMsg());
                        loading.dismiss();
                        payPlayBackPop.dismiss();
                        getDetail();
                    } else if (pay_type == 0) {
                        CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                        getALIPayData(data.getData().getOut_trade_no());
                    } else if (pay_type == 2) {
                        CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                        getWXPayData(data.getData().getOut_trade_no());
                    }
                } else {
                    // A non-200 reply only dismisses the loading dialog; no message is shown.
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                loading.dismiss();
                CINAPP.toastMsg("支付失败");
            }
        });
    }

    private void getALIPayData(String out_trade_no) {
        PostBuilder builder = mClient.postBuilder()
                .url("https://app.example/index.php/mall/pay/ali_pay_config")
                .putParams("out_trade_no", out_trade_no);
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getALIPayData", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetALIPayData data = gson.fromJson(response, GetALIPayData.class);
                    // The signed order string is kept in a field for the background PayTask, which
                    // message -1 starts.
                    orderInfo = data.getData().getResponse();
                    handler.sendEmptyMessage(-1);
                }
                // Dismissed whatever the code is. On success, the Alipay screen is already being
                // launched through the handler.
                loading.dismiss();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                loading.dismiss();
                CINAPP.toastMsg("支付失败");
            }
        });
    }

    private void getWXPayData(String out_trade_no) {
        PostBuilder builder = mClient.postBuilder()
                .url("https://app.example/index.php/mall/pay/get_wx_config")
                .putParams("out_trade_no", out_trade_no);
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getWXPayData", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetWXPayData data = gson.fromJson(response, GetWXPayData.class);
                    // Kept in WXData for the PayReq built on message -3. The loading dialog below
                    // is dismissed before WeChat reports a result.
                    WXData = data.getData();
                    handler.sendEmptyMessage(-3);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                loading.dismiss();
                CINAPP.toastMsg("支付失败");
            }
        });
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

            // Shares a web link to the session page for this tid, with the cover image as
            // thumbnail and the title and summary from mData.
            UMImage image = new UMImage(LivePlaybackActivity.this, mData.getCover());
            UMWeb web = new UMWeb("http://app.example/index.php/im/share/live?tid=" + id);
            web.setTitle(mData.getTitle());
            web.setDescription(mData.getSummary());
            web.setThumb(image);
            new ShareAction(LivePlaybackActivity.this).setPlatform(share_media)
                    .withMedia(web)
                    .setCallback(new CustomShareListener(LivePlaybackActivity.this)).share();

        }
    };

    private class CustomShareListener implements UMShareListener {
        /**
         * Holds the activity weakly; it is used only as the Context for toasts.
         */
        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Opens the loading dialog for the share flow. The visible calls that dismiss it are
            // in onPause and the payment callbacks.
            showLoading("正在分享...");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share is also recorded on the server through addShareLog.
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

    private void ToShare(int type) {
        ShareAction shareAction = new ShareAction(this);
        // Offers four platforms. Picking one goes to shareBoardlistener, which builds and sends
        // the link.
        shareAction.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(mData.getTitle());

        shareAction.setShareboardclickCallback(shareBoardlistener)
                .open();

    }
    private void addShareLog(SHARE_MEDIA platform) {
        // Maps the platform to the codes the log endpoint takes: QQ 1, QZONE 2, WEIXIN 3,
        // WEIXIN_CIRCLE 4, and 0 for anything else. The type field is always sent as 4.
        int share_type = 0;
        if (platform.name().equals("QQ")) {
            share_type = 1;
        } else if (platform.name().equals("QZONE")) {
            share_type = 2;
        } else if (platform.name().equals("WEIXIN")) {
            share_type = 3;
        } else if (platform.name().equals("WEIXIN_CIRCLE")) {
            share_type = 4;
        }
        PostBuilder builder = mClient.postBuilder()
                .url("https://app.example/index.php/im/im/add_share_log")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("type", 4 + "")
                .putParams("title", mData.getTitle())
                .putParams("share_type", share_type + "")
                .putParams("id", id + "")
                .putParams("token", CINAPP.getInstance().getToken() + "");
        builder.builder().enqueue(new StringResponse() {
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
        // Every result is forwarded to the share library first so it can finish its own callbacks,
        // before this activity checks its own request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    if (data != null) {
                        // A single-selection request, so only the first entry's compressed path is
                        // uploaded.
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList != null) {
                            Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                            upload(selectList.get(0).getCompressPath());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sticky delivery can hand over an earlier event at registration in onCreate. The popup is
     * still null then, so the check below ignores it; success is handled only while the payment
     * popup is showing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("WXPay_Succeed")) {
            if (payPlayBackPop != null && payPlayBackPop.isShowing()) {
                CINAPP.toastMsg("支付成功");
                payPlayBackPop.dismiss();
                getDetail();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the server this user is leaving the session before the socket closes. The null
        // check covers a socket that was never created.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", "" + CINAPP.getInstance().getUId());
            json.putOpt("tid", "" + id);
            json.putOpt("action", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.sendMessage(json.toString());
            listener.closeWebSocket();
        }
        EventBus.getDefault().unregister(this);
    }
}
