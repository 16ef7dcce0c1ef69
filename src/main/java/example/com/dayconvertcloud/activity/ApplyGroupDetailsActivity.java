/*
 * Shows one group join request, passed in as a serialized record, and lets the user accept or
 * refuse it. onCreate reads the record and the "type" extra, and init copies the record's fields
 * into the text views. The accept/refuse bar is shown only when type is 0. Accepting posts the
 * decision straight away, while refusing first opens a reason dialog and posts from its positive
 * callback. Both paths go through dealApply, which on a 200 reply sets result code 129 and closes
 * the screen; ApplyGroupVerifyActivity reloads its list when it receives that code.
 */
package example.com.dayconvertcloud.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.DialogListener;
import example.com.dayconvertcloud.json.GetRecordMessageData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.view.WriteReasonDialog;

public class ApplyGroupDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_job)
    TextView tvJob;
    @BindView(R.id.tv_proff)
    TextView tvProff;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_can_live)
    TextView tvCanLive;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.tv_accept)
    TextView tvAccept;
    @BindView(R.id.tv_refuse)
    TextView tvRefuse;
    @BindView(R.id.ll_dispose)
    LinearLayout llDispose;
    private OkHttpCommonClient mClient;
    /**
     * The request being shown, read from the "data" extra in onCreate. init dereferences it right
     * away, so the launcher must always supply it.
     */
    private GetRecordMessageData.DataBean mData;
    private int type;  //0代办，1已办

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_group_details);
        ButterKnife.bind(this);

        // ApplyGroupVerifyActivity puts a GetRecordMessageData.DataBean into this extra as a
        // Serializable, which is why the cast holds.
        mData = (GetRecordMessageData.DataBean) getIntent().getSerializableExtra("data");
        // A missing "type" extra defaults to 0, so the accept/refuse bar is then shown.
        type = getIntent().getIntExtra("type",0);
        init();
    }

    private void init() {
        // The client is a shared singleton; it is pointed at CINAPP.okHttpClient so that requests
        // from this screen use the app-wide HTTP client.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("");

        tvName.setText(mData.getUsername());
        tvJob.setText(mData.getJob());
        tvProff.setText(mData.getProff());
        // The year count gets the "年" suffix, so a year of 3 is shown as "3年".
        tvYear.setText(mData.getYear()+"年");
        tvMobile.setText(mData.getMobile());
        tvCompany.setText(mData.getCompany());
        // Only a value of 1 shows "是"; 0 and every other value fall to "否".
        if(mData.getCan_live()==1){
            tvCanLive.setText("是");
        }else{
            tvCanLive.setText("否");
        }
        tvReason.setText("申请理由："+mData.getRemark());

        if(type ==0){
            llDispose.setVisibility(View.VISIBLE);
        }else{
            llDispose.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.tv_accept:
                // Accepting sends is_agree=1 with this record's id and group id, with no
                // confirmation step.
                dealApply(mData.getId(),mData.getGid(),1);
                break;
            case R.id.tv_refuse:
                showCommentDialog();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void showCommentDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        WriteReasonDialog dialog = new WriteReasonDialog(new DialogListener() {
            @Override
            public void doPositive(String reason, View v) {
                // Hides the soft keyboard using the dialog view's window token before posting the
                // refusal (is_agree=0).
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0); //隐藏键盘
                dealApply(mData.getId(),mData.getGid(),0);


            }
        });
        dialog.show(fragmentManager, "commentDialog");
    }

    /**
     * Posts the decision together with the current user's uid and token, then parses the reply
     * into the shared ReturnData envelope and toasts its message. Only code 200 sets result 129
     * and finishes; any other code leaves the screen open. A network failure is only logged, with
     * no message to the user.
     */
    private void dealApply(int record_id, int gid, int is_agree) {
        mClient.postBuilder()
                .url("https://api.groupservice.example/index.php/question/question_group/deal_apply")
                .putParams("id", record_id + "")
                .putParams("gid", gid + "")
                .putParams("is_agree", is_agree + "")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("deleteQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);

                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            setResult(129);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }
}
