/*
 * Lets the signed-in user change their nickname. init pre-fills the field with the name cached in
 * CINAPP and wires up the button. onClick rejects an empty field with a toast; otherwise setNick
 * posts the user id and the new name. On a 200 reply, the name returned by the server is stored
 * back in CINAPP and the screen closes; any other code shows the server's message and keeps the
 * screen open for another try.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import example.com.dayconvertcloud.json.UserInfo;

/**
 * 设置我的昵称
 */

public class ReviseNicknameActivity extends SlidingActivity implements View.OnClickListener{

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.btn_revise)
    Button btnRevise;
    private OkHttpCommonClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_nickname);
        ButterKnife.bind(this);
        init();
    }

    private void init() {

        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("修改昵称");

        // Pre-fills the current cached name so the user edits it instead of retyping it.
        etNickname.setText(CINAPP.getInstance().getUserName());

        btnRevise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_revise:
                // TextUtils.isEmpty only checks length, so a name made only of spaces passes this
                // check and is sent.
                if (TextUtils.isEmpty(etNickname.getText().toString())){
                    Toast.makeText(getApplicationContext(),"请输入您的昵称",Toast.LENGTH_LONG).show();
                    return;
                }
                setNick();
                break;

        }
    }

    /**
     * The user id comes from the app-wide CINAPP state, not from an intent extra, so this screen
     * only edits the signed-in user.
     */
    private void setNick() {
        mClient.postBuilder()
                .url("https://app.cloudservice.example/index.php/api/User/setNick")
                .putParams("user_id",""+CINAPP.getInstance().getUId())
                .putParams("username", etNickname.getText().toString())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("upload",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode()==200){
                            UserInfo data = gson.fromJson(response, UserInfo.class);
                            // Caches the username from the server's reply rather than the typed
                            // text, so the local copy matches what the server holds.
                            CINAPP.getInstance().setUserName(data.getData().getUsername());
                            Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                            // Finishing only on success leaves the typed name in place after a
                            // rejected request.
                            finish();
                        }else {
                            Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.d("aaa",errorObj.toString());
                        Toast.makeText(getApplicationContext(),"网络异常，昵称修改失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    }

                    // Upload progress is only logged; it does not drive any UI.
                    @Override
                    public void onUploadProgress(int progress) {
                        super.onUploadProgress(progress);
                        Log.d("aaa","onUploadProgress: " + progress);
                    }
                });
    }
}
