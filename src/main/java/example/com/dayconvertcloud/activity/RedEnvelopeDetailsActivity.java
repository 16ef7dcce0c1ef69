/*
 * Shows a red-envelope details screen and lets the user share it. On creation it reads the "tid"
 * extra and fetches the bag's total, user count, rule text and share history. It fills the views
 * and the history list from that response. A tap on the commit view posts a share request, and
 * only a 200 reply stores the returned share data in shareData and opens a share board for QQ,
 * QZone, WeChat and WeChat Moments. Picking a platform builds a web link card from that stored
 * data and shares it, with toasts reporting the outcome. Results coming back from platform apps
 * are forwarded to UMShareAPI so the share callbacks fire.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dou361.dialogui.DialogUIUtils;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.GetBuilder;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.ShareHistoryAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetLiveBagData;
import example.com.dayconvertcloud.json.RequestShare;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.view.FullyLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_people)
    TextView tvPeople;
    @BindView(R.id.tv_rules)
    TextView tvRules;
    @BindView(R.id.tv_rules_content)
    TextView tvRulesContent;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Singleton client that init points at the app-wide OkHttpClient; both requests below use it.
     */
    private OkHttpCommonClient mClient;
    /**
     * Stays null until a share starts, because showLoading is the only place it is assigned.
     */
    private Dialog loading = null;
    /**
     * Sent to both endpoints as "" + tid, so a missing extra goes out as the text "null".
     */
    private String tid;
    private ShareHistoryAdapter shareHistoryAdapter;
    /**
     * Starts as an empty bean so getters never run on null before the first share request
     * succeeds; requestShare replaces it.
     */
    private RequestShare.DataBean shareData = new RequestShare.DataBean();
    /**
     * Handed to the adapter at construction; later history is pushed through setNewData in
     * setData.
     */
    private List<GetLiveBagData.DataBean.HistoryBean> historyData = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope_details);
        ButterKnife.bind(this);
        tid = getIntent().getStringExtra("tid");
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        // Must come before getLiveBag, which enqueues on this client.
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("领取红包");
        rvList.setLayoutManager(new FullyLinearLayoutManager(getApplicationContext()));
        shareHistoryAdapter = new ShareHistoryAdapter(historyData);
        rvList.setAdapter(shareHistoryAdapter);
        // Runs last so the adapter already exists when the response reaches setData.
        getLiveBag();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a share that has started creates the dialog, so pausing before any share skips
        // this.
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                requestShare();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void getLiveBag() {
        // GET carrying uid, token and tid as query parameters.
        GetBuilder builder = (GetBuilder) mClient.getBuilder().url("https://api.example/index.php/im/red_wallet/get_live_bag")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .putParams("tid", "" + tid);
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String data) {
                Log.e("getLiveBag", data);
                Gson gson = new Gson();
                // The body is parsed twice: first as ReturnData to read the code, then as the full
                // type only when the code is 200; any other code is dropped silently.
                ReturnData returnData = gson.fromJson(data, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetLiveBagData discussData = gson.fromJson(data, GetLiveBagData.class);
                    RedEnvelopeDetailsActivity.this.setData(discussData.getData());
                }
            }

            @Override
            public void onFailure(Object error) {
                // Failure is only logged, so the views keep whatever the layout shows.
                Log.e("aaa", error.toString());
            }

        });
    }

    private void setData(GetLiveBagData.DataBean data) {
        // Appends the currency suffix, e.g. a total of 50 shows as "50元"; user count gets "人" the
        // same way.
        tvMoney.setText(data.getTotal()+"元");
        tvPeople.setText(data.getUser_count()+"人");
        tvRulesContent.setText(data.getRule());
        // An empty history hides the list instead of showing a blank area; three entries make it
        // visible and replace the adapter data.
        if(data.getHistory().size()>0) {
            rvList.setVisibility(View.VISIBLE);
            shareHistoryAdapter.setNewData(data.getHistory());
        }else{
            rvList.setVisibility(View.GONE);
        }

    }

    private void requestShare() {
        // Same three parameters as getLiveBag, but sent as a POST.
        PostBuilder builder = (PostBuilder) mClient.postBuilder().url("https://api.example/index.php/im/red_wallet/request_share")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("tid", "" + tid)
                .putParams("token", "" + CINAPP.getInstance().getToken());
        builder.builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String data) {
                Log.e("requestShare", data);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(data, ReturnData.class);
                if (returnData.getCode() == 200) {
                    // This local shadows the field of the same name, which is why the assignment
                    // below qualifies the field with the outer instance.
                    RequestShare shareData = gson.fromJson(data, RequestShare.class);
                    RedEnvelopeDetailsActivity.this.shareData = shareData.getData();
                    // The board opens only after shareData holds the server's values, because the
                    // board listener reads them at click time.
                    ToShare();
                }
            }

            @Override
            public void onFailure(Object error) {
                Log.e("aaa", error.toString());
            }

        });
    }

    private void ToShare() {
        // Shows four platforms with the title as text; a tap goes to shareBoardlistener instead of
        // sharing directly.
        new ShareAction(this).setDisplayList(
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(shareData.getTitle())
                .setShareboardclickCallback(shareBoardlistener).open();
    }

    /**
     * Builds the actual share for the platform tapped on the board, reading shareData when the tap
     * happens.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Thumbnail is loaded from the image URL in the share data.
            UMImage thumb = new UMImage(RedEnvelopeDetailsActivity.this, shareData.getImg());//网络图片
            UMWeb web = new UMWeb(shareData.getShare_url());
            web.setTitle(shareData.getTitle());//标题
            web.setDescription(shareData.getSummary());//描述
            web.setThumb(thumb);  //缩略图
            // A fresh CustomShareListener per share reports start, result, error and cancel.
            new ShareAction(RedEnvelopeDetailsActivity.this).setPlatform(share_media).withMedia(web)
                    .setCallback(new CustomShareListener(RedEnvelopeDetailsActivity.this)).share();

        }
    };

    private void showLoading(String title) {
        // Kept in the field so onPause can dismiss it.
        loading = DialogUIUtils.showLoading(this, title, false, true, false, true).show();
    }

    /**
     * 自定义分享的回调接口
     */
    private class CustomShareListener implements UMShareListener {

        /**
         * Weak reference used as the toast context; get() can return null once the activity is
         * collected.
         */
        private WeakReference<RedEnvelopeDetailsActivity> mActivity;

        private CustomShareListener(RedEnvelopeDetailsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            // Being an inner class, it calls the outer showLoading directly rather than going
            // through the weak reference.
            showLoading("正在分享...");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                // The throwable can be null, so its message is logged only when present.
                com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
            }
            Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the share SDK so it can finish the flow started in a platform
        // app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
