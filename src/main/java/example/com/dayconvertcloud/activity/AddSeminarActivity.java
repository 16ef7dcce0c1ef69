/*
 * Shows a screen where the user writes text and attaches images, then either passes them to a
 * tag-picking screen or posts them as a question, answer or follow-up comment. The int extra
 * "type" picks the path, and the other extras supply the ids sent with each POST. Picked images
 * are uploaded one at a time. Their server ids and local paths go into two parallel lists, imgId
 * and imgPath, and each list ends in an empty placeholder that the grid shows as its add cell. The
 * screen is registered with EventBus from the end of onCreate until onDestroy, so another screen
 * can close it with an event.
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
import com.luck.picture.lib.config.PictureConfig;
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
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.json.GetImageId;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.view.MoreDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the back and submit views, and as the listener for the bottom
 * radio group that switches between the keyboard and the image grid.
 */
public class AddSeminarActivity extends SlidingActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    @BindView(R.id.noScrollgridview)
    GridView noScrollgridview;
    @BindView(R.id.ed_content)
    EditText edContent;
    @BindView(R.id.id_bottom_layout)
    LinearLayout idBottomLayout;
    @BindView(R.id.main_bottom)
    RadioGroup mainBottom;
    @BindView(R.id.btn_keyboard)
    RadioButton btnKeyboard;
    @BindView(R.id.btn_photo)
    RadioButton btnPhoto;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.img_back)
    ImageView imgBack;

    /**
     * Built over the same imgPath list the activity edits, so update(imgPath) after each change
     * redraws the grid from the current paths.
     */
    private AddImageGridAdapter imageGridAdapter;
    private InputMethodManager imm;
    private ProgressDialog pd;
    /**
     * 0 sends the text and image ids on to AddTagsActivity. 1, 2 and 3 post straight away through
     * addQuestion, addAnswer and addComment.
     */
    private int type;
    private String company_id, tags,title, product_id, article_id, post_id, comment_id;
    /**
     * Starts empty and is passed as the result data to setResult. The type 0 path replaces it with
     * the intent that launches AddTagsActivity.
     */
    private Intent intent = new Intent();
    private OkHttpCommonClient mClient;
    /**
     * Index i of imgId and imgPath describe the same image, and both lists always end in one ""
     * placeholder. Every add and remove touches both lists, so the indexes stay aligned.
     */
    private List<String> imgId = new ArrayList<>();
    private List<String> imgPath = new ArrayList<>();
    /**
     * Read as an int defaulting to 0 and only forwarded to AddTagsActivity.
     */
    private int tag_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_seminar);
        ButterKnife.bind(this);
        // A missing extra gives 0, which selects the forward-to-tags path.
        type = getIntent().getIntExtra("type", 0);
        company_id = getIntent().getStringExtra("company_id");
        product_id = getIntent().getStringExtra("product_id");
        article_id = getIntent().getStringExtra("article_id");
        tags = getIntent().getStringExtra("tags");
        post_id = getIntent().getStringExtra("post_id");
        comment_id = getIntent().getStringExtra("comment_id");
        tag_id=getIntent().getIntExtra("tag_id",0);
        init();
        // Registered after init so a sticky "addTagsQuestion" event, delivered during
        // registration, finds the views already bound when it finishes the screen.
        EventBus.getDefault().register(this);
    }

    private void init()
    {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("说几句");
        // The label shows whether tapping submits directly (type 1 to 3) or moves to the next
        // screen (type 0).
        if (type != 0){
            tvRight.setText("提交");
        }else {
            tvRight.setText("下一步");
        }
        tvRight.setVisibility(View.VISIBLE);
        initDialog();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Adds the placeholder entries. With no images each list has size 1, which is the case
        // onClick checks with size() > 1.
        imgId.add("");
        imgPath.add("");
        imageGridAdapter = new AddImageGridAdapter(getApplicationContext(), imgPath);
        noScrollgridview.setAdapter(imageGridAdapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Only the last cell, the placeholder, opens the camera or gallery choice. Taps on
                // image cells do nothing here.
                if (position == imgPath.size() - 1)
                {
                    ShowMoreDialog();
                }
            }
        });

        imageGridAdapter.setCardItemClickListener(new OnCardItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter reports which image's delete control was tapped. The same index is
                // removed from both lists to keep ids and paths paired.
                imgPath.remove(position);
                imgId.remove(position);
                imageGridAdapter.update(imgPath);
            }
        });

        mainBottom.setOnCheckedChangeListener(this);

        edContent.setOnTouchListener(new
                                             View.OnTouchListener()
                                             {
                                                 public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
                                                 {
                                                     // Touching the text box hides the grid and checks
                                                     // the keyboard button. If that check changes the
                                                     // radio group, onCheckedChanged also asks for the
                                                     // soft keyboard.
                                                     noScrollgridview.setVisibility(View.GONE);
                                                     btnKeyboard.setChecked(true);
                                                     // Returning false lets the EditText handle the touch
                                                     // itself, so focus and cursor placement still work.
                                                     return false;

                                                 }
                                             });
    }


    /**
     * One progress dialog, reused for the whole upload chain. Touching outside it does not close
     * it.
     */
    private void initDialog()
    {
        this.pd = new ProgressDialog(this);
        this.pd.setCanceledOnTouchOutside(false);
        // The cancel handler is empty, so cancelling only hides the dialog. Uploads already queued
        // keep running and dismiss it again when they end.
        this.pd.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface paramDialogInterface)
            {
            }
        });
    }

    private void ShowMoreDialog()
    {
        // The positive button opens the camera for one shot. The negative button opens the gallery
        // for several. Both return under request code 188, which onActivityResult checks.
        final MoreDialog moreDialog = new MoreDialog(this, R.style.MyDialogStyle, "拍照", "选择图片", new OnCustomDialogListener()
        {
            @Override
            public void doPositive()
            {
                PictureSelector.create(AddSeminarActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188);
            }

            @Override
            public void doNegative()
            {
                PictureSelector.create(AddSeminarActivity.this)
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

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_back:
                // Hides the soft keyboard before finishing so it does not stay up over the
                // previous screen.
                imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
                finish();
                break;
            case R.id.tv_right:
                // Blank text stops the submit here, and the button stays enabled.
                if (TextUtils.isEmpty(edContent.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(), "请说点什么...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays disabled until a post is refused or fails. Type 0 re-enables it
                // at once because nothing is sent from this screen.
                tvRight.setEnabled(false);
                imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
                String images = "";
                // Joins every real id with a trailing comma, skipping the placeholder, and
                // dispatches once on the last real index. For example, ["11","12",""] gives "11,"
                // at i=0, then "11,12," at i=1 = size-2, and that string is sent.
                if (imgId.size() > 1) {
                    for (int i = 0; i < imgId.size() - 1; i++) {
                        images = images + imgId.get(i) + ",";
                        if (i == imgId.size() - 2) {
                            if (type == 0) {
                                tvRight.setEnabled(true);
                                intent = new Intent(getApplicationContext(), AddTagsActivity.class);
                                intent.putExtra("title", edContent.getText().toString());
                                intent.putExtra("pics", images);
                                intent.putExtra("tag_id",tag_id);
                                startActivity(intent);
                            } else if (type == 1) {//提问
                                addQuestion(images);
                            } else if (type == 2) {//回答
                                addAnswer(images);
                            } else if (type == 3) {//追问
                                addComment(images);
                            }
                        }
                    }
                } else {
                    // Only the placeholder is present, so no images are attached and an empty pics
                    // value is used.
                    if (type == 0) {
                        tvRight.setEnabled(true);
                        intent = new Intent(getApplicationContext(), AddTagsActivity.class);
                        intent.putExtra("title", edContent.getText().toString());
                        intent.putExtra("pics", "");
                        intent.putExtra("tag_id",tag_id);
                        startActivity(intent);
                    } else if (type == 1) {
                        addQuestion("");
                    } else if (type == 2) {
                        addAnswer("");
                    } else if (type == 3) {
                        // images is still "" on this branch, so the comment is posted with no
                        // pictures, the same as the other types.
                        addComment(images);
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The two radio buttons are mutually exclusive. The keyboard button shows input and hides
        // the grid, and the photo button hides input and shows the grid.
        switch (checkedId)
        {
            case R.id.btn_keyboard:
                imm.showSoftInput(edContent, InputMethodManager.SHOW_FORCED);
                noScrollgridview.setVisibility(View.GONE);
                break;
            case R.id.btn_photo:
                imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
                noScrollgridview.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results both arrive here. Any other request code or a cancelled pick
        // is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                if (data != null) {
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null){
                        // Logs only the first picked image's compressed path. The upload chain
                        // below handles every picked image.
                        Log.e("aaa","图片地址=="+selectList.get(0).getCompressPath());
                        pd.setMessage("上传中...");
                        pd.show();
                        // Starts the chain at index 0. Each upload callback starts the next index,
                        // so only one upload is in flight at a time.
                        upload(selectList.get(0).getCompressPath(), 0, selectList.size(),selectList);
                    }
                }
            }
        }

    }

    // Uploads the selected images one after another, each reply but a refusal starting the next one
    private void upload(final String path, final int i,final int size, final List<LocalMedia> resultList) {
        // The last path segment becomes the file name sent in the multipart "file" field.
        String[] filname = path.split("/");

        final File file = new File(path);
        // A missing file ends the chain at this index. Later picked images are not uploaded and
        // the dialog is closed.
        if (!file.exists()) {
            Toast.makeText(AddSeminarActivity.this, "图片不存在", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        } else {
            mClient.postUploadFile().url("https://app.service.example/index.php/api/Upload/upload")
                    .addFile("file", filname[filname.length - 1], file)
                    .builder()
                    .enqueue(new StringResponse() {
                @Override
                public void onSuccess(String response) {
                    Log.e("upload", response);
                    Gson gson = new Gson();
                    ReturnData returnData = gson.fromJson(response, ReturnData.class);
                    // Any code other than 200 shows the server message and stops the chain. A
                    // transport failure goes to onFailure, which moves on instead.
                    if (returnData.getCode() == 200) {
                        GetImageId getImageId = gson.fromJson(response, GetImageId.class);
                        // Swaps the trailing placeholder for the new id and path, then appends a
                        // new placeholder. This keeps both lists aligned and ending in "".
                        imgId.remove(imgId.get(imgId.size() - 1));
                        imgPath.remove(imgPath.get(imgPath.size()-1));
                        imgId.add(getImageId.getData().getId());
                        imgPath.add(path);
                        imgId.add("");
                        imgPath.add("");
                        imageGridAdapter.update(imgPath);
                        // Both checks use size from the first call. The recursive call passes
                        // resultList.size(), which is the same value, so the last index dismisses
                        // the dialog exactly once.
                        if (i < size - 1) {
                            upload(resultList.get(i + 1).getCompressPath(), i + 1, resultList.size(), resultList);
                        }
                        if (i == size - 1)
                        {
                            pd.dismiss();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                }

                @Override
                public void onFailure(Object errorObj) {
                    Log.d("aaa",errorObj.toString());
                    Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                    // A failed upload is skipped. Its image is never added to the lists, and the
                    // next image is tried. The dialog closes after the last index.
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

    //提问添加
    private void addQuestion(String pics) {
        ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://app.service.example/index.php/question/Question/add_question")
                .putParams("title", edContent.getText().toString())
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("pics", pics))
                .putParams("company_id", company_id + ""))
                .putParams("product_id", product_id + ""))
                .putParams("article_id", article_id + ""))
                .putParams("tags", tags + ""))
                .builder()
                .enqueue(new StringResponse() {
                    // Parses the reply as ReturnData, and success means code 200. The other fields
                    // are sent as text through + "", so a missing extra is sent as the string
                    // "null".
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            // Result code 234 marks a question, 345 an answer and 456 a comment,
                            // so the launching screen can tell which post finished.
                            setResult(234,intent);
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                            AddSeminarActivity.this.finish();
                        } else {
                            tvRight.setEnabled(true);
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // On a transport failure only the button is re-enabled. The typed text and
                        // images stay, so the user can tap submit again.
                        tvRight.setEnabled(true);
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }


    //回答添加
    private void addAnswer(String pics) {
        ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://app.service.example/index.php/question/question_answer/addAnswer")
                .putParams("post_id", post_id + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("pics", pics))
                .putParams("content", edContent.getText().toString()))
                .builder()
                .enqueue(new StringResponse() {
                    // Same reply handling as addQuestion. Here post_id identifies the question
                    // being answered and the text goes in content.
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addQuestion", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            setResult(345, intent);
                            // Besides the result code, an "INFOrefresh" event is broadcast, so any
                            // registered screen can reload after an answer is added.
                            EventBus.getDefault().post(new FirstEvent("INFOrefresh"));
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            tvRight.setEnabled(true);
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        tvRight.setEnabled(true);
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    //追问添加
    private void addComment(String pics) {
        ((PostBuilder) ((PostBuilder) mClient.postBuilder()
                .url("https://app.service.example/index.php/question/question_comment/addComment")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("post_id", comment_id)
                .putParams("pics", pics))
                .putParams("content", edContent.getText().toString()))
                .builder()
                .enqueue(new StringResponse() {
                    // The comment is sent with comment_id in the post_id parameter. Unlike the
                    // other fields, it has no + "" conversion.
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addComment", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            // The comment is posted and the screen closes, passing result code 456
                            // back.
                            setResult(456, intent);
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            tvRight.setEnabled(true);
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // Re-enables the button after a failure so the comment can be sent again
                        // without re-typing.
                        tvRight.setEnabled(true);
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Sticky, so an "addTagsQuestion" event posted before this screen registers is still delivered
     * to it. POSTING runs the handler on the poster's thread. Any other message is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        if (event.getMsg().equals("addTagsQuestion")) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops holding and calling this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
