/*
 * Shows one answer above a comment list, with the author, text and image grid in a header, and
 * lets the user move to the next answer. init builds the header and the comment adapter and then
 * sends getInfo and getComment. getInfo fills the header through setData once the detail reply
 * arrives, and getComment asks for the comment page chosen by page and refreshType. Moving to the
 * next answer starts a new instance of this activity with the next id and finishes the current
 * one. addComment posts a comment and, on success, resets paging to page 1 before calling
 * getComment again.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.ArticleCommentAdapter;
import example.com.dayconvertcloud.adapter.ImageGridClickAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetAnswerInfo;
import example.com.dayconvertcloud.json.GetArticleComments;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's load-more listener; onLoadMoreRequested advances page for getComment.
 */
public class AnswerDetailActivity extends SlidingActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_next)
    LinearLayout llNext;
    @BindView(R.id.ll_write)
    LinearLayout llWrite;


    /**
     * These header views are looked up inside headView rather than bound by ButterKnife, because
     * they belong to the inflated answer_info_head layout.
     */
    private View headView;
    private TextView tv_user_name;
    private TextView tv_content;
    private ImageView img_head;
    private NoScrollGridView gv_img;

    /**
     * Answer id from the intent extra, sent as answer_id, and as post_id in addComment; ll_next
     * moves on by starting a new activity, not by changing this field.
     */
    private String id;
    /**
     * Width value, treated as dp, that sizes the comment images and the header grid cells; each is
     * a third of what remains after a fixed amount is subtracted.
     */
    private int imgwidth = 0;
    private ImageGridClickAdapter imageGridClickAdapter;

    /**
     * Starts as an empty bean so infoData is never null before getInfo replies; a 200 reply
     * replaces it.
     */
    private GetAnswerInfo.DataBean infoData = new GetAnswerInfo.DataBean();

    private OkHttpCommonClient mClient;

    /**
     * Paging state for getComment: onLoadMoreRequested moves to the next page, and a successful
     * addComment resets to page 1.
     */
    private int refreshType = 1;
    private int page = 1;
    private List<GetArticleComments.DataBean> mData = new ArrayList<>();
    private ArticleCommentAdapter articleCommentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_detail);
        ButterKnife.bind(this);

        id = getIntent().getStringExtra("id");

        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("示例应用");
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Inflated with the list's parent as the source of layout params but not attached, because
        // addHeaderView attaches it to the adapter.
        headView = getLayoutInflater().inflate(R.layout.answer_info_head,
                (ViewGroup) rvList.getParent(), false);
        img_head = headView.findViewById(R.id.img_head);
        tv_user_name = headView.findViewById(R.id.tv_user_name);
        tv_content = headView.findViewById(R.id.tv_content);
        gv_img = headView.findViewById(R.id.gv_img);

        // The comment adapter starts empty; its image size is the width less 85, divided by 3,
        // then converted from dp to pixels.
        articleCommentAdapter = new ArticleCommentAdapter(new ArrayList<>(), WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) / 3));
        rvList.setAdapter(articleCommentAdapter);
        // The header is attached before any request is sent, so setData can fill its views
        // whenever getInfo replies.
        articleCommentAdapter.addHeaderView(headView);
        // getInfo and getComment are both sent during init, and their replies may arrive in either
        // order because they update different parts of the screen.
        getInfo();
        articleCommentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {

                }
            }
        });
        // Draws a line-colored divider between the vertical rows.
        rvList.addItemDecoration(new RecyclerViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(getApplicationContext(), R.color.line)));
        getComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_write:
                // A user id of -1 opens the login screen; any other id does nothing here.
                if (CINAPP.getInstance().getUId()==-1){
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_next:
                // A next id of 0 means there is no next answer. Otherwise the id is passed as a
                // string, which is how onCreate reads it, and this screen finishes, so Back skips
                // the previous answer.
                if (infoData.getNext_answer_id() != 0) {
                    Intent intent = new Intent(getApplicationContext(), AnswerDetailActivity.class);
                    intent.putExtra("id", "" + infoData.getNext_answer_id());
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "没有下一个回答了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Switches to append mode and asks for the following page.
        refreshType = 2;
        page++;
        getComment();
    }

    /**
     * Loads the detail for answer id and the current user; only a 200 reply updates infoData and
     * the header, and failures are only logged.
     */
    private void getInfo() {
        mClient.getBuilder()
                .url("https://app.sample-cloud.example/index.php/question/question_answer/getAnswerDetail")
                .putParams("answer_id", id)
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getInfo", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetAnswerInfo data = gson.fromJson(response, GetAnswerInfo.class);
                            infoData = data.getData();
                            setData();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Fills the header from infoData. The image grid gets an ImageGridClickAdapter when there are
     * pictures and is hidden otherwise, so a reply without pictures clears any earlier grid.
     */
    private void setData() {
        tv_user_name.setText(infoData.getUsername());
        tv_content.setText(infoData.getContent());
        GlideUtils.loadImageViewRound(this, infoData.getUseravatar(), img_head);

        if (infoData.getPics().size() > 0) {
            gv_img.setVisibility(View.VISIBLE);
            // Width and height are the same value, so the cells are square; e.g. imgwidth 360
            // gives (360 - 40) / 3 = 106 dp per side.
            imageGridClickAdapter = new ImageGridClickAdapter(this, infoData.getPics(),
                    WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) / 3),
                    WindowUtils.dp2px(getApplicationContext(), (imgwidth - 40) / 3));
            gv_img.setAdapter(imageGridClickAdapter);
        } else {
            gv_img.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the current comment page for this answer with the user id; page is read when the
     * request is built.
     */
    private void getComment() {
        mClient.getBuilder()
                .url("https://app.sample-cloud.example/index.php/question/question_comment/getCommentList")
                .putParams("answer_id", id)
                .putParams("page",""+page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getComment", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {

                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Posts str as a comment on answer id, passing comment_id through as given. The server message
     * is toasted on both success and error codes, and network failures are only logged.
     */
    private void addComment(String str,String comment_id) {
        mClient.postBuilder()
                .url("https://app.sample-cloud.example/index.php/question/question_comment/addComment")
                .putParams("user_id", ""+ CINAPP.getInstance().getUId())
                .putParams("post_id", id)
                .putParams("comment_id", comment_id)
                .putParams("content", str)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("addComment", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            // 成功
                            refreshType = 1;
                            page = 1;
                            getComment();
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }
}
