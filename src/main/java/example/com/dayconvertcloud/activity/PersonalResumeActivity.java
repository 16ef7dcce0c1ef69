/*
 * Shows and edits the logged-in user's resume. Every onResume bumps the counter i and reloads the
 * resume, so returning from any edit screen (request code 333) refreshes the page; no result is
 * read for 333. A 1002 reply on the first resume sends the user to the basic-information form.
 * Changing the avatar runs through ShowMoreDialog, then the picture selector (code 188),
 * onActivityResult, upload, and finally setAvatar with the returned image id, which reloads the
 * resume on success. The ProgressDialog pd is dismissed at each end of the upload chain.
 */
package example.com.dayconvertcloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.TimelineAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.GetPersonalResume;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.ListViewForScrollView;
import example.com.dayconvertcloud.view.MoreDialog;

import java.io.File;
import java.util.List;

public class PersonalResumeActivity extends AppCompatActivity implements View.OnClickListener{

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.rl_head_title)
    RelativeLayout rlHeadTitle;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.fl_head)
    FrameLayout flHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_edu)
    TextView tvEdu;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.tv_editor)
    TextView tvEditor;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_introduce)
    TextView tvIntroduce;
    @BindView(R.id.ll_addEdu)
    LinearLayout llAddEdu;
    @BindView(R.id.ll_addExperience)
    LinearLayout llAddExperience;
    @BindView(R.id.lvEdu)
    ListViewForScrollView lvEdu;
    @BindView(R.id.lvExperience)
    ListViewForScrollView lvExperience;
    @BindView(R.id.ll_addBaseInfo)
    LinearLayout llAddBaseInfo;
    @BindView(R.id.tv_addHopeJob)
    TextView tvAddHopeJob;
    @BindView(R.id.ll_hopeData)
    LinearLayout llHopeData;
    @BindView(R.id.tv_hopeType)
    TextView tvHopeType;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.tv_hope_job)
    TextView tvHopeJob;
    @BindView(R.id.tv_editor2)
    TextView tvEditor2;

    /**
     * Shared Intent field that each onClick branch and the 1002 redirect overwrite before starting
     * an activity.
     */
    private Intent intent;
    private OkHttpCommonClient mClient;
    private ProgressDialog pd;
    private TimelineAdapter eduAdapter,experienceAdapter;
    /**
     * Empty bean until the first 200 reply, so editor clicks made before loading pass empty or
     * default values to the forms.
     */
    private GetPersonalResume.DataBean mData =new GetPersonalResume.DataBean();
    /**
     * Counts onResume calls, so it is 1 only during the first visit. For example, on first open i
     * becomes 1 and a 1002 reply opens the form. Coming back from that form makes i 2, so another
     * 1002 reply does not redirect again.
     */
    private int i=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_resume);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("个人简历");
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The increment happens before the request so that the reply's i==1 check reflects this
        // resume.
        i++;
        getMyResume();
    }

    private void initDialog(){
        pd=new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // The cancel listener does nothing. The dialog is closed only by the dismiss calls in
        // upload, setAvatar and their failure paths.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_head:
                ShowMoreDialog();
                break;
            case R.id.tv_editor:
                intent = new Intent(getApplicationContext(), BasicInformationActivity.class);
                // The current mData is passed so the basic-information form can start from the
                // loaded values.
                intent.putExtra("data",mData);
                startActivityForResult(intent,333);
                break;
            case R.id.ll_addExperience:
                intent = new Intent(getApplicationContext(),AddWorkExperienceActivity.class);
                startActivityForResult(intent,333);
                break;
            case R.id.ll_addEdu:
                intent = new Intent(getApplicationContext(),AddEduExperienceActivity.class);
                startActivityForResult(intent,333);
                break;
            case R.id.tv_addHopeJob:
                intent = new Intent(getApplicationContext(),AddHopeJobActivity.class);
                startActivityForResult(intent,333);
                break;
            case R.id.tv_editor2:
                intent = new Intent(getApplicationContext(),AddHopeJobActivity.class);
                // For editing, the five hope-job fields are passed as separate extras, whereas the
                // add branch above opens the same screen with none.
                intent.putExtra("hope_job", mData.getHope_job());
                intent.putExtra("hope_job_type", mData.getHope_job_type());
                intent.putExtra("hope_job_city", mData.getHope_job_city());
                intent.putExtra("hope_job_salary", mData.getHope_job_salary());
                intent.putExtra("hope_job_remark", mData.getHope_job_remark());
                startActivityForResult(intent,333);
                break;

        }
    }

    /**
     * Fetches the user's resume. Code 200 renders it, 1002 means no resume exists yet, and any
     * other code shows the server message. A network failure shows a toast and leaves the page as
     * it was.
     */
    private void getMyResume(){
        mClient.postBuilder().url("https://app.sample-host.example/index.php/api/Resume/getMyResume")
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("user_id",CINAPP.getInstance().getUId()+"")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getMyResume",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response,ReturnData.class);
                if (returnData.getCode()==200){
                    GetPersonalResume data = gson.fromJson(response,GetPersonalResume.class);
                    mData=data.getData();
                    setData();
                }else if (returnData.getCode()==1002){
                    // The redirect happens only on the first resume, so backing out of an empty
                    // form does not reopen it in a loop.
                    if (i==1){
                        Toast.makeText(getApplicationContext(),"您还没有简历,请填写简历",Toast.LENGTH_SHORT).show();
                        intent = new Intent(getApplicationContext(), BasicInformationActivity.class);
                        startActivityForResult(intent,333);
                    }

                }else {
                    Toast.makeText(getApplicationContext(),returnData.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Object errorObj) {
                Log.d("aaa", errorObj.toString());
                Toast.makeText(getApplicationContext(),"简历加载失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Rebuilds every section from mData. The avatar is loaded only when a URL is present, so an
     * empty value keeps the current image.
     */
    public void setData(){
        if (!TextUtils.isEmpty(mData.getAvatar())){
            GlideUtils.loadImageViewRound(this,mData.getAvatar(),imgHead);
        }
        tvName.setText("姓        名："+mData.getUsername());
        // A sex value of 1 shows the first label, and any other value, including 0, shows the
        // second.
        if (mData.getSex()==1){
            tvSex.setText("性        别：男");
        }else {
            tvSex.setText("性        别：女");
        }
        tvEdu.setText("最高学历："+mData.getEdu());
        tvYear. setText("工作年限："+mData.getYear());
        tvBirthday.setText("出生年份："+mData.getBirthday());
        tvCity.setText("所在城市："+mData.getCity());
        tvMobile.setText("联系电话："+mData.getMobile());
        tvEmail.setText("联系邮箱："+mData.getEmail());
        tvIntroduce.setText("一句话描述："+mData.getIntroduce());

        // Each list section shows either its "add" row or a timeline list. A new TimelineAdapter
        // is made on every reload: type 1 is fed with setData for education, and type 2 with
        // setData2 for experience.
        if (mData.getEducation().size()>0){
            llAddEdu.setVisibility(View.GONE);
            lvEdu.setVisibility(View.VISIBLE);
            eduAdapter = new TimelineAdapter(this,1);
            eduAdapter.setData(mData.getEducation());
            lvEdu.setAdapter(eduAdapter);
        }else {
            llAddEdu.setVisibility(View.VISIBLE);
            lvEdu.setVisibility(View.GONE);
        }

        if (mData.getExperience().size()>0){
            llAddExperience.setVisibility(View.GONE);
            lvExperience.setVisibility(View.VISIBLE);
            experienceAdapter = new TimelineAdapter(this,2);
            experienceAdapter.setData2(mData.getExperience());
            lvExperience.setAdapter(experienceAdapter);
        }else {
            llAddExperience.setVisibility(View.VISIBLE);
            lvExperience.setVisibility(View.GONE);
        }

        // A non-empty hope_job shows the summary block. For example, type A, city B and salary C
        // are shown as "A/B/C".
        if (!TextUtils.isEmpty(mData.getHope_job())){
            llHopeData.setVisibility(View.VISIBLE);
            tvAddHopeJob.setVisibility(View.GONE);
            tvHopeJob.setText(mData.getHope_job());
            tvHopeType.setText( mData.getHope_job_type() + "/" + mData.getHope_job_city() + "/" + mData.getHope_job_salary());
        }else {
            llHopeData.setVisibility(View.GONE);
            tvAddHopeJob.setVisibility(View.VISIBLE);
        }
    }

    private void ShowMoreDialog() {
        // The positive button opens the camera and the negative button opens the gallery. Both
        // return one compressed image cropped to 1:1 under request code 188, which
        // onActivityResult picks up.
        MoreDialog moreDialog = new MoreDialog(this, R.style.MyDialogStyle, "拍照" , "选择图片" , new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                PictureSelector.create(PersonalResumeActivity.this)
                        .openCamera(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .compress(true)// 是否压缩 true or false
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .selectionMode(com.luck.picture.lib.config.PictureConfig.SINGLE)// 多选 or 单选
                        .forResult(188);
            }

            @Override
            public void doNegative() {
                PictureSelector.create(PersonalResumeActivity.this)
                        .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .isCamera(false)// 是否显示拍照按钮 ture or false
                        .compress(true)// 是否压缩 true or false
                        .enableCrop(true)// 是否裁剪 true or false
                        .withAspectRatio(1, 1)
                        .selectionMode(com.luck.picture.lib.config.PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                        .forResult(188);
            }
        },0);
        moreDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 188 is handled here; results for 333 are ignored because onResume reloads
        // the resume anyway.
        if (resultCode == RESULT_OK) {
            if (requestCode == 188 && data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList!=null) {
                    // The compressed path is used, which the selector fills because compress(true)
                    // was set.
                    Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                    upload(selectList.get(0).getCompressPath());
                }
            }
        }
    }
    private void upload(String path){
        // The upload file name is the last path segment, so "/x/y/a.jpg" is sent as "a.jpg".
        String [] filname = path.split("/");
        File file=new File(path);
        // If the file is missing, a toast is shown, the dialog is closed and no request is made.
        if (!file.exists()){
            Toast.makeText(this,"图片不存在",Toast.LENGTH_SHORT).show();
            pd.dismiss();
            return;
        }
        mClient.postUploadFile().url("https://app.sample-host.example/index.php/api/Upload/upload")
                .addFile("file",filname[filname.length-1],file)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("upload",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        if (returnData.getCode()==200){
                            GetImageId getImageId = gson.fromJson(response,GetImageId.class);
                            // The uploaded image's numeric id, as a string, is what setAvatar
                            // stores for the resume, not a path or URL.
                            setAvatar(""+getImageId.getData().getId());
                        }else {
                            CINAPP.toastMsg(returnData.getMsg());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.d("aaa", errorObj.toString());
                        Toast.makeText(getApplicationContext(),"头像上传失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }

                    @Override
                    public void onUploadProgress(int progress) {
                        super.onUploadProgress(progress);
                        Log.d("aaa", "onUploadProgress: " + progress);
                    }
                });
    }
    private void setAvatar(String avatar){
        mClient.postBuilder().url("https://app.sample-host.example/index.php/api/Resume/setAvatar")
                .putParams("avatar",avatar)
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("user_id",""+CINAPP.getInstance().getUId())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("setAvatar",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response,ReturnData.class);
                // The server message is shown whether or not the save succeeded.
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode()==200){
                    // The reload lets setData draw the new avatar from the fresh record.
                    getMyResume();
                    pd.dismiss();
                }else {
                    pd.dismiss();
                }

            }
            @Override
            public void onFailure(Object errorObj) {
                Log.d("aaa", errorObj.toString());
                Toast.makeText(getApplicationContext(),"头像保存失败,请重试", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });

    }

}
