package example.com.dayconvertcloud.adapter;

import android.support.v4.app.FragmentManager;

/**
 * PersonalHomePagerAdapter for the live tabs: the value goes to the pages as "tid" (board id).
 */
public class PersonalLivePagerAdapter extends PersonalHomePagerAdapter {

    public PersonalLivePagerAdapter(FragmentManager fm) {
        super(fm, "tid");
    }
}
