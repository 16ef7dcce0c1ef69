/*
 * Collects a feedback text and posts it to the server. When onClick gets the send view's id, an
 * empty field only shows a hint; otherwise sendAdvice posts the text with the user id and an
 * "android" platform tag. A 200 reply shows the server's message and closes the screen. Any other
 * code shows the message and keeps the text for another try, and a transport failure is only
 * logged.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.ReturnData;

public class SuggestionActivity extends SlidingActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_go)
    TextView tvGo;
    @BindView(R.id.ed_addOpinion)
    EditText edAddOpinion;

    /**
     * Shared HTTP client, set to the application's OkHttp client in init() before any request.
     */
    private OkHttpCommonClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("意见建议");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_go:
                // TextUtils.isEmpty rejects only a zero-length string, so text made of spaces
                // passes and is sent.
                if (TextUtils.isEmpty(edAddOpinion.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "说点什么吧...", Toast.LENGTH_SHORT).show();
                } else {
                    sendAdvice();
                }
                break;
        }
    }

    /**
     * 意见建议
     */
    private void sendAdvice() {
        // POST body fields are the user id, the raw field text and the fixed platform tag.
        mClient.postBuilder()
                .url("https://app.cloud-service.example/index.php/api/User/feedBack")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("content", edAddOpinion.getText().toString())
                .putParams("plat_type", "android")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // Both branches show the server's msg text; only a 200 code also finishes
                        // the activity.
                        if (returnData.getCode() == 200) {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // No toast here, so the user sees no feedback on a network failure and the
                        // screen stays open with the text intact.
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

}
