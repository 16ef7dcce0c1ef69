/*
 * Builds the account page that the user lands on from the "my" tab. It binds the layout's views,
 * then sends each tapped entry to its own activity; most entries first send a logged-out user
 * (user id 0 in the CINAPP singleton) to LoginActivity. On each resume while logged in it fetches
 * the profile from the server, fills the unread-message badge and then calls initData to redraw.
 * That redraw shows or hides entries by the user's group and bound company. A sticky EventBus
 * event carrying a scanned code triggers a login request for that code. All session state lives in
 * CINAPP, which exit() resets.
 */
package example.com.dayconvertcloud.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;
import com.zhl.cbdialog.CBDialogBuilder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.BalanceActivity;
import example.com.dayconvertcloud.activity.BindQrcodeServiceActivity;
import example.com.dayconvertcloud.activity.CaptureActivity;
import example.com.dayconvertcloud.activity.EnterpriseIndexActivity;
import example.com.dayconvertcloud.activity.HelpActivity;
import example.com.dayconvertcloud.activity.ListenCirclePostActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MessageActivity;
import example.com.dayconvertcloud.activity.MyCirclePostActivity;
import example.com.dayconvertcloud.activity.MyCirecleGroupActivity;
import example.com.dayconvertcloud.activity.MyCollectionActivity;
import example.com.dayconvertcloud.activity.MyFocusAnchorActivity;
import example.com.dayconvertcloud.activity.MyLiveActivity;
import example.com.dayconvertcloud.activity.MyParticipateCirclePostActivity;
import example.com.dayconvertcloud.activity.MyPostListActivity;
import example.com.dayconvertcloud.activity.MyRecruitActivity;
import example.com.dayconvertcloud.activity.PersonalResumeActivity;
import example.com.dayconvertcloud.activity.SetUpActivity;
import example.com.dayconvertcloud.activity.SwitchAccountActivity;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent2;
import example.com.dayconvertcloud.interfaces.FirstEventUpdateNumber;
import example.com.dayconvertcloud.json.GetCodeContent;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.GlideUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.ll_avatar)
    RelativeLayout llAvatar;
    @BindView(R.id.tv_user_phone)
    TextView tvUserPhone;
    @BindView(R.id.rl_collection)
    RelativeLayout rlCollection;
    @BindView(R.id.rl_SetUp)
    RelativeLayout rlSetUp;
    @BindView(R.id.rl_message)
    RelativeLayout rlMessage;
    @BindView(R.id.rl_my_live)
    RelativeLayout rlMyLive;
    @BindView(R.id.tv_SetUp)
    TextView tvSetUp;
    @BindView(R.id.tv_collection)
    TextView tvCollection;
    @BindView(R.id.tv_switch)
    TextView tvSwitch;
    @BindView(R.id.tv_enterprise)
    TextView tvEnterprise;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_myfocus)
    TextView tvMyfocus;
    @BindView(R.id.tv_recruit)
    TextView tvRecruit;
    @BindView(R.id.tv_resume)
    TextView tvResume;
    @BindView(R.id.tv_help)
    TextView tvHelp;
    @BindView(R.id.btn_exit)
    TextView btnExit;
    @BindView(R.id.tv_mybalance)
    TextView tvMybalance;
    @BindView(R.id.tv_mypost)
    TextView tvMypost;
    @BindView(R.id.tv_open_service)
    TextView tvOpenService;
    @BindView(R.id.tv_mygroup)
    TextView tvMygroup;
    @BindView(R.id.tv_newmessage_num)
    TextView tvNewmessageNum;
    /**
     * Root view inflated in onCreateView; it is also used as the anchor when the popup is shown.
     */
    private View view;
    /**
     * Shared HTTP client; it is assigned in init(), so userInfo and CodeLogin must not run before
     * init.
     */
    private OkHttpCommonClient mClient;
    private TextView tv_commit;
    private ImageView img_pop_back;
    /**
     * Built lazily in bindQrcodePop(); stays null until that method runs, which is why the
     * open-service case checks it before dismissing.
     */
    private PopupWindow bindQrcodePop = null;
    /**
     * Service text from the last successful profile fetch; it is null until then and is passed
     * as-is to HelpActivity.
     */
    private String kefu;
    private String openid = "";
    /**
     * Counts successful profile fetches and is passed to initData, so the first success gives 1
     * and later ones give 2, 3 and so on; exit() passes 1 directly.
     */
    private int time = 0;
    /**
     * One Intent field is reused by several click cases; each case replaces it before starting an
     * activity.
     */
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters from a container are not applied to
        // the root.
        view = inflater.inflate(R.layout.fragment_my, null);
        // Binding must come before init(), because init dereferences the bound views to attach
        // listeners.
        ButterKnife.bind(this, view);
        // Registering here delivers any earlier sticky FirstEvent2 to onEventPost at once.
        EventBus.getDefault().register(this);
        init(view);
        return view;
    }

    private void init(View view) {
        mClient = OkHttpCommonClient.getInstance();
        // Points the shared client at the application-wide OkHttp client before any request is
        // built.
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        llAvatar.setOnClickListener(this);
        rlSetUp.setOnClickListener(this);
        tvSetUp.setOnClickListener(this);
        rlCollection.setOnClickListener(this);
        tvMyfocus.setOnClickListener(this);
        tvMygroup.setOnClickListener(this);
        tvRecruit.setOnClickListener(this);
        tvEnterprise.setOnClickListener(this);
        tvResume.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        tvCollection.setOnClickListener(this);
        tvSwitch.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        rlMyLive.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        tvMybalance.setOnClickListener(this);
        tvMypost.setOnClickListener(this);
        tvOpenService.setOnClickListener(this);
        // The circle topic lists that only DiscussCircleFragment (hosted by no tab) opened.
        for (int id : new int[]{R.id.ll_release, R.id.ll_listen, R.id.ll_participate}) view.findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a logged-in user triggers a fetch. With uid 0 nothing is redrawn here, so the
        // screen keeps its last state until exit() or a later login refreshes it.
        if (CINAPP.getInstance().getUId() != 0) {
            userInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Almost every case follows one pattern: if the uid is 0 it opens LoginActivity, otherwise
        // the target screen. Only tv_code, tv_help and btn_exit skip the login check.
        switch (v.getId()) {
            case R.id.tv_enterprise:    //进入我的企业主页
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), EnterpriseIndexActivity.class);
                    // The bound company id is sent as a string extra, so a company id of 15
                    // arrives as "15".
                    intent.putExtra("id", "" + CINAPP.getInstance().getBindCompany());
                    startActivity(intent);
                }
                break;
            // The popup's commit button shares this branch with the open-service entry. Either one
            // opens login or the binding screen, then closes the popup if it has been created.
            case R.id.tv_commit:
            case R.id.tv_open_service:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BindQrcodeServiceActivity.class));
                }
                if (bindQrcodePop != null)
                    bindQrcodePop.dismiss();
                break;
            case R.id.img_pop_back:
                // Reached only from the popup's back image, which exists only after
                // bindQrcodePop() has built the popup.
                bindQrcodePop.dismiss();
                break;
            case R.id.tv_myfocus:   //进入我的关注主播页面
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), MyFocusAnchorActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_mypost://帖子
                if (CINAPP.getInstance().getUId() == 0) {//未登陆
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyPostListActivity.class));
                }
                break;
            case R.id.ll_avatar:    //个人设置
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_collection:    //我的收藏
            case R.id.tv_collection:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), MyCollectionActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_SetUp:
            case R.id.tv_SetUp:
                //设置
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_message: //消息
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_live://我的直播
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), MyLiveActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_mygroup://我的圈子
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), MyCirecleGroupActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_release://发布的话题
            case R.id.ll_listen://收听的话题
            case R.id.ll_participate://参与的话题
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // The tapped id picks the screen: ll_release opens MyCirclePostActivity,
                    // ll_listen opens ListenCirclePostActivity, and ll_participate falls through
                    // to MyParticipateCirclePostActivity.
                    startActivity(new Intent(getActivity(), v.getId() == R.id.ll_release ? MyCirclePostActivity.class
                            : v.getId() == R.id.ll_listen ? ListenCirclePostActivity.class : MyParticipateCirclePostActivity.class));
                }
                break;
            case R.id.tv_mybalance://进入余额页
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BalanceActivity.class));
                }
                break;
            case R.id.tv_switch:
                //切换账号
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), SwitchAccountActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_code://扫描二维码
                intent = new Intent(getActivity(), CaptureActivity.class);
                // Opens the scanner with request code 999 and no login check.
                startActivityForResult(intent, 999);
                break;
            case R.id.tv_recruit://我的招聘
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyRecruitActivity.class));
                }
                break;
            case R.id.tv_resume://我的简历
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), PersonalResumeActivity.class));
                }
                break;
            case R.id.tv_help://帮助
                intent = new Intent(getActivity(), HelpActivity.class);
                // kefu is still null if no profile fetch has succeeded yet.
                intent.putExtra("kefu", kefu);
                startActivity(intent);
                break;
            case R.id.btn_exit://退出账号
                showDialog();
                break;
        }
    }

    /**
     * Redraws the header and entry visibility from CINAPP. The logged-out branch changes only the
     * avatar, prompt text and exit button. The switch, recruit, enterprise and code entries keep
     * whatever the last logged-in pass set.
     */
    private void initData(int type) {
        if (CINAPP.getInstance().getUId() == 0) {
            ivAvatar.setImageDrawable(getResources().getDrawable(R.mipmap.ic_mrdl));
            tvUserPhone.setText("手机登录,看更多内容");
            btnExit.setVisibility(View.GONE);
        } else {
            tvUserPhone.setText(CINAPP.getInstance().getUserName());
            if (!TextUtils.isEmpty(CINAPP.getInstance().getHeadImg())) {
                GlideUtils.loadImageViewRound(getActivity(), CINAPP.getInstance().getHeadImg(), ivAvatar);
            }
            btnExit.setVisibility(View.VISIBLE);
            // Group 2 shows the switch entry and group 4 shows the recruit entry. Each of these
            // branches hides the other of the two.
            // Any other group hides both.
            if (CINAPP.getInstance().getGroup() == 2) {
                tvSwitch.setVisibility(View.VISIBLE);
                tvRecruit.setVisibility(View.GONE);
            } else if (CINAPP.getInstance().getGroup() == 4) {
                tvRecruit.setVisibility(View.VISIBLE);
                tvSwitch.setVisibility(View.GONE);
            } else {
                tvRecruit.setVisibility(View.GONE);
                tvSwitch.setVisibility(View.GONE);
            }
            // A bound company of 0 hides both the enterprise page entry and the scan entry; any
            // other value shows both.
            if (CINAPP.getInstance().getBindCompany() == 0) {
                tvEnterprise.setVisibility(View.GONE);
                tvCode.setVisibility(View.GONE);
            } else {
                tvEnterprise.setVisibility(View.VISIBLE);
                tvCode.setVisibility(View.VISIBLE);
            }
            if (type == 1) {
                if (TextUtils.isEmpty(openid)) {
                }
            }
        }
    }

    /**
     * 退出时显示是否退出的对话框
     */
    public void showDialog() {
        CBDialogBuilder cbDialogBuilder = new CBDialogBuilder(getActivity());
        // Tapping outside or the cancel button closes the dialog; only the listener below acts on
        // a button index.
        cbDialogBuilder.setTouchOutSideCancelable(true)
                .showCancelButton(true)
                .showIcon(false)
                .setTitle("提示")
                .setMessage("确定要退出吗?")
                .setConfirmButtonText("确认")
                .setCancelButtonText("取消")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                .setDialoglocation(10)
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                        // Only button index 0 logs out; every other index does nothing here.
                        switch (whichBtn) {
                            case 0:
                                exit();
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * Clears every session field in CINAPP to 0 or an empty string. It then calls initData(1),
     * which now sees uid 0 and draws the logged-out header with the exit button hidden.
     */
    private void exit() {
        CINAPP.getInstance().setUId(0);
        CINAPP.getInstance().setBindCompany(0);
        CINAPP.getInstance().setTeacherId(0);
        CINAPP.getInstance().setGroup(0);
        CINAPP.getInstance().setMobile("");
        CINAPP.getInstance().setUserName("");
        CINAPP.getInstance().setHeadImg("");
        CINAPP.getInstance().setToken("");
        CINAPP.getInstance().setAlias(0);
        CINAPP.getInstance().setSig("");
        initData(1);
    }

    private void userInfo() {
        // Sends the current user id and token, both turned into strings, so a uid of 42 is sent as
        // "42".
        mClient.getBuilder() // get
                .url("https://app.cloudservice.example/index.php/api/User/userInfo")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("Login", response);
                Gson gson = new Gson();
                // The body is parsed twice: first as ReturnData to read the status code, then as
                // UserInfo to reach the payload. Any code other than 200 is ignored without
                // changing the UI.
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    UserInfo data = gson.fromJson(response, UserInfo.class);
                    kefu = data.getData().getKefu();
                    openid = data.getData().getOpenid();
                    // The badge count is the sum of three counters; for example 2 replies, 1
                    // system notice and 0 requests show "3".
                    int num = data.getData().getNew_reply() + data.getData().getNew_system() + data.getData().getNew_request(); // 个人信息消息
                    if (num > 0) {
                        tvNewmessageNum.setText("" + num);
                        tvNewmessageNum.setVisibility(View.VISIBLE);
                    } else {
                        tvNewmessageNum.setVisibility(View.GONE);
                    }
                    // Posted even when the count is 0, so subscribers can clear their own badge as
                    // well as set it.
                    EventBus.getDefault().post(new FirstEventUpdateNumber("MyMessage", num));
                    time += 1;
                    // The redraw happens only after a successful fetch, with time already
                    // incremented, so the first success passes 1.
                    initData(time);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                // Failures are only logged; the badge and header keep their previous values.
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    /**
     * Builds the popup once and reuses it. Its two inner buttons route back to onClick through
     * this fragment.
     */
    private void bindQrcodePop() {
        //是否绑定二维码弹窗
        if (bindQrcodePop == null) {
            bindQrcodePop = new PopupWindow(getActivity());
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.bind_qrcode_pop_view, null);
            tv_commit = (TextView) contentView.findViewById(R.id.tv_commit);
            tv_commit.setOnClickListener(this);
            img_pop_back = (ImageView) contentView.findViewById(R.id.img_pop_back);
            img_pop_back.setOnClickListener(this);
            // The -1 width and height are MATCH_PARENT, so the popup fills the window; passing
            // true makes it focusable.
            bindQrcodePop = new PopupWindow(contentView, -1, -1, true);
            bindQrcodePop.setBackgroundDrawable(new ColorDrawable(0x40000000));
        }
        // The isShowing check stops a second tap from stacking another showAtLocation on an
        // already visible popup.
        if (!bindQrcodePop.isShowing()) {
            bindQrcodePop.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent2 event) {
        // Only events whose code is "codelogin" are handled; the message is expected to be JSON
        // for GetCodeContent.
        if (event.getCode().equals("codelogin")) {
            Gson gson = new Gson();
            // Any exception from parsing, or thrown while building the request, shows the
            // scan-failed toast instead of crashing.
            try {
                GetCodeContent data = gson.fromJson(event.getMsg(), GetCodeContent.class);
                CodeLogin(data.getCode(), data.getType());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "扫描失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Posts the scanned code, its type and the session token. The server's message is shown as a
     * toast whatever status code it returns.
     */
    private void CodeLogin(String code, int type) {
        ((PostBuilder) mClient.postBuilder()
                .url("https://app.cloudservice.example/index.php/api/company.qrlogin/login")
                .putParams("code", "" + code)
                .putParams("type", "" + type)
                .putParams("token", "" + CINAPP.getInstance().getToken()))
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("CodeLogin", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                Toast.makeText(getActivity(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering to this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
