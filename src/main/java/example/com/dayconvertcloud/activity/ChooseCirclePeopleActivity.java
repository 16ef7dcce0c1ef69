/*
 * Lets the user pick one person from a paged, searchable server-side user list and hands the
 * choice back to the calling activity with result code 313. onCreate reads the type, pid and gid
 * extras, then init builds a header with an optional all-members row and a host-user row, wires
 * the adapter, search box and load-more, and makes the first request. getUserList posts the
 * current page and search text. Its callback either replaces the list or appends to it, steered by
 * the page and refreshType fields that the search watcher, load-more and the callback all share.
 * Responses whose search text no longer matches the box are dropped.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.ChooseCirclePeopleAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetUserListData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseCirclePeopleActivity extends AppCompatActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_seek)
    EditText etSeek;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * A value of 1 means the next response replaces the list and 2 means it appends a further
     * page. The search watcher or onLoadMoreRequested sets it just before each request.
     */
    private int refreshType = 1;//刷新类型
    /**
     * One-based page number sent to the server. It is raised before a load-more and lowered again
     * if that page fails or returns a non-200 code.
     */
    private int page = 1;
    private OkHttpCommonClient mClient;
    private View headView;
    private LinearLayout ll_all;
    private LinearLayout ll_main_people;
    private ImageView img_main_head;
    private TextView tv_main_name;
    private Intent intent;

    private ChooseCirclePeopleAdapter chooseCirclePeopleAdapter;
    /**
     * Starts as an empty bean, so tapping the host row before the first success still reads an
     * object. Each successful response replaces it.
     */
    private GetUserListData.ExtBean.HostUserBean mainData = new GetUserListData.ExtBean.HostUserBean();
    /**
     * Backs the adapter and is refilled in place on a replace, so the adapter keeps working on the
     * same list object.
     */
    private List<GetUserListData.DataBean> mData = new ArrayList<>();
    private String type;
    private String id;
    private int pid;
    private int gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_circle_people);
        ButterKnife.bind(this);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("pid");
        // A missing or empty "pid" extra gives 0 and "12" gives 12. "abc" throws
        // NumberFormatException, which is caught and also gives 0.
        if (TextUtils.isEmpty(id)) {
            pid = 0;
        } else {
            try {
                pid = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                pid = 0;
                e.printStackTrace();
            }
        }
        gid = getIntent().getIntExtra("gid", 0);
        Log.e("aaa", type + "/" + pid + "/" + gid);
        init();
    }

    private void init() {
        tvTitle.setText("选择提醒的人");
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The list's parent is passed only for layout parameters and attach is false. The adapter
        // attaches the header through addHeaderView.
        headView = getLayoutInflater().inflate(R.layout.choose_people_headview,
                (ViewGroup) rvList.getParent(), false);
        ll_all = headView.findViewById(R.id.ll_all);
        ll_all.setOnClickListener(this);
        // The all-members row shows only when pid is 0, so choosing everyone is offered only when
        // no usable pid arrived.
        if (pid != 0) {
            ll_all.setVisibility(View.GONE);
        } else {
            ll_all.setVisibility(View.VISIBLE);
        }
        ll_main_people = headView.findViewById(R.id.ll_main_people);
        ll_main_people.setOnClickListener(this);
        img_main_head = headView.findViewById(R.id.img_main_head);
        tv_main_name = headView.findViewById(R.id.tv_main_name);

        chooseCirclePeopleAdapter = new ChooseCirclePeopleAdapter(mData);
        chooseCirclePeopleAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(chooseCirclePeopleAdapter);
        chooseCirclePeopleAdapter.addHeaderView(headView);
        // Tapping a row returns that user's name and id, the id sent as a string, under result
        // code 313 and then closes.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("userName", mData.get(position).getUsername());
                intent.putExtra("userId", mData.get(position).getId() + "");
                setResult(313, intent);
                finish();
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
                // Every edit of the search text restarts at page 1 in replace mode and fires its
                // own request.
                page = 1;
                refreshType = 1;
                getUserList();
            }
        });
        getUserList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_main_people:
                intent = new Intent();
                intent.putExtra("userName", mainData.getUsername());
                intent.putExtra("userId", mainData.getId() + "");
                setResult(313, intent);
                finish();
                break;
            // Unlike the two other choices, this one puts only a fixed name label in the result
            // and no userId extra.
            case R.id.ll_all:
                intent = new Intent();
                intent.putExtra("userName", "全体成员");
                setResult(313, intent);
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
        getUserList();
    }

    /**
     * 获取数据
     */
    private void getUserList() {
        // The search text is captured when the request starts so the callback can compare it with
        // the box. For example, typing "ab" sends requests for "a" and "ab"; when the "a" reply
        // arrives the box reads "ab", so that reply is ignored.
        final String keyword = etSeek.getText().toString();
        mClient.postBuilder()
                .url("https://app.cloudservice.example/index.php/im/user/get_user_list")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken())
                .putParams("type", type)
                .putParams("pid", pid + "")
                .putParams("gid", gid + "")
                .putParams("page", page + "")
                .putParams("keyword", etSeek.getText().toString())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getUserList", response);
                        // The check runs before parsing, so a dropped response leaves the list,
                        // the header and the page untouched.
                        if (!keyword.equals(etSeek.getText().toString())) {
                            return;
                        }
                        Gson gson = new Gson();
                        // The response is first parsed as ReturnData only to read its code. Only
                        // code 200 is parsed again into the full type.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetUserListData getList = gson.fromJson(response, GetUserListData.class);
                            // The host user and the header row are refreshed on every successful
                            // response, whether it replaces or appends.
                            mainData = getList.getExt().getHost_user();
                            GlideUtils.loadImageViewRound(ChooseCirclePeopleActivity.this, mainData.getAvatar(), img_main_head);
                            tv_main_name.setText(mainData.getUsername());
                            // refreshType is read when the response arrives, so it holds the mode
                            // of the latest request that was started.
                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                chooseCirclePeopleAdapter.setNewData(mData);
                            } else {
                                chooseCirclePeopleAdapter.addData(getList.getData());
                                chooseCirclePeopleAdapter.loadMoreComplete();
                            }
                            // A page with fewer than 10 rows is taken as the last one. For
                            // example, 7 rows ends load-more, while exactly 10 leaves it on.
                            if (getList.getData().size() < 10) {
                                chooseCirclePeopleAdapter.loadMoreEnd(false);
                            }
                        } else if (refreshType == 2) {
                            page--;
                            chooseCirclePeopleAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // Failures are logged. A failed further page restores the page number and
                        // marks loading as failed.
                        Log.e("aaa", errorObj.toString());
                        if (!keyword.equals(etSeek.getText().toString())) {
                            return;
                        }
                        if (refreshType == 2) {
                            page--;
                            chooseCirclePeopleAdapter.loadMoreFail();
                        }
                    }
                });
    }
}
