/*
 * Shows one product's details, chosen by the "id" intent extra, in a pull-to-refresh RecyclerView
 * whose header holds an image carousel, the title, the company name and the logo. init wires the
 * views and listeners and sends the first getDetail request. Each successful response replaces
 * mData, and setData pushes it into the header and the adapter. Scrolling fades in the title bar
 * and highlights one of four tab buttons based on the first visible list position, while tapping a
 * tab scrolls to that position. Sharing opens a share board whose choice builds a web link from
 * mData, and a successful share posts a log record to the server.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.xpleemoon.view.CarouselViewPager;
import com.xpleemoon.view.IndicatorDotView;
import com.zhl.cbdialog.CBDialogBuilder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.ProductDetailsAdapter;
import example.com.dayconvertcloud.adapter.SimpleCarouselAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.DataServer;
import example.com.dayconvertcloud.json.GetProductInfoData;
import example.com.dayconvertcloud.json.MultipleItem;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.utils.WindowUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailsActivity2 extends SlidingActivity implements View.OnClickListener, VRefreshLayout.OnRefreshListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_logo)
    ImageView imgLogo;
    @BindView(R.id.img_share)
    ImageView imgShare;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;

    @BindView(R.id.btn_details)
    TextView btnDetails;
    @BindView(R.id.btn_asking)
    TextView btnAsking;
    @BindView(R.id.btn_article)
    TextView btnArticle;
    @BindView(R.id.btn_live)
    TextView btnLive;

    @BindView(R.id.ll_asking)
    LinearLayout llAsking;
    @BindView(R.id.ll_call)
    LinearLayout llCall;

    @BindView(R.id.tv_placeholder)
    TextView tvPlaceholder;

    @BindView(R.id.main_bottom)
    LinearLayout mainBottom;

    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    private OkHttpCommonClient mClient;

    private ProductDetailsAdapter productDetailsAdapter;
    private SimpleCarouselAdapter simpleCarouselAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Starts as an empty bean so the adapter and the click handlers have an object before the
     * first response arrives. Each successful load reassigns it, so the adapter is handed the new
     * object through upData in setData.
     */
    private GetProductInfoData.DataBean mData = new GetProductInfoData.DataBean();
    /**
     * Item list for the adapter, taken from DataServer. The tab buttons scroll to positions 0, 2,
     * 3 and 4 of this list, and the scroll listener maps the same positions back to tabs.
     */
    private List<MultipleItem> data;

    private ShareBoardlistener shareBoardlistener;

    /**
     * Screen value from WindowUtils, used for the carousel height in setData and passed to the
     * adapter.
     */
    private int imgwidth;
    /**
     * Recomputed on every scroll event from getScollYDistance rather than summed from dy.
     */
    private int totalDy = 0;

    private String id;

    private View headView1;
    private FrameLayout fl_ViewPager;
    private CarouselViewPager carousel;
    private IndicatorDotView mIndicatorDotView;
    private TextView tv_name, tv_company_name;
    private ImageView img_head;
    private RelativeLayout rl_company;
    private ProgressDialog pd;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        ButterKnife.bind(this);

        imgwidth = WindowUtils.getAndroiodScreenProperty(this);

        // Product id used in the detail request, the share link, the share log and the extras
        // passed to other activities. getStringExtra returns null when the extra is absent.
        id = getIntent().getStringExtra("id");
        init();
    }

    private void init() {
        // Built once, but it reads mData only when the user picks a platform, so the share uses
        // whatever data was loaded last.
        shareBoardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // When there is at least one picture, the first picture becomes the share thumbnail.
                UMWeb web = new UMWeb("http://share.example/product?id=" + id);
                web.setTitle(mData.getTitle());
                web.setDescription(mData.getSummary());
                if (mData.getPics() != null && !mData.getPics().isEmpty()) {
                    UMImage image = new UMImage(ProductDetailsActivity2.this, mData.getPics().get(0));
                    web.setThumb(image);
                }

                // This ShareAction, not the one opened in ToShare, sends the content. Its callback
                // shows the progress dialog when the share starts and logs the share on success.
                new ShareAction(ProductDetailsActivity2.this).setPlatform(share_media).withMedia(web).setCallback(new CustomShareListener(ProductDetailsActivity2.this)).share();
            }
        };


        // Must run before any share starts and before onPause, because both
        // CustomShareListener.onStart and onPause use pd without a null check.
        initDialog();

        mClient = OkHttpCommonClient.getInstance();
        // Points the client singleton at the application's OkHttpClient before any request in this
        // activity is made.
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        mRefreshLayout.addOnRefreshListener(this);

        linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);

        btnDetails.setOnClickListener(this);
        btnArticle.setOnClickListener(this);
        btnAsking.setOnClickListener(this);
        btnLive.setOnClickListener(this);

        //视图
        headView1 = getLayoutInflater().inflate(R.layout.product_head1, (ViewGroup) rvList.getParent(), false);
        // These header views are looked up inside headView1 because ButterKnife bound only the
        // activity layout.
        fl_ViewPager = (FrameLayout) headView1.findViewById(R.id.fl_ViewPager);
        carousel = (CarouselViewPager) headView1.findViewById(R.id.carousel);
        mIndicatorDotView = (IndicatorDotView) headView1.findViewById(R.id.indicator);
        tv_name = (TextView) headView1.findViewById(R.id.tv_name);
        tv_company_name = (TextView) headView1.findViewById(R.id.tv_company_name);
        img_head = (ImageView) headView1.findViewById(R.id.img_head);

        rl_company = (RelativeLayout) headView1.findViewById(R.id.rl_company);
        // Tapping the company row opens the company page through onClick.
        rl_company.setOnClickListener(this);


        data = DataServer.getMultipleItemData();
        productDetailsAdapter = new ProductDetailsAdapter(data, mData, imgwidth);
        rvList.setAdapter(productDetailsAdapter);

        productDetailsAdapter.addHeaderView(headView1);


        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first visible item's height and top drive both the title bar fade and the
                // bottom bar visibility.
                totalDy = getScollYDistance();
                // At 10 or less, the title bar is transparent and the bottom bar, placeholder and
                // logo are hidden. From 11 to 99, the bar's white alpha equals totalDy; for
                // example, 50 gives alpha 50 out of 255. At 100 or more, the bar is fully white
                // and the hidden views are shown.
                if (totalDy <= 10) {
                    mainBottom.setVisibility(View.GONE);
                    tvPlaceholder.setVisibility(View.GONE);
                    imgLogo.setVisibility(View.GONE);
                    rlTitle.setBackgroundResource(R.color.transparent);
                } else if (totalDy < 100) {
                    mainBottom.setVisibility(View.GONE);
                    tvPlaceholder.setVisibility(View.GONE);
                    imgLogo.setVisibility(View.GONE);
                    rlTitle.setBackgroundColor(Color.argb(totalDy, 255, 255, 255));
                } else {
                    mainBottom.setVisibility(View.VISIBLE);
                    tvPlaceholder.setVisibility(View.VISIBLE);
                    imgLogo.setVisibility(View.VISIBLE);
                    rlTitle.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // Maps the first visible position to a highlighted tab: 0 and 1 to details, 2 to
                // asking, 3 to article and 4 to live. Positions above 4 leave the current
                // highlight unchanged.
                int item = linearLayoutManager.findFirstVisibleItemPosition();
                switch (item) {
                    case 0:
                        ClearColour(0);
                        break;
                    case 1:
                        ClearColour(0);
                        break;
                    case 2:
                        ClearColour(1);
                        break;
                    case 3:
                        ClearColour(2);
                        break;
                    case 4:
                        ClearColour(3);
                        break;
                }
            }
        });
        getDetail();
    }

    /**
     * 获取ScrollY轴的距离
     */
    public int getScollYDistance() {
        // Estimates scroll distance as position × height of the first visible child minus that
        // child's top. For example, position 2, height 300 and top -50 give 600 + 50 = 650.
        // Earlier items are treated as having the first visible item's height.
        int position = linearLayoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = linearLayoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        int y = (position) * itemHeight - firstVisiableChildView.getTop();
        return y;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_share:
                ToShare();
                break;
            case R.id.rl_company:
                intent = new Intent(getApplicationContext(), EnterpriseIndexActivity.class);
                // The numeric company id is turned into a string by concatenation, because the
                // receiving activity reads the extra as a string.
                intent.putExtra("id", "" + mData.getCompany_id());
                intent.putExtra("product_id", id);
                startActivity(intent);
                break;
            case R.id.btn_asking:
                ClearColour(1);
                // Each tab first recolors the buttons, then scrolls its section to the top of the
                // list with zero offset. The scroll listener may then recolor the tabs again from
                // the new first visible position.
                linearLayoutManager.scrollToPositionWithOffset(2, WindowUtils.dp2px(getApplicationContext(), 0));
                break;
            case R.id.btn_live:
                ClearColour(3);
                linearLayoutManager.scrollToPositionWithOffset(4, WindowUtils.dp2px(getApplicationContext(), 0));
                break;
            case R.id.ll_asking:
                intent = new Intent(getApplicationContext(), AddSeminarActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("company_id", "" + mData.getCompany_id());
                intent.putExtra("product_id", id);
                intent.putExtra("tags", mData.getTags());
                startActivity(intent);
                break;
            case R.id.btn_details:
                // Immediately applies the same look the scroll listener gives near the top, before
                // the scroll to position 0 takes effect.
                mainBottom.setVisibility(View.GONE);
                tvPlaceholder.setVisibility(View.GONE);
                rlTitle.setBackgroundResource(R.color.transparent);
                ClearColour(0);
                linearLayoutManager.scrollToPositionWithOffset(0, WindowUtils.dp2px(getApplicationContext(), 0));
                break;
            case R.id.btn_article:
                ClearColour(2);
                linearLayoutManager.scrollToPositionWithOffset(3, WindowUtils.dp2px(getApplicationContext(), 0));
                break;
            case R.id.ll_call:
                // The company object can be missing from the response, in which case no dialog is
                // shown.
                if (mData.getCompany() != null) {
                    showCallDialog(mData.getCompany().getMobile());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets all four tabs to the normal color, then colors the one selected by type: 0 details, 1
     * asking, 2 article, 3 live. Any other value leaves every tab in the normal color.
     */
    public void ClearColour(int type) {
        btnDetails.setTextColor(getResources().getColor(R.color.tv_main));
        btnAsking.setTextColor(getResources().getColor(R.color.tv_main));
        btnArticle.setTextColor(getResources().getColor(R.color.tv_main));
        btnLive.setTextColor(getResources().getColor(R.color.tv_main));

        if (type == 0) {
            btnDetails.setTextColor(getResources().getColor(R.color.main_color));
        } else if (type == 1) {
            btnAsking.setTextColor(getResources().getColor(R.color.main_color));
        } else if (type == 2) {
            btnArticle.setTextColor(getResources().getColor(R.color.main_color));
        } else if (type == 3) {
            btnLive.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh fetches the details again. setData keeps the carousel built on the
        // first load.
        getDetail();
    }

    /**
     * 详情
     */
    private void getDetail() {
        // The response is parsed twice: first as ReturnData to read the code, and then as
        // GetProductInfoData only when the code is 200.
        mClient.getBuilder().url("https://api.example/index.php/mall/Product/getDetail")
                .putParams("id", id)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getDetail", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetProductInfoData data = gson.fromJson(response, GetProductInfoData.class);
                    mData = data.getData();
                    setData();
                } else {
                    // A non-200 code keeps the previous mData and views and only stops the refresh
                    // spinner.
                    mRefreshLayout.refreshComplete();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                mRefreshLayout.refreshComplete();
            }

        });
    }

    private void setData() {
        // The carousel, its height and the dot indicator are set up only on the first successful
        // load. Later refreshes keep the first image list.
        if (simpleCarouselAdapter == null) {
            ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(
                    fl_ViewPager.getLayoutParams());
            LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(margin9);
            // Integer division runs before doubling. For example, imgwidth 360 gives 360 / 3 =
            // 120, times 2 = 240, which is then converted by dp2px.
            layoutParams9.height = WindowUtils.dp2px(getApplicationContext(), imgwidth / 3 * 2);
            fl_ViewPager.setLayoutParams(layoutParams9);

            List<String> imgList = new ArrayList<>();
            for (int i = 0; i < mData.getPics().size(); i++) {
                imgList.add(mData.getPics().get(i));
            }
            simpleCarouselAdapter = new SimpleCarouselAdapter(carousel, imgList);
            carousel.setAdapter(simpleCarouselAdapter);

            mIndicatorDotView.setCount(simpleCarouselAdapter.getCountOfVisual(), 0);
            carousel.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // The pager position is reduced modulo the number of visible images to choose
                    // a dot. For example, with 3 images, position 7 selects dot 1.
                    mIndicatorDotView.setSelectPosition(position % simpleCarouselAdapter.getCountOfVisual());
                }
            });
        }


        // The logo is loaded twice: plainly into the title bar and rounded into the header.
        GlideUtils.loadImageView(this, mData.getLogo(), imgLogo);

        tv_name.setText(mData.getTitle());
        tv_company_name.setText(mData.getCompany_name());
        GlideUtils.loadImageViewRound(this, mData.getLogo(), img_head);

        // The adapter must be given the new object because getDetail reassigned mData rather than
        // updating the old one.
        productDetailsAdapter.upData(mData);
        // Ends the pull-to-refresh spinner after a successful load; getDetail ends it otherwise.
        mRefreshLayout.refreshComplete();
    }

    /**
     * The phone number is shown as the dialog message and is also used in the tel: URI on confirm.
     */
    public void showCallDialog(final String str) {
        CBDialogBuilder cbDialogBuilder = new CBDialogBuilder(this);
        cbDialogBuilder
                .setTouchOutSideCancelable(true)
                .showCancelButton(true)
                .showIcon(false)
                .setTitle("提示")
                .setMessage(str)
                .setConfirmButtonText("呼叫")
                .setCancelButtonText("取消")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                .setDialoglocation(10)
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                        switch (whichBtn) {
                            case 0:
                                // ACTION_DIAL opens the dialer with the number; it needs no
                                // runtime permission. Button index 0 is the confirm button.
                                // Other indexes only close the dialog.
                                startActivity(new Intent(
                                        Intent.ACTION_DIAL, Uri
                                        .parse("tel:" + str)));
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create()
                .show();
    }


    /**
     * Toasts get their context through the weak reference. The progress dialog and the string
     * resource come from the enclosing activity.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<ProductDetailsActivity2> mActivity;

        private CustomShareListener(ProductDetailsActivity2 activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            pd.setMessage(getString(R.string.Is_shard));
            pd.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share is recorded on the server before the toast is shown.
            addShareLog(platform);
            Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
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
    protected void onPause() {
        super.onPause();
        // onPause is the only place in this code that dismisses the progress dialog shown by
        // onStart.
        pd.dismiss();
    }

    private void initDialog() {
        pd = new ProgressDialog(this);
        // Outside touches cannot close the dialog, and a cancel by other means runs the empty
        // listener below.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void ToShare() {
        // Limits the board to four platforms. Once a platform is picked, shareBoardlistener builds
        // the actual web share.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(mData.getTitle())
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    private void addShareLog(SHARE_MEDIA platform) {
        // Server share codes: QQ 1, QZONE 2, WEIXIN 3, WEIXIN_CIRCLE 4, and 0 for anything else.
        int share_type = 0;
        // Compares the enum's name strings, so any platform outside these four keeps the default
        // code 0.
        if (platform.name().equals("QQ")) {
            share_type = 1;
        } else if (platform.name().equals("QZONE")) {
            share_type = 2;
        } else if (platform.name().equals("WEIXIN")) {
            share_type = 3;
        } else if (platform.name().equals("WEIXIN_CIRCLE")) {
            share_type = 4;
        }
        // Posts the share log with type "5" plus the user id and token held by the application;
        // the response is only logged.
        mClient.postBuilder().url("https://api.example/index.php/im/im/add_share_log")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("type", "5")
                .putParams("title", mData.getTitle())
                .putParams("share_type", "" + share_type)
                .putParams("id", "" + id)
                .putParams("token", "" + CINAPP.getInstance().getToken())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addShareLog", response);
                Gson gson = new Gson();
                ReturnData data = gson.fromJson(response, ReturnData.class);
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share API so it can finish shares that return from
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
