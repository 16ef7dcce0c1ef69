// Stands in for ezy's BannerView: a ViewPager of views made per data item (page index = data index), auto-advancing after start().
package ezy.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BannerView<Item> extends FrameLayout {
    private static final long INTERVAL = 5000;

    public interface ViewFactory<T> {
        View create(T item, int position, ViewGroup container);
    }

    private final ViewPager pager;
    private final List<Item> data = new ArrayList<>();
    private ViewFactory<Item> factory;
    private ViewPager.OnPageChangeListener pageListener;
    private boolean started;
    private boolean dragging;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1 && !dragging) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size());
            }
            schedule();
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return factory == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = factory.create(data.get(position), position, container);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
                if (state == ViewPager.SCROLL_STATE_IDLE) schedule();
            }
        });
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setViewFactory(ViewFactory<Item> factory) {
        this.factory = factory;
        adapter.notifyDataSetChanged();
    }

    public void setDataList(List<Item> list) {
        data.clear();
        if (list != null) data.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /** Replaces the data and redraws the pages, keeping the current page where it still exists. */
    public void upDataList(List<Item> list) {
        setDataList(list);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageListener != null) pager.removeOnPageChangeListener(pageListener);
        pageListener = listener;
        if (listener != null) pager.addOnPageChangeListener(listener);
    }

    /** Starts turning the pages every few seconds. */
    public void start() {
        started = true;
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (started && ViewCompat.isAttachedToWindow(this)) postDelayed(next, INTERVAL);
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
