/*
 * Runs a cash withdrawal form for a balance and tips text that arrive as the "extData" extra. The
 * amount field accepts only a number with up to two decimals. Every edit re-checks that the amount
 * is above 0 and no more than the balance, and the result is stored in is_next and shown by the
 * commit button's background. Submit also needs a real name and an account, then posts the request
 * and closes on a 200 response.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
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

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetHistoryData;
import example.com.dayconvertcloud.json.ReturnData;

public class DepositActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_all_deposit)
    TextView tvAllDeposit;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.et_real_name)
    EditText etRealName;

    private OkHttpCommonClient mClient;
    private GetHistoryData.ExtBean extBean = new GetHistoryData.ExtBean();
    /**
     * Written by the amount watcher and read by the commit click. Until a valid amount is typed it
     * stays 0, and taps on commit do nothing.
     */
    private int is_next = 0; // 0：不可点击 1：可点击

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        ButterKnife.bind(this);
        // Supplies the balance (getMoney) and tips text. init dereferences it at once, so the
        // extra must be present.
        extBean = (GetHistoryData.ExtBean) getIntent().getSerializableExtra("extData");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("提现");
        tvBalance.setText("余额￥" + extBean.getMoney() + "，");
        tvHint.setText(extBean.getTips());
        etMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); //只允许数字和小数点
        // Caps the amount at two digits after the decimal point and turns a leading "." into "0.".
        etMoney.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = null;
                // Typing "." into an empty field inserts "0." instead, so the text always starts
                // with a digit.
                if (source.equals(".") && dest.toString().length() == 0) {
                    return s = "0.";
                }
                // Example: dest "12.50" gives index 2 and substring ".50" with length 3. A
                // keystroke after the point (dstart > 2) returns "", which drops it. A keystroke
                // before the point is still allowed, so the integer part can grow.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    int length = dest.toString().substring(index).length();
                    if (length == 3 && dstart > index) {
                        return s = "";
                    }
                }
                // Returning null tells Android to accept the source text as typed.
                return s;
            }
        }});
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on each change, including setText from the "all" button. Empty
                // text disables commit.
                if (!TextUtils.isEmpty(etMoney.getText().toString())) {
                    float money = 0;
                    try {
                        money = Float.parseFloat(etMoney.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.e("aaa", "转换出错");
                    }
                    // Example with a balance of 50: "50" enables commit, while "50.01" and "0"
                    // disable it.
                    if (money <= extBean.getMoney() && money > 0) {
                        is_next = 1;
                        tvCommit.setBackground(getResources().getDrawable(R.drawable.deposit_bg));
                    } else {
                        is_next = 0;
                        tvCommit.setBackground(getResources().getDrawable(R.drawable.deposit_bg_grey));
                    }
                } else {
                    is_next = 0;
                    tvCommit.setBackground(getResources().getDrawable(R.drawable.deposit_bg_grey));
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
                // Commit taps are ignored with no message while the amount is invalid. After that,
                // name is checked before account.
                if (is_next != 0) {
                    if (TextUtils.isEmpty(etRealName.getText().toString())) {
                        CINAPP.toastMsg("请输入您的真实姓名");
                    } else if (TextUtils.isEmpty(etAccount.getText().toString())) {
                        CINAPP.toastMsg("请输入您的支付宝账号");
                    } else {
                        getCash();
                    }
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_all_deposit:
                // Fills in the full balance. Setting the text triggers the watcher, which enables
                // commit when the balance is above 0.
                etMoney.setText("" + extBean.getMoney());
                break;
        }
    }

    //提现
    private void getCash() {
        // The amount is sent as the raw field text, for example "12.5", rather than as the parsed
        // float.
        String url = "https://app.cloudservice.example/index.php/mall/request_cash/get_cash";
        mClient.postBuilder()
                .url(url)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .putParams("account", "" + etAccount.getText().toString())
                .putParams("real_name", "" + etRealName.getText().toString())
                .putParams("money", "" + etMoney.getText().toString())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getCash", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        // The server message is always shown, but the screen closes only on code
                        // 200, so the user can correct the form and retry.
                        if (returnData.getCode() == 200) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // The toast says the request may not have been submitted, since a failure
                        // callback cannot show whether the server received it.
                        Log.e("aaa", errorObj.toString());
                        CINAPP.toastMsg("网络错误，提现请求可能未提交，请稍后重试");
                    }
                });
    }
}
