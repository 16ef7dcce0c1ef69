/*
 * Shows one question, passed as the Serializable data extra, in the list header with its answers
 * below, using pull-to-refresh and load-more paging. A page of fewer than 10 rows ends the paging.
 * Writing an answer and following up on an answer both open AddSeminarActivity under request 234
 * after a login check, and either result code reloads the answers from page 1. Tapping an answer
 * that already has replies opens ReplyActivity with that answer instead.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.DiscussAnswerAdapter;
import example.com.dayconvertcloud.adapter.ImageGridClickAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetAnswerListData;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条文章评论（Serializable "data"）的讨论：头部为评论本身，列表为其回答，可写回答。
 */
public class DiscussActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private OkHttpCommonClient mClient;
    private View headView;
    /**
     * refreshType 1 makes the next response replace the answers and 2 makes it append; page is the
     * page to request next.
     */
    private int refreshType = 1;
    private int page = 1;
    private int imgwidth;
    private DiscussAnswerAdapter discussAnswerAdapter;
    private List<GetAnswerListData.DataBean> mData = new ArrayList<>();
    /**
     * The question from the intent; setData and every answer request read it, so the data extra
     * must be present.
     */
    private GetQuestionListData.DataBean infoData;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);
        ButterKnife.bind(this);
        imgwidth = WindowUtils.getAndroiodScreenProperty(this);
        // infoData has to be set before init, which fills the header from it and starts the first
        // request.
        infoData = (GetQuestionListData.DataBean) getIntent().getSerializableExtra("data");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("讨论");
        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Inflated with the list's parent only for layout parameters; setData fills it before the
        // adapter takes it as a header.
        headView = getLayoutInflater().inflate(R.layout.discuss_ask_head, (ViewGroup) rvList.getParent(), false);
        setData();
        // Cell width for answer images: the screen value less 85, split three ways, treated as dp,
        // e.g. 360 gives 91 dp before conversion to pixels.
        int itemWidth = WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) / 3);
        discussAnswerAdapter = new DiscussAnswerAdapter(mData, itemWidth);
        discussAnswerAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(discussAnswerAdapter);
        discussAnswerAdapter.addHeaderView(headView);
        discussAnswerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() != R.id.ll_main) {
                    return;
                }
                // An answer with replies opens its reply thread; one without replies opens the
                // composer in follow-up mode (type 3 with comment_id) for a logged-in user.
                if (mData.get(position).getComment_total() > 0) {
                    intent = new Intent(getApplicationContext(), ReplyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", mData.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (checkLogin()) {
                    intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                    intent.putExtra("comment_id", "" + mData.get(position).getId());
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 234);
                }
            }
        });
        getAnswerList();
    }

    private void setData() {
        ImageView img_type = headView.findViewById(R.id.img_type);
        img_type.setImageResource(R.mipmap.ic_talk);
        ((TextView) headView.findViewById(R.id.tv_user_name)).setText(infoData.getUsername());
        ((TextView) headView.findViewById(R.id.tv_user_type)).setText(infoData.getUsertitle());
        ((TextView) headView.findViewById(R.id.tv_content)).setText(infoData.getTitle());
        ((TextView) headView.findViewById(R.id.tv_time)).setText(infoData.getCtime());
        GlideUtils.loadImageViewRound(this, infoData.getAvatar(), (ImageView) headView.findViewById(R.id.icon_head));
        NoScrollGridView gv_img = headView.findViewById(R.id.gv_img);
        // The image grid appears only when the question has at least one picture, with square
        // cells of the same computed size.
        if (infoData.getPics() != null && infoData.getPics().size() > 0) {
            int size = WindowUtils.dp2px(getApplicationContext(), (imgwidth - 85) / 3);
            gv_img.setVisibility(View.VISIBLE);
            gv_img.setAdapter(new ImageGridClickAdapter(this, infoData.getPics(), size, size));
        } else {
            gv_img.setVisibility(View.GONE);
        }
    }

    private boolean checkLogin() {
        // A uid of 0 means logged out: the login screen opens, a toast asks the user to log in,
        // and false tells the caller to skip its action.
        if (CINAPP.getInstance().getUId() == 0) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_write:
                if (checkLogin()) {
                    intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                    // type 2 with post_id writes an answer to the question itself.
                    intent.putExtra("post_id", "" + infoData.getId());
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 234);
                }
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
        getAnswerList();
    }

    @Override
    public void onLoadMoreRequested() {
        // page advances before the request and finishFailedLoad steps it back on failure, so a
        // failed page is requested again next time.
        page++;
        refreshType = 2;
        getAnswerList();
    }

    private void getAnswerList() {
        mClient.getBuilder().url("https://api.example/index.php/question/question_answer/getAnswerList")
                .putParams("id", "" + infoData.getId())
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getAnswerList", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                // Parsed first as ReturnData for the code, then as GetAnswerListData only for 200;
                // any other code counts as a failed load.
                if (returnData.getCode() == 200) {
                    GetAnswerListData getList = gson.fromJson(response, GetAnswerListData.class);
                    if (refreshType == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        discussAnswerAdapter.setNewData(mData);
                    } else {
                        discussAnswerAdapter.addData(getList.getData());
                        discussAnswerAdapter.loadMoreComplete();
                    }
                    // Fewer than 10 answers marks the last page, e.g. 7 answers on page 1 ends
                    // load-more straight away.
                    if (getList.getData().size() < 10) {
                        discussAnswerAdapter.loadMoreEnd(false);
                    }
                    mRefreshLayout.refreshComplete();
                } else {
                    finishFailedLoad();
                }
            }

            @Override
            public void onFailure(Object error) {
                Log.e("aaa", error.toString());
                finishFailedLoad();
            }
        });
    }

    private void finishFailedLoad() {
        mRefreshLayout.refreshComplete();
        // Only a load-more failure steps page back and shows the retry footer; a failed refresh
        // leaves the list as it was.
        if (refreshType == 2) {
            page--;
            discussAnswerAdapter.loadMoreFail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 345: 回答已发出；456: 追问已发出。
        if (requestCode == 234 && (resultCode == 345 || resultCode == 456)) {
            refreshType = 1;
            page = 1;
            getAnswerList();
        }
    }
}
