/*
 * Form for creating or editing one work-experience entry in the user's resume, and for deleting an
 * existing one. When the Intent carries an ExperienceBean under "data", its fields prefill the
 * form, its id becomes experience_id and the delete button is shown; otherwise experience_id stays
 * 0. alter runs after every text change and date pick, and makes save clickable only while all
 * five fields are non-empty. Save and delete both post to the server; on code 200 they set result
 * code 444 and finish.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.DatePicker;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetPersonalResume;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.Calendar;

/**
 * 工作经验
 */
public class AddWorkExperienceActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ed_company_name)
    EditText edCompanyName;
    @BindView(R.id.ed_job_name)
    EditText edJobName;
    @BindView(R.id.tv_in_time)
    TextView tvInTime;
    @BindView(R.id.tv_out_time)
    TextView tvOutTime;
    @BindView(R.id.ed_content)
    EditText edContent;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    private OkHttpCommonClient mClient;
    /**
     * Non-null only when an existing entry is being edited.
     */
    private GetPersonalResume.DataBean.ExperienceBean data;
    /**
     * Empty result Intent passed to setResult; no extras are put on it.
     */
    private Intent intent = new Intent();
    /**
     * Stays 0 in add mode, and is sent unchanged with both the save and the delete request.
     */
    private int experience_id=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_experience);
        ButterKnife.bind(this);
        data = (GetPersonalResume.DataBean.ExperienceBean) getIntent().getSerializableExtra("data");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("工作经历");
        tvRight.setText("保存");
        // Save starts unclickable and grey until alter finds every field filled.
        tvRight.setClickable(false);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.grey));

        // The three edit fields rerun alter on every change; the two date fields have no watcher
        // and rerun it from the picker callback.
        edCompanyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edJobName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Prefill only in edit mode.
        if (data!=null){
setData();
        }
    }

    private void setData() {
        experience_id=data.getId();
        edCompanyName.setText(data.getCompany_name());
        edJobName.setText(data.getJob_name());
        edContent.setText(data.getContent());
        tvInTime.setText(data.getIn_time());
        tvOutTime.setText(data.getOut_time());
        // setText on the edit fields already fires their watchers, but the time fields have none,
        // so alter is called again after both times are set.
        alter();
        // The delete button is shown only for an existing entry.
        btnDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_delete:
                delete_experience();
                break;
            case R.id.tv_right:
                addExperience();
                break;
            case R.id.tv_in_time:
                onYearMonthPicker(1);
                break;
            case R.id.tv_out_time:
                onYearMonthPicker(2);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a year-month picker. Type 1 writes the entry time and any other value writes the exit
     * time. Calendar.MONTH is zero-based, so +1 gives the calendar month: a value of 2 becomes 3.
     * The range runs from 1950 to the current month, and the current month is preselected.
     */
    public void onYearMonthPicker(final int type) {

        Calendar c = Calendar.getInstance();
        DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH);
        picker.setRangeStart(1950, 1, 1);
        picker.setRangeEnd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
        picker.setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        picker.setTopLineColor(0xff33b5e5);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                if (type == 1) {
                    // The stored text is year.month plus a fixed suffix; addExperience sends this
                    // text as shown, suffix included.
                    tvInTime.setText(year + "." + month + "入职");
                } else {
                    tvOutTime.setText(year + "." + month + "离职");
                }
                alter();
            }
        });
        picker.show();
    }

    /**
     * Save becomes clickable and takes the main color only when the company, job, both times and
     * content are all non-empty.
     */
    public void alter() {
        if (!TextUtils.isEmpty(edCompanyName.getText().toString()) &&
                !TextUtils.isEmpty(edJobName.getText().toString()) &&
                !TextUtils.isEmpty(tvInTime.getText().toString()) &&
                !TextUtils.isEmpty(tvOutTime.getText().toString()) &&
                !TextUtils.isEmpty(edContent.getText().toString())) {
            tvRight.setClickable(true);
            tvRight.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            tvRight.setClickable(false);
            tvRight.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * Posts every field plus experience_id. The server message is toasted whatever the code, but
     * only 200 sets the result and closes. A failure only logs and leaves the form open.
     */
    private void addExperience() {
        mClient.postBuilder().url("https://app.cloudservice.example/index.php/api/Resume/do_experience")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("company_name", edCompanyName.getText().toString())
                .putParams("job_name", edJobName.getText().toString())
                .putParams("in_time", tvInTime.getText().toString())
                .putParams("out_time", tvOutTime.getText().toString())
                .putParams("content", edContent.getText().toString())
                .putParams("experience_id", experience_id + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {
                Log.e("addExperience", body);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(body, ReturnData.class);
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode() == 200) {
                    AddWorkExperienceActivity.this.setResult(444, intent);
                    AddWorkExperienceActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Object obj) {
                Log.d("aaa", obj.toString());
            }
        });
    }

    /**
     * Posts the user id and experience_id. The reply is handled as for save, including the same
     * result code 444.
     */
    private void delete_experience() {
        mClient.postBuilder().url("https://app.cloudservice.example/index.php/api/Resume/delete_experience")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("experience_id", experience_id + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {
                Log.e("addExperience", body);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(body, ReturnData.class);
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode() == 200) {
                    AddWorkExperienceActivity.this.setResult(444, intent);
                    AddWorkExperienceActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Object obj) {
                Log.d("aaa", obj.toString());
            }
        });
    }
}
