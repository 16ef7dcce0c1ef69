/*
 * Form for adding or editing one education entry in the user's resume and saving or deleting it on
 * the server. When launched with an EducationBean "data" extra it fills the fields, remembers that
 * entry's id and shows the delete button; without it edu_id stays 0. Every text change or picker
 * result calls alter, which enables the save action only when all five fields are filled. Save and
 * delete both post to the resume API and, on code 200, return result code 444 to the caller and
 * close.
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
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetPersonalResume;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.Calendar;

public class AddEduExperienceActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ed_school_name)
    EditText edSchoolName;
    @BindView(R.id.ed_major_name)
    EditText edMajorName;
    @BindView(R.id.tv_in_year)
    TextView tvInYear;
    @BindView(R.id.tv_out_year)
    TextView tvOutYear;
    @BindView(R.id.tv_edu)
    TextView tvEdu;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    private OkHttpCommonClient mClient;
    /**
     * Entry being edited, or null when a new one is being added.
     */
    private GetPersonalResume.DataBean.EducationBean data;
    /**
     * Empty intent returned with result code 444 after a successful save or delete.
     */
    private Intent intent = new Intent();
    /**
     * Sent as edu_id; stays 0 unless setData copies the edited entry's id.
     */
    private int edu_id=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edu_experience);
        ButterKnife.bind(this);
        data = (GetPersonalResume.DataBean.EducationBean) getIntent().getSerializableExtra("data");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("教育经历");
        tvRight.setText("保存");
        // Save starts grey and unclickable until alter finds every field filled.
        tvRight.setClickable(false);

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.grey));
        // Both watchers re-check the form on every keystroke; the year and degree views change
        // only through the pickers, which call alter themselves.
        edMajorName.addTextChangedListener(new TextWatcher() {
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
        edSchoolName.addTextChangedListener(new TextWatcher() {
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

        if (data != null) {
            setData();
        }
    }

    /**
     * Copies the entry into the fields and keeps its id so addEdu and delete_edu act on that
     * record. alter is called at the end because the setText calls on the two EditTexts already
     * ran it while the year and degree views were still empty, leaving save disabled.
     */
    public void setData() {
        edu_id=data.getId();
        edSchoolName.setText(data.getSchool_name());
        edMajorName.setText(data.getMajor_name());
        // addEdu posts the TextView text unchanged, so the saved in_year and out_year already
        // carry the suffix.
        tvInYear.setText(data.getIn_year());
        tvOutYear.setText(data.getOut_year());
        tvEdu.setText(data.getEdu());
        alter();
        // Delete is shown only for an existing entry, whose id setData has just stored.
        btnDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Picker type 1 fills the entry date and type 2 the graduation date.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                addEdu();
                break;
            case R.id.tv_in_year:
                onYearMonthPicker(1);
                break;
            case R.id.tv_out_year:
                onYearMonthPicker(2);
                break;
            case R.id.tv_edu:
                onOptionPicker();
                break;
            case R.id.btn_delete:
                delete_edu();
                break;
        }
    }

    public void alter() {
        // All five fields must be non-empty: filling school, major and both dates but no degree
        // keeps save grey and unclickable.
        if (!TextUtils.isEmpty(edMajorName.getText().toString())
                &&!TextUtils.isEmpty(edSchoolName.getText().toString())
                &&!TextUtils.isEmpty(tvInYear.getText().toString())
                &&!TextUtils.isEmpty(tvEdu.getText().toString())
                &&!TextUtils.isEmpty(tvOutYear.getText().toString())) {
            tvRight.setClickable(true);
            tvRight.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            tvRight.setClickable(false);
            tvRight.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    public void onYearMonthPicker(final int type) {
        Calendar c = Calendar.getInstance();
        // mode 1: year and month only
        DatePicker picker = new DatePicker(this, 1);
        // The range runs from January 1950 to the current month. Calendar.MONTH is zero-based,
        // hence the + 1: in March it returns 2, so the range end and the initial selection use
        // month 3.
        picker.setRangeStart(1950, 1, 1);//开始时间
        picker.setRangeEnd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);//结束时间
        picker.setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        picker.setTopLineColor(0xff33b5e5);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // The text is year, a dot, month, then an entry or graduation suffix; addEdu sends
                // this exact string as in_year or out_year.
                if (type == 1) {
                    tvInYear.setText(year + "." + month + "入学");
                } else {
                    tvOutYear.setText(year + "." + month + "毕业");
                }
                alter();
            }
        });
        picker.show();
    }

    public void onOptionPicker() {
        // Degree labels ordered highest first; the chosen label itself is sent as edu.
        String[] options = {"博士","硕士","本科","大专","中专","高中","初中","小学","其他"};
        OptionPicker picker = new OptionPicker(this, options);
        // Cycling is disabled, so the wheel stops at the first and last option instead of
        // wrapping.
        picker.setCycleDisable(true);
        picker.setLineVisible(true);
        picker.setTextSize(16);
        picker.setTopLineColor(0xff33b5e5);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                tvEdu.setText(item);
                alter();
            }
        });
        picker.show();
    }

    /**
     * Posts the five fields with the user id and edu_id. CINAPP.toastMsg shows the server message
     * whatever the code; only code 200 returns 444 and finishes, and a transport failure is only
     * logged, leaving the form open.
     */
    private void addEdu() {
        ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://app.service.example/index.php/api/Resume/do_edu")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("edu_id", ""+edu_id)
                .putParams("school_name", edSchoolName.getText().toString()))
                .putParams("major_name", edMajorName.getText().toString()))
                .putParams("in_year", tvInYear.getText().toString()))
                .putParams("out_year", tvOutYear.getText().toString()))
                .putParams("edu", tvEdu.getText().toString()))
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addEdu", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            setResult(444, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.d("aaa", errorObj.toString());
                    }
                });
    }
    /**
     * Deletes the record identified by edu_id, reachable through the delete button that setData
     * shows for an existing entry. Result handling matches addEdu: the message is always toasted,
     * and only code 200 returns 444 and closes.
     */
    private void delete_edu(){
        mClient.postBuilder()
                .url("https://app.service.example/index.php/api/Resume/delete_edu")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("edu_id", "" + edu_id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("delete_edu", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            setResult(444, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.d("aaa", errorObj.toString());
                    }
                });
    }
}
