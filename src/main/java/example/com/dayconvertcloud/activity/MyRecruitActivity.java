/*
 * Shows two tabbed pages for the user's recruitment: received resumes and the user's own postings.
 * Both fragments are registered on a PersonalHomePagerAdapter together with the current user id,
 * and the tab layout is bound to the pager.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidkun.xtablayout.XTabLayout;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.PersonalHomePagerAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.fragment.RecruitmentFragment2;
import example.com.dayconvertcloud.fragment.ResumeListFragment;

public class MyRecruitActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tabLayout)
    XTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private PersonalHomePagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recruit);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        tvTitle.setText("我的招聘");
        viewPagerAdapter = new PersonalHomePagerAdapter(getSupportFragmentManager());
        // Fragments are added in the same order as the tabs below, so tab 0 holds received resumes
        // and tab 1 the user's postings.
        viewPagerAdapter.addFragment(ResumeListFragment.newInstance(), "收到简历", CINAPP.getInstance().getUId());
        viewPagerAdapter.addFragment(RecruitmentFragment2.newInstance(), "我的招聘", CINAPP.getInstance().getUId());
        viewpager.setAdapter(viewPagerAdapter);
        tabLayout.addTab(tabLayout.newTab().setText("收到简历"));
        tabLayout.addTab(tabLayout.newTab().setText("我的招聘"));
        // Binding after the adapter is set ties tab selection and page swipes together.
        tabLayout.setupWithViewPager(viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon closes this screen.
            case R.id.img_back:
                finish();
                break;
        }
    }
}
