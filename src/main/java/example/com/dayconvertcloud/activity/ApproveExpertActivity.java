/*
 * Lets the user record or pick a self-introduction video, upload it, and then submit it with an
 * industry text for expert verification. Tapping the right icon or the shooting image opens a
 * two-choice dialog that starts the picture selector for camera or gallery, and both return under
 * request code 188. onActivityResult passes the chosen path to upload(), which posts the file and
 * keeps the id the server returns in video_id. The submit button needs a non-empty video_id and a
 * non-empty industry before addAuth() sends uid, token, video id and industry, and the activity
 * closes when the server answers with code 200.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.MoreDialog;

import java.io.File;
import java.util.List;

/**
 * 达人认证
 */
public class ApproveExpertActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.img_shooting)
    ImageView imgShooting;
    @BindView(R.id.ll_industry)
    LinearLayout llIndustry;
    @BindView(R.id.tv_industry)
    TextView tvIndustry;
    @BindView(R.id.et_industry)
    EditText etIndustry;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    //声明OkHttpCommonClient
    private OkHttpCommonClient mClient;

    /**
     * Shown while a video uploads. It cannot be closed by touching outside it, and its cancel
     * listener is empty, so cancelling it only hides the dialog while the upload request carries
     * on.
     */
    private ProgressDialog pd;

    /**
     * Server id of the uploaded video. It stays an empty string until an upload returns code 200,
     * and the submit handler checks that emptiness to tell whether a video has been uploaded.
     */
    private String video_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_expert);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The client gets the application's OkHttpClient here, before upload() or addAuth() issue
        // any request through it.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("达人认证");
        imgRight.setImageResource(R.mipmap.ic_shooting);
        imgRight.setVisibility(View.VISIBLE);
        initDialog();
    }

    private void initDialog() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // img_back closes the screen, and both img_right and img_shooting open the same video
            // source dialog.
            case R.id.img_back:
                finish();
                break;
            case R.id.img_right:
            case R.id.img_shooting:
                ShowMoreDialog();
                break;
            case R.id.tv_commit:
                // The video is checked before the industry text, so with neither filled in only
                // the video prompt shows. Either failed check toasts and returns without calling
                // addAuth().
                if (TextUtils.isEmpty(video_id)){
                  CINAPP.toastMsg("请上传自我介绍视频");
                  return;
                }
                if (TextUtils.isEmpty(etIndustry.getText().toString())){
                    CINAPP.toastMsg("请填写所在行业");
                    return;
                }
                addAuth();
                break;
        }
    }

    private void ShowMoreDialog() {
        // The dialog gets two labels. doPositive records with the camera and doNegative picks from
        // the gallery, and both use request code 188, which onActivityResult matches.
        MoreDialog moreDialog = new MoreDialog(this, R.style.MyDialogStyle, "拍摄", "选择视频", new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                // Camera recording is limited to 30 seconds and returns under request code 188.
                PictureSelector.create(ApproveExpertActivity.this)
                        .openCamera(PictureMimeType.ofVideo())
                        .compress(true)
                        .previewVideo(true)
                        .videoQuality(1)
                        .recordVideoSecond(30)
                        .selectionMode(1)
                        .forResult(188);
            }

            @Override
            public void doNegative() {
                // The gallery pick accepts only videos between 5 and 30 seconds long.
                PictureSelector.create(ApproveExpertActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .compress(true)// 是否压缩 true or false
                        .previewVideo(true)// 是否可预览视频 true or false
                        .videoMaxSecond(30)
                        .videoMinSecond(5)
                        .selectionMode(1)
                        .forResult(188);
            }
        }, 0);
        moreDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the picker leaves video_id and the
        // thumbnail as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList =PictureSelector.obtainMultipleResult(data);
                    // Only the first entry of the returned list is uploaded.
                    upload(selectList.get(0).getPath());
                    break;
            }
        }
    }
    private void upload(final String path) {
        pd.show();
        // The upload file name is the last path segment, for example "/sdcard/DCIM/a.mp4" splits
        // to give "a.mp4".
        String[] filname = path.split("/");
        final File file = new File(path);
        // For a missing file the dialog is dismissed and no request is sent.
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else {
            mClient.postUploadFile().url("https://app.backend.example/index.php/api/Upload/upload")
                    .addFile("file", filname[filname.length - 1], file).builder().enqueue(new StringResponse() {
                @Override
                public void onSuccess(String response) {
                    Log.e("upload", response);
                    Gson gson = new Gson();
                    // The body is parsed twice: first as ReturnData for code and message, whose
                    // message is always toasted, then as GetImageId only on code 200 to read the
                    // new id.
                    ReturnData returnData = gson.fromJson(response, ReturnData.class);
                    CINAPP.toastMsg(returnData.getMsg());
                    if (returnData.getCode() == 200) {
                        GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                        video_id = getImageId.getData().getId();
                        // The thumbnail is loaded from the local path, not from the server copy.
                        GlideUtils.loadImageView(ApproveExpertActivity.this, path, imgShooting);
                        pd.dismiss();
                    } else {
                        // Any non-200 code keeps the previous video_id, so an earlier successful
                        // upload stays valid for submitting.
                        pd.dismiss();
                    }
                }

                @Override
                public void onFailure(Object errorObj) {
                    pd.dismiss();
                    CINAPP.toastMsg("上传失败");
                    Log.d("aaa", errorObj.toString());
                }

                @Override
                public void onUploadProgress(int progress) {
                    super.onUploadProgress(progress);
                    Log.d("aaa", "onUploadProgress: " + progress);
                }
            });
        }
    }

    private void addAuth() {
        // Disabled so a second tap cannot send a duplicate request while this one is pending. It
        // is enabled again on a non-200 code or a network failure, and on success the activity
        // finishes instead.
        tvCommit.setEnabled(false);
        mClient.postBuilder()
                .url("https://app.backend.example/index.php/question/daren/add_auth")
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .putParams("token",CINAPP.getInstance().getToken())
                .putParams("video",""+video_id)
                .putParams("industry",etIndustry.getText().toString())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addAuth",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode()==200){
                    finish();
                }else {
                    tvCommit.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                tvCommit.setEnabled(true);
                Log.e("aaa",errorObj.toString());
            }
        });
    }


}
