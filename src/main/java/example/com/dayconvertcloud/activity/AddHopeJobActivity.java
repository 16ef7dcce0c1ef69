/*
 * Lets the user enter or edit the desired-job section of a resume: job title, job type, city,
 * salary and a remark. Values arriving as intent extras prefill the form when a job title is
 * present. The job type and salary come from option pickers, and the city comes from an address
 * picker. Each change re-runs alter, which enables the save text only when job, type, city and
 * salary are all non-empty. Saving posts the fields. A 200 response returns result code 444 to the
 * caller and closes the screen.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.AddressPickTask;

public class AddHopeJobActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ed_hope_job)
    EditText edHopeJob;
    @BindView(R.id.tv_hope_job_type)
    TextView tvHopeJobType;
    @BindView(R.id.tv_hope_job_city)
    TextView tvHopeJobCity;
    @BindView(R.id.tv_hope_job_salary)
    TextView tvHopeJobSalary;
    @BindView(R.id.ed_hope_job_remark)
    EditText edHopeJobRemark;
    private OkHttpCommonClient mClient;
    /**
     * This Intent carries no extras. The caller receives only result code 444 with an empty
     * Intent.
     */
    private Intent intent = new Intent();
    /**
     * These hold the values passed in by the caller and are read only once, by setData.
     */
    private String hope_job;
    private String hope_job_type;
    private String hope_job_city;
    private String hope_job_salary;
    private String hope_job_remark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hope_job);
        ButterKnife.bind(this);
        hope_job = getIntent().getStringExtra("hope_job");
        hope_job_type = getIntent().getStringExtra("hope_job_type");
        hope_job_city = getIntent().getStringExtra("hope_job_city");
        hope_job_salary = getIntent().getStringExtra("hope_job_salary");
        hope_job_remark = getIntent().getStringExtra("hope_job_remark");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("期望工作");
        tvRight.setText("保存");
        // Save starts disabled and grey until alter finds all required fields filled.
        tvRight.setClickable(false);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.grey));
        // Only the job-title field is watched. The remark never affects whether save is enabled,
        // and the pickers call alter themselves.
        edHopeJob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                alter();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setData();
    }

    private void setData() {
        // Prefill runs only when a job title was passed. Other extras are then shown as received,
        // and alter is re-run to reflect the filled form.
        if (!TextUtils.isEmpty(hope_job)) {
            edHopeJob.setText(hope_job);
            tvHopeJobType.setText(hope_job_type);
            // City and salary are displayed with a label prefix in the same TextView. addHope_job
            // strips that prefix off again before sending.
            tvHopeJobCity.setText("期望城市    " + hope_job_city);
            tvHopeJobSalary.setText("期望薪水    " + hope_job_salary);
            edHopeJobRemark.setText(hope_job_remark);
            alter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hope_job_type:
                onOptionPicker(1);
                break;
            case R.id.tv_hope_job_city:
                onAddressPicker();
                break;
            case R.id.tv_hope_job_salary:
                onOptionPicker(2);
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                addHope_job();
                break;
        }
    }

    public void alter() {
        // Requires four non-empty fields. After a pick the city and salary views always contain at
        // least their prefix, so they count as filled.
        if (!TextUtils.isEmpty(edHopeJob.getText().toString()) &&
                !TextUtils.isEmpty(tvHopeJobType.getText().toString()) &&
                !TextUtils.isEmpty(tvHopeJobCity.getText().toString()) &&
                !TextUtils.isEmpty(tvHopeJobSalary.getText().toString())) {
            tvRight.setClickable(true);
            tvRight.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            tvRight.setClickable(false);
            tvRight.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * @选择地址
     */
    public void onAddressPicker() {
        AddressPickTask task = new AddressPickTask(this);
        // The county column is hidden. The callback still receives a county argument but does not
        // use it.
        task.setHideCounty(true);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                Log.e("aaa", "数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // Only the city name is kept. The province is discarded.
                tvHopeJobCity.setText("期望城市    " + city.getAreaName());
                alter();
            }
        });
        task.execute("北京", "北京");
    }

    /**
     * @选择选项
     */
    public void onOptionPicker(final int type) {
        // Type 1 offers the three job types and type 2 offers the six salary ranges. The same
        // listener decides which view receives the choice.
        OptionPicker picker = null;
        if (type == 1) {
            picker = new OptionPicker(this, new String[]{
                    "全职", "兼职", "实习"
            });
        } else if (type == 2) {
            picker = new OptionPicker(this, new String[]{
                    "2k-5k", "5k-10k", "10k-15k", "15k-25k", "25k-50k", "50k以上"
            });
        }
        picker.setCycleDisable(true);
        picker.setLineVisible(true);
        picker.setTextSize(16);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                if (type == 1) {
                    tvHopeJobType.setText(item);
                } else if (type == 2) {
                    // Salary keeps the label prefix like the city does, so the stored text must
                    // match the prefix stripped in addHope_job.
                    tvHopeJobSalary.setText("期望薪水    " + item);
                }
                alter();
            }
        });
        picker.show();
    }

    /**
     * @增加简历期望工作
     */
    private void addHope_job() {
        // Sends the current form values, not the values from the intent. City and salary are sent
        // without their display prefix, and the uid is concatenated into a string.
        mClient.postBuilder()
                .url("https://app.cloudapp.example/index.php/api/Resume/hope_job")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("hope_job", edHopeJob.getText().toString())
                .putParams("hope_job_type", tvHopeJobType.getText().toString())
                .putParams("hope_job_city", tvHopeJobCity.getText().toString().replace("期望城市    ", ""))
                .putParams("hope_job_salary", tvHopeJobSalary.getText().toString().replace("期望薪水    ", ""))
                .putParams("hope_job_remark", edHopeJobRemark.getText().toString())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String resultStr) {
                        Log.e("addHope_job", resultStr);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(resultStr, ReturnData.class);
                        // The server message is shown for every response. Only code 200 sets the
                        // result and closes the screen.
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            // Result code 444 tells the caller the save succeeded.
                            setResult(444,intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorMsg) {
                        Log.d("aaa", errorMsg.toString());
                    }
                });
    }

}
