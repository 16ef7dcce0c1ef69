/*
 * Builds and submits an application for a live broadcast, from a form of text fields, pickers and
 * one uploaded cover image. On creation the views are bound, the shared HTTP client is set, and
 * two asynchronous requests are sent; their answers fill the tag list and the company list that
 * two of the pickers show. Pickers, the photo selector and the upload callback write the user's
 * choices into fields (cover, tid, is_hr, is_teacher, company_id) and into text views. The submit
 * tap checks these in a fixed order and calls applyLive only when all checks pass; applyLive reads
 * everything into one POST. The cover field holds the id returned by the upload, so a form can
 * only be sent after an upload has succeeded.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.DateTimePicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.json.GetAllTagsData;
import example.com.dayconvertcloud.json.GetFaceCompanyData;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.MoreDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddMyLiveActivity extends SlidingActivity implements View.OnClickListener {


    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_right)
    TextView tvRight;

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.et_title)
    EditText etTitle;
    @BindView(R.id.img_cover)
    ImageView imgCover;

    @BindView(R.id.tv_start)
    TextView tvStart;

    @BindView(R.id.tv_end)
    TextView tvEnd;

    @BindView(R.id.img_all)
    ImageView imgAll;

    @BindView(R.id.img_enterprise)
    ImageView imgEnterprise;

    @BindView(R.id.tv_enterprise_name)
    TextView tvEnterpriseName;

    @BindView(R.id.tv_platetype)
    TextView tvPlatetype;
    @BindView(R.id.tv_livetype)
    TextView tvLivetype;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_content)
    EditText etContent;

    @BindView(R.id.et_contact)
    EditText etContact;


    @BindView(R.id.rl_cover)
    RelativeLayout rlCover;

    @BindView(R.id.rl_all)
    RelativeLayout rlAll;

    @BindView(R.id.rl_enterprise)
    RelativeLayout rlEnterprise;

    /**
     * Server-side image id taken from a successful upload response; stays null until then, which
     * the submit check treats as no cover chosen.
     */
    private String cover;

    /**
     * Singleton client used by every request here; init must configure it before the first request
     * is built.
     */
    private OkHttpCommonClient mClient;
    /**
     * -1 means no live type picked yet; onOptionPicker stores the picked index, so 0 or 1, and
     * submit refuses -1.
     */
    private int is_hr = -1;

    /**
     * Tag records from getAllTags, in the same order as plateData, so a picker index on plateData
     * also indexes this list.
     */
    private List<GetAllTagsData.DataBean.AllBean> allData = new ArrayList<>();
    /**
     * Company records from getFaceCompany, kept parallel to faceCompanyData in the same way.
     */
    private List<GetFaceCompanyData.DataBean>  companyData = new ArrayList<>();

    /**
     * Display strings for the two option pickers; both stay empty until their request succeeds.
     */
    private List<String> plateData = new ArrayList<>();
    private List<String> faceCompanyData = new ArrayList<>();

    /**
     * Id of the chosen tag; 0 is read as "not chosen" and blocks submit.
     */
    private int tid = 0;
    /**
     * is_teacher 0 with company_id 0 is the "all" scope; picking a company sets 1 and that
     * company's id, and tapping rl_all resets both to 0.
     */
    private int is_teacher = 0;
    private int company_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_live);
        ButterKnife.bind(this);
        init();

    }


    private void init() {

        // Client setup comes first because getAllTags and getFaceCompany below use mClient
        // straight away.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvRight.setText("提交");
        tvRight.setVisibility(View.VISIBLE);
        // Both lists load asynchronously, so a picker tapped before its response arrives finds an
        // empty list and is not opened.
        getAllTags();
        getFaceCompany();



    }


    @Override
    public void onClick(View v) {
        // One handler serves every clickable view, told apart by view id.
        switch (v.getId()) {


            case R.id.rl_cover:
                ShowMoreDialog();
                break;

            case R.id.tv_start:
                onYearMonthDayTimePicker(1);
                break;
            case R.id.tv_end:
                onYearMonthDayTimePicker(2);
                break;
            case R.id.tv_livetype:

                onOptionPicker();
                break;

            case R.id.tv_platetype:
                // Guard against an empty list: without it the picker would show no options and any
                // index lookup would fail.
                if(plateData.size() != 0){
                    onPlatePicker(0);
                }

                break;

            case R.id.rl_all:
                // Choosing "all" clears any company choice and swaps the checked and unchecked
                // icons between the two rows.
                is_teacher = 0;
                company_id = 0;
                tvEnterpriseName.setText("");
                imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                imgEnterprise.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                break;

            case R.id.rl_enterprise:
                if(faceCompanyData.size() != 0){
                    onPlatePicker(1);
                }

                break;


            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                // Checks run in order and return on the first failure, so only one message appears
                // per tap; later fields are not inspected until earlier ones pass.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写直播标题", Toast.LENGTH_SHORT).show();
                    return;
                }

                // cover is set only by a successful upload, so this also catches a picked image
                // whose upload failed.
                if(TextUtils.isEmpty(cover)){
                    Toast.makeText(getApplicationContext(), "请选择一张直播封面", Toast.LENGTH_SHORT).show();
                    return;
                }



                if (TextUtils.isEmpty(etName.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写直播人姓名", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写直播内容简介", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(etContact.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请输入联系方式,QQ、微信、手机号", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (TextUtils.isEmpty(tvStart.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请选择直播开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Live type and tag are held as fields rather than read from text views, so they
                // are checked against their sentinel values.
                if(is_hr == -1){
                    CINAPP.toastMsg("请选择直播类型");
                    return;
                }

                if(tid == 0){
                    CINAPP.toastMsg("请选择直播板块类型");
                    return;

                }

                // Reached only when every check above has passed.
                applyLive();
                break;

        }
    }




    private void getAllTags() {
        mClient.getBuilder()
                .url("https://app.liveapp.example/index.php/question/question/get_tag_list")
                .putParams("type", "0")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {

                        Log.e("getAllTags", response);
                        Gson gson = new Gson();
                        // The body is parsed twice: first as ReturnData just to read the status
                        // code, then as the full type only when the code is 200; any other code
                        // leaves both lists empty.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if(returnData.getCode() == 200){
                            GetAllTagsData getList = gson.fromJson(response, GetAllTagsData.class);
                            allData =  getList.getData().getAll();

                            for(int i = 0;i<allData.size();i++){

                                // Appends tag names in allData order, keeping the index match that
                                // onPlatePicker relies on.
                                plateData.add(allData.get(i).getTag());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // Failure is only logged; the lists stay empty and the click guards keep
                        // the picker closed.
                        Log.e("aaa", errorObj.toString());
                    }
                });

    }

    private void getFaceCompany() {
        mClient.getBuilder()
                .url("https://app.liveapp.example/index.php/im/teacher_chat_msg/get_face_company")
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("teacher_id", CINAPP.getInstance().getTeacherId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {

                        Log.e("getFaceCompany", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if(returnData.getCode() == 200){
                            GetFaceCompanyData data = gson.fromJson(response, GetFaceCompanyData.class);
                            // Replaces the list object, while the loop below appends to the
                            // existing name list, so the two stay in step only while this runs
                            // once.
                            companyData = data.getData();

                            for(int i = 0;i<companyData.size();i++){

                                faceCompanyData.add(companyData.get(i).getName());

                            }

                        }

                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // Only logged; the company row then ignores taps because its list stays
                        // empty.
                        Log.e("aaa", errorObj.toString());
                    }
                });

    }

/*选择选项*/
    public void onPlatePicker(int type) {
        // type 0 shows tag names, any other value shows company names; the same value picks the
        // branch in the callback.
        OptionPicker picker = null;
        if(type==0){
            picker  = new OptionPicker(this,plateData);
        }else {

            picker  = new OptionPicker(this,faceCompanyData);

        }

        picker.setCycleDisable(true);
        picker.setLineVisible(true);
        picker.setTextSize(16);
        picker.setTopLineColor(0xff33B5E5);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                if(type == 0){
                    tvPlatetype.setText(item);
                    // Maps the picked position back to the tag record, e.g. index 2 in plateData
                    // is allData.get(2), whose id becomes tid.
                    tid = allData.get(index).getId();
                }else {
                    // Selecting a company switches scope away from "all" and moves the checked
                    // icon to the company row.
                    is_teacher =1;
                    company_id = companyData.get(index).getCompany_id();

                    tvEnterpriseName.setText(item);
                    imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                    imgEnterprise.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                }

            }
        });
        picker.show();
    }

    /*选择直播类型*/

    public void onOptionPicker() {
        // The option order fixes the value sent: the first entry gives is_hr 0, the second gives
        // is_hr 1.
        OptionPicker picker = new OptionPicker(this, new String[]{
                "普通直播",
                "招聘直播"

        });
        picker.setCycleDisable(true);
        picker.setLineVisible(true);
        picker.setTextSize(16);
        picker.setTopLineColor(0xff33B5E5);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                tvLivetype.setText(item);
                // The index is stored directly, so reordering the array above changes what the
                // server receives.
                is_hr =index;

            }
        });
        picker.show();
    }

    /*选择更多*/
    private void ShowMoreDialog() {
        // Positive button opens the camera, negative opens the gallery with its camera tile off;
        // both request one compressed image with request code 188, which onActivityResult matches.
        MoreDialog moreDialog = new MoreDialog(this, R.style.MyDialogStyle, "拍照", "选择图片", new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                PictureSelector.create(AddMyLiveActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(1)
                        .forResult(188);
            }
            @Override
            public void doNegative() {
                PictureSelector.create(AddMyLiveActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .isCamera(false)
                        .selectionMode(1)
                        .forResult(188);
            }
        }, 0);
        moreDialog.show();
    }

    /*选择图片*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<LocalMedia> selectMedia;


        // Cancelled or failed results are ignored, and only request code 188 is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case 188:
                    if (data != null) {
                        // With single selection only the first entry is used, and its compressed
                        // path is read because compression was requested.
                        selectMedia = PictureSelector.obtainMultipleResult(data);
                        if (selectMedia != null) {
                            Log.e("aaa", "图片地址==" + selectMedia.get(0).getCompressPath());
                            upload(selectMedia.get(0).getCompressPath());
                        }
                    }
                    break;

            }
        }
    }


    /*封面*/
    private void upload(String path) {
        // Splits on '/' so the last piece is the file name sent with the upload, e.g.
        // "/sdcard/pics/a.jpg" gives "a.jpg".
        String[] filname = path.split("/");
        Log.e("aaa", path);
        File file = new File(path);
        // Stops before any request when the path does not point at an existing file.
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.e("aaa", filname[filname.length - 1]);
        mClient.postUploadFile()
                .url("https://app.liveapp.example/index.php/api/Upload/upload")
                .addFile("file", filname[filname.length - 1], file)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("upload", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if(returnData.getCode() == 200){
                            GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                             // Keeps the server id for submission and shows the server-hosted
                             // copy, so the preview matches what will be sent.
                             cover = getImageId.getData().getId();
                            GlideUtils.loadImageView(AddMyLiveActivity.this, getImageId.getData().getPath(), imgCover);
                        }else {

                            // On a non-200 code the server message is shown and cover keeps its
                            // previous value.
                            Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Object errorObj) {
                        // Network failure is only logged; the user sees no message and cover is
                        // unchanged.
                        Log.e("aaa", errorObj.toString());
                    }
                    @Override
                    public void onUploadProgress(final int progress) {
                        super.onUploadProgress(progress);
                        Log.e("aaa", "onUploadProgress: " + progress);
                    }
                });
    }


    /*直播时间*/
    public void onYearMonthDayTimePicker(int type) {
        Calendar c = Calendar.getInstance();
        // Pickable dates run from today to the last day of next year, over the full day's hours.
        DateTimePicker picker = new DateTimePicker(this, 3);
        // Calendar.MONTH counts from 0, so January gives 0 and the +1 turns it into the picker's
        // 1-based month.
        picker.setDateRangeStart(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        picker.setDateRangeEnd(c.get(Calendar.YEAR) + 1, 12, 31);
        picker.setTimeRangeStart(0, 0);
        picker.setTimeRangeEnd(23, 59);

        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {

                // type 1 fills the start field and any other value the end field, both in the same
                // year-month-day hour:minute format.
                if (type == 1) {
                    // This text is what applyLive sends as the start time, so its format is what
                    // the server receives.
                    tvStart.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);

                } else {
                    tvEnd.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                }

            }
        });
        picker.show();
    }



    /*提交申请*/
    private void applyLive() {
        // Every value is read at submit time from the fields and text views; int fields are sent
        // as decimal strings.
        mClient.postBuilder()
                .url("https://app.liveapp.example/index.php/im/im/apply_live")
                .putParams("title", etTitle.getText().toString())
                .putParams("cover",cover)

                .putParams("is_teacher", is_teacher +"")
                .putParams("company_id", company_id+"")
                .putParams("content", etContent.getText().toString())
                .putParams("contact",etName.getText().toString())
                .putParams("start",tvStart.getText().toString())
                .putParams("is_hr",is_hr+"")
                .putParams("remark",etContact.getText().toString())
                .putParams("uid",CINAPP.getInstance().getUId()+"")

                .putParams("tid",tid+"")

                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("applyLive", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // On success the server message is shown and the screen closes; on any
                        // other code the form stays open with its inputs kept.
                        if(returnData.getCode() == 200){

                            Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                        }


                    }
                    @Override
                    public void onFailure(Object errorObj) {
                        Log.d("aaa", errorObj.toString());
                        // Unlike the other requests, a failed submit tells the user to check the
                        // network and retry.
                        Toast.makeText(getApplicationContext(), "提交失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onUploadProgress(int progress) {
                        super.onUploadProgress(progress);
                        Log.d("aaa", "onUploadProgress: " + progress);

                    }
                });

    }


}
