/*
 * Shows a two-tab comment-reply screen. A ViewPager holds two ReplyMyMessageFragment pages titled
 * "received" and "sent", and the tab layout is bound to it. Tapping the back image finishes the
 * activity.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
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
import example.com.dayconvertcloud.fragment.ReplyMyMessageFragment;

public class ReplyMessageActivity extends AppCompatActivity {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tabLayout)
    XTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private PersonalHomePagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_message);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        tvTitle.setText("评论回复");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPagerAdapter = new PersonalHomePagerAdapter(getSupportFragmentManager());
        // Tabs are added by hand here, and setupWithViewPager below ties them to the pages.
        viewPagerAdapter.addFragment(new ReplyMyMessageFragment(), "我收到的", 0);
        tabLayout.addTab(tabLayout.newTab().setText("我收到的"));
        viewPagerAdapter.addFragment(new ReplyMyMessageFragment(), "我发出的", 0);
        tabLayout.addTab(tabLayout.newTab().setText("我发出的"));
        // The adapter is set before setupWithViewPager so the tab layout can bind to the pages.
        viewpager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewpager);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only calls super, which lets the fragment activity route results to fragments that
        // started requests.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
