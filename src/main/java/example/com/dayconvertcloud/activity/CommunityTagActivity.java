/*
 * Shows a grid of community tags and opens the tag page for a tapped tag. The "type" extra picks
 * one of two titles and is also sent to get_tags, so it decides which tags the server returns.
 * init sets up the adapter and the click handler and then loads once; pull-to-refresh repeats the
 * same request.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.CommunityTagGridAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class CommunityTagActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.gv_img)
    NoScrollGridView gvImg;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;


    private OkHttpCommonClient mClient;
    /**
     * Read from the intent with a default of 0 and sent unchanged as the "type" query parameter.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_tag);
        ButterKnife.bind(this);
        type = getIntent().getIntExtra("type", 0);
        Log.e("aaa", type + "=====");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        // Type 0 gets one title, and every other value gets the second one.
        if (type == 0) {
            tvTitle.setText("全部");
        } else {
            tvTitle.setText("热门");
        }
        mRefreshLayout.addOnRefreshListener(this);
        gridAdapter = new CommunityTagGridAdapter(this, mData);
        gvImg.setAdapter(gridAdapter);
        gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tag name as "title" and its id as "tag_id", the two extras that
                // CommunityContntActivity reads.
                Intent intent = new Intent(getApplicationContext(), CommunityContntActivity.class);
                intent.putExtra("title", mData.get(position).getTag());
                intent.putExtra("tag_id", mData.get(position).getId());
                startActivity(intent);
            }
        });
        getTags();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * In this class refreshType is only ever 1 and page is never sent, so every response replaces
     * the grid.
     */
    private int refreshType = 1;
    private int page = 1;
    private List<GetTagsData.DataBean> mData = new ArrayList<>();
    private CommunityTagGridAdapter gridAdapter;

    @Override
    public void onRefresh() {
        page = 1;
        refreshType = 1;
        getTags();
    }

    /**
     * Each successful response replaces the whole grid. The refresh indicator is cleared after
     * every response, and after a failure, which is logged.
     */
    private void getTags() {

        // Sends a single unpaged request whose only parameter is the type.
        mClient.getBuilder()
                .url("https://app.service.example/index.php/question/question/get_tags")
                .putParams("type", "" + type)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getTags", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetTagsData getList = gson.fromJson(response, GetTagsData.class);
                            // The list is cleared and refilled before updata is called, so the
                            // adapter always receives the full new set.
                            if (refreshType == 1) {
                                mData.clear();
                                mData.addAll(getList.getData());
                                gridAdapter.updata(mData);
                            }
                        }
                        mRefreshLayout.refreshComplete();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        mRefreshLayout.refreshComplete();
                    }
                });
    }
}
