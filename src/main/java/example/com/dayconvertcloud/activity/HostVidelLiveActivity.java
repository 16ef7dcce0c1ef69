/*
 * Runs one live video room for both the host and viewers. onCreate binds the views, opens a
 * WebSocket chat channel and fetches the room details over HTTP. setData then picks the role by
 * comparing the logged-in uid with the room's host uid. Socket frames reach OnMessage and are
 * passed to the main-thread handler, which dispatches on each message's action to update chat,
 * like counts, the mic-link queue, red packets and room entry. A viewer who has not shared the
 * room must share it or pay through balance, Alipay or WeChat Pay before joinRoom runs. Most
 * methods read the shared state in mData, host_type, mixList, chatData and the listener socket, so
 * the socket and mData must be set up before most other calls do anything useful.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.GetBuilder;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;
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

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.LiveChatAdapter;
import example.com.dayconvertcloud.adapter.MaiListAdapter;
import example.com.dayconvertcloud.adapter.MaiSequenceSmallAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.ChatDataObserver;
import example.com.dayconvertcloud.interfaces.DialogListener;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener2;
import example.com.dayconvertcloud.json.ChatDataBean;
import example.com.dayconvertcloud.json.CreateWalletData;
import example.com.dayconvertcloud.json.GetALIPayData;
import example.com.dayconvertcloud.json.GetLiveDetail;
import example.com.dayconvertcloud.json.GetWXPayData;
import example.com.dayconvertcloud.json.RequestShare;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.ChatWebSocket;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.PayResult;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.utils.YAnimation;
import example.com.dayconvertcloud.view.CustomDialog;
import example.com.dayconvertcloud.view.DivergeView;
import example.com.dayconvertcloud.view.MoreDialog2;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播视频直播
 */
public class HostVidelLiveActivity extends AppCompatActivity implements ChatDataObserver, View.OnClickListener {
    /**
     * Video surface handed to ILVLiveManager in init; the sub-view settings applied there control
     * where linked guests' small videos are drawn.
     */
    @BindView(R.id.surface_host)
    AVRootView surfaceHost;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_camera)
    ImageView imgCamera;
    @BindView(R.id.divergeView)
    DivergeView mDivergeView;
    @BindView(R.id.img_mai)
    ImageView imgMai;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.img_recruitment)
    ImageView imgRecruitment;
    @BindView(R.id.img_start)
    ImageView imgStart;
    @BindView(R.id.rl_menu)
    RelativeLayout rlMenu;
    @BindView(R.id.img_host_head)
    ImageView imgHostHead;
    @BindView(R.id.tv_host_name)
    TextView tvHostName;
    @BindView(R.id.tv_focus)
    TextView tvFocus;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.img_redPackage)
    ImageView imgRedPackage;
    @BindView(R.id.ll_tail)
    LinearLayout llTail;
    @BindView(R.id.img_maixu)
    ImageView imgMaixu;
    @BindView(R.id.img_comments)
    ImageView imgComments;
    @BindView(R.id.img_like)
    ImageView imgLike;
    @BindView(R.id.img_send_redPackage)
    ImageView imgSendRedPackage;
    @BindView(R.id.tv_like_num)
    TextView tvLikeNum;
    @BindView(R.id.tv_people)
    TextView tvPeople;
    @BindView(R.id.rl_head)
    LinearLayout rlHead;
    @BindView(R.id.rl_head_right)
    RelativeLayout rlHeadRight;
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.rl_vice)
    RelativeLayout rlVice;
    @BindView(R.id.img_rest_back)
    ImageView imgRestBack;
    @BindView(R.id.gv_img)
    GridView gvImg;
    /**
     * Layout manager for the chat list; isVisBottom casts the list's manager to
     * LinearLayoutManager, so the list must keep this type.
     */
    private LinearLayoutManager linearLayoutManager;
    private LiveChatAdapter liveChatAdapter;
    /**
     * Screen width from WindowUtils, later reduced by 90 and converted with dp2px to place the
     * guest sub-views.
     */
    private int imgwidth;

    /**
     * Starts as an empty bean and is replaced only when getDetail gets code 200; until then every
     * role check compares against this bean's default host uid.
     */
    private GetLiveDetail.DataBean mData = new GetLiveDetail.DataBean();
    /**
     * Created once in initSocket and reused; every outgoing action goes through its sendMessage,
     * and it calls back OnOpen, OnMessage and onFailure on this activity.
     */
    private ChatWebSocket listener = null;
    /**
     * Set true once the socket request is issued and false in onDestroy.
     */
    private boolean is_active = false;
    /**
     * Base socket address; initSocket appends the session token to it.
     */
    private String videoWs = "wss://socket.example:8282?token=";
    /**
     * Room id taken from the launching Intent's "id" extra; sent as "tid" in every socket message
     * and most HTTP requests.
     */
    private String id = "";
    private Gson gson = new Gson();
    /**
     * Sent as "type" in the logout message from onDestroy; the close popup sets 1 or 2 just before
     * finish, and the default of 1 covers every other exit.
     */
    private int logouttype = 1;//1是点击关闭，2是点击挂起
    //点赞
    private ArrayList<Bitmap> mList = new ArrayList<Bitmap>();
    private int mIndex = 0;
    /**
     * Mic-link queue; replaced as a whole by "request" and "like_count" socket messages and handed
     * to both the grid adapter and the popup list adapter.
     */
    private List<SocketMessage.DataBean.MixLiveListBean> mixList = new ArrayList<>();//麦序数据
    /**
     * Queue popup built by MaiPopInit during init, so the views below it exist before any socket
     * message can refer to them.
     */
    private PopupWindow maiPopup = null;
    private MaiListAdapter maiListAdapter = null;
    private LinearLayout ll_vice;
    private ImageView img_vice_head;
    private TextView tv_vice_name;
    private TextView tv_vice_down;
    private TextView tv_handle;
    /**
     * Host-only popup offering close (logouttype 1) or suspend (logouttype 2).
     */
    private PopupWindow closePop = null;
    private TextView tv_close;
    private TextView tv_temporary;

    /**
     * Red-packet popup, built on first use by RedPacketPopShow and then reused with its three
     * layouts switched by visibility.
     */
    private PopupWindow redPacketPop = null;
    private RelativeLayout rl_open;
    private RelativeLayout rl_openimg;
    private RelativeLayout rl_packet_money;
    private LinearLayout ll_packet_null;
    private ImageView img_open_head;
    private ImageView img_openimg_head;
    private ImageView img_pop_back;
    private TextView tv_open_title;
    private TextView tv_openimg_title;
    private TextView tv_openimg_msg;
    private TextView tv_money;
    private ImageView img_package_anim;
    private RecyclerView lv_items;
    /**
     * Gate shown to a viewer who has not shared the room; it is dismissed and the room joined only
     * after a share or payment succeeds.
     */
    private PopupWindow firstSharePop = null;
    /**
     * Red-packet share content from requestShare; shareBoardlistener2 reads it, so it must be
     * filled before ToShare(1).
     */
    private RequestShare.DataBean shareData;
    private TextView tv_first_share;
    private TextView tv_first_pay;
    private ImageView img_first_back;
    /**
     * Wallet balance loaded by userInfo; the balance option in ShowMoreDialog needs at least 1.
     */
    private float uMoney = 0;
    private IWXAPI msgApi;
    /**
     * Alipay order string from getALIPayData, read on the worker thread started by handler message
     * -1.
     */
    private String orderInfo = "";
    /**
     * Set to 2 by joinMai and back to 0 by closeMai or by a stop_mix broadcast to the host; read
     * by the close button, the back key and onDestroy.
     */
    private int host_type = 0;//是否上麦0为没上麦，1为申请上麦，2为上麦
    private List<ChatDataBean> chatData = new ArrayList<>();
    /**
     * Uid the host accepted from the queue; stopMix falls back to the own uid while it is still 0.
     */
    private int mix_uid = 0;
    /**
     * Index into chatData of the packet last opened; fail_bag and request_bag replies update that
     * row, which stays valid because chatData is only ever appended to.
     */
    private int red_position;//当前选中红包的位置
    /**
     * Set by RedPacketSetData for an unopened packet and cleared right after request_bag is sent.
     */
    private String redwallet_id = "";//红包ID
    private String from_uid = "";//红包所属用户ID
    /**
     * Filled by getWXPayData before handler message -3 turns it into a PayReq.
     */
    private GetWXPayData.DataBean WXData = new GetWXPayData.DataBean();
    /**
     * Latest loading dialog; each showLoading overwrites it, and network callbacks and onPause
     * dismiss whichever one is current.
     */
    private Dialog loading;
    private MaiSequenceSmallAdapter mixAdapter;
    /**
     * Like count as received; showLike scales it for display.
     */
    private Double num;
    private OkHttpCommonClient mClient;
    private Dialog alertLog;
    /**
     * Whether the chat list sat at its last row before the newest message was added.
     */
    private boolean is_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen awake for the whole live session.
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_host_videl_live);
        ButterKnife.bind(this);
        // Must be paired with the unregister in onDestroy; because onEventPost is sticky, a WeChat
        // payment event posted before registration is still delivered.
        EventBus.getDefault().register(this);//注册EventBus
        imgwidth = WindowUtils.getAndroiodScreenProperty(HostVidelLiveActivity.this);
        id = getIntent().getStringExtra("id");
        // init runs first so the client, adapters and popups exist; the socket sends nothing until
        // OnOpen fires, and by then they are ready.
        init();
        //websocket链接
        initSocket();
    }

    private void init() {
        // The shared client reuses the application's OkHttpClient, so the HTTP calls here share
        // its configuration.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        // The WeChat API object must be registered before the pay-support check in ShowMoreDialog
        // and before sendReq in handler message -3.
        msgApi = WXAPIFactory.createWXAPI(HostVidelLiveActivity.this, "YOUR_WECHAT_APP_ID");//在微信注册登录的appid
        msgApi.registerApp("YOUR_WECHAT_APP_ID");//将该app注册到微信
        //根据ID查询用户信息
        userInfo();
        // Must run before setData, which calls maiListAdapter.setType and would fail if the
        // adapter had not been created yet.
        MaiPopInit();
        //直播间消息列表
        linearLayoutManager = new LinearLayoutManager(HostVidelLiveActivity.this);
        rvList.setLayoutManager(linearLayoutManager);
        liveChatAdapter = new LiveChatAdapter(chatData);
        rvList.setAdapter(liveChatAdapter);
        // Opens a chat red packet. Type is derived from the row: is_empty 1 gives 2 (all taken);
        // otherwise has_accept 0 gives 0 (unopened) and anything else gives 1 (already taken). For
        // example, a non-empty packet with has_accept 0 shows the open view and stores its id for
        // the grab request.
        liveChatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_red_open:
                        int type;
                        if (chatData.get(position).getIs_empty() == 1) {//红包已被领完
                            type = 2;
                        } else {
                            if (chatData.get(position).getHas_accept() == 0) {
                                //手动点击开红包
                                type = 0;
                            } else {
                                type = 1;
                            }
                        }
                        RedPacketSetData(type, chatData.get(position).getAvatar(), chatData.get(position).getUsername(), chatData.get(position).getRedwallet_id(), chatData.get(position).getRedwallet_msg(), chatData.get(position).getMoney(), "" + chatData.get(position).getUid(), position);
                        break;
                }
            }
        });
        //点赞
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love1, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love2, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love3, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love4, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love5, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love6, null)).getBitmap());
        // Posted so it runs after layout, when the measured width is known; a 300 px wide view
        // gets the end point (150, 0), the top centre.
        mDivergeView.post(new Runnable() {
            @Override
            public void run() {
                mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
                mDivergeView.setDivergeViewProvider(new Provider());
            }
        });
        // Grid of queued users' avatars, refreshed through updata whenever mixList is replaced.
        mixAdapter = new MaiSequenceSmallAdapter(this, mixList);
        gvImg.setAdapter(mixAdapter);
        // Taps on queued avatars are accepted but do nothing.
        gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The video view has to be registered before createRoom or joinRoom so the SDK has
        // somewhere to render.
        ILVLiveManager.getInstance().setAvVideoView(surfaceHost);//为实时音视频设置大视图和四个小视图窗口
        surfaceHost.setAutoOrientation(false);
        surfaceHost.setGravity(Gravity.LEFT);  // 多人视频时，其他人上来的view的排布是由左上到右下
        surfaceHost.setSubMarginY(getResources().getDimensionPixelSize(R.dimen.small_area_margin_top));
        // The margin is imgwidth minus 90 run through dp2px; a width of 360 gives dp2px(270),
        // which pushes the guest views toward the right edge.
        surfaceHost.setSubMarginX(WindowUtils.dp2px(getApplicationContext(), imgwidth - 90));
        surfaceHost.setSubPadding(getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
        surfaceHost.setSubWidth(getResources().getDimensionPixelSize(R.dimen.small_area_width));
        surfaceHost.setSubHeight(getResources().getDimensionPixelSize(R.dimen.small_area_height));
        // Room details are requested last, once every view and adapter that setData touches
        // exists.
        getDetail();
    }

    /**
     * 获取直播详情
     */
    private void getDetail() {
        // GET with uid, tid and token; the result decides the role and drives the rest of setup
        // through setData.
        GetBuilder postBuilder = (GetBuilder) mClient.getBuilder().url("https://app.example/index.php/im/im/get_detail")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tid", id + "")
                .putParams("token", CINAPP.getInstance().getToken());
        postBuilder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getDetail", response);
                // The body is parsed twice: first as ReturnData to check the code, then as
                // GetLiveDetail; any code other than 200 leaves mData empty and the UI
                // unconfigured.
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetLiveDetail data = gson.fromJson(response, GetLiveDetail.class);
                    mData = data.getData();
                    setData();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                // Failures are only logged, so the room stays in its initial state with no retry.
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    private void setData() {
        // Fills the header with the host's avatar and name from the detail response.
        GlideUtils.loadImageViewRound(HostVidelLiveActivity.this, mData.getHost_user().getAvatar(), imgHostHead);
        tvHostName.setText(mData.getHost_user().getUsername());
        // is_focus 0 shows the unfollowed style; anything else shows the followed style. addFocus
        // switches between the same two styles.
        if (mData.getIs_focus() == 0) {
            tvFocus.setText("关注");
            tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
            tvFocus.setTextColor(getResources().getColor(R.color.focus_red));
        } else {
            tvFocus.setText("已关注");
            tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tvFocus.setTextColor(getResources().getColor(R.color.white));
        }
        // The recruitment entry appears only when is_hr is 1 and is never hidden again here.
        if (mData.getIs_hr() == 1) {//是否能进入企业招聘
            imgRecruitment.setVisibility(View.VISIBLE);
        }
        // Host branch: shows start and camera controls and puts the queue adapter in host mode.
        // The host does not join the room here; createRoom runs only after the start button is
        // confirmed.
        if (mData.getHost_uid() == CINAPP.getInstance().getUId()) {
            imgStart.setVisibility(View.VISIBLE);
            imgCamera.setVisibility(View.VISIBLE);
            maiListAdapter.setType(1);
        } else {
            // Viewer branch: shows follow and mic-request buttons and puts the queue adapter in
            // viewer mode.
            tvFocus.setVisibility(View.VISIBLE);
            imgMai.setVisibility(View.VISIBLE);
            maiListAdapter.setType(0);
            if (mData.getIs_share() == 0) {//是否分享,0没分享，1有分享
                // Entry is held back until the gate is passed; joinRoom is called later from share
                // success, balance payment, Alipay status 9000 or the WXPay_Succeed event.
                FirstSharePop();
                return;
            }
            joinRoom(mData.getRoomnum());
        }
    }

    /**
     * 用户首次进入直播间的弹窗
     */
    private void FirstSharePop() {
        // Built only once; the window is then rebuilt from the inflated content before use.
        if (firstSharePop == null) {
            firstSharePop = new PopupWindow(HostVidelLiveActivity.this);
            View contentView = LayoutInflater.from(HostVidelLiveActivity.this).inflate(R.layout.first_share_pop_view, null);
            tv_first_share = contentView.findViewById(R.id.tv_first_share);
            tv_first_share.setOnClickListener(HostVidelLiveActivity.this);
            tv_first_pay = contentView.findViewById(R.id.tv_first_pay);
            tv_first_pay.setOnClickListener(HostVidelLiveActivity.this);
            img_first_back = contentView.findViewById(R.id.img_pop_back);
            img_first_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Not focusable and not closed by outside touches, so the viewer has to share, pay or
            // press back, and back finishes the activity.
            firstSharePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            firstSharePop.setBackgroundDrawable(new ColorDrawable(0x40000000));
            firstSharePop.setOutsideTouchable(false);
        }
        // Guards against stacking a second copy when setData runs again.
        if (!firstSharePop.isShowing()) {
            firstSharePop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * websocket链接
     */
    private void initSocket() {
        // The listener is created once and keeps this activity as its observer; a repeat call only
        // opens a new socket request.
        if (listener == null) {
            listener = new ChatWebSocket();
            listener.setListener(this);//设置监听
        }
        OkHttpClient client = CINAPP.okHttpClient;
        // The session token is appended to the socket address so the server can identify the user.
        Request request = new Request.Builder()
                .url(videoWs + CINAPP.getInstance().getToken())
                .build();
        // Connection is asynchronous; the bind message goes out from OnOpen once the socket is
        // open.
        client.newWebSocket(request, listener);
        is_active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the live SDK resume video along with the activity.
        ILVLiveManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the live SDK with the activity; the loading dialog is dismissed too so it cannot
        // outlive the visible screen.
        ILVLiveManager.getInstance().onPause();
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * Shared handler for the activity's views and for popup views that registered this activity as
     * their listener; it branches on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Only the host gets the close or suspend choice; a viewer just leaves.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                    ClosePopInit();
                } else {
                    finish();
                }
                break;
            case R.id.img_share:
                // Type 0 shares the room page itself, not a red packet.
                ToShare(0);
                break;
            case R.id.img_redPackage:
                Intent intent = new Intent(getApplicationContext(), RedEnvelopeDetailsActivity.class);
                intent.putExtra("tid", id);
                startActivity(intent);
                break;
            case R.id.img_recruitment:
                Intent intent1 = new Intent(getApplicationContext(), RecruitListActivity.class);
                intent1.putExtra("company_id", mData.getHost_user().getBind_company() + "");
                startActivity(intent1);
                break;
            // host_type 2 means this user is a linked guest, so confirming takes dialog type 3
            // (closeMai(0)); otherwise it is taken as the host ending the link, type 4
            // (stopMix(1)).
            case R.id.img_close:
            case R.id.tv_vice_down:
                //关闭连麦
                //0主播默认状态，1观众申请连麦，2连麦中
                if (host_type == 2) {
                    showAlertDialog("是否关闭连麦", "确定", "取消", 3);
                } else {
                    showAlertDialog("是否关闭连麦", "确定", "取消", 4);
                }
                break;
            case R.id.img_start:
                // Dialog type 5 checks the room number before createRoom.
                showAlertDialog("是否开始直播?", "确定", "取消", 5);
                break;
            case R.id.tv_focus:
                addFocus();
                break;
            case R.id.img_pop_back:
                redPacketPop.dismiss();
                break;
            case R.id.tv_first_share:
                requestShare();
                break;
            case R.id.tv_first_pay:
                ShowMoreDialog();
                break;
            // The like is only sent to the server; the heart animation plays when the server
            // broadcasts "like" back, so every client animates together.
            case R.id.img_like:
                //点赞
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("action", "like");
                    json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                    json.putOpt("tid", id);
                    json.putOpt("message_type", "6");//手机类型（0：pc端，6：手机端）
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.sendMessage(json.toString());
                break;
            case R.id.img_host_head:
                //个人主页
                Intent intent2 = new Intent(getApplicationContext(), PersonalHomePageActivity.class);
                intent2.putExtra("uid", mData.getHost_uid());
                intent2.putExtra("head_url", mData.getHost_user().getAvatar());
                intent2.putExtra("user_name", mData.getHost_user().getUsername());
                startActivity(intent2);
                break;
            case R.id.img_maixu:
                // Mode 1 is host mode, in which the withdraw button is never shown.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                    showMaiPopList(1);
                } else {
                    showMaiPopList(0);
                }
                break;
            case R.id.img_comments:
                showCommentDialog();
                break;
            case R.id.img_camera:
                // Camera ids follow the inline note: 1 - id flips 0 to 1 and 1 to 0, and a closed
                // camera (-1) is switched to the front camera (0).
                if (-1 != ILiveRoomManager.getInstance().getActiveCameraId()) {
                    //-1: close, 0: front, 1: back
                    ILiveRoomManager.getInstance().switchCamera(1 - ILiveRoomManager.getInstance().getActiveCameraId());
                } else {
                    ILiveRoomManager.getInstance().switchCamera(0);
                }
                break;
            case R.id.img_mai:
                // Requesting a link is viewer-only; the host's tap does nothing.
                if (CINAPP.getInstance().getUId() != mData.getHost_uid()) {
                    //与主播连麦
                    showAlertDialog("是否与主播进行连麦", "确定", "取消", 1);
                }
                break;
            case R.id.img_send_redPackage:
                //发红包
                Intent intent3 = new Intent(getApplicationContext(), SendRedEnvelopeActivity.class);
                intent3.putExtra("tid", id);
                // The usertype extra is added only for the host; viewers send none.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                    intent3.putExtra("usertype", 1);
                }
                startActivity(intent3);
                break;
            // Sends stop_wait so the viewer leaves the queue; the updated list comes back in a
            // later "request" push.
            case R.id.tv_handle:
                //处理连麦
                JSONObject json1 = new JSONObject();
                try {
                    json1.putOpt("action", "stop_wait");
                    json1.putOpt("uid", CINAPP.getInstance().getUId() + "");
                    json1.putOpt("tid", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.sendMessage(json1.toString());
                maiPopup.dismiss();
                break;
            // Grab request for the packet stored by RedPacketSetData. The id is cleared after
            // sending, so a second tap sends an empty id. The animation repeats forever until
            // RedPacketPopShow clears it when the reply arrives.
            case R.id.img_package_anim:
                //抢红包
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

    /**
     * 0领取页面，1详情页面，2红包已被领完
     */
    private void RedPacketPopShow(int type, String headurl, String open_title, String msg, String money) {
        // Built on first use and kept; the window created from the inflated content is focusable
        // so it takes touches.
        if (redPacketPop == null) {
            redPacketPop = new PopupWindow(HostVidelLiveActivity.this);
            View contentView = LayoutInflater.from(HostVidelLiveActivity.this).inflate(R.layout.red_packet_popview, null);
            redPacketPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 显示弹出窗
            redPacketPop.setBackgroundDrawable(new ColorDrawable(0));
            rl_open = contentView.findViewById(R.id.rl_open);
            rl_open.setOnClickListener(this);
            rl_openimg = contentView.findViewById(R.id.rl_openimg);
            rl_packet_money = contentView.findViewById(R.id.rl_packet_money);
            ll_packet_null = contentView.findViewById(R.id.ll_packet_null);
            img_open_head = contentView.findViewById(R.id.img_open_head);
            img_openimg_head = contentView.findViewById(R.id.img_openimg_head);
            img_pop_back = contentView.findViewById(R.id.img_pop_back);
            img_pop_back.setOnClickListener(this);
            img_package_anim = contentView.findViewById(R.id.img_package_anim);
            img_package_anim.setOnClickListener(this);
            tv_open_title = contentView.findViewById(R.id.tv_open_title);
            tv_openimg_title = contentView.findViewById(R.id.tv_openimg_title);
            tv_openimg_msg = contentView.findViewById(R.id.tv_openimg_msg);
            tv_money = contentView.findViewById(R.id.tv_money);
        }
        // Stops the spinning started by a previous grab before the popup shows the new state.
        img_package_anim.clearAnimation();
        GlideUtils.loadImageViewRound(HostVidelLiveActivity.this, headurl, img_open_head);
        GlideUtils.loadImageViewRound(HostVidelLiveActivity.this, headurl, img_openimg_head);
        tv_open_title.setText(open_title + "发来红包");
        tv_openimg_title.setText(open_title + "的红包");
        tv_openimg_msg.setText(msg);
        tv_money.setText(money);
        // Type 0 shows only the open view; type 1 shows header and amount; type 2 shows header and
        // the empty notice. Any other type leaves visibility unchanged.
        switch (type) {
            case 0://未领取
                rl_open.setVisibility(View.VISIBLE);
                rl_openimg.setVisibility(View.GONE);
                rl_packet_money.setVisibility(View.GONE);
                ll_packet_null.setVisibility(View.GONE);
                break;
            case 1://详情页面
                rl_open.setVisibility(View.GONE);
                rl_openimg.setVisibility(View.VISIBLE);
                rl_packet_money.setVisibility(View.VISIBLE);
                ll_packet_null.setVisibility(View.GONE);
                break;
            case 2://红包已被领完
                rl_open.setVisibility(View.GONE);
                rl_openimg.setVisibility(View.VISIBLE);
                rl_packet_money.setVisibility(View.GONE);
                ll_packet_null.setVisibility(View.VISIBLE);
                break;
        }
        // Already showing means only the contents were refreshed.
        if (!redPacketPop.isShowing()) {
            redPacketPop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 点击红包
     */
    private void RedPacketSetData(int type, String headurl, String uName, String redId, String msg, String money, String uid, int position) {
        // Translates a chat row's state into popup content; only unopened packets record the ids
        // and row index needed for the grab request.
        Log.e("aaa", position + "=======position///money=======" + money);
        if (type == 0) {//未领取
            // The amount stays blank until the server's request_bag reply supplies it.
            RedPacketPopShow(0, headurl, uName, msg, "");
            //请求领取红包请求参数
            redwallet_id = redId;
            from_uid = uid;
            red_position = position;
        } else if (type == 1) {//已领取
            RedPacketPopShow(1, headurl, uName, msg, money);
        } else if (type == 2) {//已领完
            RedPacketPopShow(2, headurl, uName, "", "");
        }
    }

    /**
     * 发送弹幕
     */
    private void BarragePop(String msg) {
        // A new window is made for every call, so several messages can be on screen at once, each
        // removed on its own timer.
        PopupWindow barragePop = new PopupWindow(HostVidelLiveActivity.this);
        View contentView = LayoutInflater.from(HostVidelLiveActivity.this).inflate(R.layout.barrage_pop_view, null);
        TextView tv_hint = contentView.findViewById(R.id.tv_hint);
        tv_hint.setText(msg);
        barragePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        barragePop.setAnimationStyle(R.style.AnimationLeftFade);
        // 显示弹出窗
        barragePop.setBackgroundDrawable(new ColorDrawable(0));
        barragePop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.LEFT | Gravity.CENTER, 0, 0);
        // The Handler is created on the calling thread's looper; the popup is dismissed 2000 ms
        // after it is shown.
        Handler handler = new Handler();
        PopupWindow finalBarragePop = barragePop;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finalBarragePop.dismiss();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    /**
     * The window is built once, but the click listeners are set again on every call; both choices
     * finish the activity, and onDestroy sends logout with the chosen logouttype.
     */
    private void ClosePopInit() {
        if (closePop == null) {
            closePop = new PopupWindow(HostVidelLiveActivity.this);
            View contentView = LayoutInflater.from(HostVidelLiveActivity.this).inflate(R.layout.close_pop_view, null);
            tv_close = contentView.findViewById(R.id.tv_close);
            tv_temporary = contentView.findViewById(R.id.tv_temporary);
            closePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 显示弹出窗
            closePop.setBackgroundDrawable(new ColorDrawable(0));
        }
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logouttype = 1;
                finish();
            }
        });
        tv_temporary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logouttype = 2;
                finish();
            }
        });
        closePop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.TOP, 0, 0);
    }

    /**
     * Creates the queue popup together with maiListAdapter in viewer mode (0); setData later
     * switches the mode for the host.
     */
    private void MaiPopInit() {
        if (maiPopup == null) {
            maiPopup = new PopupWindow(HostVidelLiveActivity.this);
            View contentView = LayoutInflater.from(HostVidelLiveActivity.this).inflate(R.layout.mai_pop_view, null);
            maiPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            maiPopup.setAnimationStyle(R.style.AnimationRightFade);
            // 显示弹出窗
            maiPopup.setBackgroundDrawable(new ColorDrawable(0));
            // The vice row, withdraw button and down button are kept as fields because like_count
            // messages update them even while the popup is hidden.
            lv_items = contentView.findViewById(R.id.lv_items);
            lv_items.setLayoutManager(new LinearLayoutManager(HostVidelLiveActivity.this));
            maiListAdapter = new MaiListAdapter(mixList, 0);
            lv_items.setAdapter(maiListAdapter);
            ll_vice = contentView.findViewById(R.id.ll_vice);
            img_vice_head = contentView.findViewById(R.id.img_vice_head);
            tv_vice_name = contentView.findViewById(R.id.tv_vice_name);
            tv_vice_down = contentView.findViewById(R.id.tv_vice_down);
            tv_vice_down.setOnClickListener(this);
            tv_handle = contentView.findViewById(R.id.tv_handle);
            tv_handle.setOnClickListener(this);
        }
    }

    /**
     * 连麦队列展示
     */
    private void showMaiPopList(int type) {
        // After init the popup already exists, so this normally takes the else branch and pushes
        // the current mixList into the adapter.
        if (maiPopup == null) {
            MaiPopInit();//初始化弹窗
        } else {
            maiListAdapter.setNewData(mixList);
        }
        tv_handle.setVisibility(View.GONE);
        // A viewer sees the withdraw button only if their own uid is in the queue; with an empty
        // queue it stays hidden.
        if (type == 0) {//主播不展示，可能存在给自己发连麦请求
            for (int i = 0; i < mixList.size(); i++) {
                if (CINAPP.getInstance().getUId() == mixList.get(i).getUid()) {
                    tv_handle.setVisibility(View.VISIBLE);
                }
            }
        }
        // The accept button sends start_mix naming the queued user as receiver and records them in
        // mix_uid, so a later stopMix names the right user.
        maiListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_ok:
                        JSONObject json = new JSONObject();
                        try {
                            json.putOpt("action", "start_mix");
                            json.putOpt("receiver", mixList.get(position).getUid() + "");//对方UID
                            json.putOpt("receiver_id", mixList.get(position).getUid() + "");//对方UID
                            json.putOpt("tid", id);
                            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                            json.putOpt("message_type", "11");//手机类型（11：手机端,0：pc端）
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mix_uid = mixList.get(position).getUid();//连麦用户的ID
                        listener.sendMessage(json.toString());
                        maiPopup.dismiss();
                        break;
                }
            }
        });
        // Shown on the right edge, offset 500 px down.
        maiPopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.RIGHT, 0, 500);
    }

    /**
     * 添加关注
     */
    private void addFocus() {
        // One endpoint toggles follow and unfollow; the server's reply message says which one
        // happened.
        PostBuilder postBuilder = (PostBuilder) mClient.postBuilder().url("https://app.example/index.php/api/user_focus/add_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("buid", mData.getHost_uid() + "");
        postBuilder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addFocus", response);
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                // The button style is switched by matching the exact reply text; any other message
                // only shows as a toast.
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

    /**
     * 点击发评论
     */
    private void showCommentDialog() {
        // The dialog returns the typed text through doPositive; the keyboard is hidden before the
        // text is sent as a plain message.
        FragmentManager fragmentManager = getFragmentManager();
        CustomDialog dialogFragment = new CustomDialog(new DialogListener() {
            @Override
            public void doPositive(String str, View v) {
                //点击发送
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 失去焦点
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                //发送
                Send("0", str, "", "", 0);
            }
        });
        dialogFragment.show(fragmentManager, "commentDialog");
    }

    /**
     * Builds a "send" action; the server echoes it back as "send", and only then is it added to
     * chatData through setNewData.
     */
    private void Send(String message_type, String content, String audio, String picture, int time) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
            json.putOpt("action", "send");
            json.putOpt("message_type", message_type);//发送文字类型(0：普通消息，1：语音类型，2:图片类型，3:直播间点歌,13:商品分享)
            json.putOpt("content", content);
            json.putOpt("audio", audio);
            // Duration is included only for positive values, so text messages (time 0) carry no
            // time field.
            if (time > 0) {
                json.putOpt("time", time);//语音时间
            }
            json.putOpt("picture", picture);
            json.putOpt("live_chat", "0");//直播聊天（0视频弹幕聊天，1语音弹幕聊天）
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    /**
     * 用户选择事件
     */
    private void showAlertDialog(String msg, String confirm, String cancel, int type) {
        // Dialog types: 1 requests a link, 2 chooses close or suspend, 3 closes the own link, 4
        // ends the host's link, 5 starts the broadcast, 6 finishes. Type 0 has no case, so it only
        // informs.
        alertLog = DialogUIUtils.showAlert(HostVidelLiveActivity.this, "提示", msg, "", "", confirm, cancel, false, true, false, new DialogUIListener() {
            @Override
            public void onPositive() {
                // Only the confirm button acts, except for type 2, whose cancel button suspends
                // instead of closing.
                switch (type) {
                    case 1:
                        //申请连麦
                        setRequestMsg();
                        break;
					case 2:
						logouttype = 1;
						finish();
						break;
                    case 3:
                        closeMai(0);
                        break;
                    case 4:
                        //主播关闭连麦
                        stopMix(1);
                        imgClose.setVisibility(View.GONE);
                        break;
                    case 5:
                        //主播开始直播
                        if (mData.getRoomnum() == 0) {
                            showAlertDialog("直播开启失败", "确定", "", 6);
                        } else {
                            imgCamera.setVisibility(View.VISIBLE);
                            showLoading("开启直播中...");
                            createRoom(mData.getRoomnum());
                        }
                        break;
                    case 6:
                        finish();
                        break;
                }
            }

            @Override
            public void onNegative() {
                switch (type) {
					case 2:
						logouttype = 2;
						finish();
						break;
				}
            }
        }).show();
    }

    private void showLoading(String msg) {
        // Each call replaces the stored dialog, so only the newest one can be dismissed through
        // this field.
        loading = DialogUIUtils.showLoading(HostVidelLiveActivity.this, msg, false, true, false, true).show();
    }

    /**
     * Host start-up: creates the SDK room as LiveMaster with the room number from the detail
     * response.
     */
    private void createRoom(int roomId) {
        // The sub-view callback is set before createRoom; when the view exists, camera 0 (front,
        // per the camera note above) is enabled.
        surfaceHost.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {//进行上麦等需要Video的操作之前，请务必先设置回调接口
            @Override
            public void onSubViewCreated() {
                //打开摄像头
                ILiveRoomManager.getInstance().enableCamera(0, true);
            }
        });
        ILVLiveRoomOption option = (ILVLiveRoomOption) new ILVLiveRoomOption(ILiveLoginManager.getInstance().getMyUserId() + "")//用户自己的id
                .autoCamera(true)//是否自动打开摄像头
                .videoMode(1)
                .controlRole("LiveMaster")//角色配置，角色在web端配置过的身份
                .autoFocus(true);//是否自动定焦
        ILVLiveManager.getInstance().createRoom(roomId, option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.e("aaa", "createRoom----" + data.toString());
                JSONObject json = new JSONObject();
                try {
                    // refresh_connect tells the server the host is live; viewers receiving it run
                    // joinRoom.
                    json.putOpt("action", "refresh_connect");
                    json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                    json.putOpt("tid", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.sendMessage(json.toString());
                // Clears the "starting" dialog and hides the start button so the room is not
                // created twice.
                loading.dismiss();
                imgStart.setVisibility(View.GONE);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e("aaa", "onError----" + errMsg + "///errCode==" + errCode);
                loading.dismiss();
                // Type 6 closes the activity after the failure notice.
                showAlertDialog("直播开启失败","确定","",6);
            }
        });
    }

    private void joinRoom(int roomId) {
        // 0 means no room yet; dialog type 0 only informs, and the viewer waits for
        // refresh_connect.
        if (roomId == 0) {
            showAlertDialog("主播还未开播", "确定", "", 0);
        } else {
            // Viewers enter as Guest with camera and mic off; they publish only after joinMai.
            ILVLiveRoomOption option = new ILVLiveRoomOption("");//用户自己的id,可以不填
            option.autoCamera(false)//是否自动打开摄像头
                    .videoMode(1)
                    .controlRole("Guest")//角色配置，角色在web端配置过的身份
                    .autoMic(false);//是否自动打开MIC
            ILVLiveManager.getInstance().joinRoom(roomId, option, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.e("aaa", "createRoom----" + data.toString());
                    Toast.makeText(getApplicationContext(), "进入直播间成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.e("aaa", "onError----" + errMsg + "///errCode==" + errCode);
                    //10010 	主播还没有初始化完成， 房间不存在
                    if (errCode == 10010) {
                        showAlertDialog("主播还未开播", "确定", "", 0);
                    }
                }
            });
        }
    }

    /**
     * Promotes this viewer to a LiveGuest video member when the host has accepted the link.
     */
    private void joinMai() {
        ILVLiveManager.getInstance().upToVideoMember("LiveGuest", true, true, new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                // Marks this user as linked so the back key and onDestroy end the link.
                host_type = 2;
                imgClose.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(),"连麦成功",Toast.LENGTH_SHORT).show();
                JSONObject json = new JSONObject();
                try {
                    // user_mix tells the host's client to show its close button.
                    json.putOpt("action", "user_mix");
                    json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                    json.putOpt("tid", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.sendMessage(json.toString());
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e("aaa", "onError----" + errMsg + "///errCode==" + errCode);
            }
        });
    }

    /**
     * 关闭连麦
     */
    private void closeMai(int type) {
        // Drops back to an ordinary Guest. Type 0 (own choice) also tells the server with
        // stopMix(2); type 1 comes from a server stop_mix, so nothing more is sent.
        ILVLiveManager.getInstance().downToNorMember("Guest", new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                //0主播关闭（默认）1用户关闭，2用户挂起
                if (type == 0) {
                    stopMix(2);
                }
                imgClose.setVisibility(View.GONE);
                host_type = 0;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e("aaa", "onError----" + errMsg + "///errCode==" + errCode);
            }
        });
    }

    /**
     * 申请连麦
     */
    private void setRequestMsg() {
        // Queue request to the host: receiver is this user and receiver_id is the host. For id
        // "15" the mix names are "tid_15" and "stream_15".
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "request");
            json.putOpt("receiver", CINAPP.getInstance().getUId() + "");
            json.putOpt("receiver_id", mData.getHost_uid() + "");
            json.putOpt("tid", id);
            json.putOpt("message_type", "10");//手机类型（10：手机端,0：pc端）
            json.putOpt("mix_appname", "tid_" + id);//混流流号
            json.putOpt("mix_stream_name", "stream_" + id);//混流流号
            json.putOpt("deal_status", "0");//处理类型（0：未处理 -1：拒绝 1：接受）
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    /**
     * 关闭连麦申请
     */
    private void stopMix(int host_type) {
        // The parameter hides the host_type field. A 0 mix_uid means the host accepted nobody
        // here, so the sender is taken to be the linked user, as when a viewer closes their own
        // link.
        if (mix_uid == 0) {
            mix_uid = CINAPP.getInstance().getUId();
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "stop_mix");
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("host_uid", mData.getHost_uid() + "");
            json.putOpt("mix_uid", mix_uid + "");//连麦用户ID
            json.putOpt("tid", id);
            // 1 is sent by the host's close, 2 by a viewer closing or leaving.
            json.putOpt("host_type", host_type);//0主播关闭（默认）1用户关闭，2用户挂起
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    /**
     * websocket链接成功方法
     */
    @Override
    public void OnOpen() {
        // First message on every connection: binds this uid to the room so the server can push
        // room events to it.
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
        // Heartbeats are answered at once on the socket thread; only exact ping text counts, and
        // everything else goes to the main thread.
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
            // what 1 marks a socket payload for handleMessage, because views may only be changed
            // on the main thread.
            Message message = new Message();
            message.what = 1;
            message.obj = jsonObject;
            handler.sendMessage(message);
        }
    }

    /**
     * Socket failures are ignored; no reconnect is attempted.
     */
    @Override
    public void onFailure() {

    }

    /**
     * Main-thread dispatcher: 1 socket payload, 2 heart animation, -1 start Alipay, -2 Alipay
     * result, -3 launch WeChat Pay.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                SocketMessage data = gson.fromJson((String) msg.obj, SocketMessage.class);
                // The bind acknowledgement is matched by its message text; it triggers like_count,
                // whose reply carries counts, queue, current link and red-packet state.
                if (data.getMsg().equals("绑定成功")) {
                    //绑定成功后查询直播间人数
                    JSONObject json = new JSONObject();
                    try {
                        json.putOpt("action", "like_count");
                        json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                        json.putOpt("tid", id);
                        json.putOpt("message_type", "6");//手机类型（6：手机端,0：pc端）
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.sendMessage(json.toString());
                } else if (data.getCode() == 1002) {
                    Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                    if (data.getData().getAction().equals("stop_mix") || data.getData().getAction().equals("error_connect")) {
                        if (mData.getHost_uid() == CINAPP.getInstance().getUId()) {//主播关闭
                            host_type = 0;
                            imgClose.setVisibility(View.GONE);
                        } else {
                            if (host_type == 2) {//用户关闭
                                //关闭退出当前连麦
                                closeMai(1);
                                imgClose.setVisibility(View.GONE);
                            }
                        }
                    }
                    // error_connect ends all handling; a viewer is told the host left and its link
                    // is closed with a stop_mix.
                    if (data.getData().getAction().equals("error_connect")) {
                        if (CINAPP.getInstance().getUId() != mData.getHost_uid()) {
                            showAlertDialog("主播已退出直播间", "确定", "", 0);
                            closeMai(0);
                        }
                        return;
                    }
                } else if (data.getData().getAction().equals("request")) {
                    //主播服务端主动推送麦序列表
                    mixList = data.getData().getMix_live_list();
                    mixAdapter.updata(mixList);
                    if (maiListAdapter != null) {
                        maiListAdapter.setNewData(mixList);
                    }
                } else if (data.getData().getAction().equals("user_mix")) {
                    // Only the host reacts to a guest going live, by showing its close button.
                    if (mData.getHost_uid() == CINAPP.getInstance().getUId()) {
                        imgClose.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Viewers handle refresh_connect (host went live, so join) and start_mix (host
                    // accepted, so go on mic) and then stop.
                    if (mData.getHost_uid() != CINAPP.getInstance().getUId()) {
                        if (data.getData().getAction().equals("refresh_connect")) {
                            joinRoom(mData.getRoomnum());
                            return;
                        } else if (data.getData().getAction().equals("start_mix")) {
                            //主播发送消息用户应立即上麦
                            joinMai();
                            return;
                        }
                    }
                    // A new packet was posted somewhere in the room; the entry icon stays until
                    // like_count reports none.
                    if (data.getData().getAction().equals("post_bag")) {
                        imgRedPackage.setVisibility(View.VISIBLE);
                    } else {
                        if (data.getMsg().equals("开始上麦")) {
                            Toast.makeText(getApplicationContext(), "开始连麦", Toast.LENGTH_SHORT).show();
                        }
                        // Only the host's own logout matters; other users' logouts and echoes of
                        // this user's are ignored.
                        if (data.getData().getAction().equals("logout")) {
                            if (data.getData().getUser().getUid() != CINAPP.getInstance().getUId()) {
                                if (data.getData().getUser().getUid() == mData.getHost_uid()) {
                                    showAlertDialog("主播已退出直播间", "确定", "", 0);
                                    closeMai(0);
                                }
                            }
                        } else if (data.getData().getAction().equals("like") || data.getData().getAction().equals("like_count")) {
                            showLike(data.getData());
                            if (data.getData().getAction().equals("like")) {
                                handler.sendEmptyMessage(2);
                            } else {
                                mixList = data.getData().getMix_live_list();
                                mixAdapter.updata(mixList);
                                if (maiListAdapter != null) {
                                    maiListAdapter.setNewData(mixList);
                                }
                                // A nonzero Mix_ing uid is the currently linked user; the down
                                // button is shown only to that user or to the host.
                                if (data.getData().getMix_ing().getUid() != 0) {//是否有正在连麦的用户？0没有，其他为有
                                    if (maiPopup != null) {
                                        ll_vice.setVisibility(View.VISIBLE);
                                        GlideUtils.loadImageViewRound(HostVidelLiveActivity.this, data.getData().getMix_ing().getAvatar(), img_vice_head);
                                        tv_vice_name.setText(data.getData().getMix_ing().getUsername());
                                        if (data.getData().getMix_ing().getUid() == CINAPP.getInstance().getUId() || CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                                            tv_vice_down.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_vice_down.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    if (maiPopup != null) {
                                        ll_vice.setVisibility(View.GONE);
                                        img_vice_head.setImageDrawable(getResources().getDrawable(R.mipmap.ic_jb));
                                        tv_vice_name.setText("");
                                    }
                                }
                                // The packet icon follows live_bag: a nonzero uid means a packet
                                // is still open.
                                if (data.getData().getLive_bag().getUid() != 0) {//红包
                                    imgRedPackage.setVisibility(View.VISIBLE);
                                } else {
                                    imgRedPackage.setVisibility(View.GONE);
                                }
                            }
                        } else if (data.getData().getAction().equals("fail_bag")) {
                            //红包已被抢完
                            RedPacketPopShow(2, data.getData().getAvatar(), data.getData().getUsername(), "", "");
                            // The server reports the packet empty, so the row at red_position is
                            // marked empty and will open as type 2 from now on.
                            chatData.get(red_position).setIs_empty(1);
                            liveChatAdapter.notifyDataSetChanged();
                        } else if (data.getData().getAction().equals("request_bag")) {
                            //抢领红包成功
                            RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getRedwallet_msg(), data.getData().getMoney());
                            // A successful grab marks the row accepted and stores the amount, so
                            // reopening it shows type 1 with the money.
                            chatData.get(red_position).setHas_accept(1);
                            chatData.get(red_position).setMoney(data.getData().getMoney());
                            liveChatAdapter.notifyDataSetChanged();
                        } else if (data.getData().getAction().equals("share_self_bag")) {
                            RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getTitle(), data.getData().getMoney());
                        } else if (data.getData().getAction().equals("share_host_bag")) {
                            RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getTitle(), data.getData().getMoney());
                        } else if (data.getData().getAction().equals("send")) {
                            //接收弹幕消息展示聊天框
                            setNewData(data.getData());
                        }
                    }
                }
            } else if (msg.what == 2) {
                DoLike();
            } else if (msg.what == -1) {
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts
                // the result back as what -2.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(HostVidelLiveActivity.this);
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
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Only status "9000" counts as success; it closes the gate and joins the room, and
                // any other status shows a failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    CINAPP.toastMsg("支付成功");
                    firstSharePop.dismiss();
                    joinRoom(mData.getRoomnum());
                } else {
                    CINAPP.toastMsg("支付失败");
                }
            } else if (msg.what == -3) {
                // Copies the server's WeChat pay parameters into the request; the outcome comes
                // back through onEventPost, not here.
                PayReq req = new PayReq();
                req.appId = WXData.getAppid();
                req.partnerId = WXData.getPartnerid();
                req.prepayId = WXData.getPrepayid();
                req.nonceStr = WXData.getNoncestr();
                req.timeStamp = WXData.getTimestamp();
                req.packageValue = WXData.getPackageX();
                req.sign = WXData.getSign();
                msgApi.sendReq(req);
            }
        }
    };

    /**
     * Supplies heart images to DivergeView; the tag is the Integer index that DoLike passes.
     */
    private class Provider implements DivergeView.DivergeViewProvider {

        @Override
        public Bitmap getBitmap(Object obj) {
            // get bitmap by tag object
            return mList == null ? null : mList.get((Integer) obj);
        }
    }

    /**
     * Updates the online count and formats likes. 12345 gives "1.23万"; 1500 gives "1.50k"; exactly
     * 10000 is not over 10000 and gives "10.00k"; 1000 gives "1000" (whole number).
     */
    public void showLike(SocketMessage.DataBean data) {
        num = data.getLike_count();
        tvPeople.setText("" + data.getOnline_count());
        int num2 = new Double(num).intValue();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (num > 10000) {
            Double i = num / 10000;
            tvLikeNum.setText(decimalFormat.format(i) + "万");
        } else if (num > 1000) {
            Double i = num / 1000;
            tvLikeNum.setText(decimalFormat.format(i) + "k");
        } else {
            tvLikeNum.setText(num2 + "");
        }
    }

    /**
     * Cycles through the six hearts, wrapping back to 0 after index 5.
     */
    public void DoLike() {
        if (mIndex >= mList.size()) mIndex = 0;
        mDivergeView.startDiverges(mIndex);
        mIndex++;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation changes are only logged; the layout is not changed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("aaa", "当前屏幕为横屏");
        } else {
            Log.e("aaa", "当前屏幕为竖屏");

        }
    }

    /**
     * 新增一条数据,并刷新界面
     */
    public void setNewData(SocketMessage.DataBean data) {
        // Measured before the row is added, so it reflects where the reader was, not the new item
        // count.
        is_bottom = isVisBottom(rvList);
        ChatDataBean newData = new ChatDataBean();
        newData.setAvatar(data.getAvatar());
        newData.setUsername(data.getUsername());
        newData.setMessage(data.getMessage());
        newData.setMessage_type(data.getMessage_type());
        newData.setMessage_type_number(data.getMessage_type_number());
        newData.setUid(data.getUid());
        newData.setCtime(data.getCtime());
        newData.setMoney(data.getMoney());
        newData.setRedwallet_id(data.getRedwallet_id());
        newData.setRedwallet_msg(data.getRedwallet_msg());

        ChatDataBean.UserBean user = new ChatDataBean.UserBean();
        user.setUid(data.getUser().getUid());
        user.setAvatar(data.getUser().getAvatar());
        user.setMobile(data.getUser().getMobile());
        user.setScore(data.getUser().getScore());
        user.setUsername(data.getUser().getUsername());
        newData.setUser(user);
        // Message fields and the nested user are copied into a new ChatDataBean and appended;
        // earlier rows keep their positions, which red_position depends on.
        chatData.add(newData);
        liveChatAdapter.notifyDataSetChanged();
        // Scrolls to the newest row if the reader was already at the bottom or if the message is
        // this user's own.
        if (is_bottom) {
            //显示在最下边
            rvList.scrollToPosition(liveChatAdapter.getItemCount() - 1);
        } else {
            if (CINAPP.getInstance().getUId() == data.getUser().getUid()) {
                rvList.scrollToPosition(liveChatAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * True only when at least one child is laid out, the last visible row is the final item and
     * the list is idle; an empty list or an active fling gives false.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is handled here without calling super: the host gets the close popup, a linked
        // viewer must confirm unlinking first, and anyone else finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是返回键则摧毁activity
            if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                ClosePopInit();
            } else {
                if (host_type == 2) {
                    //关闭退出当前连麦
                    showAlertDialog("是否关闭连麦", "确定", "取消", 3);
                } else {
                    finish();
                }
            }
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 请求微信分享
     */
    private void requestShare() {
        // Asks the server for red-packet share content; on code 200 it stores it and opens the
        // share board in type 1.
        PostBuilder postBuilder = (PostBuilder) mClient.postBuilder().url("https://app.example/index.php/im/red_wallet/request_share")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tid", id + "")
                .putParams("token", CINAPP.getInstance().getToken() + "");
        postBuilder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("requestShare", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    RequestShare data = gson.fromJson(response, RequestShare.class);
                    shareData = data.getData();
                    ToShare(1);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    /**
     * Room share: a web card for this tid with the room cover, title and summary from mData.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image = new UMImage(HostVidelLiveActivity.this, mData.getCover());
            UMWeb web = new UMWeb("http://app.example/index.php/im/share/live?tid=" + id);
            web.setTitle(mData.getTitle());//标题
            web.setDescription(mData.getSummary());//描述
            web.setThumb(image);  //缩略图

            new ShareAction(HostVidelLiveActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(new CustomShareListener(HostVidelLiveActivity.this)).share();
        }
    };

    /*
      红包分享
     */
    private ShareBoardlistener shareBoardlistener2 = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image = new UMImage(HostVidelLiveActivity.this, shareData.getImg());
            UMWeb web = new UMWeb(shareData.getShare_url());
            web.setTitle(shareData.getTitle());//标题
            web.setDescription(shareData.getSummary());//描述
            web.setThumb(image);  //缩略图

            new ShareAction(HostVidelLiveActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(new CustomShareListener(HostVidelLiveActivity.this)).share();
        }
    };

    /**
     * The same four-platform board is used for both shares; type 0 picks the room listener and any
     * other value picks the red-packet one.
     */
    private void ToShare(int type) {
        ShareAction shareAction = new ShareAction(HostVidelLiveActivity.this)
                .setDisplayList(com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(mData.getTitle());

        if (type == 0) {
            shareAction.setShareboardclickCallback(shareBoardlistener)
                    .open();
        } else {
            shareAction.setShareboardclickCallback(shareBoardlistener2)
                    .open();
        }
    }

    /**
     * 添加分享日志
     */
    private void addShareLog(SHARE_MEDIA platform) {
        //记录用户分享行为
        //1、qq 2 qq空间 3 微信 4微信朋友圈 5微博 6微信小程序(必填)
        int share_type = 0;
        // Maps the platform enum name to the server's code, QQ 1 through WEIXIN_CIRCLE 4; any
        // other platform stays 0.
        if (platform.name().equals("QQ")) {
            share_type = 1;
        } else if (platform.name().equals("QZONE")) {
            share_type = 2;
        } else if (platform.name().equals("WEIXIN")) {
            share_type = 3;
        } else if (platform.name().equals("WEIXIN_CIRCLE")) {
            share_type = 4;
        }
        // Type is fixed at "4" and the room id is sent as "id"; the response is only logged.
        PostBuilder postBuilder = (PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) mClient.postBuilder().url("https://app.example/index.php/im/im/add_share_log")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("type", "4")
                .putParams("title", mData.getTitle()))//标题分享
                .putParams("share_type", share_type + ""))//1、qq 2 qq空间 3 微信 4微信朋友圈 5微博 6微信小程序(必填)
                .putParams("id", id + ""))
                .putParams("token", CINAPP.getInstance().getToken() + "");
        postBuilder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addShareLog", response);
                new Gson();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    /*
    分享回调的CustomShare
     */
    private class CustomShareListener implements UMShareListener {

        /**
         * Held weakly so a late share callback does not keep the finished activity alive; the
         * toasts then get a null context.
         */
        private WeakReference<HostVidelLiveActivity> mActivity;

        private CustomShareListener(HostVidelLiveActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoading("正在分享...");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share made while the gate is showing counts as passing it: the gate
            // closes and the room is joined.
            if (firstSharePop != null && firstSharePop.isShowing()) {
                firstSharePop.dismiss();
                joinRoom(mData.getRoomnum());
            }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK relies on this forward to receive results from the platform apps it
        // launched.
        UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * 根据ID查询用户信息
     */
    private void userInfo(){
        mClient.getBuilder().url("https://app.example/index.php/api/User/userInfo")
                .putParams("user_id",CINAPP.getInstance().getUId()+"")
                .putParams("token",CINAPP.getInstance().getToken()+"")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("userInfo",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                // Only code 200 updates uMoney; otherwise the balance stays 0 and the balance
                // option refuses payment.
                if(returnData.getCode() == 200){
                    UserInfo data = gson.fromJson(response,UserInfo.class);
                    uMoney = data.getData().getMoney();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());

            }
        });
    }

    /**
     * 支付选择弹窗*/
    private void ShowMoreDialog() {
        MoreDialog2 moreDialog = new MoreDialog2(HostVidelLiveActivity.this,
                R.style.MyDialogStyle, "余额（" + uMoney + ")", "支付宝支付",
                "微信支付", new OnCustomDialogListener2() {
            @Override
            public void doOneItem() {
                // The balance must cover the fixed amount of 1; for example, a balance of 0.5 only
                // shows the refusal toast.
                if (1 > uMoney) {
                    CINAPP.toastMsg("您的余额不足,请使用其他支付方式");
                } else {
                    createWallet(1);
                }
            }

            @Override
            public void doTwoItem() {
                createWallet(0);
            }

            @Override
            public void doThreeItem() {
                // WeChat Pay is offered only when the installed app's API level reaches the SDK's
                // pay-support level.
                boolean isPaySupported = msgApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                Log.e("aaa", isPaySupported + "=====isPaySupported");
                if (isPaySupported) {//微信支付
                    createWallet(2);
                } else {
                    CINAPP.toastMsg("您当前微信版本不支持在线支付，请先更新微信版本");
                }
            }
        });
        moreDialog.show();
    }

    /**
     * 创建钱包并支付入群费用
     * @param pay_type 1 余额支付 0支付宝支付 2微信支付*/
    private void createWallet(int pay_type) {
        // Creates a 1-unit, single-share wallet (type 2) paid with pay_type: 1 balance, 0 Alipay,
        // 2 WeChat.
        showLoading("处理中...");
        PostBuilder postBuilder = (PostBuilder) (
        (PostBuilder) (
        (PostBuilder) (
        (PostBuilder) (
        (PostBuilder) (
        (PostBuilder) mClient.postBuilder().url("https://app.example/index.php/im/red_wallet/create_wallet")
                .putParams("uid",CINAPP.getInstance().getUId()+"")
                .putParams("tid",id+"")
                .putParams("token", CINAPP.getInstance().getToken()))
                .putParams("money","1"))
                .putParams("type","2"))
                .putParams("pay_type",pay_type+""))
                .putParams("num","1"))
                .putParams("msg","");
        postBuilder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("createWallet",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if(returnData.getCode() == 200){
                    // Balance payment finishes here and joins the room; the other two types take
                    // the returned trade number on to the matching config request.
                    if(pay_type == 1){
                        CINAPP.toastMsg(returnData.getMsg());
                        loading.dismiss();
                        firstSharePop.dismiss();
                        joinRoom(mData.getRoomnum());
                    }else if(pay_type == 0){
                        CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                        getALIPayData(data.getData().getOut_trade_no());
                    }else if(pay_type == 2){
                        CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                        getWXPayData(data.getData().getOut_trade_no());
                    }
                }else{
                    // A non-200 code only clears the dialog; the gate stays open for another try.
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
            }
        });
    }

    /**
     * 获取支付宝信息
     * tradeNo*/
    private void getALIPayData( String out_trade_no) {
        // Exchanges the trade number for an Alipay order string, then starts payment through
        // handler message -1.
        mClient.postBuilder().url("https://app.example/index.php/mall/pay/ali_pay_config")
                .putParams("out_trade_no",out_trade_no)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getALIPayData",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if(returnData.getCode() == 200){
                    GetALIPayData data = gson.fromJson(response, GetALIPayData.class);
                    orderInfo = data.getData().getResponse();
                    handler.sendEmptyMessage(-1);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
            }
        });
    }

    /**
     * 获取微信信息
     * tradeNo*/
    private void getWXPayData(String out_trade_no){
        // Exchanges the trade number for WeChat pay parameters, stores them in WXData, then
        // triggers handler message -3.
        mClient.postBuilder().url("https://app.example/index.php/mall/pay/get_wx_config")
                .putParams("out_trade_no",out_trade_no)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getWXPayData",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if(returnData.getCode() == 200){
                    GetWXPayData data = gson.fromJson(response, GetWXPayData.class);
                    WXData = data.getData();
                    handler.sendEmptyMessage(-3);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
            }
        });
    }
    /**接收EventBus粘性事件
     * 微信支付回调问题
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event){
        String getMsg = event.getMsg();
        // Acts only while the gate is showing, so an event that arrives with the gate closed
        // changes nothing.
        if (getMsg.equals("WXPay_Succeed")) {
            if(firstSharePop != null && firstSharePop.isShowing()){
                CINAPP.toastMsg("支付成功");
                firstSharePop.dismiss();
                joinRoom(mData.getRoomnum());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A linked viewer who leaves without unlinking first sends stop_mix with type 2.
        if(host_type == 2){
            stopMix(2);
        }
        // logout carries logouttype so the server can tell a close (1) from a suspend (2); it is
        // sent before the socket is closed.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
            json.putOpt("type", logouttype);//1用户关闭，2用户挂起
            json.putOpt("action", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.sendMessage(json.toString());
            listener.closeWebSocket();
        }
        is_active = false;
        // Turns off whichever camera is active before the live SDK is destroyed and the EventBus
        // subscription is removed.
        if (-1 != ILiveRoomManager.getInstance().getActiveCameraId()) {
            //禁用当前摄像头
            ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getActiveCameraId(), false);
        }
        ILVLiveManager.getInstance().onDestory();
        EventBus.getDefault().unregister(this);
    }

}
