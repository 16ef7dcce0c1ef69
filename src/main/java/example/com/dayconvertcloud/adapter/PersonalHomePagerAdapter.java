package example.com.dayconvertcloud.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages added with addFragment(fragment, title, value). Each page gets "type" = its index and the
 * value under "uid", merged into the arguments it may already have (newInstance() can return a
 * shared fragment). getPageTitle gives the title, which setupWithViewPager turns into the tabs.
 */
public class PersonalHomePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final String valueKey;

    public PersonalHomePagerAdapter(FragmentManager fm) {
        this(fm, "uid");
    }

    protected PersonalHomePagerAdapter(FragmentManager fm, String valueKey) {
        super(fm);
        this.valueKey = valueKey;
    }

    public void addFragment(Fragment fragment, String title, int value) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putInt("type", fragments.size());
        args.putInt(valueKey, value);
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
