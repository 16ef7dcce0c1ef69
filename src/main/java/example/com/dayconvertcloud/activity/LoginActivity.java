/*
 * Logs a user in with a mobile number and an SMS code. sendCode asks the server to send a code
 * and, on code 200, starts a 60-second countdown that disables the button. codeLogin posts number
 * and code; on success, setData copies the user fields into CINAPP, logs in to the live SDK,
 * registers a push alias, stores the account in a cached list and posts a "login_ing" event before
 * closing. All requests use the OkHttpClient held by CINAPP.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.asimplecache.ACache;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机号+验证码登录
 */
public class LoginActivity extends SlidingActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.tv_login)
    TextView tvLogin;

    private OkHttpCommonClient mClient;
    /**
     * Kept so onDestroy can cancel it; null until a code has been sent.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        tvTitle.setText("登录");
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_get_code:
                // Both buttons check the trimmed input and show a toast instead of sending when a
                // field is empty.
                if (TextUtils.isEmpty(etMobile.getText().toString().trim())) {
                    CINAPP.toastMsg("请输入手机号");
                } else {
                    sendCode(etMobile.getText().toString().trim());
                }
                break;
            case R.id.tv_login:
                if (TextUtils.isEmpty(etMobile.getText().toString().trim())) {
                    CINAPP.toastMsg("请输入手机号");
                } else if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                    CINAPP.toastMsg("请输入验证码");
                } else {
                    codeLogin(etMobile.getText().toString().trim(), etCode.getText().toString().trim());
                }
                break;
        }
    }

    private void sendCode(String mobile) {
        mClient.postBuilder().url("https://app.cloudservice.example/index.php/api/User/sendCode")
                .putParams("mobile", mobile).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                ReturnData returnData = new Gson().fromJson(response, ReturnData.class);
                // The server message is shown whatever the code; only 200 starts the countdown, so
                // a refused request leaves the button usable.
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode() == 200) {
                    startTimer();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    /** 60秒内不可重复获取验证码 */
    private void startTimer() {
        tvGetCode.setEnabled(false);
        // 60000 ms in total, ticking every 1000 ms; the label shows whole seconds left, e.g. 59500
        // ms remaining displays "59s".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("获取验证码");
            }
        }.start();
    }

    private void codeLogin(String mobile, String code) {
        mClient.postBuilder().url("https://app.cloudservice.example/index.php/api/User/codeLogin")
                .putParams("mobile", mobile)
                .putParams("code", code).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                // the response carries the token and user signature, so it is not logged
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                CINAPP.toastMsg(returnData.getMsg());
                // Only code 200 parses the full UserInfo and logs in; any other code leaves the
                // screen open after the toast.
                if (returnData.getCode() == 200) {
                    setData(gson.fromJson(response, UserInfo.class).getData());
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    private void setData(UserInfo.DataBean data) {
        CINAPP.getInstance().setUId(data.getId());
        CINAPP.getInstance().setBindCompany(data.getBind_company());
        CINAPP.getInstance().setGroup(data.getGroup());
        CINAPP.getInstance().setMobile(data.getMobile());
        CINAPP.getInstance().setUserName(data.getUsername());
        CINAPP.getInstance().setHeadImg(data.getAvatar());
        CINAPP.getInstance().setToken(data.getToken());
        CINAPP.getInstance().setTeacherId(data.getTeacher_id());
        // Resetting the alias flag to 0 lets setJPush register this user even if an earlier
        // account had set it; setUId above must already have run, because setJPush reads the id.
        CINAPP.getInstance().setAlias(0);
        CINAPP.getInstance().setSig(data.getUserSig());

        liveLogin(data);
        setJPush();
        saveUser(data);
        // Subscribers on the default EventBus receive "login_ing" before this screen closes.
        EventBus.getDefault().post(new FirstEvent("login_ing"));
        finish();
    }

    /** 直播SDK登录（登录与切换账号共用） */
    static void liveLogin(UserInfo.DataBean data) {
        // The live SDK is given the numeric user id as a string and the signature from the login
        // response; the result is only logged.
        ILiveLoginManager.getInstance().iLiveLogin("" + data.getId(), data.getUserSig(), new ILiveCallBack() {
            @Override
            public void onSuccess(Object o) {
                Log.e("iLiveLogin", "success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.e("iLiveLogin", module + " " + errCode + " " + errMsg);
            }
        });
    }

    /** 账号列表（切换账号页读取），同一id只保留最新一条 */
    private void saveUser(UserInfo.DataBean data) {
        // The account list is stored under "userData"; when the entry is missing, an empty list is
        // started.
        ACache cache = ACache.get(this);
        List<UserInfo.DataBean> userList = (List<UserInfo.DataBean>) cache.getAsObject("userData");
        if (userList == null) {
            userList = new ArrayList<>();
        }
        boolean replaced = false;
        // Every entry is checked, so each one with the same id is replaced by the new data, and an
        // id not found is appended. Example: ids [3, 7] and a login as 7 gives [3, new 7]; a login
        // as 9 gives [3, 7, 9].
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getId() == data.getId()) {
                userList.set(i, data);
                replaced = true;
            }
        }
        if (!replaced) {
            userList.add(data);
        }
        // put takes a Serializable, so the list is cast; its entries must be serializable for the
        // write to work.
        cache.put("userData", (Serializable) userList);
    }

    /**
     * 极光推送
     */
    public void setJPush() {
        // Runs only when a user id is set (not -1) and the alias flag is still 0, so calls after a
        // success do nothing.
        if (CINAPP.getInstance().getUId() != -1 && CINAPP.getInstance().getAlias() == 0) {
            JPushInterface.setAlias(getApplicationContext(), "" + CINAPP.getInstance().getUId(), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    // Result 0 means the alias was accepted; only then is the flag set to 1 and
                    // the push registration id sent to the server.
                    if (i == 0) {
                        CINAPP.getInstance().setAlias(1);
                        addinfo(JPushInterface.getRegistrationID(getApplicationContext()));
                    }
                }
            });
        }
    }

    private void addinfo(String id) {
        // Sends the user id as both user_id and alias, matching the alias set above, together with
        // the registration id; the response is only logged.
        mClient.postBuilder().url("https://app.cloudservice.example/index.php/api/user/addinfo")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("alias", "" + CINAPP.getInstance().getUId())
                .putParams("registrationId", id).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addinfo", response);
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer touch the button after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
