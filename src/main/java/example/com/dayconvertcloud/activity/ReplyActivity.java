/*
 * Shows one answer as a list header and pages through its comments below it. The answer arrives as
 * the serializable "data" extra; the header is filled from it once, and getComment then fetches
 * page `page` for that answer's id. Pull-to-refresh and a successful return from
 * AddSeminarActivity reset to page 1 and replace the list; load-more advances the page and
 * appends. Each request captures refreshType and page so late responses and failures are applied
 * to the page they asked for, and a page under ten items ends load-more.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.GetBuilder;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.ImageGridClickAdapter;
import example.com.dayconvertcloud.adapter.ReplyAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetAnswerListData;
import example.com.dayconvertcloud.json.GetQuestionComments;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ReplyActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.ll_write)
    LinearLayout llWrite;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    private OkHttpCommonClient mClient;
    private View headView;
    private TextView tv_user_type;
    private ImageView img_type;
    private TextView tv_user_name;
    private TextView tv_content;
    private TextView tv_time;
    private NoScrollGridView gv_img;
    private ImageView icon_head;
    /**
     * 1 means replace the list, 2 means append; read when a request is built.
     */
    private int refreshType = 1;
    /**
     * One-based number of the page to request next.
     */
    private int page = 1;
    /**
     * Treated as dp below: with 360, (360 - 85) / 3 gives 91 by integer division, and dp2px
     * converts that to the tile size.
     */
    private int imgwidth;
    private ReplyAdapter replyAdapter;
    private ImageGridClickAdapter imageGridClickAdapter;
    /**
     * Backs the adapter; a refresh clears and refills this same list.
     */
    private List<GetQuestionComments.DataBean> mData = new ArrayList<>();
    private GetAnswerListData.DataBean infoData;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        ButterKnife.bind(this);
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        // Must be present: the header and every request read its fields.
        infoData = (GetAnswerListData.DataBean) getIntent().getSerializableExtra("data");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("回复列表");
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Inflated against the list's parent without attaching, so it can be added as an adapter
        // header.
        headView = getLayoutInflater().inflate(R.layout.discuss_ask_head, (ViewGroup) rvList.getParent(), false);
        tv_user_type = (TextView) headView.findViewById(R.id.tv_user_type);
        icon_head = (ImageView) headView.findViewById(R.id.icon_head);
        img_type = (ImageView) headView.findViewById(R.id.img_type);
        tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
        tv_content = (TextView) headView.findViewById(R.id.tv_content);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        gv_img = (NoScrollGridView) headView.findViewById(R.id.gv_img);
        // Fills the header before the adapter is built and before the header is attached to it.
        setData();
        replyAdapter = new ReplyAdapter(mData, WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) / 3));
        // Binds load-more to rvList before the adapter is set on it.
        replyAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(replyAdapter);
        replyAdapter.addHeaderView(headView);
        // First load uses the field defaults, page 1 with refreshType 1, so the list is replaced.
        getComment();
    }

    private void setData() {
        img_type.setImageDrawable(getResources().getDrawable(R.mipmap.ic_talk));
        tv_user_name.setText(infoData.getUsername());
        tv_user_type.setText(infoData.getUsertitle());
        tv_content.setText(infoData.getContent());
        tv_time.setText(infoData.getCtime());
        GlideUtils.loadImageViewRound(this, infoData.getUseravatar(), icon_head);
        // The picture grid appears only when the answer has pictures, with square tiles of the
        // same size as the list's.
        if (infoData.getPics().size() > 0) {
            gv_img.setVisibility(View.VISIBLE);
            imageGridClickAdapter = new ImageGridClickAdapter(this, infoData.getPics(), WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) / 3), WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) / 3));
            gv_img.setAdapter(imageGridClickAdapter);
        } else {
            gv_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_write:
                intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                // Passes the answer id as comment_id with type 3; request code 345 is matched in
                // onActivityResult.
                intent.putExtra("comment_id", "" + infoData.getId());
                intent.putExtra("type", 3);
                startActivityForResult(intent, 345);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        page = 1;
        refreshType = 1;
        getComment();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page advances before the request is sent, and a failed request rolls it back.
        page++;
        // Marks the response as one to append rather than replace.
        refreshType = 2;
        getComment();
    }

    private void getComment() {
        GetBuilder builder = (GetBuilder) mClient.getBuilder().url("https://api.example/index.php/question/question_comment/getCommentList")
                .putParams("answer_id", "" + infoData.getId())
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId());
        // Captured because the fields can change before the response arrives.
        final int type = refreshType;
        final int reqPage = page;
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String data) {
                Log.e("getComment", data);
                // Drops a stale load-more: if page 3 was requested and a refresh reset page to 1
                // meanwhile, the old page is not appended. Refresh responses skip this check.
                if (type == 2 && page != reqPage) {
                    return;
                }
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(data, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetQuestionComments getList = gson.fromJson(data, GetQuestionComments.class);
                    if (type == 1) {
                        // Replaces the contents of the shared list and hands the same list back to
                        // the adapter.
                        mData.clear();
                        mData.addAll(getList.getData());
                        replyAdapter.setNewData(mData);
                    } else {
                        replyAdapter.addData(getList.getData());
                        // Ends the load-more spinner only for appends; refresh only stops the pull
                        // indicator below.
                        replyAdapter.loadMoreComplete();
                    }
                    // Fewer than ten items counts as the last page, e.g. seven items stop further
                    // load-more; this also applies after a refresh.
                    if (getList.getData().size() < 10) {
                        replyAdapter.loadMoreEnd(false);
                    }
                    mRefreshLayout.refreshComplete();
                } else {
                    // A non-200 code is handled like a network failure.
                    onCommentFailed(type, reqPage);
                }
            }

            @Override
            public void onFailure(Object error) {
                Log.e("aaa", error.toString());
                onCommentFailed(type, reqPage);
            }

        });
    }

    /**
     * Always stops the pull indicator. For load-more it rolls page back only if it still equals
     * the failed page, so a reset done by a refresh meanwhile is kept; e.g. page 3 failing leaves
     * 2, and the next load-more asks for 3 again.
     */
    private void onCommentFailed(int type, int reqPage) {
        mRefreshLayout.refreshComplete();
        if (type == 2) {
            if (page == reqPage) {
                page--;
            }
            replyAdapter.loadMoreFail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the editor started with 345 returns result code 456; other
        // results leave the list as it is.
        if (requestCode == 345 && resultCode == 456) {
            refreshType = 1;
            page = 1;
            getComment();
        }
    }
}
