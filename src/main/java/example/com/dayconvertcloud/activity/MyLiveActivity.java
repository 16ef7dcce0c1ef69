/*
 * Hosts two live-stream lists in a ViewPager with two tab headers above it: page 0 shows
 * MyReleaseLiveFragment and page 1 shows MyFocusLiveFragment. Tab clicks in onClick and page
 * swipes through onPageSelected both call ClearColour, which highlights the header for the current
 * page. The intent extra "type" is read in onCreate to choose the starting page, defaulting to 0.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.fragment.MyFocusLiveFragment;
import example.com.dayconvertcloud.fragment.MyReleaseLiveFragment;

/**
 * 我的直播
 */
public class MyLiveActivity extends SlidingActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    //0我发布的 1我参与的
    private int type;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_release)
    TextView tvRelease;
    @BindView(R.id.img_release)
    TextView imgRelease;
    @BindView(R.id.ll_release)
    LinearLayout llRelease;
    @BindView(R.id.tv_focus)
    TextView tvFocus;
    @BindView(R.id.img_focus)
    TextView imgFocus;
    @BindView(R.id.ll_focus)
    LinearLayout llFocus;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_live);
        ButterKnife.bind(this);
        // Missing extra falls back to 0, which shows the release page.
        type = getIntent().getIntExtra("type", 0);
        init();
    }

    /**
     * Reused by onClick for the screen it starts.
     */
    private Intent intent;

    private void init() {
        // Uses the activity's support FragmentManager, so the two pages are kept by that manager
        // while the activity lives.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // Swipes reach onPageSelected, which keeps the tab highlight in step with the page.
        viewpager.setOnPageChangeListener(this);
        if (type == 0)
            viewpager.setCurrentItem(0);
        else if (type == 1) {

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                intent = new Intent(getApplicationContext(), AddMyLiveActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_release:
                // Highlights the tab at once; setCurrentItem also fires onPageSelected when the
                // page actually changes, repainting the same tab.
                ClearColour(0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_focus:
                ClearColour(1);
                viewpager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ClearColour(position);
    }

    /**
     * Resets both headers to the default text color and a transparent underline, then paints only
     * the selected one in main_color. 0 marks release and 1 marks focus; any other value leaves
     * both unhighlighted.
     */
    public void ClearColour(int type) {
        tvRelease.setTextColor(getResources().getColor(R.color.tv_main));
        imgRelease.setBackground(getResources().getDrawable(R.color.transparent));
        tvFocus.setTextColor(getResources().getColor(R.color.tv_main));
        imgFocus.setBackground(getResources().getDrawable(R.color.transparent));
        if (type == 0) {
            tvRelease.setTextColor(getResources().getColor(R.color.main_color));
            imgRelease.setBackground(getResources().getDrawable(R.color.main_color));
        } else if (type == 1) {
            tvFocus.setTextColor(getResources().getColor(R.color.main_color));
            imgFocus.setBackground(getResources().getDrawable(R.color.main_color));
        }
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new MyReleaseLiveFragment();
            } else if (position == 1) {
                fragment = new MyFocusLiveFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


}
