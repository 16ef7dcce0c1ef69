/*
 * Forwards its "company_id" extra unchanged to RecruitmentFragment2 as an argument and shows that
 * fragment in fl_content; the back button finishes the screen.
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
import example.com.dayconvertcloud.fragment.RecruitmentFragment2;

/**
 * 企业招聘列表：承载 RecruitmentFragment2（参数 company_id，"0" 为全部企业）。
 */
public class RecruitListActivity extends SlidingActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_list);
        ButterKnife.bind(this);
        tvTitle.setText("企业招聘");
        // Done only on first creation; after recreation the restored fragment already has its
        // arguments.
        if (savedInstanceState == null) {
            RecruitmentFragment2 fragment = new RecruitmentFragment2();
            Bundle bundle = new Bundle();
            // A missing extra is passed on as null; the fragment gets the value exactly as the
            // caller put it.
            bundle.putString("company_id", getIntent().getStringExtra("company_id"));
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
