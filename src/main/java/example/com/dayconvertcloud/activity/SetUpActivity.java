/*
 * Shows and edits the signed-in user's profile settings. The avatar and user name are read from
 * the CINAPP singleton and redrawn on each resume. Tapping the avatar row opens a two-choice
 * dialog that launches PictureSelector for a camera shot or a gallery pick, each cropped square
 * and compressed. Tapping the name row opens ReviseNicknameActivity. The picked image's compressed
 * path comes back through onActivityResult and is posted as a multipart upload with the user id;
 * on a 200 code the returned avatar URL is stored in CINAPP and setData redraws the views.
 */
package example.com.dayconvertcloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.MoreDialog;

import java.io.File;
import java.util.List;

public class SetUpActivity extends SlidingActivity implements View.OnClickListener{

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.rl_set_username)
    RelativeLayout rlSetUsername;
    @BindView(R.id.rl_set_headimg)
    RelativeLayout rlSetHeadimg;

    /**
     * Shared HTTP client, fetched in init and handed the application's OkHttpClient before any
     * upload is made through it.
     */
    private OkHttpCommonClient mClient;

    /**
     * Progress dialog built once in initDialog; setAvatar dismisses it when the file is missing or
     * the server code is not 200.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        ButterKnife.bind(this);
        // init must run after ButterKnife.bind, because it sets text and listeners on the bound
        // views.
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate lets a name changed in ReviseNicknameActivity
        // appear when the user comes back to this screen.
        setData();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("设置");
        rlSetUsername.setOnClickListener(this);
        // Both rows route to onClick, which picks the action by view id.
        rlSetHeadimg.setOnClickListener(this);
        initDialog();

    }

    private void initDialog() {
        pd=new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);    //设置除按钮外其它区域为不可取消
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public void setData() {
        // The Glide load is skipped when no avatar URL is stored, so the view keeps whatever image
        // the layout gives it.
        if (!TextUtils.isEmpty(CINAPP.getInstance().getHeadImg())) {
            GlideUtils.loadImageViewRound(this,CINAPP.getInstance().getHeadImg(),imgHead);
        }
        tvUserName.setText(CINAPP.getInstance().getUserName());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_set_headimg:
                ShowMoreDialog();
                break;
            case R.id.rl_set_username:
                startActivity(new Intent(this, ReviseNicknameActivity.class));
                break;
            default:
                break;
        }
    }

    private void ShowMoreDialog() {

        // The positive choice opens the camera and the negative choice opens the gallery.
        MoreDialog moreDialog=new MoreDialog(this,R.style.MyDialogStyle,"拍照","选择图片",new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                // Both branches use request code 188 and the same square crop, compression and
                // single-selection settings, so onActivityResult treats them alike; changing the
                // code here means changing it there too.
                PictureSelector.create(SetUpActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .selectionMode(1)
                        .forResult(188);
            }

            @Override
            public void doNegative() {
                PictureSelector.create(SetUpActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .isCamera(false)
                        .compress(true)
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .selectionMode(1)
                        .forResult(188);
            }
        },0);
        moreDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts only when it is RESULT_OK and carries code 188; a cancelled picker
        // returns a different result code and is ignored.
        if (resultCode == RESULT_OK && requestCode == 188) {
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null) {
                    Log.e("aaa","图片地址=="+selectList.get(0).getCompressPath());
                    // Only the first item is used, and its compressed path is taken because
                    // compress(true) was requested.
                    setAvatar(selectList.get(0).getCompressPath());
                }
            }
        }
    }


    private void setAvatar(String path) {

        //使用字符串操作，取出上传的文件名称
        String[] filname = path.split("/");
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else {
            // Multipart POST with the image under form field "file" and the user id as text part
            // "user_id"; enqueue returns at once and the callback runs later.
            mClient.postUploadFile()
                    .url("https://app.example/index.php/api/User/setAvatar")
                    .addFile("file", filname[filname.length - 1], file)
                    .addPart("user_id",CINAPP.getInstance().getUId()+"")
                    .builder()
                    .enqueue(new StringResponse() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("upload", response);
                            Gson gson=new Gson();
                            // The same JSON text is parsed twice: first as ReturnData to read code
                            // and msg, then as UserInfo to reach the nested avatar URL.
                            ReturnData returnData=gson.fromJson(response,ReturnData.class);
                            if (returnData.getCode()==200){
                                UserInfo data=gson.fromJson(response,UserInfo.class);

                                // Storing the new URL in CINAPP before calling setData is what
                                // makes setData, and any later reader, show the new avatar.
                                CINAPP.getInstance().setHeadImg(data.getData().getAvatar());
                                setData();
                                Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(),returnData.getMsg(),Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Object errorObj) {
                            Log.d("aaa", errorObj.toString());
                            // On failure the error is only logged and toasted, and the stored
                            // avatar stays unchanged.
                            Toast.makeText(getApplicationContext(),"上传失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onUploadProgress(int progress) {
                            // Upload progress is only logged; no view shows it.
                            super.onUploadProgress(progress);
                            Log.d("aaa", "onUploadProgress: " + progress);
                        }

                    });
        }

    }


}
