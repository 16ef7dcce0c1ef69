/*
 * Shows two grids of question tags, the ones the user follows and all the others, and lets the
 * user open a tag's question list or change whether they follow it. On start, init wires both
 * grids to their adapters and calls getMyFocus. On success that request calls getTags, and getTags
 * calls setAllData. Followed tags are therefore always known before the full list is filtered.
 * After setfocus succeeds it calls getMyFocus again, so the whole chain reloads. The two lists are
 * shared by the network callbacks, the filter and the click handlers.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.CommunityGridClickAdapter4;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.OnItemClickListener;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * @获取关注的标签列表、获取全部标签列表
 * @设置标签关注
 * @跳转到该标签下的问题列表
 */
public class AddFocusTopicActivity extends SlidingActivity implements View.OnClickListener, OnItemClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.gv_img)
    NoScrollGridView gvImg;
    /**
     * gvAdapter shows followed tags and is built with type 0. gvAdapter2 shows the remaining tags
     * and is built with type 1. That type value comes back to onItemClick to pick the list.
     */
    private CommunityGridClickAdapter4 gvAdapter;
    private CommunityGridClickAdapter4 gvAdapter2;
    @BindView(R.id.gv_img2)
    NoScrollGridView gvImg2;
    /**
     * Both lists are replaced whole by each successful fetch. Click handlers look up positions in
     * whatever list the field holds at the moment of the click.
     */
    private List<GetTagsData.DataBean> focusData = new ArrayList<>();
    private List<GetTagsData.DataBean> allData = new ArrayList<>();
    private OkHttpCommonClient mClient;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    @BindView(R.id.ll_user)
    LinearLayout llUser;
    /**
     * One Intent field is overwritten on every grid tap. Each tap builds a fresh Intent before
     * starting the screen.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_focus_topic);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The shared singleton client is pointed at the application's OkHttp instance before any
        // request is built.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("添加关注");
        gvAdapter = new CommunityGridClickAdapter4(this, focusData, 0);
        gvAdapter.setOnItemClickListener(this);
        gvImg.setAdapter(gvAdapter);
        // Tapping a followed-tag cell opens that tag's question list. The tag text is passed as
        // "title" and the tag's id as "tag_id".
        gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                intent = new Intent(getApplicationContext(), CommunityContntActivity.class);
                intent.putExtra("title", focusData.get(position).getTag());
                intent.putExtra("tag_id", focusData.get(position).getId());
                startActivity(intent);
            }
        });
        gvAdapter2 = new CommunityGridClickAdapter4(this, allData, 1);
        gvAdapter2.setOnItemClickListener(this);
        gvImg2.setAdapter(gvAdapter2);
        // The same navigation applies to the all-tags grid, reading from allData instead.
        gvImg2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                intent = new Intent(getApplicationContext(), CommunityContntActivity.class);
                intent.putExtra("title", allData.get(position).getTag());
                intent.putExtra("tag_id", allData.get(position).getId());
                startActivity(intent);
            }
        });
        // Only the followed-tags request is started here. The all-tags request is started later
        // from its success callback.
        getMyFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * The first argument is used as a position into the list chosen by type, not as a tag id. Type
     * 0 reads focusData and type 1 reads allData. The id found there is what setfocus sends.
     */
    @Override
    public void onItemClick(int tag_id, int type) {
        switch (type) {
            case 0:
                setfocus(focusData.get(tag_id).getId());
                break;
            case 1:
                setfocus(allData.get(tag_id).getId());
                break;
        }
    }

    /**
     * @获取关注的标签列表
     */
    private void getMyFocus() {
        // Loads the current user's followed tags. The uid is turned into a string by concatenating
        // it with an empty string.
        mClient.getBuilder()
                .url("https://app.cloudapp.example/index.php/question/tag/get_my_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String resultStr) {
                        Log.e("getMyFocus", resultStr);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(resultStr, ReturnData.class);
                        // The body is parsed twice: once as ReturnData for the code, then as
                        // GetTagsData for the list. Any code other than 200 stops the chain, and
                        // getTags is not called.
                        if (returnData.getCode() == 200) {
                            GetTagsData data = gson.fromJson(resultStr, GetTagsData.class);
                            focusData = data.getData();
                            // With no followed tags the section is hidden and the adapter is not
                            // updated.
                            if (focusData.size() > 0) {
                                llUser.setVisibility(View.VISIBLE);
                                gvAdapter.updata(focusData);
                            } else {
                                llUser.setVisibility(View.GONE);
                            }
                            // Fetching all tags from inside this callback guarantees focusData is
                            // filled before setAllData filters against it.
                            getTags();
                        }
                    }

                    @Override
                    public void onFailure(Object errorMsg) {
                        Log.e("aaa", errorMsg.toString());
                    }
                });
    }

    /**
     * @获取全部标签列表
     */
    private void getTags() {
        // Requests the full tag list with type set to 0. The request sends no user id.
        mClient.getBuilder()
                .url("https://app.cloudapp.example/index.php/question/question/get_tags")
                .putParams("type", 0 + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String resultStr) {
                        Log.e("getTags", resultStr);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(resultStr, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetTagsData getList = gson.fromJson(resultStr, GetTagsData.class);
                            // allData is replaced by the server list and then filtered before it
                            // is shown.
                            allData = getList.getData();
                            setAllData();
                        }
                    }

                    @Override
                    public void onFailure(Object errorMsg) {
                        Log.e("aaa", errorMsg.toString());
                    }
                });
    }

    /**
     * 过滤已关注的数据
     */
    private void setAllData() {
        // Data is the same list object as allData, not a copy, so each removal shrinks allData
        // itself. The all-tags grid and its click lookups then both see the filtered list. For
        // example, followed ids {3} against all ids {1, 3, 5} match at index 1, leaving {1, 5}.
        List<GetTagsData.DataBean> Data = allData;
        for (int i = 0; i < focusData.size(); i++) {
            int id = focusData.get(i).getId();
            for (int j = 0; j < allData.size(); j++) {
                if (id == allData.get(j).getId()) {
                    Data.remove(j);
                }
            }
        }
        // The second grid is refreshed with the filtered list.
        gvAdapter2.updata(Data);
    }

    /**
     * @设置标签关注
     */
    private void setfocus(int tag_id) {
        // Posts the uid and tag id to the follow endpoint. The same call is used for taps in
        // either grid.
        mClient.postBuilder()
                .url("https://app.cloudapp.example/index.php/question/tag/set_focus")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("tag_id", tag_id + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String resultStr) {
                        Log.e("getTags", resultStr);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(resultStr, ReturnData.class);
                        // The server's message is shown whatever the response code is.
                        Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                        // Reloading runs getMyFocus, then getTags, then setAllData. Both grids
                        // redraw from fresh server data.
                        getMyFocus();
                    }

                    @Override
                    public void onFailure(Object errorMsg) {
                        Log.e("aaa", errorMsg.toString());
                    }
                });
    }

}
