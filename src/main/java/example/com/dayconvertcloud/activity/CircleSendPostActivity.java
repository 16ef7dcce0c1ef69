/*
 * Lets the user write a post, attach images and publish it either publicly or to a chosen
 * technology group. imgId and imgPath are parallel lists ending in an empty placeholder entry that
 * stands for the grid's add tile. Each uploaded image inserts its server id and local path before
 * that placeholder, and deleting a tile removes the same index from both lists. Picked images are
 * uploaded one at a time by upload, with a progress dialog shown until the chain ends. Sending
 * joins the uploaded ids into a comma string and posts the question through addQuestion, which
 * closes the screen on success.
 */
package example.com.dayconvertcloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.AddImageGridAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCardItemClickListener;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.MoreDialog;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CircleSendPostActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.img_all)
    ImageView imgAll;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.img_group)
    ImageView imgGroup;
    @BindView(R.id.rl_group)
    RelativeLayout rlGroup;
    @BindView(R.id.noScrollgridview)
    NoScrollGridView noScrollgridview;
    @BindView(R.id.ed_content)
    EditText edContent;
    @BindView(R.id.tv_group_name)
    TextView tvGroupName;
    private Intent intent;
    private OkHttpCommonClient mClient;
    private int is_public = 1;//公开1或分组0
    /**
     * Chosen group id, 0 while none is chosen; it is set from the chooser's result and reset to 0
     * when public is picked.
     */
    private int gid;
    private int imgwidth;
    /**
     * Tag id from the launching intent, defaulting to 0; it is sent as tags and passed on to the
     * group chooser.
     */
    private int tag_id;
    private AddImageGridAdapter imageGridAdapter;
    /**
     * Server ids of the uploaded images, index-aligned with imgPath; the trailing placeholder is
     * left out of the string that gets sent.
     */
    private List<String> imgId = new ArrayList<>();
    private List<String> imgPath = new ArrayList<>();
    private String tag;
    private InputMethodManager imm;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_send_post);
        ButterKnife.bind(this);
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        tag_id = getIntent().getIntExtra("tag_id", 0);
        tag = getIntent().getStringExtra("tag");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("说几句");
        tvRight.setText("发表");
        tvRight.setTextColor(getResources().getColor(R.color.main_color));
        tvRight.setVisibility(View.VISIBLE);
        initDialog();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both lists start with just the placeholder, so the grid first shows only the add tile.
        imgId.add("");
        imgPath.add("");
        imageGridAdapter = new AddImageGridAdapter(getApplicationContext(), imgPath);
        // Tile size: the WindowUtils value minus 60, split five ways with integer division and
        // then treated as dp; for example, 360 gives 60, which dp2px converts.
        imageGridAdapter.setImgWidth(WindowUtils.dp2px(this, (imgwidth - 60) / 5));
        noScrollgridview.setAdapter(imageGridAdapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last tile, the placeholder, opens the camera/gallery choice; taps on
                // image tiles do nothing here.
                if (position == imgPath.size() - 1) {
                    ShowMoreDialog();
                }
            }
        });
        imageGridAdapter.setCardItemClickListener(new OnCardItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Removing the same index from both lists keeps each path paired with its uploaded
                // id.
                imgPath.remove(position);
                imgId.remove(position);
                imageGridAdapter.update(imgPath);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                // Empty text is checked first, then group mode with no chosen group (gid 0); only
                // when both checks pass is anything sent.
                if (TextUtils.isEmpty(edContent.getText().toString())) {
                    CINAPP.toastMsg("说点什么吧...");
                } else if (is_public == 0 && gid == 0) {
                    CINAPP.toastMsg("请选择要咨询的技术组");
                } else {
                    // Stays disabled until the server answers, so a second tap cannot post twice;
                    // addQuestion enables it again on an error code or a failure.
                    tvRight.setEnabled(false);
                    imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
                    String pics = "";
                    // Appends every id except the trailing placeholder, each followed by a comma,
                    // and calls addQuestion once, on the last real id. For example, ids 12 and 34
                    // plus the placeholder give "12,34,". With only the placeholder, pics is
                    // empty.
                    if (imgId.size() > 1) {
                        for (int i = 0; i < imgId.size() - 1; i++) {
                            pics = pics + imgId.get(i) + ",";
                            if (i == imgId.size() - 2) {
                                addQuestion(pics);
                            }
                        }
                    } else {
                        addQuestion("");
                    }
                }
                break;
            case R.id.rl_all:
                is_public = 1;
                // Switching to public clears any chosen group, so gid 0 is sent.
                gid = 0;
                tvGroupName.setText("");
                imgGroup.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                break;
            case R.id.rl_group:
                is_public = 0;
                imgGroup.setImageDrawable(getResources().getDrawable(R.mipmap.ic_gx));
                imgAll.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wgx));
                intent = new Intent(getApplicationContext(), ChooseTechnologyGroupActivity.class);
                intent.putExtra("tag_id", tag_id);
                // onActivityResult matches request code 111 together with result code 1010 to read
                // the chosen group.
                startActivityForResult(intent, 111);
                break;
        }
    }

    /**
     * Built once and reused for every upload chain; tapping outside it does not close it.
     */
    private void initDialog(){
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Sends the text, image ids, tag, visibility and group, with question_type fixed at 3. On code
     * 200 it posts a FirstEvent with message addCirclePost on the default EventBus and closes.
     * Otherwise it shows the server's message and enables the send button again.
     */
    private void addQuestion(String pics) {
        mClient.postBuilder()
                .url("https://app.cloud-host.example/index.php/question/Question/add_question")
                .putParams("title", edContent.getText().toString())
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("pics", "" + pics)
                .putParams("tags", "" + tag_id)
                .putParams("is_public", "" + is_public)
                .putParams("gid", "" + gid)
                .putParams("question_type", "3")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String body) {
                        Log.e("addQuestion", body);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(body, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            EventBus.getDefault().post(new FirstEvent("addCirclePost"));
                            finish();
                        } else {
                            tvRight.setEnabled(true);
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        tvRight.setEnabled(true);
                        Log.e("aaa", error.toString());
                    }

                });
    }

    /**
     * Both choices return with request code 188. The camera takes a single image. The gallery
     * allows 9 minus the images already attached: with 3 attached, imgPath holds 4 entries, so 6
     * more may be picked.
     */
    private void ShowMoreDialog() {
        MoreDialog moreDialog = new MoreDialog(this, R.style.MyDialogStyle, "拍照", "选择图片", new OnCustomDialogListener() {
            @Override
            public void doPositive() {
                PictureSelector.create(CircleSendPostActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
            }

            @Override
            public void doNegative() {
                PictureSelector.create(CircleSendPostActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .isCamera(false)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .maxSelectNum(9 - (imgPath.size() - 1))
                        .forResult(188);
            }
        }, 0);
        moreDialog.show();
    }

    /**
     * Uploads picked image i of size and, on success, calls itself for i+1, so files go one at a
     * time in selection order. The dialog is dismissed after the last file, or at the first
     * missing file, server error or network failure, which ends the chain and keeps the images
     * already added. With 3 picks, i runs 0, 1, 2, and i == size-1 dismisses.
     */
    private void upload(final String path, final int i, final int size, final List<LocalMedia> list) {
        // The last "/" segment is sent as the file name, so /sdcard/x/a.jpg gives a.jpg.
        String[] filname = path.split("/");
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(CircleSendPostActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else {
            mClient.postUploadFile()
                    .url("https://app.cloud-host.example/index.php/api/Upload/upload")
                    .addFile("file", filname[filname.length - 1], file)
                    .builder()
                    .enqueue(new StringResponse() {
                        @Override
                        public void onSuccess(String body) {
                            Log.e("upload", body);
                            Gson gson = new Gson();
                            ReturnData returnData = gson.fromJson(body, ReturnData.class);
                            if (returnData.getCode() == 200) {
                                GetImageId getImageId = gson.fromJson(body, GetImageId.class);
                                // Removing by value drops the first empty string in each list,
                                // which is the trailing placeholder as long as it is the only
                                // empty entry; the new id and path are then added, followed by a
                                // fresh placeholder.
                                imgId.remove(imgId.get(imgId.size() - 1));
                                imgPath.remove(imgPath.get(imgPath.size() - 1));
                                imgId.add(getImageId.getData().getId());
                                imgPath.add(path);
                                imgId.add("");
                                imgPath.add("");
                                imageGridAdapter.update(imgPath);
                                // Chains the next upload only after this one succeeds, which keeps
                                // ids in the same order as the tiles.
                                if (i < size - 1) {
                                    upload(list.get(i + 1).getCompressPath(), i + 1, list.size(), list);
                                }
                                if (i == size - 1) {
                                    pd.dismiss();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Object error) {
                            Log.d("aaa", error.toString());
                            Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }

                        @Override
                        public void onUploadProgress(int cur) {
                            super.onUploadProgress(cur);
                            Log.d("aaa", "onUploadProgress: " + cur);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The group chooser replies with result code 1010, and its data carries gid and gName.
        if (resultCode == 1010 && requestCode == 111) {
            gid = data.getIntExtra("gid", 0);
            tvGroupName.setText(data.getStringExtra("gName"));
        }
        // 图片选择结果回调
        if (resultCode == RESULT_OK && requestCode == 188) {
            if (data != null) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null) {
                    Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                    pd.setMessage("上传中...");
                    pd.show();
                    // Shows the progress dialog first, then starts the chain at the first picked
                    // image's compressed path; upload works through the rest.
                    upload(selectList.get(0).getCompressPath(), 0, selectList.size(), selectList);
                }
            }
        }
    }
}
