/*
 * Shows NowLiveFragment for one section, passing type 0 and the tid extra (0 when absent) as its
 * arguments.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.fragment.NowLiveFragment;

/**
 * 版块的直播：承载 NowLiveFragment（type 0 正在直播，tid 版块 id）。
 */
public class CommunityLiveActivity extends SlidingActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_live);
        ButterKnife.bind(this);
        tvTitle.setText("直播");
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on a fresh start, which avoids two stacked copies.
        if (savedInstanceState == null) {
            NowLiveFragment fragment = new NowLiveFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putInt("tid", getIntent().getIntExtra("tid", 0));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
