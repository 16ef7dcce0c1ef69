/*
 * Runs the bottom-tab screen. Checking a radio button shows that tab's fragment in the container.
 * The fragment is created on first use, and after that it is only hidden or shown. Fragments are
 * found again by a tag built from the checked button's id, and current records which one to hide
 * next. The activity also receives FirstEventUpdateNumber events from EventBus and turns them into
 * the circle and my-page badge counts, so it registers in onCreate and unregisters in onDestroy.
 */
package example.com.dayconvertcloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import example.com.dayconvertcloud.fragment.HomeFragment;
import example.com.dayconvertcloud.fragment.LiveFragment;
import example.com.dayconvertcloud.fragment.MyFragment;
import example.com.dayconvertcloud.fragment.NewCommunityFragment;
import example.com.dayconvertcloud.fragment.NewDiscussCircleFragment;
import example.com.dayconvertcloud.fragment.VideoFragment;
import example.com.dayconvertcloud.interfaces.FirstEventUpdateNumber;

/**
 * The launcher: the bottom radio group shows one tab fragment at a time. Each tab is added once
 * and then shown or hidden, since the tab fragments stay registered with EventBus until destroyed.
 */
public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;
    @BindView(R.id.btn_home)
    RadioButton btnHome;
    @BindView(R.id.btn_live)
    RadioButton btnLive;
    @BindView(R.id.btn_video)
    RadioButton btnVideo;
    @BindView(R.id.btn_asking)
    RadioButton btnAsking;
    @BindView(R.id.btn_community)
    RadioButton btnCommunity;
    @BindView(R.id.btn_my)
    RadioButton btnMy;
    @BindView(R.id.main_bottom)
    RadioGroup mainBottom;
    @BindView(R.id.tv_circle_num)
    TextView tvCircleNum;
    @BindView(R.id.tv_my_num)
    TextView tvMyNum;

    /**
     * The tab fragment now visible. It is null until the first check in onCreate, so the first
     * transaction hides nothing.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // The listener is set before home is checked so that this check goes through
        // onCheckedChanged and adds the home tab; with the two lines swapped the container would
        // start empty.
        mainBottom.setOnCheckedChangeListener(this);
        btnHome.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The button id doubles as the fragment tag, e.g. checking btn_live looks up and adds
        // under the string form of R.id.btn_live, so a tab already added is shown again instead of
        // being rebuilt.
        String tag = String.valueOf(checkedId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current != null) ft.hide(current);
        if (fragment == null) {
            fragment = newTab(checkedId);
            ft.add(R.id.fragment_container, fragment, tag);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        current = fragment;
    }

    private Fragment newTab(int checkedId) {
        switch (checkedId) {
            case R.id.btn_live:
                return new LiveFragment();
            case R.id.btn_video:
                return new VideoFragment();
            case R.id.btn_asking:
                return new NewCommunityFragment();
            case R.id.btn_community:
                return new NewDiscussCircleFragment();
            case R.id.btn_my:
                return new MyFragment();
            // btn_home and any id not listed here fall through to a new HomeFragment.
            default:
                return new HomeFragment();
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the badge views can be changed directly
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPost(FirstEventUpdateNumber event) {
        TextView badge;
        // Only these two codes pick a badge; any other code returns without touching the views.
        if ("CircleMessage".equals(event.getCode())) {
            badge = tvCircleNum;
        } else if ("MyMessage".equals(event.getCode())) {
            badge = tvMyNum;
        } else {
            return;
        }
        badge.setText(String.valueOf(event.getNum()));
        // A count of 0 or less hides the badge, while e.g. 5 shows it with the text 5.
        badge.setVisibility(event.getNum() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
