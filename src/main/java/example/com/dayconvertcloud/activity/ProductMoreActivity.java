/*
 * Lists a company's products, chosen by the "company_id" extra, page by page in a RecyclerView
 * with pull-to-refresh and load-more. onRefresh and onLoadMoreRequested set page and refreshType
 * before calling getProductList. Its callback uses refreshType to either replace the list or
 * append to it. Tapping a row opens ProductDetailsActivity2 with that product's id.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.ProductMoreListAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.GetProductListData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

public class ProductMoreActivity extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private String company_id;

    private OkHttpCommonClient mClient;
    private ProductMoreListAdapter productMoreListAdapter;
    /**
     * This list is passed to the adapter, and a refresh clears and refills this same list.
     */
    private List<GetProductListData.DataBean> mData = new ArrayList<>();

    /**
     * 1 means replace the list and 2 means append. The callback reads it when the response
     * arrives, not when the request is sent.
     */
    private int refreshType = 1;   //刷新
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_more);
        ButterKnife.bind(this);

        company_id = getIntent().getStringExtra("company_id");

        init();
    }

    private void init() {

        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("产品介绍");

        mRefreshLayout.addOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        productMoreListAdapter = new ProductMoreListAdapter(mData);
        // Registers this activity to be called when the list nears its end, which triggers
        // onLoadMoreRequested.
        productMoreListAdapter.setOnLoadMoreListener(this, rvList);
        rvList.setAdapter(productMoreListAdapter);


        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity2.class);
                // The position indexes mData directly, and the id is sent as a string to match
                // getStringExtra in the details screen.
                intent.putExtra("id", "" + mData.get(position).getId());
                startActivity(intent);
            }
        });

        getProductList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1 and replaces the list.
        page = 1;
        refreshType = 1;
        getProductList();
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request. onFailure steps it back so the next load-more
        // retries the same page.
        page++;
        refreshType = 2;
        getProductList();
    }

    /**
     * 产品
     */
    private void getProductList() {
        mClient.getBuilder().url("https://api.example/index.php/mall/product/getProductList")
                .putParams("company_id", company_id)
                .putParams("page", "" + page)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getProductList", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                // Only a 200 code changes the list or ends loading.
                if (returnData.getCode() == 200) {
                    GetProductListData getList = gson.fromJson(response, GetProductListData.class);

                    if (refreshType == 1) {
                        mData.clear();
                        mData.addAll(getList.getData());
                        productMoreListAdapter.setNewData(mData);
                    } else {
                        productMoreListAdapter.addData(getList.getData());
                        productMoreListAdapter.loadMoreComplete();
                    }

                    // A page with fewer than 10 items is treated as the last one. For example, 7
                    // items call loadMoreEnd, and no further pages are requested.
                    if (getList.getData().size()<10){
                        productMoreListAdapter.loadMoreEnd(false);
                    }

                    mRefreshLayout.refreshComplete();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                // Only a failed load-more rolls back the page and marks the footer as failed. A
                // failed refresh just stops the spinner.
                if (refreshType == 2) {
                    page--;
                    productMoreListAdapter.loadMoreFail();
                }
                mRefreshLayout.refreshComplete();
            }

        });
    }

}
