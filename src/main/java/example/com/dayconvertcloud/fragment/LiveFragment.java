/*
 * Shows a two-tab pager of live listings under a tab strip, plus a header action that sends the
 * user either to login or to creating a live session. onCreateView inflates the layout, binds the
 * views and then runs init. init wires the click handler, gives the pager adapter one child
 * fragment per tab and links the tabs to the pager. onChange jumps both the tab strip and the
 * pager to the second tab, so it needs init to have run first.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidkun.xtablayout.XTabLayout;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.AddMyLiveActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.adapter.PersonalLivePagerAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.ChangeThingsListener;

public class LiveFragment extends Fragment implements ChangeThingsListener {

    @BindView(R.id.tabLayout)
    XTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.tv_right)
    TextView tvRight;
    private PersonalLivePagerAdapter viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, null);
        // Binding must come before init, because init dereferences every injected view.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 counts as not logged in, so the user goes to LoginActivity
                // instead of AddMyLiveActivity.
                if (CINAPP.getInstance().getUId() == 0){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    Intent intent_zhibo=new Intent(getActivity(),AddMyLiveActivity.class);
                    startActivity(intent_zhibo);
                }

            }
        });
        // The child fragment manager is used because the pages live inside this fragment.
        viewPagerAdapter = new PersonalLivePagerAdapter(getChildFragmentManager());
        viewPagerAdapter.addFragment(new NowLiveFragment(),"直播",0);
        tabLayout.addTab(tabLayout.newTab().setText("直播"));
        viewPagerAdapter.addFragment(new NowLiveFragment(),"往期",0);
        tabLayout.addTab(tabLayout.newTab().setText("往期"));
        // Each addFragment is paired with an addTab of the same label, so tab index and page index
        // line up.
        viewpager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewpager);
    }

    @Override
    public void onChange() {
        // Index 1 relies on init having added two tabs; the pager is moved as well, so both stay
        // on the same page.
        tabLayout.getTabAt(1).select();
        viewpager.setCurrentItem(1);
    }

}
