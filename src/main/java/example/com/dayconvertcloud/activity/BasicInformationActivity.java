/*
 * Lets the user edit the basic details of their résumé and posts them to the server. onCreate
 * binds the views and reads an optional serialized DataBean from the "data" extra. init sets up
 * the shared HTTP client, the header and four text watchers, then pre-fills the fields through
 * setData. The birthday, option and address pickers write into the text views, and each text
 * watcher and each picker selection calls alter. alter enables the save label only while all nine
 * fields are non-empty. Tapping save runs addBaseInfo, which posts the fields and, on code 200,
 * returns result 444 and finishes.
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
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetPersonalResume;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.AddressPickTask;

import java.util.Calendar;

public class BasicInformationActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ed_name)
    EditText edName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_edu)
    TextView tvEdu;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.ed_mobile)
    EditText edMobile;
    @BindView(R.id.ed_email)
    EditText edEmail;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.ed_introduce)
    EditText edIntroduce;
    private OkHttpCommonClient mClient;
    /**
     * Stays null when the launching intent carries no "data" extra; setData then leaves every
     * field blank.
     */
    private GetPersonalResume.DataBean dataBean;
    /**
     * Empty intent used only as the carrier for the result returned in addBaseInfo.
     */
    private Intent intent = new Intent();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                addBaseInfo();
                break;
            case R.id.tv_birthday:
                onYearMonthPicker();
                break;
            case R.id.tv_sex:
                onOptionPicker(1);
                break;
            case R.id.tv_edu:
                onOptionPicker(2);
                break;
            case R.id.tv_year:
                onOptionPicker(3);
                break;
            case R.id.tv_city:
                onAddressPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_information);

        // Must run before init, because init and setData touch the bound views, which are null
        // until binding.
        ButterKnife.bind(this);
        dataBean = (GetPersonalResume.DataBean) getIntent().getSerializableExtra("data");
        init();
    }

    private void init() {
        // The client is a shared singleton, so it is pointed at the application's OkHttpClient
        // before any request is built.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("基本信息");
        tvRight.setText("保存");
        // Save starts disabled and grey; only alter turns it on once every field has text.
        tvRight.setClickable(false);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(getResources().getColor(R.color.grey));

        // Each EditText watcher calls alter so the save state follows typing as well as the
        // pickers.
        edName.addTextChangedListener(new TextWatcher() {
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

        edMobile.addTextChangedListener(new TextWatcher() {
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

        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                alter();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // alter also runs here, so each email edit checks twice; the check has no side
                // effects beyond setting the same state, so both calls agree.
                alter();
            }
        });

        edIntroduce.addTextChangedListener(new TextWatcher() {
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

        // Runs after the watchers are attached, so filling the EditTexts re-runs alter. The last
        // of these assignments happens after the picker-backed views are filled, so a complete
        // record enables save at once.
        setData(dataBean);
    }

    public void setData(GetPersonalResume.DataBean dataBean) {
        if (dataBean != null){
            edName.setText(dataBean.getUsername());
            // Any sex value other than 1, including 0, shows the second label.
            if (dataBean.getSex() == 1){
                tvSex.setText("男");
            }else {
                tvSex.setText("女");
            }
            tvEdu.setText(dataBean.getEdu());
            tvYear.setText(dataBean.getYear());
            tvBirthday.setText(dataBean.getBirthday());
            // Strips the label prefix and adds it back, so the city shows exactly one prefix
            // whether or not the stored value already had it; e.g. "所在城市    X" becomes "X" and
            // then "所在城市    X" again.
            tvCity.setText("所在城市    " + dataBean.getCity().replace("所在城市    " ,""));
            edMobile.setText(dataBean.getMobile());
            edEmail.setText(dataBean.getEmail());
            edIntroduce.setText(dataBean.getIntroduce());
        }
    }

    public void onYearMonthPicker() {
        Calendar c = Calendar.getInstance();
        DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH);
        picker.setRangeStart(1950, 1, 1);//年月日起始时间
        // Calendar.MONTH is zero-based, hence the +1: in March it returns 2, so the range ends at
        // month 3 of the current year, and that month is preselected.
        picker.setRangeEnd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);//年月日结束时间
        picker.setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {

            @Override
            public void onDatePicked(String year, String month) {
                // The "year -- month" text is sent to the server unchanged as the birthday.
                tvBirthday.setText(year + " -- " + month);
                alter();
            }
        });
        picker.show();
    }

    public void onOptionPicker(final int type) {
        // type chooses the option list here and, in the callback below, which view receives the
        // pick.
        OptionPicker picker = null;
        if (type == 1) {
            picker = new OptionPicker(this, new String[]{
                    "男", "女"
            });
        } else if (type == 2) {
            picker = new OptionPicker(this, new String[]{
                    "博士", "硕士", "本科", "大专", "中专", "高中", "初中", "小学", "其他"
            });
        } else if (type == 3) {
            picker = new OptionPicker(this, new String[]{
                    "应届毕业生", "1年", "2年", "3年", "4年", "5年", "6年", "7年", "8年", "9年", "10年", "10年以上"
            });
        }

        // Cycling is disabled so the list stops at its first and last entries instead of wrapping.
        picker.setCycleDisable(true);
        picker.setLineVisible(true);
        picker.setTextSize(16);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                if (type == 1) {
                    tvSex.setText(item);
                } else if (type == 2) {
                    tvEdu.setText(item);
                } else if (type == 3) {
                    tvYear.setText(item);
                }
                alter();
            }
        });
        picker.show();
    }

    public void onAddressPicker() {
        AddressPickTask task = new AddressPickTask(this);
        // County is hidden; the callback uses only the city name.
        task.setHideCounty(true);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                // On a load failure the city label is left unchanged and the user sees nothing.
                Log.e("aaa", "数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // The label prefix is added for display and stripped again in addBaseInfo before
                // sending.
                tvCity.setText("所在城市    " + city.getAreaName());
                alter();
            }
        });
        task.execute("北京", "北京");
    }

    public void alter() {
        // TextUtils.isEmpty tests only for zero length, so whitespace counts as filled. Once the
        // city label has been set it carries its prefix, so it counts as filled even when the city
        // part is empty.
        if (TextUtils.isEmpty(edName.getText().toString()) || TextUtils.isEmpty(tvSex.getText().toString())
                || TextUtils.isEmpty(tvBirthday.getText().toString()) || TextUtils.isEmpty(tvEdu.getText().toString())
                || TextUtils.isEmpty(tvYear.getText().toString()) || TextUtils.isEmpty(edMobile.getText().toString())
                || TextUtils.isEmpty(edEmail.getText().toString()) || TextUtils.isEmpty(tvCity.getText().toString())
                || TextUtils.isEmpty(edIntroduce.getText().toString())) {
            tvRight.setClickable(false);
            tvRight.setTextColor(getResources().getColor(R.color.grey));
        } else {
            tvRight.setClickable(true);
            tvRight.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    private void addBaseInfo() {
        String sex ;
        // Only the second sex label maps to "2"; any other text, including the first label, is
        // sent as "1", mirroring the 1 test in setData.
        if (tvSex.getText().toString().equals("女")) {
            sex = "2";
        }else {
            sex = "1";
        }
        // All fields go as displayed except city, whose label prefix is removed; the user id comes
        // from the application singleton.
        mClient.postBuilder()
                .url("https://app.sample-cloud.example/index.php/api/Resume/addBaseInfo")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("username", edName.getText().toString())
                .putParams("sex", sex)
                .putParams("edu", tvEdu.getText().toString())
                .putParams("year", tvYear.getText().toString())
                .putParams("city", tvCity.getText().toString().replace("所在城市    " ,""))
                .putParams("mobile", edMobile.getText().toString())
                .putParams("email", edEmail.getText().toString())
                .putParams("birthday", tvBirthday.getText().toString())
                .putParams("introduce", edIntroduce.getText().toString())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addBaseInfo", response);
                        Gson gson = new Gson();
                        // The reply is read into ReturnData, and its message is shown whatever the
                        // code.
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200){
                            // Only code 200 returns result 444 with the empty intent and closes
                            // the screen; other codes keep the form open for another try.
                            setResult(444,intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.d("aaa", errorObj.toString());
                        // Transport failures only log and toast; the form stays as it was.
                        CINAPP.toastMsg("保存失败，请检查网络");
                    }
                });
    }

}
