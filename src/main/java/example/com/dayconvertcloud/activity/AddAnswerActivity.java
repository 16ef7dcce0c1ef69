/*
 * Screen for writing an answer to a post, optionally with up to nine uploaded images, and
 * submitting it. The image grid is driven by two parallel lists, imgPath for the adapter and imgId
 * for server ids, each ending with an empty placeholder that stands for the add-image cell.
 * Tapping that cell opens the picture selector, whose result arrives in onActivityResult and
 * starts a chain of uploads, one file at a time, each success inserting an id and path before the
 * placeholder. Posting joins the collected ids and sends them with the text, then broadcasts an
 * EventBus event and closes.
 */
package example.com.dayconvertcloud.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.AddImageGridAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.interfaces.OnCardItemClickListener;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.ReturnData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the post button and the keyboard/photo toggle in the bottom radio group, which switches
 * the lower area between the soft keyboard and the image grid.
 */
public class AddAnswerActivity extends SlidingActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_post)
    TextView tvPost;
    @BindView(R.id.postcontent)
    EditText postcontent;
    @BindView(R.id.noScrollgridview)
    GridView noScrollgridview;
    @BindView(R.id.main_bottom)
    RadioGroup mainBottom;
    @BindView(R.id.btn_keyboard)
    RadioButton btnKeyboard;
    @BindView(R.id.btn_photo)
    RadioButton btnPhoto;
    @BindView(R.id.id_bottom_layout)
    LinearLayout idBottomLayout;
    private ProgressDialog pd;
    private InputMethodManager imm;
    private OkHttpCommonClient mClient;
    /**
     * Post id read from the launching intent's "id" extra and sent as post_id when the answer is
     * submitted.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_answer);
        ButterKnife.bind(this);

        id = getIntent().getStringExtra("id");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("回答");
        initDialog();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both lists are seeded with the placeholder before the adapter is built, so the grid
        // starts with just the add cell; later edits keep the placeholder last and the two lists
        // the same length.
        imgId.add("");
        imgPath.add("");
        imageGridAdapter = new AddImageGridAdapter(getApplicationContext(), imgPath);
        noScrollgridview.setAdapter(imageGridAdapter);

        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the placeholder, opens the selector. The quota is 9 minus
                // the real images: with three uploaded, imgPath has four entries, so up to 6 more
                // may be picked. Request code 188 is matched in onActivityResult.
                if (position == imgPath.size() - 1) {
                    PictureSelector.create(AddAnswerActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .compress(true)
                            .isCamera(true)
                            .selectionMode(2)
                            .maxSelectNum(9 - (imgPath.size() - 1))
                            .forResult(188);
                }
            }
        });

        imageGridAdapter.setCardItemClickListener(new OnCardItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The same index is removed from both lists so each remaining path still lines up
                // with its uploaded id.
                imgPath.remove(position);
                imgId.remove(position);
                imageGridAdapter.update(imgPath);
            }
        });


        mainBottom.setOnCheckedChangeListener(this);
        // Touching the editor hides the grid and checks the keyboard button, which fires
        // onCheckedChanged to show the soft input; returning false lets the EditText still take
        // the touch for focus and cursor placement.
        postcontent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                noScrollgridview.setVisibility(View.GONE);
                btnKeyboard.setChecked(true);
                return false;
            }
        });

        tvPost.setOnClickListener(this);
    }

    private void initDialog() {
        // Tapping outside does not dismiss it; a back press can still cancel it, and the cancel
        // listener adds no further action.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keyboard shows the soft input and hides the grid; photo hides the soft input and shows
        // the grid, so only one of the two occupies the bottom area.
        switch (checkedId) {
            case R.id.btn_keyboard:
                imm.showSoftInput(postcontent, InputMethodManager.SHOW_FORCED);
                noScrollgridview.setVisibility(View.GONE);
                break;
            case R.id.btn_photo:
                imm.hideSoftInputFromWindow(postcontent.getWindowToken(), 0);
                noScrollgridview.setVisibility(View.VISIBLE);
                break;
        }
    }

    private AddImageGridAdapter imageGridAdapter;
    /**
     * Server image ids in the same order as imgPath, with the "" placeholder kept as the last
     * entry.
     */
    private List<String> imgId = new ArrayList<>();
    private List<String> imgPath = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                imm.hideSoftInputFromWindow(postcontent.getWindowToken(), 0);
                finish();
                break;
            case R.id.tv_post:
                // Empty text only shows a toast; nothing is sent.
                if (TextUtils.isEmpty(postcontent.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请输入回答内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until the request fails or is rejected, so
                    // repeated taps cannot send the answer twice; success closes the screen
                    // instead.
                    tvPost.setEnabled(false);
                    imm.hideSoftInputFromWindow(postcontent.getWindowToken(), 0);
                    String images = "";
                    // Joins every id except the placeholder, each followed by a comma, and submits
                    // once when the loop reaches the last real id. For imgId ["a","b",""], i runs
                    // 0 and 1, images becomes "a,b," and addAnswer runs at i = 1. With only the
                    // placeholder, pics is sent empty.
                    if (imgId.size() > 1) {
                        for (int i = 0; i < imgId.size() - 1; i++) {
                            images += imgId.get(i) + ",";
                            if (i == imgId.size() - 2) {
                                addAnswer(images);
                            }
                        }
                    } else {
                        addAnswer("");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks carrying request code 188 are handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {   //表示添加的是回答图片
                if (data != null) {
                    // The chain starts with the first picked item's compressed path, since
                    // compress(true) was requested; upload then walks the rest of selectList
                    // itself.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null) {
                        Log.e("aaa", "图片地址==" + selectList.get(0).getCompressPath());
                        pd.setMessage("上传中...");
                        pd.show();
                        upload(selectList.get(0).getCompressPath(), 0, selectList.size(), selectList);
                    }
                }
            }
        }
    }

    /**
     * Uploads the file at path, item i of size picked items, and from its callback calls itself
     * for item i + 1, so files go up strictly one after another and the grid order follows the
     * pick order. The progress dialog is dismissed after the last item, on a server rejection, or
     * when the file is missing; a missing file ends the chain without trying the remaining items.
     */
    private void upload(final String path, final int i, final int size, final List<LocalMedia> resultList) {
        // The last path segment is used as the uploaded file name.
        String[] filname = path.split("/");
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else {
            mClient.postUploadFile()
                    .url("https://app.service.example/index.php/api/Upload/upload")
                    .addFile("file", filname[filname.length - 1], file)
                    .builder()
                    .enqueue(new StringResponse() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("upload", response);
                            Gson gson = new Gson();
                            ReturnData returnData = gson.fromJson(response, ReturnData.class);
                            // Code 200 means success; the same response is parsed again as
                            // GetImageId to read the new image id.
                            if (returnData.getCode() == 200) {
                                GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                                // Takes the "" placeholder out (removal is by value), appends the
                                // new id and path, then re-adds the placeholder so the add cell
                                // stays at the end of the grid.
                                imgId.remove(imgId.get(imgId.size() - 1));
                                imgPath.remove(imgPath.get(imgPath.size() - 1));
                                imgId.add(getImageId.getData().getId());
                                imgPath.add(path);
                                imgId.add("");
                                imgPath.add("");
                                imageGridAdapter.update(imgPath);

                                // With items left, the next one is uploaded and the dialog stays
                                // up until i reaches size - 1.
                                if (i < size - 1) {
                                    int j = i + 1;
                                    upload(resultList.get(j).getCompressPath(), j, resultList.size(), resultList);
                                }
                                if (i == size - 1) {
                                    pd.dismiss();
                                }
                            } else {
                                // A rejected upload shows the server message and stops the chain,
                                // so the remaining picked items are not uploaded.
                                Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Object errorObj) {
                            Log.d("aaa", errorObj.toString());
                            Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                            // A transport failure skips this image and continues with the next
                            // one, dismissing the dialog only after the last.
                            if (i < size - 1) {
                                upload(resultList.get(i + 1).getCompressPath(), i + 1, resultList.size(), resultList);
                            } else {
                                pd.dismiss();
                            }
                        }


                        @Override
                        public void onUploadProgress(int progress) {
                            super.onUploadProgress(progress);
                            Log.d("aaa", "onUploadProgress: " + progress);
                        }
                    });
        }
    }

    /**
     * Sends the answer with the post id, current user id, comma-joined image ids and the text. On
     * code 200 it posts FirstEvent("addAnswer") through EventBus for subscribers elsewhere, shows
     * the message and finishes; otherwise it re-enables the post button so the user can retry.
     */
    private void addAnswer(String pics) {
        ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://app.service.example/index.php/question/question_answer/addAnswer")
                .putParams("post_id", id)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("pics", pics))
                .putParams("content", postcontent.getText().toString()))
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            EventBus.getDefault().post(new FirstEvent("addAnswer"));
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            tvPost.setEnabled(true);
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // A transport failure only re-enables the button and logs the error; no
                        // toast is shown.
                        tvPost.setEnabled(true);
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

}
