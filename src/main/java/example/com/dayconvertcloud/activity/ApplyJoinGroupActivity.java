/*
 * One form that serves two modes, picked by the "type" extra. With type 0 the user applies to join
 * group gid: every field, the reason and the can-live choice are required, and they are posted to
 * apply_group. On success an EventBus "CircleGroupRefresh" event is posted and the screen closes.
 * With any other type, the can-live row and the reason field are hidden, saved details are loaded
 * to prefill the form, and the changes are saved through fill_host_info. Both modes pass through
 * the same checks in onClick before anything is sent.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetGroupUserInfo;
import example.com.dayconvertcloud.json.ReturnData;

import org.greenrobot.eventbus.EventBus;

public class ApplyJoinGroupActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_realname)
    EditText etRealname;
    @BindView(R.id.et_job)
    EditText etJob;
    @BindView(R.id.et_proff)
    EditText etProff;
    @BindView(R.id.et_year)
    EditText etYear;
    @BindView(R.id.et_company)
    EditText etCompany;
    @BindView(R.id.img_can_live)
    ImageView imgCanLive;
    @BindView(R.id.ll_can_live)
    LinearLayout llCanLive;
    @BindView(R.id.img_no_live)
    ImageView imgNoLive;
    @BindView(R.id.ll_no_live)
    LinearLayout llNoLive;
    @BindView(R.id.rl_can_live)
    RelativeLayout rlCanLive;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * The target group, taken from the "gid" extra (0 if missing). Both submit requests send it.
     */
    private int gid;
    /**
     * The can-live choice, sent as 1 or 0. It stays at 1 until ll_no_live is tapped, and only
     * applyGroup sends it.
     */
    private int can_live = 1;
    private OkHttpCommonClient mClient;
    /**
     * 0 selects the apply mode; any other value selects the personal-info mode.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_join_group);
        ButterKnife.bind(this);

        gid = getIntent().getIntExtra("gid", 0);
        type = getIntent().getIntExtra("type", 0);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        // The info mode hides exactly the two inputs that fillHostInfo does not send. It then
        // loads the saved details asynchronously, and their arrival overwrites anything already
        // typed into those fields.
        if (type == 0) {
            tvTitle.setText("申请加入");
        } else {
            tvTitle.setText("个人信息");
            rlCanLive.setVisibility(View.GONE);
            etRemark.setVisibility(View.GONE);

            getGroupUserInfo();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // The checks run in a fixed order and stop at the first empty field, so only one
                // prompt is shown. Text made only of spaces passes, because TextUtils.isEmpty
                // tests only for zero length.
                if (TextUtils.isEmpty(etRealname.getText().toString())) {
                    CINAPP.toastMsg("请填写您的个人姓名");
                    return;
                }
                if (TextUtils.isEmpty(etJob.getText().toString())) {
                    CINAPP.toastMsg("请填写您的职位");
                    return;
                }
                if (TextUtils.isEmpty(etProff.getText().toString())) {
                    CINAPP.toastMsg("请填写您的专业");
                    return;
                }
                if (TextUtils.isEmpty(etYear.getText().toString())) {
                    CINAPP.toastMsg("请填写您的工作年限");
                    return;
                }
                if (TextUtils.isEmpty(etMobile.getText().toString())) {
                    CINAPP.toastMsg("请填写您的电话");
                    return;
                }
                if (TextUtils.isEmpty(etCompany.getText().toString())) {
                    CINAPP.toastMsg("请填写您所在企业");
                    return;
                }
                // The reason is required only when applying, since its field is hidden in the info
                // mode.
                if (type == 0) {
                    if (TextUtils.isEmpty(etRemark.getText().toString())) {
                        CINAPP.toastMsg("请填写您的申请理由");
                        return;
                    }
                }
                if(type ==0){
                    applyGroup();
                }else {
                    fillHostInfo();
                }
                break;
            // The two rows act as a radio pair. Each tap sets can_live and swaps the ic_gx and
            // ic_wgx images between the two icons, so the icons always reflect the current value.
            case R.id.ll_can_live:
                can_live = 1;
                imgCanLive.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                imgNoLive.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                break;
            case R.id.ll_no_live:
                can_live = 0;
                imgCanLive.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                imgNoLive.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Fetches the user's saved details. The form is filled only when the code is 200 and the
     * returned id is non-zero; an id of 0 leaves the form empty. A failure is only logged.
     */
    private void getGroupUserInfo() {
        mClient.getBuilder()
                .url("https://api.groupservice.example/index.php/question/question_group/get_user_info")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getGroupUserInfo", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetGroupUserInfo data = gson.fromJson(response, GetGroupUserInfo.class);
                            if(data.getData().getId()!=0){
                                etRealname.setText(data.getData().getRealname());
                                etJob.setText(data.getData().getJob());
                                etProff.setText(data.getData().getProff());
                                // A stored year of "0" is left out, so the field stays empty and
                                // the check in onClick will ask for it. A year of "5" is filled in
                                // as "5".
                                if(!data.getData().getYear().equals("0")){
                                    etYear.setText(data.getData().getYear());
                                }
                                etMobile.setText(data.getData().getMobile());
                                etCompany.setText(data.getData().getCompany());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Posts all form fields as text, plus can_live and the reason. On 200 the EventBus event lets
     * subscribers of "CircleGroupRefresh" reload before this screen closes. Any other code keeps
     * the form open and shows the server's message in a toast. A network failure is only logged.
     */
    private void applyGroup() {
        mClient.postBuilder()
                .url("https://api.groupservice.example/index.php/question/question_group/apply_group")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("gid", gid + "")
                .putParams("realname", etRealname.getText().toString() + "")
                .putParams("job", etJob.getText().toString() + "")
                .putParams("proff", etProff.getText().toString() + "")
                .putParams("year", etYear.getText().toString() + "")
                .putParams("company", etCompany.getText().toString() + "")
                .putParams("can_live", can_live + "")
                .putParams("mobile", etMobile.getText().toString() + "")
                .putParams("remark", etRemark.getText().toString() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("createGroup", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
                            EventBus.getDefault().post(new FirstEvent("CircleGroupRefresh"));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }


    /**
     * Sends the same fields as applyGroup except can_live and the reason. On 200 it closes the
     * screen without posting any event.
     */
    private void fillHostInfo() {
        mClient.postBuilder()
                .url("https://api.groupservice.example/index.php/question/question_group/fill_host_info")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("gid", gid + "")
                .putParams("realname", etRealname.getText().toString() + "")
                .putParams("job", etJob.getText().toString() + "")
                .putParams("proff", etProff.getText().toString() + "")
                .putParams("year", etYear.getText().toString() + "")
                .putParams("company", etCompany.getText().toString() + "")
                .putParams("mobile", etMobile.getText().toString() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("createGroup", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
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
