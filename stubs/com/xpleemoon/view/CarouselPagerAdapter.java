// Stands in for xpleemoon's CarouselPagerAdapter: endless paging over getCountOfVisual() real pages (page p shows item p % count).
package com.xpleemoon.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class CarouselPagerAdapter<V extends CarouselViewPager> extends PagerAdapter {
    static final int LOOPS = 1000;

    public CarouselPagerAdapter(V viewPager) {
    }

    /** Number of real pages. */
    public abstract int getCountOfVisual();

    /** Creates real page position, adds it to the container and returns it. */
    public abstract Object instantiateRealItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        int n = getCountOfVisual();
        return n > 1 ? n * LOOPS : n;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateRealItem(container, position % getCountOfVisual());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
