/*
 * Lets the user set a red-envelope amount, count and message, then pay for it from the account
 * balance, through Alipay or through WeChat Pay. Control runs from the commit click to the payment
 * dialog to createWallet, which posts the order. A balance order ends there; the other two fetch
 * payment parameters by the returned out_trade_no and pass them to mHandler, which either runs the
 * Alipay SDK on a worker thread or sends a WeChat PayReq. The fields money, uMoney, redtype and
 * alertLog carry state between the text watcher, the dialog callbacks and the network responses,
 * and WeChat success returns through a sticky EventBus event that closes the screen.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener2;
import example.com.dayconvertcloud.json.CreateWalletData;
import example.com.dayconvertcloud.json.GetALIPayData;
import example.com.dayconvertcloud.json.GetWXPayData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.PayResult;
import example.com.dayconvertcloud.view.MoreDialog2;

import java.text.DecimalFormat;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//发送红包
public class SendRedEnvelopeActivity extends SlidingActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_now)
    TextView tvNow;
    @BindView(R.id.tv_redType)
    TextView tvRedType;
    @BindView(R.id.ll_type)
    LinearLayout llType;
    @BindView(R.id.ed_money)
    EditText edMoney;
    @BindView(R.id.ed_red_numm)
    EditText edRedNumm;
    @BindView(R.id.tv_rednum_hint)
    TextView tvRednumHint;
    @BindView(R.id.rl_num)
    RelativeLayout rlNum;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_ge)
    TextView tvGe;
    @BindView(R.id.tv_jine)
    TextView tvJine;
    @BindView(R.id.tv_red_num)
    TextView tvRedNum;
    @BindView(R.id.tv_yuan)
    TextView tvYuan;
    /**
     * Shared HTTP client singleton. init configures it, so it must run before userInfo or
     * createWallet issue requests.
     */
    private OkHttpCommonClient mClient;

    /**
     * Target id read from the launching intent and sent unchanged as the "tid" parameter of
     * createWallet.
     */
    private String tid;
    /**
     * 0 hides the type switcher and fixes redtype at 1. Any other value shows the switcher so the
     * user can toggle the type.
     */
    private int usertype = 0;
    /**
     * Sent as "type" when creating the order. onClick toggles only between 0 (count preset to 10,
     * hint shown) and 1 (count preset to 1, hint hidden).
     */
    private int redtype = 0;
    /**
     * Parsed amount kept by the edMoney watcher. It is 0 for empty or unparsable text, and commit
     * refuses to continue while it is 0. The order itself sends the raw field text, not this
     * float.
     */
    private float money = 0;
    /**
     * Balance loaded by userInfo. Until that response arrives it stays 0, so the balance option
     * shows 0 and rejects any positive amount.
     */
    private float uMoney;

    /**
     * Loading dialog opened by createWallet. Whichever response ends the request chain dismisses
     * it.
     */
    private Dialog alertLog = null;
    /**
     * Signed Alipay order string from getALIPayData, also passed in the handler message.
     */
    private String orderInfo = "";

    //微信支付
    private IWXAPI msgApi;
    /**
     * Starts as an empty bean. getWXPayData replaces it before sending message 2, and the handler
     * reads it from this field.
     */
    private GetWXPayData.DataBean WXData = new GetWXPayData.DataBean();//微信返回得订单信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red_envelope);
        // Binding must come before init, because init writes to the bound views.
        ButterKnife.bind(this);
        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Extras are read before init because init branches on usertype.
        tid = getIntent().getStringExtra("tid");
        usertype = getIntent().getIntExtra("usertype", 0);

        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        // msgApi is used later for the version check in doThreeItem and for sendReq in the
        // handler.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        tvTitle.setText("发红包");
        if (usertype == 0) {//用户控制
            llType.setVisibility(View.GONE);
            tvRednumHint.setVisibility(View.GONE);
            // Users of type 0 can only send the type-1 envelope, and the count field keeps
            // whatever the layout provides.
            redtype = 1;
        } else {
            llType.setVisibility(View.VISIBLE);
            tvRednumHint.setVisibility(View.VISIBLE);
            // redtype still holds its initial 0 here, so a non-zero usertype starts on the
            // invitation type with a count of 10.
            if (redtype == 0) {
                tvNow.setText("当前为邀请红包，");
                tvRedType.setText("改为直播间红包。");
                tvRednumHint.setVisibility(View.VISIBLE);
                edRedNumm.setText("10");
            } else if (redtype == 1) {
                tvNow.setText("当前为直播间红包，");
                tvRedType.setText("改为邀请红包。");
                tvRednumHint.setVisibility(View.GONE);
                edRedNumm.setText("1");
            }
        }

        //限制红包金额为只能精确到小数点后两位
        InputFilter filter2 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //空输入时先输入小数点，则补为"0."
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                if (dest.toString().contains(".")) {//在进行小数的输入，控制小数点后两位
                    int index = dest.toString().indexOf(".");
                    // Worked example: with "3.1" in the field the tail is ".1" (length 2), so one
                    // more digit is accepted; with "3.14" the tail ".14" has length 3 and any new
                    // input after the point is dropped by returning "".
                    int cha = dest.toString().substring(index).length();
                    // The dstart > index check limits the block to input after the point. Digits
                    // can still go into the integer part: inserting "1" at position 0 of "3.14"
                    // gives "13.14".
                    if (cha == 3 && dstart > index) {
                        return "";
                    }
                }
                // Returning null tells the framework to keep the source text as typed.
                return null;
            }
        };
        edMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // setFilters replaces the field's whole filter array, so this filter is the only one on
        // edMoney.
        edMoney.setFilters(new InputFilter[]{filter2});
        edMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(edMoney.getText().toString())) {
                    try {
                        // Example: "12.5" parses to 12.5 and tvMoney shows "12.50". The filter
                        // turns a leading "." into "0.", which parses to 0.
                        money = Float.parseFloat(edMoney.getText().toString());
                        DecimalFormat df = new DecimalFormat("0.00");
                        tvMoney.setText(df.format(money));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.e("aaa", "转换出错");
                        // On a parse error tvMoney keeps its previous text, but money is reset, so
                        // commit is blocked.
                        money = 0f;
                    }

                } else {
                    // Clearing the field resets both the stored amount and the display.
                    money = 0;
                    tvMoney.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        userInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // Empty input, "0" and "0.00" all leave money at 0 and stop here before any
                // payment dialog opens.
                if (money == 0) {
                    CINAPP.toastMsg("请输入红包金额");
                } else {
                    ShowMoreDialog();
                }

                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_redType:
                // The text pairs mirror those in init. Each toggle overwrites the count the user
                // typed with the preset for the new type.
                if (redtype == 0) {
                    //邀请红包，则改为直播间红包
                    tvNow.setText("当前为直播间红包，");
                    tvRedType.setText("改为邀请红包。");
                    tvRednumHint.setVisibility(View.GONE);
                    edRedNumm.setText("1");
                    redtype = 1;
                } else if (redtype == 1) {
                    //直播间红包，则改为邀请红包
                    tvNow.setText("当前为邀请红包，");
                    tvRedType.setText("改为直播间红包。");
                    tvRednumHint.setVisibility(View.VISIBLE);
                    edRedNumm.setText("10");
                    redtype = 0;
                }
                break;
        }
    }

    /**
     * Loads the current balance. The response is parsed once as a ReturnData envelope to check the
     * code, then again as UserInfo. Only code 200 updates uMoney; a failure just logs, leaving the
     * balance at 0.
     */
    private void userInfo() {
        mClient.getBuilder()
                .url("https://app.sample-host.example/index.php/api/User/userInfo")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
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

    //支付方式选择对话框
    private void ShowMoreDialog() {
        // The three callbacks map to pay_type values 1 (balance), 0 (Alipay) and 2 (WeChat) in
        // createWallet.
        MoreDialog2 moreDialog;
        //3种支付模式，0-支付宝，1-余额，2-微信，(创建时传的时候也要按此值传)
        moreDialog = new MoreDialog2(SendRedEnvelopeActivity.this, R.style.MyDialogStyle,
                "余额（" + uMoney + ")", "支付宝支付", "微信支付", new OnCustomDialogListener2() {
            @Override
            public void doOneItem() {
                //余额支付
                if (money > uMoney) {
                    CINAPP.toastMsg("您的余额不足,请使用其他支付方式");
                } else {
                    //创建余额红包
                    createWallet(1);
                }
            }

            @Override
            public void doTwoItem() {
                //支付宝支付
                createWallet(0);
            }

            @Override
            public void doThreeItem() {
                //微信支付（判断微信版本是否支持支付）
                boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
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

    private void showLoading(String msg) {
        // Each call replaces the alertLog reference with the new dialog.
        alertLog = DialogUIUtils.showLoading(this, msg, false, true, false, true).show();
    }

    //创建钱包订单
    private void createWallet(final int pay_type) {
        showLoading("处理中...");
        mClient.postBuilder().url("https://app.sample-host.example/index.php/im/red_wallet/create_wallet")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("tid", "" + tid)
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("money", edMoney.getText().toString())
                .putParams("type", "" + redtype)
                .putParams("pay_type", "" + pay_type)
                .putParams("num", edRedNumm.getText().toString())
                .putParams("msg", etContent.getText().toString())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("createWallet", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // Only code 200 continues. The balance type is complete at this point,
                        // while Alipay and WeChat need the out_trade_no for a second request.
                        if (returnData.getCode() == 200) {
                            if (pay_type == 1) {//余额
                                CINAPP.toastMsg(returnData.getMsg());
                                alertLog.dismiss();
                                finish();
                            } else if (pay_type == 0) {
                                CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                                getALIPayData(data.getData().getOut_trade_no());
                            } else if (pay_type == 2) {//微信
                                CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                                getWXPayData(data.getData().getOut_trade_no());
                            }
                        } else {
                            // A non-200 reply shows the server message and stops the chain.
                            CINAPP.toastMsg(returnData.getMsg());
                            alertLog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        alertLog.dismiss();
                        CINAPP.toastMsg("网络异常，请稍后重试");
                    }
                });
    }

    //获取支付宝支付数据
    private void getALIPayData(String out_trade_no) {
        // Fetches the signed Alipay order for the trade number. On code 200 it posts message -1
        // carrying that string. The dialog is dismissed whatever the code, so a non-200 reply ends
        // silently.
        mClient.postBuilder().url("https://app.sample-host.example/index.php/mall/pay/ali_pay_config")
                .putParams("out_trade_no", out_trade_no)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getALIPayData", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetALIPayData data = gson.fromJson(response, GetALIPayData.class);
                            orderInfo = data.getData().getResponse();
                            Message msg = new Message();
                            msg.what = -1;
                            msg.obj = orderInfo;
                            mHandler.sendMessage(msg);
                        }
                        alertLog.dismiss();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        alertLog.dismiss();
                        CINAPP.toastMsg("网络异常，请稍后重试");
                    }
                });
    }

    //获取微信支付数据
    private void getWXPayData(String out_trade_no) {
        // Same pattern as getALIPayData, but the parameters go into WXData and message 2 carries
        // no object.
        mClient.postBuilder().url("https://app.sample-host.example/index.php/mall/pay/get_wx_config")
                .putParams("out_trade_no", out_trade_no)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getWXPayData", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetWXPayData data = gson.fromJson(response, GetWXPayData.class);
                            WXData = data.getData();
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                        alertLog.dismiss();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        alertLog.dismiss();
                        CINAPP.toastMsg("网络异常，请稍后重试");
                    }
                });
    }

    /**
     * Alipay result code. It differs from -1 (start Alipay) and 2 (start WeChat), the other cases
     * in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CINAPP.toastMsg("支付成功");
                        finish();
                    } else {
                        CINAPP.toastMsg("支付失败");
                    }
                    break;
                }
                case -1: {//发起支付宝支付
                    final String info = msg.obj.toString();
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(SendRedEnvelopeActivity.this);
                            // payV2 blocks until the user leaves the Alipay screen, so it runs on
                            // the worker thread started below.
                            Map<String, String> result = alipay.payV2(info, true);
                            Log.i("msp", result.toString());

                            Message message = new Message();
                            message.what = SDK_PAY_FLAG;
                            message.obj = result;
                            // Posting the result back moves the toast and finish onto the main
                            // thread.
                            mHandler.sendMessage(message);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    break;
                }
                case 2: {
                    // The request fields are copied from the server reply in WXData. The outcome
                    // is not handled here; onEventPost closes the screen on success.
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
                break;
            }
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, hides the keyboard when the touch lands outside the focused
        // EditText, then dispatches normally. Other actions go to the window first and fall back
        // to onTouchEvent.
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
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Example: an EditText at window position (40, 300) sized 600×100 spans (40, 300)–(640,
        // 400). A touch at (100, 350) returns false and keeps the keyboard; a touch at (100, 500)
        // returns true. The comparisons are strict, so a touch exactly on an edge counts as
        // outside.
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
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        return false;
    }

    /**
     * Because sticky is true, an event posted before registration is still delivered. Only the
     * "WXPay_Succeed" message closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("WXPay_Succeed")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
