/*
 * Hosts the message list fragment and turns clicks on the back button and the three entries into
 * screen changes. Each entry opens its screen with a plain intent carrying no extras.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.fragment.AllMessageFragment;

/**
 * 消息中心：评论回复、入群申请、预约列表入口，下方为系统消息列表
 */
public class MessageActivity extends SlidingActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        tvTitle.setText("消息中心");
        // Added only on first creation, because after recreation the fragment manager restores the
        // existing fragment; adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_message, new AllMessageFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_reply_message:
                startActivity(new Intent(getApplicationContext(), ReplyMessageActivity.class));
                break;
            case R.id.tv_apply_verify:
                startActivity(new Intent(getApplicationContext(), ApplyGroupVerifyActivity.class));
                break;
            case R.id.tv_subscribe_list:
                startActivity(new Intent(getApplicationContext(), SubscribeTrainingListActivity.class));
                break;
        }
    }
}
