/*
 * Runs a form that either creates a new circle group or edits an existing one, depending on
 * whether a nonzero "gid" extra was passed in. The logo is picked by camera or gallery through a
 * dialog, cropped square and compressed, then uploaded; the server's image id is kept in logo_id.
 * On submit, the form checks the logo, name and summary, then posts to the create or update
 * endpoint. On a 200 response it posts a "CircleGroupRefresh" event on EventBus and closes. After
 * a create it also opens ApplyJoinGroupActivity for the new group.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.json.CreateGroupData;
import example.com.dayconvertcloud.json.GetGroupInfoData;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.MoreDialog;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateCircleGroupActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_grouplogo)
    ImageView imgGroupLogo;
    @BindView(R.id.ll_addlogo)
    RelativeLayout llAddlogo;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_summary)
    EditText etSummary;
    @BindView(R.id.img_all)
    ImageView imgAll;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.img_validation)
    ImageView imgValidation;
    @BindView(R.id.rl_validation)
    RelativeLayout rlValidation;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_receive)
    TextView tvReceive;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.ll_pop)
    LinearLayout llPop;

    private OkHttpCommonClient mClient;
    /**
     * Server-side image id of the logo, not a file path. It stays empty until an upload succeeds
     * or edit mode prefills it, and the submit check treats empty as "no logo yet".
     */
    private String logo_id = "";
    /**
     * 0 means create mode. Any other value is the id of the group being edited and is sent as
     * "gid" on update.
     */
    private int gid;
    /**
     * Sent unchanged as the "tag" parameter on both create and update. If the extra is absent,
     * string concatenation sends the text "null".
     */
    private String tag_id = "";
    private GetGroupInfoData.DataBean groupData = new GetGroupInfoData.DataBean();
    /**
     * Membership rule sent to the server: 0 is chosen by the rl_all row, 1 by the rl_validation
     * row. It starts at 1 before any choice is made.
     */
    private int join_type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_group);
        ButterKnife.bind(this);
        tag_id = getIntent().getStringExtra("tag_id");
        // A missing extra falls back to 0, which puts the screen in create mode.
        gid = getIntent().getIntExtra("gid", 0);
        // Only read when gid is nonzero. Edit mode dereferences it right away in init, so an edit
        // launch must include it.
        groupData = (GetGroupInfoData.DataBean) getIntent().getSerializableExtra("groupData");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        // The font tag colours only the "30分钟" part, rendered through Html.fromHtml.
        String str = "1、您所创建的群组需要您本人和加入您群组的成员每天能够保证在线<font color='#307FFC'>30分钟</font>以上";
        tvHint.setText(Html.fromHtml(str));
        // Create mode keeps the layout defaults. Edit mode hides the llPop panel, fills the fields
        // from groupData and relabels the commit button.
        if (gid == 0) {
            tvTitle.setText("创建群组");
        } else {
            llPop.setVisibility(View.GONE);
            tvTitle.setText("编辑群组详情");
            // Prefilling the id lets an edit be submitted without uploading a new logo. An id of
            // 42, for example, becomes the string "42".
            logo_id = "" + groupData.getLogo_id();
            GlideUtils.loadImageViewRound(this, groupData.getLogo(), imgGroupLogo);
            etName.setText(groupData.getName());
            etSummary.setText(groupData.getSummary());
            // A join_type other than 0 or 1 leaves join_type at 1 and the check icons as the
            // layout set them.
            if (groupData.getJoin_type() == 0) {
                join_type = 0;
                imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                imgValidation.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
            } else if (groupData.getJoin_type() == 1) {
                join_type = 1;
                imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                imgValidation.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
            }
            tvCommit.setText("确认修改");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_all:
                // Choosing rl_all shows the ic_gx icon on imgAll and ic_wgx on imgValidation.
                // rl_validation below does the reverse.
                join_type = 0;
                imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                imgValidation.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                break;
            case R.id.tv_commit:
                // The checks run in order (logo, then name, then summary), and only the first one
                // that fails shows a toast. Whitespace-only text counts as filled, because
                // TextUtils.isEmpty tests length only.
                if (TextUtils.isEmpty(logo_id)) {
                    CINAPP.toastMsg("请上传群组图片");
                } else if (TextUtils.isEmpty(etName.getText().toString())) {
                    CINAPP.toastMsg("请填写群组名称");
                } else if (TextUtils.isEmpty(etSummary.getText().toString())) {
                    CINAPP.toastMsg("请填写群组简介");
                } else {
                    if (gid == 0) {
                        createGroup();
                    } else {
                        updateGroupInfo();
                    }
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_addlogo:
                ShowMoreDialog();
                break;
            case R.id.rl_validation:
                join_type = 1;
                imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                imgValidation.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                break;
            case R.id.tv_cancel:
                finish();
                break;
            // Dismisses the llPop panel and keeps the activity open, whereas tv_cancel closes the
            // activity.
            case R.id.tv_receive:
                llPop.setVisibility(View.GONE);
                break;
        }
    }

    private void ShowMoreDialog() {
        // doPositive opens the camera and doNegative opens the gallery. Both crop 1:1, compress,
        // allow a single pick and return under request code 188, which onActivityResult handles.
        MoreDialog moreDialog = new MoreDialog(CreateCircleGroupActivity.this, R.style.MyDialogStyle, "拍照", "选择图片", new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                //拍照
                PictureSelector.create(CreateCircleGroupActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)// 是否压缩 true or false
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .selectionMode(1)
                        .forResult(188);
            }

            @Override
            public void doNegative() {
                //选择图片
                PictureSelector.create(CreateCircleGroupActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .isCamera(false)
                        .compress(true)// 是否压缩 true or false
                        .enableCrop(true)
                        .withAspectRatio(1, 1)
                        .selectionMode(1)
                        .forResult(188);
            }
        }, 0);
        moreDialog.show();
    }

    //普通上传
    private void upload(String Path) {
        // Only the last path segment is used as the upload file name, for example
        // "/storage/x/abc.jpg" gives "abc.jpg".
        String[] filname = Path.split("/");
        File file = new File(Path);
        if (!file.exists()) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://app.cloudservice.example/index.php/api/Upload/upload";
            mClient.postUploadFile()
                    .url(url)
                    .addFile("file", filname[filname.length - 1], file)
                    .builder()
                    .enqueue(new StringResponse() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("upload", response);
                            Gson gson = new Gson();
                            ReturnData returnData = gson.fromJson(response, ReturnData.class);
                            // The server message is shown on every success callback, whether or
                            // not the code is 200.
                            CINAPP.toastMsg(returnData.getMsg());
                            if (returnData.getCode() == 200) {
                                // The same response is parsed a second time into GetImageId to
                                // read data.id, and only after the code check passes.
                                GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                                logo_id = getImageId.getData().getId();
                                // The preview loads the local file path rather than a server URL,
                                // so it appears without another download.
                                GlideUtils.loadImageViewRound(CreateCircleGroupActivity.this, Path, imgGroupLogo);
                            }
                        }

                        @Override
                        public void onFailure(Object errorObj) {
                            Log.d("aaa", errorObj.toString());
                            CINAPP.toastMsg("图片上传失败，请重试");
                        }

                        @Override
                        public void onUploadProgress(final int progress) {
                            super.onUploadProgress(progress);
                            Log.d("aaa", "onUploadProgress: " + progress);
                        }
                    });
        }
    }

    //创建群
    private void createGroup() {
        // The form values are sent as strings. join_type, for example, is sent as "0" or "1".
        String url = "https://app.cloudservice.example/index.php/question/question_group/create_group";
        mClient.postBuilder()
                .url(url)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .putParams("tag", "" + tag_id)
                .putParams("name", "" + etName.getText().toString())
                .putParams("logo", "" + logo_id)
                .putParams("summary", "" + etSummary.getText().toString())
                .putParams("join_type", "" + join_type)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("createGroup", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
                            // data.id in the response is the new group's id, which is passed to
                            // the next screen as "gid".
                            CreateGroupData data = gson.fromJson(response, CreateGroupData.class);

                            CINAPP.toastMsg("请完善个人信息");
                            // type 1 is passed together with the new gid. The activity is finished
                            // after this start, so Back does not return to the form.
                            Intent intent = new Intent(getApplicationContext(), ApplyJoinGroupActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("gid", data.getData().getId());
                            startActivity(intent);

                            //eventbus通知刷新群组列表
                            EventBus.getDefault().post(new FirstEvent("CircleGroupRefresh"));
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        CINAPP.toastMsg("创建群组失败，请重试");
                    }
                });
    }

    //编辑群
    private void updateGroupInfo() {
        // Same parameters as createGroup plus "gid". Success refreshes the list and closes, with
        // no follow-up screen.
        String url = "https://app.cloudservice.example/index.php/question/question_group/update_group_info";
        mClient.postBuilder()
                .url(url)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .putParams("gid", "" + gid)
                .putParams("tag", "" + tag_id)
                .putParams("name", "" + etName.getText().toString())
                .putParams("logo", "" + logo_id)
                .putParams("summary", "" + etSummary.getText().toString())
                .putParams("join_type", "" + join_type)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("updateGroupInfo", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        if (returnData.getCode() == 200) {
                            //eventbus通知刷新群组列表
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and null data are ignored, and logo_id is left unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // selectionMode(1) allows a single pick, so only element 0 is read.
                    if (selectList != null) {
                        // The compressed path is used because both picker paths set
                        // compress(true).
                        Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                        //上传图片
                        upload(selectList.get(0).getCompressPath());
                    }
                    break;
            }
        }
    }
}
