/*
 * Lets the user type an amount, creates an order for the tid passed in the intent and pays for it
 * through the Alipay SDK. An input filter limits the typed amount to at most two decimals, and a
 * text watcher mirrors it into tvMoney and the money field. Submitting calls createWallet, whose
 * out_trade_no is passed to getALIPayData. That reply's order string is stored in orderInfo and
 * handed to mHandler, which runs payV2 on a new thread and posts the result back to itself as an
 * SDK_PAY_ALI message. The loading dialog opened by createWallet is closed when either request
 * fails or after the second request returns.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.CreateWalletData;
import example.com.dayconvertcloud.json.GetALIPayData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.PayResult;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * onClick dispatches on the view id, choosing between the submit view and the back view.
 */
public class AnchorSendRedEnvelopeActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private OkHttpCommonClient mClient;

    /**
     * Target id from the intent extra, sent as the tid parameter; if the extra is absent, "" + tid
     * sends the text null.
     */
    private String tid;

    /**
     * Parsed amount, set to 0 for empty or unparseable input; onClick treats 0 as no amount
     * entered.
     */
    private float money = 0;

    /**
     * Loading dialog shared by both network steps; it is only non-null after showLoading, so the
     * dismiss calls depend on createWallet having shown it first.
     */
    private Dialog alertLog = null;

    /**
     * Order string from the pay-config reply; it is assigned before message -1 is sent and is read
     * by the pay thread.
     */
    private String orderInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_send_red_envelope);
        ButterKnife.bind(this);

        tid = getIntent().getStringExtra("tid");

        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("发红包");
        // Opens a number keyboard that allows a decimal point; the filter below limits the text
        // further.
        etMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Returning null keeps the typed text, "" drops it, and any other text replaces it.
        etMoney.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A dot typed into an empty field becomes "0.", so the amount never starts with a
                // bare dot.
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    // When the text from the dot onward is 3 characters long (e.g. ".25" in
                    // "1.25"), every further input is dropped.
                    if (dest.toString().substring(index).length() == 3) {
                        return "";
                    }
                }
                // Text that would leave more than two digits after the dot, such as a paste, is rejected.
                String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
                int dot = result.indexOf(".");
                // e.g. pasting "3.456" into an empty field gives dot 1 and length 5, and 5 - 1 = 4
                // > 3, so it is rejected; "3.45" gives 4 - 1 = 3 and passes.
                if (dot >= 0 && result.length() - dot > 3) {
                    return "";
                }
                return null;
            }
        }});
        // Keeps money and the tvMoney preview in step with every edit.
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(etMoney.getText().toString())) {
                    try {
                        // Reads the whole field rather than s; e.g. "12.5" sets money to 12.5 and
                        // shows "12.50", and "0." parses to 0.
                        money = Float.parseFloat(etMoney.getText().toString());
                        DecimalFormat df = new DecimalFormat("0.00");
                        tvMoney.setText(df.format(money));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.e("aaa", "转换出错");
                        // On a parse error money falls back to 0, while tvMoney keeps its last
                        // text.
                        money = 0;
                    }
                } else {
                    money = 0;
                    tvMoney.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // An exact float compare works here because money is only 0 after empty or
                // unparseable input or a zero amount such as "0.00".
                if (money == 0) {
                    CINAPP.toastMsg("请输入红包金额");
                } else {
                    createWallet();
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void showLoading(String msg) {
        // Keeps the shown dialog in alertLog so that the network callbacks can dismiss it.
        alertLog = DialogUIUtils.showLoading(this, msg, false, true, false, true).show();
    }

    /**
     * First payment step. It sends the raw field text as money, not the parsed float. A 200 reply
     * passes out_trade_no to getALIPayData with the dialog still showing, and any other code
     * closes the dialog without a message.
     */
    private void createWallet() {
        showLoading("处理中...");
        mClient.postBuilder()
                .url("https://app.sample-cloud.example/index.php/im/red_wallet/create_wallet")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("tid", "" + tid)
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("money", etMoney.getText().toString())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("createWallet", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            CreateWalletData data = gson.fromJson(response, CreateWalletData.class);
                            getALIPayData(data.getData().getOut_trade_no());
                        } else {
                            alertLog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        alertLog.dismiss();
                        CINAPP.toastMsg("网络错误，请重试");
                    }
                });
    }

    /**
     * Second step: asks the server for the payment order string for out_trade_no. The dialog
     * closes after any reply, but only a 200 code starts payment.
     */
    private void getALIPayData(String out_trade_no) {
        mClient.postBuilder()
                .url("https://app.sample-cloud.example/index.php/mall/pay/ali_pay_config")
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
                            // orderInfo must be assigned before this message, because message -1
                            // makes handleMessage start the thread that reads it.
                            mHandler.sendEmptyMessage(-1);
                        }
                        alertLog.dismiss();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        alertLog.dismiss();
                        CINAPP.toastMsg("网络错误，请重试");
                    }
                });
    }


    /**
     * Message code for a finished payment, kept apart from -1, which starts one.
     */
    private static final int SDK_PAY_ALI = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // payV2 returns the result only when the payment flow ends, so it runs on its
                    // own thread instead of the handler's.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(AnchorSendRedEnvelopeActivity.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_ALI;
                            msg.obj = result;
                            // Sending through mHandler brings the result back to the handler's
                            // thread, where the toast and finish run.
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                    break;
                case SDK_PAY_ALI:

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CINAPP.toastMsg("支付成功");
                        // Closes the screen only on success; any other status leaves the form open
                        // for another try.
                        finish();
                    } else {
                        CINAPP.toastMsg("支付失败");
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
