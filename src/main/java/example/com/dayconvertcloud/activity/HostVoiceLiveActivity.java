/*
 * Runs one live room screen with slides, chat, likes, a guest mic queue and red packets, for both
 * the host and viewers. onCreate binds views and calls init, which enqueues getDetail; once that
 * returns, setData branches on whether the signed-in uid equals the room's host uid. The host can
 * start the stream, add slides and accept queued viewers; a viewer first passes the share-or-pay
 * gate, then joins the room. A WebSocket opened by initSocket delivers frames to OnMessage, which
 * forwards them to the main-thread handler, and the handler dispatches on the frame's action. The
 * state shared across these paths is mData, host_type, mixList and the red-packet fields, and
 * onDestroy sends a logout frame before it closes the socket.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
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
import com.tencent.mm.opensdk.constants.Build;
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
import example.com.dayconvertcloud.adapter.MaiListAdapter;
import example.com.dayconvertcloud.adapter.MaiSequenceSmallAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.fragment.LiveInteractiveFragment2;
import example.com.dayconvertcloud.fragment.LiveIntroduceFragment;
import example.com.dayconvertcloud.interfaces.ChatDataObserver;
import example.com.dayconvertcloud.interfaces.DialogListener;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener2;
import example.com.dayconvertcloud.interfaces.PassMessageListener;
import example.com.dayconvertcloud.json.CreateWalletData;
import example.com.dayconvertcloud.json.GetALIPayData;
import example.com.dayconvertcloud.json.GetCodeContent;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.GetLiveDetail;
import example.com.dayconvertcloud.json.GetWXPayData;
import example.com.dayconvertcloud.json.RequestShare;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.ChatWebSocket;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.PayResult;
import example.com.dayconvertcloud.utils.YAnimation;
import example.com.dayconvertcloud.utils.bamboy.utils.BlurUtil;
import example.com.dayconvertcloud.view.CustomDialog;
import example.com.dayconvertcloud.view.DivergeView;
import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;
import example.com.dayconvertcloud.view.MoreDialog;
import example.com.dayconvertcloud.view.MoreDialog2;

import ezy.ui.view.BannerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own socket observer (OnOpen, OnMessage, onFailure), as the single click handler
 * for bound views and popup views, as the listener for the tab pager, and as the
 * PassMessageListener through which the chat fragment reports red-packet taps in onMessageData.
 */
public class HostVoiceLiveActivity extends AppCompatActivity implements ChatDataObserver, View.OnClickListener , ViewPager.OnPageChangeListener , PassMessageListener{

    @BindView(R.id.img_back)
    ImageView imgBack;

    @BindView(R.id.img_host_head)
    ImageView imgHostHead;
    @BindView(R.id.tv_host_name)
    TextView tvHostName;
    @BindView(R.id.tv_focus)
    TextView tvFocus;
    @BindView(R.id.tv_like_num)
    TextView tvLikeNum;
    @BindView(R.id.tv_people)
    TextView tvPeople;
    @BindView(R.id.img_rest_back)
    ImageView imgRestBack;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.img_recruitment)
    ImageView imgRecruitment;
    @BindView(R.id.img_redPackage)
    ImageView imgRedPackage;
    @BindView(R.id.img_send_redPackage)
    ImageView imgSendRedPackage;
    @BindView(R.id.img_camera)
    ImageView imgCamera;

    @BindView(R.id.ll_introduce)
    LinearLayout llIntroduce;
    @BindView(R.id.ll_interactive)
    LinearLayout llInteractive;
    @BindView(R.id.ll_ask)
    LinearLayout llAsk;
    @BindView(R.id.img_introduce)
    TextView imgIntroduce;
    @BindView(R.id.img_interactive)
    TextView imgInteractive;
    @BindView(R.id.img_ask)
    TextView imgAsk;
    @BindView(R.id.tv_introduce)
    TextView tvIntroduce;
    @BindView(R.id.tv_interactive)
    TextView tvInteractive;
    @BindView(R.id.tv_ask)
    TextView tvAsk;

    @BindView(R.id.img_on)
    ImageView imgOn;
    @BindView(R.id.img_down)
    ImageView imgDown;

    @BindView(R.id.banner)
    BannerView banner;

    @BindView(R.id.divergeView)
    DivergeView mDivergeView;
    @BindView(R.id.img_like)
    ImageView imgLike;

    @BindView(R.id.img_comments)
    ImageView imgComments;
    @BindView(R.id.img_maixu)
    ImageView imgMaixu;
    @BindView(R.id.img_pic)
    ImageView imgPic;
    @BindView(R.id.rl_banner)
    RelativeLayout rlBanner;

    @BindView(R.id.img_addppt)
    ImageView imgAddppt;
    @BindView(R.id.img_mai)
    ImageView imgMai;
    @BindView(R.id.img_start)
    ImageView imgStart;

    @BindView(R.id.rl_head)
    LinearLayout rlHead;
    @BindView(R.id.rl_menu)
    RelativeLayout rlMenu;

    @BindView(R.id.viewpager)
    ViewPager viewpager;

    @BindView(R.id.rl_head_right)
    RelativeLayout rlHeadRight;
    @BindView(R.id.host_play_surface)
    AVRootView hostPlaySurface;

    @BindView(R.id.gv_img)
    GridView gvImg;
    @BindView(R.id.ll_tail)
    LinearLayout llTail;
    /**
     * Starts as an empty bean and is replaced only in getDetail's success callback. Socket frames
     * can be handled before that, so host checks made early compare against the bean's defaults.
     */
    private GetLiveDetail.DataBean mData = new GetLiveDetail.DataBean();
    /**
     * Shared HTTP builder client, configured in init with the application's OkHttpClient. Every
     * REST call in this screen goes through it.
     */
    private OkHttpCommonClient mClient;
    private Intent intent;
    /**
     * Keeps only the page-0 chat fragment, so that socket "send" frames and red-packet results can
     * be pushed into that fragment's list. The page-2 chat fragment is not stored.
     */
    private LiveInteractiveFragment2 chatFragment;
    private LiveIntroduceFragment introduceFragment;
    /**
     * The chat socket. Every outgoing JSON frame in this screen is sent through its sendMessage.
     * It is created in initSocket and closed in onDestroy.
     */
    private ChatWebSocket listener = null;
    private BlurUtil blurUtil;
    private boolean is_active = false;
    /**
     * Prefix of the chat socket address. initSocket appends the current user's token to it.
     */
    private String videoWs = "wss://chat.example:8282?token=";
    private String id = "";
    private Gson gson = new Gson();
    private int more_type = 0;

    /**
     * Six heart bitmaps loaded in init. Provider hands them to DivergeView by index.
     */
    private ArrayList<Bitmap> mList = new ArrayList<Bitmap>();
    /**
     * Cursor used by startLike. It wraps at 5, so that path uses only the first five bitmaps.
     */
    private int index = 0;
    /**
     * Cursor used by DoLike. It wraps at mList.size(), so single likes cycle through all six
     * hearts.
     */
    private int mIndex=0;
    private Timer mTimer = null;
    /**
     * Count of hearts emitted by the startLike timer. It is compared against num to stop the
     * timer.
     */
    private int i;
    /**
     * Latest like total from the server, kept as a Double. It is set by showLike and read by
     * startLike.
     */
    private Double num;
    /**
     * Sent as "live_chat" with each chat message from Send. Clicking the interactive tab sets it
     * to 1; clicking the ask tab, or landing on page 0, sets it to 0.
     */
    private int live_chat = 0;
    /**
     * Mic-queue entries. Socket "request" and "like_count" frames replace this list as a whole, so
     * both adapters must be handed the new list each time.
     */
    private List<SocketMessage.DataBean.MixLiveListBean> mixList = new ArrayList<>();
    private RecyclerView ems;
    private PopupWindow maiPopup = null;
    private MaiListAdapter maiListAdapter = null;
    private RecyclerView lv_items;
    private PopupWindow closePop = null;
    private TextView tv_close, tv_temporary;
    private PopupWindow redPacketPop = null;
    private RelativeLayout rl_open, rl_openimg, rl_packet_money;
    private TextView tv_openimg_title, tv_openimg_msg, tv_open_title, tv_money;
    private ImageView img_open_head, img_openimg_head;
    private ImageView img_pop_back;
    private ImageView img_package_anim;

    private RequestShare.DataBean shareData;
    private PopupWindow firstSharePop = null;
    private TextView tv_first_share, tv_first_pay;
    private ImageView img_first_back;
    /**
     * Wallet balance from userInfo. ShowMoreDialog compares it with 1, the fixed amount
     * createWallet sends.
     */
    private float uMoney = 0;
    /**
     * Order string filled by getALIPayData. The handler's what == -1 branch reads it on a worker
     * thread.
     */
    private String orderInfo = "";
    /**
     * Sent as "type" in the logout frame in onDestroy. The close popup and dialog type 2 set it to
     * 1 for the close action and to 2 for the temporary-leave action before finishing.
     */
    private int logouttype = 1;
    private Dialog alertLog = null;
    private LinearLayout ll_packet_null;
    private Dialog loading = null;
    /**
     * Link state for this user. 0 means not linked, and joinMai's success sets 2. closeMai's
     * success and the stop_mix frame for the host reset it to 0; the back key, tv_vice_down and
     * onDestroy all check for 2.
     */
    private int host_type = 0;
    private MaiSequenceSmallAdapter mixAdapter;
    /**
     * Uid of the viewer the host accepted through tv_ok. stopMix falls back to the current user's
     * uid while this is 0.
     */
    private int mix_uid = 0;
    private TextView tv_vice_name, tv_handle, tv_vice_down;
    private ImageView img_vice_head;
    private LinearLayout ll_vice;
    /**
     * Index of the slide being shown. It changes through banner page selection and the img_on and
     * img_down buttons, and the host broadcasts it with sendNotice.
     */
    private int ppt_position = 0;
    /**
     * Red-packet state from like_count frames. A non-zero uid makes the red-packet icon visible.
     */
    private SocketMessage.DataBean.LiveBag liveBag = new SocketMessage.DataBean.LiveBag();
    private int time;
    private GetWXPayData.DataBean WXData = new GetWXPayData.DataBean();
    private IWXAPI msgApi;
    /**
     * Captured in onMessageData when a red packet is opened. They are sent in the request_bag
     * frame when the coin is tapped, and redwallet_id is then cleared.
     */
    private String redwallet_id = "", from_uid = "";
    /**
     * Chat row of the red packet being opened. fail_bag and request_bag frames update that row
     * through chatFragment.upData.
     */
    private int red_position;


    /**
     * Main-thread dispatcher for message codes: 1 is a socket frame, 2 is one like animation, -1
     * starts Alipay on a worker thread, -2 is the Alipay result and -3 sends the WeChat pay
     * request. The no-argument Handler binds to the looper of the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //收到消息的回调
                final SocketMessage data = gson.fromJson((String) msg.obj, SocketMessage.class);
                // The bind acknowledgement ("binding succeeded") answers the bind frame from
                // OnOpen. It is followed at once by a like_count request, whose reply brings the
                // initial counts, queue, current guest and red-packet state.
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
                    // Frames with code 1002 show their message as a toast first. Then stop_mix
                    // returns early, while error_connect falls through to the action chain below.
                    if (data.getCode() == 1002) {
                        Toast.makeText(getApplicationContext(), data.getMsg(), Toast.LENGTH_SHORT).show();
                        if (data.getData().getAction().equals("stop_mix")) {
                            // For the host, a stop_mix frame only clears local state. A linked
                            // viewer (host_type 2) steps down with closeMai(1); type 1 skips
                            // stopMix(2), so no second stop_mix frame is sent back.
                            if (mData.getHost_uid() == CINAPP.getInstance().getUId()) {
                                //主持人连麦停止回调
                                host_type = 0;
                            } else {
                                if (host_type == 2) {
                                    //主持人退出连麦停止回调
                                    closeMai(1);
                                    host_type = 0;
                                }
                            }
                            return;
                        } else if (data.getData().getAction().equals("error_connect")) {
                            //自己断网
                            if (CINAPP.getInstance().getUId() != mData.getHost_uid()) {
                                showAlertDialog("主播已退出直播间", "确定", "", 0);
                                closeMai(0);
                            }
                        }
                    }
                    // "request" carries the updated mic queue. Both the small grid adapter and the
                    // popup adapter receive the new list object.
                    if (data.getData().getAction().equals("request")) {
                        mixList = data.getData().getMix_live_list();
                        mixAdapter.updata(mixList);
                        if (maiListAdapter != null)
                            maiListAdapter.setNewData(mixList);
                    } else if (data.getData().getAction().equals("post_bag")) {
                        imgRedPackage.setVisibility(View.VISIBLE);
                    } else {
                        // Viewers handle two host-driven actions and stop. refresh_connect is sent
                        // after the host's createRoom succeeds and leads to joinRoom; start_mix is
                        // sent when the host accepts someone and leads to joinMai. The host lets
                        // these frames fall through.
                        if (mData.getHost_uid() != CINAPP.getInstance().getUId()) {
                            if (data.getData().getAction().equals("refresh_connect")) {
                                //观众收到主持人刷新连接回调
                                joinRoom(mData.getRoomnum());
                                return;
                            } else if (data.getData().getAction().equals("start_mix")) {
                                joinMai();
                                return;
                            }
                        }
                        // A frame whose message reads "start going on mic" only produces a "link
                        // started" toast. Processing then continues with the action checks.
                        if (data.getMsg().equals("开始上麦")) {
                            Toast.makeText(getApplicationContext(), "开始连麦", Toast.LENGTH_SHORT).show();
                        }
                        // Both "like" and "like_count" carry totals for showLike. A "like" also
                        // posts what 2 for one heart, while "like_count" carries the whole room
                        // state handled below.
                        if (data.getData().getAction().equals("like") || data.getData().getAction().equals("like_count")) {
                            //重置总量
                            showLike(data.getData());
                            if (data.getData().getAction().equals("like")) {
                                handler.sendEmptyMessage(2);
                            } else {
                                mixList = data.getData().getMix_live_list();
                                mixAdapter.updata(mixList);
                                if (maiListAdapter != null)
                                    maiListAdapter.setNewData(mixList);
                                // A non-zero mix_ing uid means someone is currently linked, and
                                // the popup's guest row shows them. The step-down button is
                                // visible only to that guest or to the host. The popup check
                                // guards these popup views.
                                if (data.getData().getMix_ing().getUid() != 0) {
                                    if (maiPopup != null) {
                                        ll_vice.setVisibility(View.VISIBLE);
                                        GlideUtils.loadImageViewRound(HostVoiceLiveActivity.this, data.getData().getMix_ing().getAvatar(), img_vice_head);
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
                                liveBag = data.getData().getLive_bag();
                                if (liveBag.getUid() != 0) {
                                    imgRedPackage.setVisibility(View.VISIBLE);
                                } else {
                                    imgRedPackage.setVisibility(View.GONE);
                                }
                            }
                        } else if (data.getData().getAction().equals("update_ppt")) {
                            // For example, when the first slides arrive while mData has none,
                            // upPptData installs the view factory and the page listener once.
                            // mData's list is checked before setPpt replaces it; swapping the two
                            // lines would skip that setup.
                            if (data.getData().getPpt().size() > 0){
                                if(mData.getPpt().size() ==0){
                                    upPptData(data.getData().getPpt());
                                }
                                rlBanner.setVisibility(View.VISIBLE);
                                mData.setPpt(data.getData().getPpt());
                                banner.upDataList(data.getData().getPpt());
                            }else {
                                rlBanner.setVisibility(View.GONE);
                            }

                        } else if (data.getData().getAction().equals("send_notice")) {
                            // Viewers jump their banner to the host's slide number. The host skips
                            // this because it sent the notice itself.
                            if (CINAPP.getInstance().getUId() != mData.getHost_uid()) {

                                banner.getViewPager().setCurrentItem(data.getData().getPpt_num());
                            }
                        } else {
                            // Results of a red-packet request. fail_bag shows the empty view and
                            // marks the chat row with status 1 and money "0". request_bag shows
                            // the amount and marks the row with status 0 and that amount. The two
                            // share_* actions only show the amount view.
                            if (data.getData().getAction().equals("fail_bag")) {
                                RedPacketPopShow(2, data.getData().getAvatar(), data.getData().getUsername(), "", "");
                                if (chatFragment != null)
                                    chatFragment.upData(red_position, 1, "0");
                            } else if (data.getData().getAction().equals("request_bag")) {
                                RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getRedwallet_msg(), data.getData().getMoney());
                                if (chatFragment != null)
                                    chatFragment.upData(red_position, 0, data.getData().getMoney());
                            } else if (data.getData().getAction().equals("share_self_bag")) {
                                RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getTitle(), data.getData().getMoney());
                            } else if (data.getData().getAction().equals("share_host_bag")) {
                                RedPacketPopShow(1, data.getData().getAvatar(), data.getData().getUsername(), data.getData().getTitle(), data.getData().getMoney());
                            } else if (data.getData().getAction().equals("send")) {
                                if (chatFragment != null)
                                    chatFragment.setNewData(data.getData());
                            }
                        }
                    }
                }
            } else if (msg.what == 2) {
                DoLike();
            } else if (msg.what == -1) {
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
                // map comes back to this handler as what -2.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(HostVoiceLiveActivity.this);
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
                // Only the status string "9000" counts as success here. On success the gate popup
                // closes and the viewer joins the room.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    CINAPP.toastMsg("支付成功");
                    firstSharePop.dismiss();
                    joinRoom(mData.getRoomnum());
                } else {
                    CINAPP.toastMsg("支付失败");
                }
            } else if (msg.what == -3) {
                // Copies the prepay fields that getWXPayData stored in WXData into a PayReq and
                // hands it to the WeChat API. The result returns through the EventBus
                // "WXPay_Succeed" event in onEventPost.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this room is open, for host and viewers alike.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_host_voice_live);
        ButterKnife.bind(this);
        // Registration delivers sticky events at once, including a pay-success FirstEvent posted
        // earlier. onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The room id ("tid") that every HTTP request and socket frame in this screen carries.
        id = getIntent().getStringExtra("id");
        blurUtil = new BlurUtil(this);

        // init enqueues getDetail, and initSocket then opens the socket. Both finish
        // asynchronously in either order.
        init();
        initSocket();
    }

    private void init() {
        // From here on, every request goes through the application's shared OkHttpClient.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // The balance arrives later; until then uMoney stays 0 and the balance option in
        // ShowMoreDialog refuses to pay.
        userInfo();
        // The mic popup is built up front so that maiListAdapter exists before setData calls
        // setType on it.
        MaiPopInit();
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love1, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love2, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love3, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love4, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love5, null)).getBitmap());
        mList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.mipmap.live_ic_love6, null)).getBitmap());

        // Posting defers this until layout, when the view has a measured width. The hearts then
        // float toward the top centre, for example x = 540 on a view 1080 pixels wide.
        mDivergeView.post(new Runnable() {
            @Override
            public void run() {
                mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2 , 0));
                mDivergeView.setDivergeViewProvider(new Provider());
            }
        });

        mixAdapter = new MaiSequenceSmallAdapter(this,mixList);
        gvImg.setAdapter(mixAdapter);

        // Taps on the small queue grid are received and ignored.
        gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        // The video surface is registered with the live manager before getDetail, so createRoom or
        // joinRoom can later render into it.
        ILVLiveManager.getInstance().setAvVideoView(hostPlaySurface);
        getDetail();
    }

    private void initSocket() {
        listener = new ChatWebSocket();
        listener.setListener(this);
        OkHttpClient client = CINAPP.okHttpClient;
        // The address is the prefix plus the user's token. After connecting, OnOpen sends the bind
        // frame.
        Request request = new Request.Builder().url(videoWs + CINAPP.getInstance().getToken()).build();
        client.newWebSocket(request, listener);
        is_active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The live manager is forwarded the activity's resume and pause.
        ILVLiveManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILVLiveManager.getInstance().onPause();
        // Any loading dialog still showing is dismissed when the screen pauses.
        if (loading != null)
            loading.dismiss();
    }


    //获取主播信息
    private void getDetail() {
        ((GetBuilder) mClient.getBuilder().url("https://api.example/index.php/im/im/get_detail").
                putParams("uid", "" + CINAPP.getInstance().getUId()).
                        putParams("token", CINAPP.getInstance().getToken()).putParams("tid", "" + id)).builder().enqueue(new StringResponse() {
            // The response is parsed twice: first as ReturnData to check for code 200, then as the
            // full GetLiveDetail. Only then does setData run; a non-200 reply leaves the screen
            // without details. A network failure shows dialog type 5, which finishes the activity.
            @Override
            public void onSuccess(String response) {
                Log.e("getDetail", response);
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetLiveDetail data = gson.fromJson(response, GetLiveDetail.class);
                    mData = data.getData();
                    setData();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                showAlertDialog("获取直播详情失败", "确定", "", 5);
            }
        });
    }

    //展示直播详情
    private void setData() {
        // Runs once, after the details arrive. Building the pager here lets page 1 read
        // mData.getContent(), and ClearColour(0) highlights the tab for page 0, where the pager
        // starts.
        imgPic.setVisibility(View.VISIBLE);

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
        ClearColour(0);

        GlideUtils.loadImageViewRound(this, mData.getHost_user().getAvatar(), imgHostHead);
        tvHostName.setText(mData.getHost_user().getUsername());
        // An is_focus of 0 means not followed and shows the outline style; any other value shows
        // the filled "followed" style. addFocus toggles between the same two looks.
        if (mData.getIs_focus() == 0) {
            tvFocus.setText("关注");
            tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
            tvFocus.setTextColor(getResources().getColor(R.color.focus_red));
        } else {
            tvFocus.setText("已关注");
            tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tvFocus.setTextColor(getResources().getColor(R.color.white));

        }

        if (mData.getIs_hr() == 1) {
            imgRecruitment.setVisibility(View.VISIBLE);
        }


        upPptData(mData.getPpt());

        // The host gets the add-slide and start buttons, and the popup adapter is set to type 1.
        // Viewers get the follow and mic buttons and type 0. A viewer with is_share 0 must pass
        // the share-or-pay gate before joinRoom; otherwise the viewer joins at once.
        if (mData.getHost_uid() == CINAPP.getInstance().getUId()) {
            //主播自己
            imgAddppt.setVisibility(View.VISIBLE);
            imgStart.setVisibility(View.VISIBLE);
            maiListAdapter.setType(1);

        } else {
            //嘉宾
            tvFocus.setVisibility(View.VISIBLE);
            imgMai.setVisibility(View.VISIBLE);
            maiListAdapter.setType(0);

            if (mData.getIs_share() == 0) {
                FirstSharePop();
            } else {
                joinRoom(mData.getRoomnum());
            }
        }


    }

    //第一次进入
    private void FirstSharePop() {
        // The popup is built once and reused. It fills the screen and is not outside-touchable, so
        // a viewer can only share, pay, or tap back, which finishes the activity.
        if (firstSharePop == null) {
            firstSharePop = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.first_share_pop_view, null);

            tv_first_share = contentView.findViewById(R.id.tv_first_share);
            tv_first_share.setOnClickListener(this);
            tv_first_pay = contentView.findViewById(R.id.tv_first_pay);
            tv_first_pay.setOnClickListener(this);
            img_first_back = contentView.findViewById(R.id.img_pop_back);
            img_first_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            firstSharePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

            firstSharePop.setBackgroundDrawable(new ColorDrawable(0x40000000));
            firstSharePop.setOutsideTouchable(false);
        }
        if (!firstSharePop.isShowing())
            firstSharePop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.CENTER, 0, 0);
    }

    /**
     * An empty list hides the slide area. Otherwise the factory, data and auto-start are set up,
     * and a page listener records ppt_position. Only the host broadcasts each page change, so
     * viewers moved by send_notice do not echo it back.
     */
    private void upPptData(List<String> ppt) {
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
                    ppt_position = position;
                    if (mData.getHost_uid() == CINAPP.getInstance().getUId()) {
                        sendNotice();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            rlBanner.setVisibility(View.GONE);
        }
    }

    //发送当前ppt第几页
    private void sendNotice() {
        // Frame that tells viewers which slide index the host is on. The handler's send_notice
        // branch applies it.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "send_notice");
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
            json.putOpt("ppt_num", ppt_position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    //弹出dialog
    private void showAlertDialog(String msg, String confirm, String cancel, int type) {
        // The type picks the confirm action. 0 does nothing; 1 requests a link; 2 finishes with
        // logouttype 1; 3 steps down through closeMai(0); 4 starts the live stream; 5 finishes; 6
        // sends stopMix(1). Only type 2 acts on cancel, finishing with logouttype 2.
        alertLog = DialogUIUtils.showAlert(this, "提示", msg, "", "", confirm, cancel, false, true, false, new DialogUIListener() {
            @Override
            public void onPositive() {
                switch (type) {
                    case 0:
                        break;
                    //与主播连麦
                    case 1:
                        setRequestMsg();
                        break;
                    case 2:
                        logouttype = 1;
                        finish();
                        break;
                    case 3:
                        //嘉宾关闭连麦
                        closeMai(0);
                        break;
                    case 4:
                        //开始直播
                        if (TextUtils.isEmpty(mData.getHost_push_url())) {
                            showAlertDialog("直播开启失败", "确定", "", 5);
                        } else {
                            showLoading("开启直播中...");
                            createRoom(mData.getRoomnum());
                        }
                        break;
                    case 5:
                        finish();
                        break;
                    case 6:
                        stopMix(1);
                        break;
                }
            }

            @Override
            public void onNegative() {
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        logouttype = 2;
                        finish();
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                }
            }
        }).show();
    }
    //显示dialog进度条
    private void showLoading(String msg) {
        // Each call replaces the reference, so a later dismiss reaches only the most recent
        // loading dialog.
        loading = DialogUIUtils.showLoading(HostVoiceLiveActivity.this, msg, false, true, false, true).show();
    }

    //开启直播
    private void createRoom(int roomId) {

        // The host enters with the LiveMaster role, camera on and autofocus, under the live
        // login's user id. On success it broadcasts refresh_connect, which makes viewers call
        // joinRoom, and hides the start button. On error it offers dialog type 6, which sends
        // stopMix(1).
        ILVLiveRoomOption option = (ILVLiveRoomOption) new ILVLiveRoomOption(ILiveLoginManager.getInstance().getMyUserId() + "")
                .autoCamera(true)
                .videoMode(0)
                .controlRole("LiveMaster")
                .autoFocus(true);
        //创建直播房间（主播）
        ILVLiveManager.getInstance().createRoom(roomId, option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.e("aaa", "createRoom----" + data.toString());
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("action", "refresh_connect");
                    json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                    json.putOpt("tid", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.sendMessage(json.toString());
                loading.dismiss();
                imgStart.setVisibility(View.GONE);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e("aaa", "onError----" + errMsg + "///errCode==" + errCode);
                loading.dismiss();
                showAlertDialog("直播开启失败", "确定", "", 6);
            }
        });
    }

    //加入直播间
    private void joinRoom(int roomId) {
        // A room number of 0 means the host has not started, so the viewer only sees a dialog.
        // Otherwise the viewer joins as Guest with camera and mic off. Only the single error code
        // checked below shows the not-started dialog; other errors are only logged.
        if (roomId == 0) {
            showAlertDialog("主播还未开播", "确定", "", 0);
        } else {
            ILVLiveRoomOption option = new ILVLiveRoomOption("")
                    .autoCamera(false)
                    .videoMode(0)
                    .controlRole("Guest")
                    .autoMic(false);
            ILVLiveManager.getInstance().joinRoom(roomId, option, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.e("aaa", "createRoom----" + data.toString());

                    Toast.makeText(getApplicationContext(), "进入直播间成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Log.e("aaa", "onError----" + errMsg + "///errCode==" + errCode);
                    if (errCode == 10010) {
                        showAlertDialog("主播还未开播", "确定", "", 0);
                    }
                }
            });
        }
    }
    //加入连麦
    private void joinMai() {
        // Switches this viewer to the LiveGuest role. On success host_type becomes 2, and a
        // user_mix frame tells the server the link is up. On failure only a log line is written
        // and host_type stays unchanged.
        ILVLiveManager.getInstance().upToVideoMember("LiveGuest", false, true, new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                host_type = 2;
                Toast.makeText(getApplicationContext(), "连麦成功", Toast.LENGTH_SHORT).show();

                JSONObject json = new JSONObject();
                try {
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

    //关闭连麦
    private void closeMai(final int type) {
        // Drops back to the Guest role. Type 0 also sends stopMix(2) to tell the server. Type 1
        // does not, because it is used when the server already reported stop_mix. host_type resets
        // only if the role change succeeds.
        ILVLiveManager.getInstance().downToNorMember("Guest", new ILiveCallBack<ILVChangeRoleRes>() {
            @Override
            public void onSuccess(ILVChangeRoleRes data) {
                if (type == 0) {
                    stopMix(2);
                }
                host_type = 0;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e("aaa", "onError----" + errMsg + "///errCode==" + errCode);
            }
        });
    }


    //点击事件
    @Override
    public void onClick(View v) {
        // A single dispatcher covers views bound in the layout and views found inside the popups,
        // such as tv_first_share, tv_handle and img_package_anim.
        switch (v.getId()) {
            case R.id.img_back:
                // The host is offered the close popup, which chooses logouttype; viewers leave
                // directly.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                    ClosePopInit();
                } else {
                    finish();
                }
                break;
            case R.id.img_share:
                ToShare(0);
                break;
            case R.id.img_redPackage:
                intent = new Intent(getApplicationContext(), RedEnvelopeDetailsActivity.class);
                intent.putExtra("tid", id);
                startActivity(intent);
                break;
            case R.id.img_recruitment:
                intent = new Intent(getApplicationContext(), RecruitListActivity.class);
                intent.putExtra("company_id", mData.getHost_user().getBind_company() + "");
                startActivity(intent);
                break;
            // Tab clicks set both the pager page and live_chat: interactive goes to page 2 with 1,
            // ask to page 0 with 0, and introduce to page 1 with live_chat left as it was.
            case R.id.ll_interactive:
                live_chat = 1;
                ClearColour(2);
                viewpager.setCurrentItem(2);
                break;
            case R.id.ll_ask:
                live_chat = 0;
                ClearColour(0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_introduce:
                ClearColour(1);
                viewpager.setCurrentItem(1);
                break;

            case R.id.img_on:
                // Bounds keep the index inside the slide list. With 3 slides, for example, img_on
                // at index 0 and img_down at index 2 do nothing. Changing the banner item fires
                // its page listener, which for the host also broadcasts the new index.
                if (mData.getPpt().size() > 0 && ppt_position != 0) {
                    ppt_position--;
                    banner.getViewPager().setCurrentItem(ppt_position);
                }
                break;
            case R.id.img_down:
                if (mData.getPpt().size() > 0 && ppt_position != mData.getPpt().size() - 1) {
                    ppt_position++;
                    banner.getViewPager().setCurrentItem(ppt_position);
                }
                break;
            //开始直播
            case R.id.img_start:
                showAlertDialog("是否开始直播?", "确定", "取消", 4);
                break;
            case R.id.tv_focus:
                addFocus();
                break;
            // Reached from the red-packet popup's back button. The gate popup uses the same view
            // id but sets its own listener, which finishes the activity.
            case R.id.img_pop_back:
                redPacketPop.dismiss();
                break;
            case R.id.tv_first_share:
                //第一次分享
                requestShare();
                break;
            case R.id.tv_first_pay:
                //第一次 付费点击 展示弹窗
                ShowMoreDialog();
                break;
            // Only the frame is sent. The heart appears when the server echoes "like" back and the
            // handler posts what 2.
            case R.id.img_like:
                //点赞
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

            case R.id.img_host_head://个人信息
                intent = new Intent(getApplicationContext(), PersonalHomePageActivity.class);
                intent.putExtra("uid", mData.getHost_uid());
                intent.putExtra("head_url", mData.getHost_user().getAvatar());
                intent.putExtra("user_name", mData.getHost_user().getUsername());
                startActivity(intent);
                break;
            case R.id.img_maixu://麦序
                // The host opens the queue in type 1 and viewers in type 0. Type 0 lets a queued
                // viewer see the tv_handle button.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid())
                    showMaiPopList(1);
                else
                    showMaiPopList(0);
                break;
            case R.id.img_comments://评论
                showCommentDialog();
                break;
            case R.id.img_pic://拍照
                ShowPhotoDialog();
                break;
            case R.id.img_mai://连麦
                // Only viewers can ask to link. Confirming dialog type 1 sends setRequestMsg.
                if (CINAPP.getInstance().getUId() != mData.getHost_uid()) {
                    showAlertDialog("是否与主播进行连麦", "确定", "取消", 1);
                }
                break;
            case R.id.img_addppt://ppt
                // Opens the scanner with request code 999. A result code of 990 carries the
                // scanned JSON that onActivityResult sends to CodeLogin.
                intent = new Intent(getApplicationContext(), CaptureActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 999);
                break;
            case R.id.img_send_redPackage:
                intent = new Intent(getApplicationContext(), SendRedEnvelopeActivity.class);
                intent.putExtra("tid", id);
                // The usertype extra is added only for the host.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                    intent.putExtra("usertype", 1);
                }
                startActivity(intent);
                break;

            // Sends stop_wait for the current user and closes the queue popup. showMaiPopList
            // shows this button only to viewers listed in mixList.
            case R.id.tv_handle:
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
            case R.id.tv_vice_down:
                // The host confirms with dialog 6, which sends stopMix(1). A linked viewer
                // confirms with dialog 3, which calls closeMai(0). Anyone else gets no response.
                if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                    showAlertDialog("是否关闭连麦", "确定", "取消", 6);
                } else {
                    if (host_type == 2)
                        showAlertDialog("是否关闭连麦", "确定", "取消", 3);
                }
                break;
            case R.id.img_package_anim:
                // Sends the red-packet claim with the id and sender captured in onMessageData,
                // then clears the id. The coin spins without end until RedPacketPopShow clears the
                // animation when the result frame arrives.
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
                animation.setRepeatCount(Animation.INFINITE);
                img_package_anim.startAnimation(animation);
                break;
        }
    }

    //拍照or 相册
    private void ShowPhotoDialog() {
        // Both the camera and the gallery return one compressed image under request code 188.
        // onActivityResult then uploads it as a picture message.
        MoreDialog moreDialog = new MoreDialog(this, R.style.MyDialogStyle, "拍照", "选择图片", new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                // 进入相机
                PictureSelector.create(HostVoiceLiveActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
            }

            @Override
            public void doNegative() {
                PictureSelector.create(HostVoiceLiveActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .isCamera(false)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
            }
        }, 0);
        moreDialog.show();
    }

    //    弹幕消息
    private void BarragePop(String msg) {
        // A transient left-side notice showing msg. A local Handler dismisses it 2000 ms later.
        PopupWindow barragePop = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.barrage_pop_view, null);
        TextView tv_hint = contentView.findViewById(R.id.tv_hint);
        tv_hint.setText(msg);
        barragePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        barragePop.setAnimationStyle(R.style.AnimationLeftFade);
        barragePop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        barragePop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.LEFT | Gravity.CENTER, 0, 0);
        Handler handler = new Handler();
        PopupWindow finalBarragePop = barragePop;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finalBarragePop.dismiss();
            }
        };
        handler.postDelayed(runnable, 2000);// 2秒后自动消失
    }

    /**
     * 聊天消息
     *
     * @param type    type=0发红包弹窗  1收到红包  2红包领取结束
     */
    @Override
    public void onMessageData(int type, String headUrl, String uName, String redId, String msg, String money, String uid, int position) {
        // Called by the chat fragment. Type 0 opens the unopened-packet view and remembers the id,
        // sender and row for the later claim; types 1 and 2 only show the amount or empty view.
        Log.e("aaa", position + "=======position///money=======" + money);
        if (type == 0) {
            RedPacketPopShow(0, headUrl, uName, msg, "");
            redwallet_id = redId;
            from_uid = uid;
            red_position = position;
        } else if (type == 1)
            RedPacketPopShow(1, headUrl, uName, msg, money);
        else if (type == 2)
            RedPacketPopShow(2, headUrl, uName, "", "");
    }

    //红包領取彈窗
    private void RedPacketPopShow(int type, String headurl, String open_title, String msg, String money) {

        // The popup and its views are built on the first call only. Each call refills the texts
        // and avatars, then shows exactly one layout: type 0 shows the open button, type 1 the
        // opened packet with its money, and type 2 the opened packet with the empty notice.
        if (redPacketPop == null) {
            redPacketPop = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.red_packet_popview, null);
            redPacketPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            redPacketPop.setBackgroundDrawable(new ColorDrawable(0x00000000));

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
        // Stops any coin spin left from the previous claim before showing the new state.
        img_package_anim.clearAnimation();
        GlideUtils.loadImageViewRound(this, headurl, img_open_head);
        GlideUtils.loadImageViewRound(this, headurl, img_openimg_head);
        tv_open_title.setText(open_title + "发来红包");
        tv_openimg_title.setText(open_title + "的红包");
        tv_openimg_msg.setText(msg);
        tv_money.setText(money);
        switch (type) {
            case 0:
                rl_open.setVisibility(View.VISIBLE);
                rl_openimg.setVisibility(View.GONE);
                rl_packet_money.setVisibility(View.GONE);
                ll_packet_null.setVisibility(View.GONE);
                break;
            case 1:
                rl_open.setVisibility(View.GONE);
                rl_openimg.setVisibility(View.VISIBLE);
                rl_packet_money.setVisibility(View.VISIBLE);
                ll_packet_null.setVisibility(View.GONE);
                break;
            case 2:
                rl_open.setVisibility(View.GONE);
                rl_openimg.setVisibility(View.VISIBLE);
                rl_packet_money.setVisibility(View.GONE);
                ll_packet_null.setVisibility(View.VISIBLE);
                break;
        }

        // The popup is shown only when it is not already up, so an open popup simply switches its
        // content.
        if (!redPacketPop.isShowing())
            redPacketPop.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.CENTER, 0, 0);
    }

    //关闭
    private void ClosePopInit() {
        // Built once; the two click listeners are reassigned each time the popup opens. Either
        // choice finishes the activity, and the chosen logouttype is sent in onDestroy's logout
        // frame.
        if (closePop == null) {
            closePop = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.close_pop_view, null);
            tv_close = contentView.findViewById(R.id.tv_close);
            tv_temporary = contentView.findViewById(R.id.tv_temporary);
            closePop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            closePop.setBackgroundDrawable(new ColorDrawable(0x00000000));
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

    //麦序
    private void MaiPopInit() {
        // Built once, from init. The adapter receives the mixList object current at this moment.
        // Socket handlers later replace mixList, so updates reach the adapter through setNewData.
        if (maiPopup == null) {
            maiPopup = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.mai_pop_view, null);
            maiPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            maiPopup.setAnimationStyle(R.style.AnimationRightFade);
            maiPopup.setBackgroundDrawable(new ColorDrawable(0X00000000));

            lv_items = contentView.findViewById(R.id.lv_items);
            lv_items.setLayoutManager(new LinearLayoutManager(this));
            maiListAdapter = new MaiListAdapter(mixList, 0);
            lv_items.setAdapter(maiListAdapter);

            ll_vice = contentView.findViewById(R.id.ll_vice);
            img_vice_head = contentView.findViewById(R.id.img_vice_head);
            tv_vice_name = contentView.findViewById(R.id.tv_vice_name);
            tv_vice_down = contentView.findViewById(R.id.tv_vice_down);
            tv_vice_down.setOnClickListener(this);
            tv_handle = contentView.findViewById(R.id.tv_handle);
            tv_handle.setOnClickListener(this);

            // The popup's background image view is handed to BlurUtil for its blurred backdrop.
            blurUtil.clickBlurImg((ImageView) contentView.findViewById(R.id.img_bg));
        }
    }

    /**
     * The button is hidden first, then shown only in type 0 when the current user's uid appears in
     * the queue. A queue of three entries is scanned three times, and a single match is enough.
     */
    private void showMaiPopList(final int type) {
        if (maiPopup == null) {
            MaiPopInit();
        } else {
            maiListAdapter.setNewData(mixList);
        }
        tv_handle.setVisibility(View.GONE);
        if (type == 0) {
            for (int i = 0; i < mixList.size(); i++) {
                if (CINAPP.getInstance().getUId() == mixList.get(i).getUid()) {
                    tv_handle.setVisibility(View.VISIBLE);
                }
            }
        }
        maiListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {
                    // Accepting a row sends start_mix addressed to that viewer, whose handler then
                    // calls joinMai. Its uid is remembered in mix_uid so that a later stopMix
                    // names the right guest.
                    case R.id.tv_ok:
                        JSONObject json = new JSONObject();
                        try {
                            json.putOpt("action", "start_mix");
                            json.putOpt("receiver", mixList.get(position).getUid() + "");
                            json.putOpt("receiver_id", mixList.get(position).getUid() + "");
                            json.putOpt("tid", id);
                            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
                            json.putOpt("message_type", "11");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mix_uid = mixList.get(position).getUid();
                        listener.sendMessage(json.toString());
                        maiPopup.dismiss();
                        break;
                }
            }
        });
        // Anchored to the right edge with a vertical offset of 500 pixels. The listener set above
        // is replaced on each open.
        maiPopup.showAtLocation(getLayoutInflater().inflate(R.layout.activity_host_videl_live, null), Gravity.RIGHT, 0, 500);
    }

    //评论
    private void showCommentDialog() {
        // A submitted comment hides the keyboard and is sent as message type "0" with no audio or
        // picture.
        FragmentManager fragmentManager = getFragmentManager();
        CustomDialog dl = new CustomDialog(new DialogListener() {
            @Override
            public void doPositive(String str, View v) {
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Send("0", str, "", "", 0);

            }
        });
        dl.show(fragmentManager, "commentDialog");
    }

    //    评论消息
    private void Send(String message_type, String content, String audio, String picture, int time) {
        // Builds one chat frame. Judging by the callers' comments, message_type "0" is text, "2"
        // is voice and "3" is a picture. "time" is included only when it is positive, and
        // live_chat records the tab it came from.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", id);
            json.putOpt("action", "send");
            json.putOpt("message_type", message_type);
            json.putOpt("content", content);
            json.putOpt("audio", audio);
            if (time > 0)
                json.putOpt("time", time);
            json.putOpt("picture", picture);
            json.putOpt("live_chat", live_chat + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    //关注
    private void addFocus() {
        ((PostBuilder) mClient.postBuilder().url("https://api.example/index.php/api/user_focus/add_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("buid", mData.getHost_uid() + "")).builder().enqueue(new StringResponse() {
            // The button toggles only on the server's exact "follow succeeded" or "unfollow
            // succeeded" replies. Any other reply only shows its message as a toast.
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

    //请求连麦
    private void setRequestMsg() {
        // Queues this viewer for the host. receiver holds the viewer's own uid, while receiver_id
        // holds the host's. The stream names come from the room id, so id "12" gives "tid_12" and
        // "stream_12".
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "request");
            json.putOpt("receiver", CINAPP.getInstance().getUId() + "");
            json.putOpt("receiver_id", mData.getHost_uid() + "");
            json.putOpt("tid", id);
            json.putOpt("message_type", "10");
            json.putOpt("mix_appname", "tid_" + id);
            json.putOpt("mix_stream_name", "stream_" + id);
            json.putOpt("deal_status", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }

    /**
     * The parameter hides the field of the same name and is sent as given. Host paths pass 1
     * (dialog 6 and a failed createRoom); viewer paths pass 2 (closeMai(0) and onDestroy). For
     * example, after the host accepts uid 42, mix_uid "42" goes out; a viewer who never accepted
     * anyone sends their own uid.
     */
    private void stopMix(int host_type) {
        if (mix_uid == 0) {
            mix_uid = CINAPP.getInstance().getUId();
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("action", "stop_mix");
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("host_uid", mData.getHost_uid() + "");
            json.putOpt("mix_uid", mix_uid + "");
            Log.e("aaa", mix_uid + "=========mix_uid");
            json.putOpt("tid", id);
            json.putOpt("host_type", host_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.sendMessage(json.toString());
    }


    //图片文件上传
    private void upload(String path, final int type) {
        // The upload name is the last "/" segment of the path, so "/a/b/c.jpg" uploads as "c.jpg".
        // A missing file stops with a toast. On success, the returned id is sent as a picture for
        // type 0, and otherwise as audio with the time field.
        String[] filname = path.split("/");
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e("aaa", filname[filname.length - 1]);
        mClient.postUploadFile().url("https://api.example/index.php/api/Upload/upload")
                .addFile("file", filname[filname.length - 1], file).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("upload", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                    if (type == 0) {
                        //图片消息 3
                        Send("3", "", "", getImageId.getData().getId(), 0);
                    } else {
                        //语音消息 2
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


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden when the focused view is an EditText and the touch
        // lands outside it. The press still reaches the normal dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获取当前获得焦点的控件
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch position with the EditText's window-relative bounds using strict
        // inequalities. For a field at left 0, top 100, 300 wide and 50 high, only 0 < x < 300 and
        // 100 < y < 150 counts as inside. Touches exactly on an edge count as outside, and any
        // non-EditText returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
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

    //websocket
    @Override
    public void OnOpen() {
        // The first frame on every connection. The server answers with the bind acknowledgement,
        // and the handler follows it with a like_count request.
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
        // Only this exact ping text is answered, with an "ok" ping frame. Every other frame is
        // passed to handler as what 1, so parsing and UI work happen on the handler's thread.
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


    //点赞
    public void showLike(SocketMessage.DataBean data) {
        // Scales the total for display with two decimals. 12345 shows "1.23万", 2500 shows "2.50k"
        // and 800 shows "800". Exactly 10000 is not above 10000, so it shows "10.00k". The online
        // count goes to tvPeople unchanged.
        num = data.getLike_count();
        tvPeople.setText(data.getOnline_count()+"");
        int num2 = new Double(num).intValue();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (num > 10000) {
            Double i = num / 10000;
            tvLikeNum.setText(decimalFormat.format(i) + "万");
        } else if (num > 1000) {
            Double i = num / 1000;
            tvLikeNum.setText(decimalFormat.format(i) + "k");
        } else {
            tvLikeNum.setText(num2+ "");
        }

    }

    public void startLike() {
        mTimer = new Timer();
        // Emits one heart every 250 ms after a 200 ms delay, on the timer's thread. The cancel
        // check runs before emitting, so the tick that reaches the limit (100, or num when num is
        // 100 or less) still emits its heart.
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
     * Emits one heart per call, taking the next of the six bitmaps and wrapping after the last.
     */
    public void DoLike() {
        if (mIndex >= mList.size()) {
            mIndex = 0;
        }
        mDivergeView.startDiverges(mIndex);
        mIndex++;
    }

    private class Provider implements DivergeView.DivergeViewProvider {

        @Override
        public Bitmap getBitmap(Object obj) {
            // DivergeView passes the index it was started with as an Integer, and this returns the
            // bitmap at that index.
            return mList == null ? null : (Bitmap) mList.get((Integer) obj);
        }


    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping keeps the tab highlight in step, and landing on page 0 sets live_chat back to 0.
        // Only the interactive tab click sets live_chat to 1.
        ClearColour(position);
        if (position == 0) {
            live_chat = 0;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Three pages. Page 0 is the chat fragment with live_chat "0", stored in chatFragment; page 1
     * is the introduction built from mData's content; page 2 is a second chat fragment with
     * live_chat "1". getItem runs when the pager creates a page, so chatFragment is set then.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    chatFragment = new LiveInteractiveFragment2();
                    bundle.putString("id", id);
                    bundle.putString("live_chat", "0");
                    chatFragment.setArguments(bundle);
                    chatFragment.setPassMessageListener(HostVoiceLiveActivity.this);
                    fragment = chatFragment;
                    break;
                case 1:
                    introduceFragment = new LiveIntroduceFragment();
                    bundle.putString("url_content", mData.getContent());
                    introduceFragment.setArguments(bundle);

                    fragment = introduceFragment;
                    break;
                case 2:
                    fragment = new LiveInteractiveFragment2();
                    bundle.putString("id", id);
                    bundle.putString("live_chat", "1");
                    fragment.setArguments(bundle);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
    /**
     * Resets all three tabs to the plain colour, then highlights one. The type numbers match the
     * pager pages: 0 is ask, 1 is introduce and 2 is interactive. For example, ClearColour(1)
     * leaves only the introduce tab in the main colour.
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
        } else if (type == 0) {
            tvAsk.setTextColor(getResources().getColor(R.color.main_color));
            imgAsk.setBackground(getResources().getDrawable(R.color.main_color));
        } else if (type == 1) {
            tvIntroduce.setTextColor(getResources().getColor(R.color.main_color));
            imgIntroduce.setBackground(getResources().getDrawable(R.color.main_color));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted and not passed to super. The host gets the close popup, a linked
        // viewer must confirm stepping down (dialog 3), and any other viewer leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK)//监控/拦截/屏蔽返回键
        {
            if (CINAPP.getInstance().getUId() == mData.getHost_uid()) {
                //是主播
                ClosePopInit();
            } else {
                //不是主播
                if (host_type == 2)
                    showAlertDialog("是否关闭连麦", "确定", "取消", 3);
                else
                    finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Fetches the share content that unlocks the gate. On code 200 it stores shareData and opens
     * the share board with the second listener; other replies do nothing.
     */
    private void requestShare() {
        ((PostBuilder) mClient.postBuilder().url("https://api.example/index.php/im/red_wallet/request_share")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tid", id + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")).builder().enqueue(new StringResponse() {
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

    private void ToShare(int type) {
        // Offers four platforms. Type 0 shares the room itself through shareBoardlistener; type 1
        // shares the gate content from requestShare through shareBoardlistener2.
        ShareAction shareAction = new ShareAction(HostVoiceLiveActivity.this);
        shareAction.setDisplayList(SHARE_MEDIA.QQ
                , SHARE_MEDIA.QZONE
                , SHARE_MEDIA.WEIXIN
                , SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(mData.getTitle());
        if (type == 0)
            shareAction.setShareboardclickCallback(shareBoardlistener).open();
        else
            shareAction.setShareboardclickCallback(shareBoardlistener2).open();
    }

    /**
     * Shares a web card built from mData's title, summary and cover, linking to the room by id.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image = new UMImage(HostVoiceLiveActivity.this,
                    mData.getCover());
            UMWeb web = new UMWeb("http://api.example/index.php/im/share/live?tid=" + id);
            web.setTitle(mData.getTitle());//标题
            web.setDescription(mData.getSummary());//描述
            web.setThumb(image);
            new ShareAction(HostVoiceLiveActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(new CustomShareListener(HostVoiceLiveActivity.this)).share();

        }

    };
    /**
     * Shares the card the server returned in shareData. It is only used after requestShare has
     * filled that field.
     */
    private ShareBoardlistener shareBoardlistener2 = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image = new UMImage(HostVoiceLiveActivity.this,
                    shareData.getImg());
            UMWeb web = new UMWeb(shareData.getShare_url());
            web.setTitle(shareData.getTitle());//标题
            web.setDescription(shareData.getSummary());//描述
            web.setThumb(image);
            new ShareAction(HostVoiceLiveActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(new CustomShareListener(HostVoiceLiveActivity.this)).share();

        }

    };

    /**
     * Holds the activity weakly for its toasts. A successful share also counts as passing the
     * gate: if the gate popup is showing, it closes and the viewer joins the room. The share is
     * then logged.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoading("正在分享...");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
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

    //分享记录
    private void addShareLog(SHARE_MEDIA platform) {
        // Maps the platform enum name to the logged share type, with 0 for anything else. Type 4
        // marks the shared item as a live room.
        int share_type = 0;//0 未知  1QQ  2QQ空间  3微信  4微信朋友圈
        if (platform.name().equals("QQ")) {
            share_type = 1;
        } else if (platform.name().equals("QZONE")) {
            share_type = 2;
        } else if (platform.name().equals("WEIXIN")) {
            share_type = 3;
        } else if (platform.name().equals("WEIXIN_CIRCLE")) {
            share_type = 4;
        }
        ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://api.example/index.php/im/im/add_share_log")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("type", 4 + "")//直播
                .putParams("title", mData.getTitle())).putParams("share_type", share_type + ""))
                .putParams("id", id + "")).putParams("token", CINAPP.getInstance().getToken() + "")).builder().enqueue(new StringResponse() {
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
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives every result first so that its callbacks complete. After that,
        // 999 with 990 sends the scanned code to CodeLogin, and an OK result for 188 uploads the
        // first selected image as a picture.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == 990) {
            GetCodeContent codeData = gson.fromJson(data.getStringExtra("result"), GetCodeContent.class);
            Log.e("aaa", data.getStringExtra("result"));
            CodeLogin(codeData.getCode(), codeData.getType());
        }
        if (resultCode == RESULT_OK && requestCode == 188 && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null) {
                Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                upload(selectList.get(0).getCompressPath(), 0);
            }
        }
    }

    /**
     * Posts the scanned code and its type with the room id, then toasts whatever message the
     * server returns.
     */
    private void CodeLogin(String code, int type) {
        ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://api.example/index.php/api/company.qrlogin/login")
                .putParams("code", code + "")
                .putParams("type", type + "")
                .putParams("token", CINAPP.getInstance().getToken() + ""))
                .putParams("tid", id + ""))
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("CodeLogin", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Sets uMoney only on code 200; otherwise the balance stays at its last value.
     */
    private void userInfo() {
        mClient.getBuilder().url("https://api.example/index.php/api/User/userInfo").putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("userInfo", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    UserInfo data = gson.fromJson(response, UserInfo.class);
                    uMoney = data.getData().getMoney();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    private void ShowMoreDialog() {
        // The first option shows the balance. It pays only when the balance is at least the fixed
        // amount of 1, so with a balance of 0.5 it refuses with a toast.
        MoreDialog2 moreDialog = new MoreDialog2(this, R.style.MyDialogStyle, "余额（" + uMoney + ")", "支付宝支付", "微信支付", new OnCustomDialogListener2() {
            @Override
            public void doOneItem() {
                if (1 > uMoney) {
                    CINAPP.toastMsg("您的余额不足,请使用其他支付方式");
                } else
                    createWallet(1);
            }

            @Override
            public void doTwoItem() {
                createWallet(0);

            }

            @Override
            public void doThreeItem() {
                // WeChat pay is offered only when the installed app reports an API level of at
                // least the SDK's pay-supported constant.
                boolean isPaySupported = msgApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                Log.e("aaa", isPaySupported + "=====isPaySupported");
                if (isPaySupported) {
                    createWallet(2);
                } else {
                    CINAPP.toastMsg("您当前微信版本不支持在线支付，请先更新微信版本");
                }
            }
        });
        moreDialog.show();
    }

    private void createWallet(final int pay_type) {
        // Requests one red wallet of amount 1 and type 2, with pay_type 0, 1 or 2. Balance payment
        // (1) finishes here: it closes the gate and joins the room. Alipay (0) and WeChat (2) pass
        // the returned trade number on, and the loading dialog stays up until those calls finish.
        showLoading("处理中...");
        ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://api.example/index.php/im/red_wallet/create_wallet")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tid", id + "")
                .putParams("token", CINAPP.getInstance().getToken()))
                .putParams("money", 1 + "")).putParams("type", 2 + ""))
                .putParams("pay_type", pay_type + ""))//0支付宝，1余额，2微信
                .putParams("num", "1"))
                .putParams("msg", ""))
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("createWallet", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    if (pay_type == 1) {
                        CINAPP.toastMsg(returnData.getMsg());
                        loading.dismiss();
                        firstSharePop.dismiss();
                        joinRoom(mData.getRoomnum());
                    } else if (pay_type == 0) {
                        CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                        getALIPayData(data.getData().getOut_trade_no());
                    } else if (pay_type == 2) {
                        CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                        getWXPayData(data.getData().getOut_trade_no());
                    }
                } else {
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                loading.dismiss();
                CINAPP.toastMsg("网络异常，请稍后重试");
            }
        });
    }

    //    支付宝支付接口
    private void getALIPayData(String out_trade_no) {
        // Stores the order string and posts what -1, which runs the Alipay task on a worker
        // thread. The loading dialog closes in either outcome.
        mClient.postBuilder().url("https://api.example/index.php/mall/pay/ali_pay_config")
                .putParams("out_trade_no", out_trade_no).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getALIPayData", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetALIPayData data = gson.fromJson(response, GetALIPayData.class);
                    orderInfo = data.getData().getResponse();
                    handler.sendEmptyMessage(-1);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                loading.dismiss();
                CINAPP.toastMsg("网络异常，请稍后重试");
            }
        });
    }

    //    微信支付
    private void getWXPayData(String out_trade_no) {
        // Stores the prepay fields in WXData and posts what -3 to send them to WeChat. The loading
        // dialog closes in either outcome.
        mClient.postBuilder().url("https://api.example/index.php/mall/pay/get_wx_config")
                .putParams("out_trade_no", out_trade_no).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getWXPayData", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetWXPayData data = gson.fromJson(response, GetWXPayData.class);
                    WXData = data.getData();
                    handler.sendEmptyMessage(-3);
                }
                loading.dismiss();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                loading.dismiss();
                CINAPP.toastMsg("网络异常，请稍后重试");
            }
        });
    }

    /**
     * Inflates one image per slide. A tap opens the full-screen viewer on the whole slide list at
     * that slide's position.
     */
    private class BannerViewFactory implements BannerView.ViewFactory<String> {
        @Override
        public View create(String item, final int position, ViewGroup container) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.simple_item, container, false);
            ImageView iv = view.findViewById(R.id.item_iv);
            GlideUtils.loadImageView(container.getContext(), item, iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击图片显示大图，图片查看器
                    ImageShowActivity.startImageActivity(HostVoiceLiveActivity.this, (ArrayList<String>) mData.getPpt(), position);
                }
            });
            return view;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        // Acts only while the gate popup is showing. Because the subscription is sticky, a success
        // event posted before this activity registered still opens the room.
        if (event.getMsg().equals("WXPay_Succeed") && firstSharePop != null && firstSharePop.isShowing()) {
            CINAPP.toastMsg("支付成功");
            firstSharePop.dismiss();
            joinRoom(mData.getRoomnum());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A linked viewer tells the server it is leaving the link before logging out.
        if (host_type == 2)
            stopMix(2);
        // The logout frame carries the logouttype chosen earlier and is sent before the socket
        // closes, so it goes out on the open connection.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", CINAPP.getInstance().getUId() + "");
            json.putOpt("tid", "" + id);
            json.putOpt("type", logouttype);
            json.putOpt("action", "logout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.sendMessage(json.toString());
            listener.closeWebSocket();
        }
        is_active = false;

        // A camera id of -1 means no camera is active. Otherwise the active camera is switched off
        // before the live manager is torn down.
        if (-1 != ILiveRoomManager.getInstance().getActiveCameraId()) {
            ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getActiveCameraId(), false);
        }
        //退出直播
        ILVLiveManager.getInstance().onDestory();

        EventBus.getDefault().unregister(this);
    }


}
