/*
 * Shows a read-only résumé for the user whose id arrives in the "uid" intent extra. onCreate binds
 * the views, then init sets up the shared HTTP client and posts the token and user id to the
 * résumé endpoint. The asynchronous reply is parsed twice with Gson: first as ReturnData to read
 * the status code, then, only when that code is 200, as GetPersonalResume, whose data replaces
 * mData. setData then fills the labels and shows the education, experience and job-wish sections
 * only when they have content.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.TimelineAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetPersonalResume;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.ListViewForScrollView;

public class ResumeDetailsActivity extends AppCompatActivity implements View.OnClickListener{


    @BindView(R.id.tv_edu)
    TextView tvEdu;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    private Intent intent;
    private OkHttpCommonClient mClient;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.tv_introduce)
    TextView tvIntroduce;
    @BindView(R.id.lvExperience)
    ListViewForScrollView lvExperience;
    @BindView(R.id.lvEdu)
    ListViewForScrollView lvEdu;
    private TimelineAdapter experienceAdapter;
    private TimelineAdapter eduAdapter;
    private int uid;
    @BindView(R.id.img_head)
    ImageView imgHead;

    /**
     * Starts as an empty bean so the field is never null before the reply arrives; setData only
     * runs after the server's data has replaced it.
     */
    private GetPersonalResume.DataBean mData = new GetPersonalResume.DataBean();
    @BindView(R.id.ll_addBaseInfo)
    LinearLayout llAddBaseInfo;
    @BindView(R.id.ll_hopeData)
    LinearLayout llHopeData;
    @BindView(R.id.tv_hope_job)
    TextView tvHopeJob;
    @BindView(R.id.tv_hopeType)
    TextView tvHopeType;
    @BindView(R.id.fl_head)
    FrameLayout flHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_details);
        ButterKnife.bind(this);
        // A missing extra gives 0, which is then sent as the user_id "0".
        uid = getIntent().getIntExtra("uid",0);
        init();

    }

    private void init() {
        // The client is a shared instance, so it is pointed at the app-wide OkHttpClient before
        // getMyResume enqueues the request.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("个人简历");

        getMyResume();
    }

    /**
     * Only the back image is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;


        }
    }

    /**
     * Posts the session token from CINAPP together with the viewed user's id; the result arrives
     * later on the callback, not as a return value.
     */
    private void getMyResume() {
        mClient.postBuilder()
                .url("https://app.cloudservice.example/index.php/api/Resume/getMyResume")
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("user_id", ""+uid)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyResume",response);
                        Gson gson = new Gson();
                        // Parsing the generic envelope first lets the status code be checked
                        // without knowing the payload's shape.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetPersonalResume data = gson.fromJson(response, GetPersonalResume.class);
                            mData = data.getData();
                            setData();
                        } else {
                            Toast.makeText(ResumeDetailsActivity.this, "获取简历失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Object errorObj) {
                        // On a network failure the screen keeps its empty labels and only shows a
                        // toast.
                        Log.d("aaa",errorObj.toString());
                        Toast.makeText(ResumeDetailsActivity.this, "获取简历失败", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Must run only after mData holds server data, because it calls size() on the education and
     * experience lists and builds every label from mData.
     */
    public void setData(){

        if (!TextUtils.isEmpty(mData.getAvatar())){
            GlideUtils.loadImageViewRound(this,mData.getAvatar(),imgHead);
        }
        tvName.setText("姓        名："+mData.getUsername());
        // A sex value of 1 shows male; every other value, including 0, shows female.
        if (mData.getSex()==1){
            tvSex.setText("性        别：男");
        }else {
            tvSex.setText("性        别：女");
        }
        tvEdu.setText("最高学历："+mData.getEdu());
        tvYear.setText("工作年限："+mData.getYear());
        tvBirthday.setText("出生年份："+mData.getBirthday());
        tvCity.setText("所在城市："+mData.getCity());
        tvMobile.setText("联系电话："+mData.getMobile());
        tvEmail.setText("联系邮箱："+mData.getEmail());
        tvIntroduce.setText("一句话描述："+mData.getIntroduce());


        // Each list is made visible only when it has entries; otherwise its visibility is left as
        // the layout sets it.
        if (mData.getEducation().size()>0){
            lvEdu.setVisibility(View.VISIBLE);
            // Education uses adapter mode 1 with setData, and experience uses mode 2 with
            // setData2, matching each list's element type.
            eduAdapter = new TimelineAdapter(this, 1);
            eduAdapter.setData(mData.getEducation());
            eduAdapter.setSign(1);
            lvEdu.setAdapter(eduAdapter);
        }
        if (mData.getExperience().size()>0){
            lvExperience.setVisibility(View.VISIBLE);
            experienceAdapter = new TimelineAdapter(this, 2);
            experienceAdapter.setData2(mData.getExperience());
            experienceAdapter.setSign(1);
            lvExperience.setAdapter(experienceAdapter);
        }
        // The whole job-wish block depends on hope_job alone; the other three wish fields are
        // shown even if they are empty.
        if (!TextUtils.isEmpty(mData.getHope_job())){
            llHopeData.setVisibility(View.VISIBLE);
            tvHopeJob.setText(mData.getHope_job());
            // Joins type, city and salary with slashes, for example "full-time/Shanghai/10k".
            tvHopeType.setText(mData.getHope_job_type()+"/"+mData.getHope_job_city()+"/"+mData.getHope_job_salary());
        }
    }
}
