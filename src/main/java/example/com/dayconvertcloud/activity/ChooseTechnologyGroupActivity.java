/*
 * Lets the user pick one technology group from a paged, searchable server list filtered by the
 * tag_id extra. Tapping the submit text returns the chosen group's id and name with result code
 * 1010. The choice is single: tapping an item's choose control clears the flag on every loaded
 * item and sets it on that one. getQuestionGroupList sends a GET with page, tag, keyword and user
 * id. The search watcher starts page 1 in replace mode, while load-more advances the page in
 * append mode. A sequence counter, raised by each replace request, discards responses from
 * requests that a newer search has overtaken.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.TechnologyExpertsAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetQuestionGroupList;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.RecyclerViewDivider;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseTechnologyGroupActivity extends AppCompatActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.et_seek)
    EditText etSeek;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * It is set before each request and copied into that request's local type, which the callback
     * then uses.
     */
    private int refreshType = 1;//刷新类型
    private TechnologyExpertsAdapter technologyExpertsAdapter;
    private int page = 1;
    /**
     * Counts replace requests. Each response compares the value it captured at send time against
     * this field.
     */
    private int refreshSeq = 0;
    private List<GetQuestionGroupList.DataBean> mData = new ArrayList<>();
    private OkHttpCommonClient mClient;
    private int tag_id;
    /**
     * Stays 0, with gName null, until an item is chosen. Submitting before any choice returns
     * those values.
     */
    private int gid = 0;
    private String gName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_technology_group);
        ButterKnife.bind(this);
        tag_id = getIntent().getIntExtra("tag_id", 0);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("邀请技术组");
        tvRight.setText("提交");
        tvRight.setVisibility(View.VISIBLE);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        technologyExpertsAdapter = new TechnologyExpertsAdapter(mData);
        technologyExpertsAdapter.setChoose(1);
        technologyExpertsAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(technologyExpertsAdapter);
        rvList.addItemDecoration(new RecyclerViewDivider(
                getApplicationContext(), LinearLayoutManager.VERTICAL, WindowUtils.dp2px(getApplicationContext(), 10),
                ContextCompat.getColor(getApplicationContext(), R.color.initial_bg)));
        technologyExpertsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_choose:
                        // Clearing every loaded item first keeps the selection single. For
                        // example, if item 2 is chosen and item 5 is tapped, item 2 is cleared,
                        // item 5 is set, and gid takes item 5's id.
                        for (int i = 0; i < mData.size(); i++) {
                            mData.get(i).setIs_choose(0);
                        }
                        gName = mData.get(position).getName();
                        gid = mData.get(position).getId();
                        mData.get(position).setIs_choose(1);
                        // The same list is passed back so the adapter redraws the changed flags.
                        technologyExpertsAdapter.setNewData(mData);
                        break;
                }
            }
        });
        etSeek.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts at page 1 in replace mode, and its request raises refreshSeq.
                page = 1;
                refreshType = 1;
                getQuestionGroupList();
            }
        });
        getQuestionGroupList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Returns the current gid and gName under result code 1010 and closes.
            case R.id.tv_right:
                Intent intent = new Intent();
                intent.putExtra("gid", gid);
                intent.putExtra("gName", gName);
                setResult(1010, intent);
                finish();
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The page moves forward before the request. The callback moves it back if this page
        // fails.
        page++;
        refreshType = 2;
        getQuestionGroupList();
    }

    /**
     * 获取数据
     */
    private void getQuestionGroupList() {
        // The mode is captured so the callback acts on the mode of its own request, even if
        // refreshType changes later.
        final int type = refreshType;
        // A search "a" gets seq 1, then "ab" gets seq 2; when the "a" reply arrives, 1 differs
        // from 2 and it is dropped. A load-more reuses the current seq, so it stays valid until
        // the next search outdates it.
        final int seq = type == 1 ? ++refreshSeq : refreshSeq;
        mClient.getBuilder()
                .url("https://app.cloudservice.example/index.php/question/question_group/get_list")
                .putParams("page", page + "")
                .putParams("tag", tag_id + "")
                .putParams("keyword", etSeek.getText().toString())
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        // The staleness check comes before logging and parsing, so a superseded
                        // response changes neither the list nor the page.
                        if (seq != refreshSeq) return;
                        Log.e("getQuestionGroupList", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetQuestionGroupList getList = gson.fromJson(response, GetQuestionGroupList.class);
                            if (type == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                technologyExpertsAdapter.setNewData(mData);
                            } else {
                                technologyExpertsAdapter.addData(getList.getData());
                                technologyExpertsAdapter.loadMoreComplete();
                            }
                            // Fewer than 10 rows marks the last page. For example, 4 rows ends
                            // load-more.
                            if (getList.getData().size() < 10) {
                                technologyExpertsAdapter.loadMoreEnd(false);
                            }
                        } else if (type == 2) {
                            page--;
                            technologyExpertsAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // Failures are logged before the staleness check, so stale failures still
                        // show in the log but never alter the page.
                        if (seq != refreshSeq) return;
                        if (type == 2) {
                            page--;
                            technologyExpertsAdapter.loadMoreFail();
                        }
                    }
                });
    }
}
