// Stands in for xpleemoon's CarouselViewPager: a ViewPager that starts in the middle of a CarouselPagerAdapter and auto-scrolls while resumed.
package com.xpleemoon.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CarouselViewPager extends ViewPager {
    private static final long INTERVAL = 4000;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter a = getAdapter();
            if (a != null && a.getCount() > 1) {
                int i = getCurrentItem() + 1;
                setCurrentItem(i < a.getCount() ? i : middle(a), i < a.getCount());
            }
            schedule();
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 1) setCurrentItem(middle(adapter), false);
    }

    private static int middle(PagerAdapter a) {
        int n = a instanceof CarouselPagerAdapter ? Math.max(1, ((CarouselPagerAdapter<?>) a).getCountOfVisual()) : 1;
        return a.getCount() / 2 / n * n;
    }

    /** 0 resume (auto-scroll on), 1 pause, 2 destroy. */
    public void setLifeCycle(int state) {
        running = state == 0;
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (running && ViewCompat.isAttachedToWindow(this)) postDelayed(next, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(next);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
