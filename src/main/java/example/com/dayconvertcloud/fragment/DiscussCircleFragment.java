/*
 * Builds the circle screen: a banner carousel loaded from the server, two tabs that each hold a
 * CircleListFragment, and three entry rows (listen, participate, release) that open activities
 * once a login check passes. onCreateView binds the views and then calls init, which sets up the
 * shared HTTP client, starts the banner request and wires the pager and click listeners. The
 * banner response fills bannerList. setBannerData turns that list into image URLs, and
 * BannerItemClick later reads the same list by carousel position to pick a destination activity.
 * getMyListen and getParticipate fetch counts into the listen and participate labels.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.ArticleInfoActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.HostVidelLiveActivity;
import example.com.dayconvertcloud.activity.HostVoiceLiveActivity;
import example.com.dayconvertcloud.activity.ListenCirclePostActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MyCirclePostActivity;
import example.com.dayconvertcloud.activity.MyParticipateCirclePostActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ProductDetailsActivity2;
import example.com.dayconvertcloud.activity.VideoLiveActivity;
import example.com.dayconvertcloud.activity.WebDealingActivity;
import example.com.dayconvertcloud.adapter.PersonalHomePagerAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetMyListenData;
import example.com.dayconvertcloud.json.GetQuestionBannerData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;

import ezy.ui.view.BannerView;

import java.util.ArrayList;
import java.util.List;

public class DiscussCircleFragment extends Fragment implements View.OnClickListener{

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tabLayout)
    XTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.banner)
    BannerView banner;
    @BindView(R.id.tv_listen_num)
    TextView tvListenNum;
    @BindView(R.id.ll_listen)
    LinearLayout llListen;
    @BindView(R.id.tv_participate_num)
    TextView tvParticipateNum;
    @BindView(R.id.ll_participate)
    LinearLayout llParticipate;
    @BindView(R.id.ll_release)
    LinearLayout llRelease;
    /**
     * Shared by onClick and BannerItemClick; each branch overwrites it with the intent it is about
     * to start.
     */
    private Intent intent;
    /**
     * Starts empty and is replaced whole by the parsed banner response. Its order matches the
     * image list built in setBannerData, so a carousel position can index it directly.
     */
    private List<GetQuestionBannerData.DataBean> bannerList = new ArrayList<>();
    /**
     * Singleton client, configured in init with the app-wide OkHttpClient; every request method
     * here depends on init having run first.
     */
    private OkHttpCommonClient mClient;
    private PersonalHomePagerAdapter viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_discuss_circle, null);
        // Binding must happen before init, because init reads the bound views right away.
        ButterKnife.bind(this, view);
        init();
        return view;
    }
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        // The client is configured before getQuestionBanner below, which uses it.
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        imgBack.setVisibility(View.GONE);
        tvTitle.setText("圈子");
        // Asynchronous: the carousel stays empty until the response callback calls setBannerData.
        getQuestionBanner();
        // The child fragment manager ties the nested page fragments to this fragment's lifecycle.
        viewPagerAdapter = new PersonalHomePagerAdapter(getChildFragmentManager());
        // Both pages are new CircleListFragment instances built with the same third argument, so
        // the shown code tells them apart only by title.
        viewPagerAdapter.addFragment(new CircleListFragment(), "关注的圈子",0);
        tabLayout.addTab(tabLayout.newTab().setText("关注的圈子"));
        viewPagerAdapter.addFragment(new CircleListFragment(), "全部圈子",0);
        tabLayout.addTab(tabLayout.newTab().setText("全部圈子"));
        viewpager.setAdapter(viewPagerAdapter);
        // Links tab selection with pager swipes.
        tabLayout.setupWithViewPager(viewpager);
        llListen.setOnClickListener(this);
        llParticipate.setOnClickListener(this);
        llRelease.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Each of the three rows follows the same pattern: a login check first, then the matching
        // list activity.
        switch (v.getId()) {
            case R.id.ll_release:
                // A user id of 0 counts as not logged in: the login screen opens and the method
                // returns before the target activity is started.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                intent = new Intent(getActivity(), MyCirclePostActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_listen://收听
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                //听列表
                intent = new Intent(getActivity(), ListenCirclePostActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_participate://参与
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                //参与列表
                intent = new Intent(getActivity(), MyParticipateCirclePostActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Creates one page view per image URL. The captured position ties a click back to the
     * bannerList entry at the same index.
     */
    private class BannerViewFactory implements BannerView.ViewFactory<String> {
        @Override
        public View create(String item, final int position, ViewGroup container) {
            // attachToRoot is false because the banner adds the returned view to the container
            // itself.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.simple_item, container, false);
            ImageView iv = (ImageView) view.findViewById(R.id.item_iv);
            // The item string is the image URL taken from getPics.
            GlideUtils.loadImageView(container.getContext(),item,iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Safe indexing relies on imgList and bannerList sharing order and size; a
                    // reload of bannerList changes what each position points to.
                    BannerItemClick(position);
                }
            });
            return view;
        }
    }

    /**
     * Sends a request with no parameters to the banner endpoint and fills the carousel on success.
     */
    private void getQuestionBanner() {
        mClient.getBuilder()
                .url("https://app.server.example/index.php/api/banner/get_question_banner")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String res) {
                        Log.e("getQuestionBanner", res);
                        Gson gson = new Gson();
                        // Parsed twice: first into ReturnData just to read the status code, then
                        // into the full banner type only when the code is 200.
                        ReturnData returnData = gson.fromJson(res, ReturnData.class);
                        // Any other code leaves the banner as it was; only the raw response is
                        // logged above.
                        if (returnData.getCode() == 200) {
                            GetQuestionBannerData data = gson.fromJson(res, GetQuestionBannerData.class);
                            // Replaces the list reference rather than adding to it, so stale
                            // entries never mix with new ones.
                            bannerList = data.getData();
                            setBannerData();
                        }
                    }

                    @Override
                    public void onFailure(Object res) {
                        // Failures are only logged; the carousel stays empty or keeps earlier
                        // data.
                        Log.e("aaa", res.toString());
                    }
                });
    }

    /**
     * Maps each entry to its pics URL in order; for example, three entries give three pages at
     * positions 0, 1 and 2.
     */
    private void setBannerData() {
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            imgList.add(bannerList.get(i).getPics());
        }
        //1：图文 2：视频 3：产品 4：问答 5：广告 6：背景视频 7:背景音频
        banner.setViewFactory(new BannerViewFactory());
        banner.setDataList(imgList);
        banner.start();
    }

    /**
     * Chooses a destination by link_type. Each case launches only when its id is nonzero (or, for
     * type 5, the link URL is non-empty); otherwise the tap does nothing. Types outside 1–7 match
     * no case.
     */
    public void BannerItemClick(final int position) {
        switch (bannerList.get(position).getLink_type()) {//类型
            case 1://1：图文
                if (bannerList.get(position).getArticle_id() != 0) {
                    intent = new Intent(getActivity(), ArticleInfoActivity.class);
                    // Prefixing with "" turns the numeric id into a String extra; for example,
                    // article id 42 is sent as "42".
                    intent.putExtra("id", "" + bannerList.get(position).getArticle_id());
                    intent.putExtra("share_img", "" + bannerList.get(position).getPics());//分享图片
                    startActivity(intent);
                }
                break;
            case 2://2：视频
                if (bannerList.get(position).getVideo_id() != 0) {
                    intent = new Intent(getActivity(), PostInfoVideoActivity.class);
                    intent.putExtra("id", "" + bannerList.get(position).getVideo_id());
                    // The video case also passes the video URL and the banner image, besides the
                    // id.
                    intent.putExtra("VIDEO_URL", bannerList.get(position).getVideo_url());
                    intent.putExtra("IMAGE_URL", bannerList.get(position).getPics());
                    startActivity(intent);
                }
                break;
            case 3://3：产品
                if (bannerList.get(position).getProduct_id() != 0) {
                    intent = new Intent(getActivity(), ProductDetailsActivity2.class);
                    intent.putExtra("id", "" + bannerList.get(position).getProduct_id());
                    startActivity(intent);
                }
                break;
            case 4://4：问答
                if (bannerList.get(position).getQuestion_id() != 0) {
                    intent = new Intent(getActivity(), AskingDetailActivity.class);
                    intent.putExtra("id", "" + bannerList.get(position).getQuestion_id());
                    startActivity(intent);
                }
                break;
            case 5://5广告
                // TextUtils.isEmpty treats both null and "" as missing, so neither opens the web
                // screen.
                if (!TextUtils.isEmpty(bannerList.get(position).getLink_url())) {
                    intent = new Intent(getActivity(), WebDealingActivity.class);
                    intent.putExtra("url", "" + bannerList.get(position).getLink_url());//url
                    startActivity(intent);
                }
                break;
            case 6://6视频直播
                // Only the live types 6 and 7 require login; the other banner types open without
                // it.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if (bannerList.get(position).getLive_id() != 0) {
                    intent = new Intent(getActivity(), VideoLiveActivity.class);
                    intent.putExtra("id", "" + bannerList.get(position).getLive_id());
                    startActivity(intent);
                }
                break;
            case 7://7背景语音直播
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if (bannerList.get(position).getLive_id() != 0) {
                    // 1音频 2视频
                    if (bannerList.get(position).getLive_detail().getType() == 1) {
                        intent = new Intent(getActivity(), HostVoiceLiveActivity.class);
                        intent.putExtra("id", "" + bannerList.get(position).getLive_id());
                        startActivity(intent);
                    } else if (bannerList.get(position).getLive_detail().getType() == 2) {
                        if (bannerList.get(position).getLive_detail().getStatus() == 2) {//直播中
                            intent = new Intent(getActivity(), VideoLiveActivity.class);
                            intent.putExtra("id", "" + bannerList.get(position).getLive_id());
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), HostVidelLiveActivity.class);
                            intent.putExtra("id", "" + bannerList.get(position).getLive_id());
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 听-请求
     */
    private void getMyListen() {
        // Sends the current user id as a string parameter and, on code 200, shows ext.count in the
        // listen label, e.g. "收听：5".
        mClient.getBuilder()
                .url("https://app.server.example/index.php/question/question/get_my_collect")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())   //user_id 用户id
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String res) {
                        Log.e("getMyListen", res);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(res, ReturnData.class);
                        // Any non-200 code leaves the label text unchanged.
                        if (returnData.getCode() == 200) {
                            //收听请求
                            GetMyListenData data = gson.fromJson(res, GetMyListenData.class);
                            tvListenNum.setText("收听：" + data.getExt().getCount());
                        }
                    }

                    @Override
                    public void onFailure(Object res) {
                        Log.e("aaa", res.toString());
                    }
                });
    }

    /**
     * 参与-请求
     */
    private void getParticipate() {
        // Same flow as getMyListen against a different endpoint. It reuses GetMyListenData because
        // only ext.count is read, and writes that count to the participate label.
        mClient.getBuilder()
                .url("https://app.server.example/index.php/question/question/entried_question")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())   //user_id 用户id
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String res) {
                        Log.e("getParticipate", res);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(res, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            //参与请求
                            GetMyListenData data = gson.fromJson(res, GetMyListenData.class);
                            tvParticipateNum.setText("参与：" + data.getExt().getCount());
                        }
                    }

                    @Override
                    public void onFailure(Object res) {
                        // On failure the label keeps its previous text; only a log line is
                        // written.
                        Log.e("aaa", res.toString());
                    }
                });
    }


}
