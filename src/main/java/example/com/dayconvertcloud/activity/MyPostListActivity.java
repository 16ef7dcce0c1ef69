/*
 * Hosts two MyPostListFragment pages in a ViewPager under a two-tab header and keeps the header
 * highlight in step with the visible page. A header tap sets the highlight and switches the page.
 * A swipe reaches onPageSelected, which highlights the new page. Another header action opens a
 * separate list activity, chosen by the current page.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.fragment.MyPostListFragment;

public class MyPostListActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_focus)
    TextView tvFocus;
    @BindView(R.id.img_focus)
    TextView imgFocus;
    @BindView(R.id.ll_focus)
    LinearLayout llFocus;
    @BindView(R.id.tv_release)
    TextView tvRelease;
    @BindView(R.id.img_release)
    TextView imgRelease;
    @BindView(R.id.ll_release)
    LinearLayout llRelease;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The adapter is set before setCurrentItem so the pager has pages to select.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
        // The pager already shows page 0, so the highlight is set directly here.
        ClearColour(0);
        viewpager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            case R.id.ll_release:
                // The highlight is set first. setCurrentItem then also fires onPageSelected for
                // the new page, which applies the same highlight again.
                ClearColour(1);
                viewpager.setCurrentItem(1);
                break;
            case R.id.ll_focus:
                ClearColour(0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv_right:
                // The swipe lists of the older Q&A tab: unfollow on page 0, delete on page 1.
                startActivity(new Intent(this, viewpager.getCurrentItem() == 0 ? MyFocusQuestionActivity.class : MyQuestionActivity.class));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the header in step when the user swipes instead of tapping.
        ClearColour(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds a fresh MyPostListFragment for each position. Its "type" argument is the page index:
     * 0 for the first tab and 1 for the second.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MyPostListFragment focusFragment = new MyPostListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", position);
            focusFragment.setArguments(bundle);
            return focusFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two header tabs and the 0 and 1 cases in
            // ClearColour.
            return 2;
        }
    }

    /**
     * Resets both tabs to the plain text colour and a transparent indicator, then colours the
     * selected one with main_color. Any type other than 0 or 1 leaves both tabs plain.
     */
    public void ClearColour(int type) {
        tvFocus.setTextColor(getResources().getColor(R.color.tv_main));
        imgFocus.setBackground(getResources().getDrawable(R.color.transparent));
        tvRelease.setTextColor(getResources().getColor(R.color.tv_main));
        imgRelease.setBackground(getResources().getDrawable(R.color.transparent));
        if (type == 0) {
            tvFocus.setTextColor(getResources().getColor(R.color.main_color));
            imgFocus.setBackground(getResources().getDrawable(R.color.main_color));
        } else if (type == 1) {
            tvRelease.setTextColor(getResources().getColor(R.color.main_color));
            imgRelease.setBackground(getResources().getDrawable(R.color.main_color));
        }
    }
}
