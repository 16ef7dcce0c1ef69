/*
 * Hosts the discussion area as two tabs over a ViewPager: a topic post list and a circle list,
 * each built once in init. The topic list fragment gets this fragment as its listener, and
 * onChange lets it switch the pager to the circle tab.
 */
package example.com.dayconvertcloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidkun.xtablayout.XTabLayout;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.PersonalHomePagerAdapter;
import example.com.dayconvertcloud.interfaces.ChangeThingsListener;

/**
 * 讨论圈
 */

public class NewDiscussCircleFragment extends Fragment implements ChangeThingsListener{
    @BindView(R.id.tabLayout)
    XTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private PersonalHomePagerAdapter viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_discuss_circle,null);
        ButterKnife.bind(this,view);
        init();
        return view;
    }
    private void init() {
        CircleHomePostListFragment circleHomePostListFragment = new CircleHomePostListFragment();
        circleHomePostListFragment.setListener(this);
        viewPagerAdapter = new PersonalHomePagerAdapter(getChildFragmentManager());
        viewPagerAdapter.addFragment(circleHomePostListFragment,"话题",0);
        // Tabs are added in the same order as the adapter pages, so tab index i matches page i.
        tabLayout.addTab(tabLayout.newTab().setText("话题"));
        viewPagerAdapter.addFragment(new NewCirclePlateListFragment(),"圈子",0);
        tabLayout.addTab(tabLayout.newTab().setText("圈子"));
        viewpager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewpager);
    }

    @Override
    public void onChange() {
        // Index 1 is the circle page, the second one added; the tab and the pager are both moved
        // so they stay in step.
        tabLayout.getTabAt(1).select();
        viewpager.setCurrentItem(1);
    }
}
