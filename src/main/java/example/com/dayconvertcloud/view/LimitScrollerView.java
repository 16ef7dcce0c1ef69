/*
 * Shows one adapter row at a time and every three seconds replaces it with the next, sliding it up
 * from below. startScroll clears any pending tick, shows a row at once and schedules the runnable,
 * which reschedules itself through postDelayed until cancel or detaching from the window removes
 * it. index persists across ticks and wraps with the count.
 */
package example.com.dayconvertcloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Vertical ticker: shows one row of its LimitScrollAdapter at a time and slides the next one in
 * every few seconds between startScroll() and cancel(). Without an adapter or rows it does nothing.
 */
public class LimitScrollerView extends LinearLayout {
    private static final long INTERVAL = 3000;

    public interface LimitScrollAdapter {
        int getCount();

        View getView(int index);
    }

    private LimitScrollAdapter adapter;
    private int index;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public LimitScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDataAdapter(LimitScrollAdapter adapter) {
        this.adapter = adapter;
        index = 0;
    }

    public void startScroll() {
        // Removing a pending tick first keeps repeated startScroll calls from running two timers.
        cancel();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        showNext();
        postDelayed(next, INTERVAL);
    }

    public void cancel() {
        removeCallbacks(next);
    }

    private void showNext() {
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        // The modulus also covers a count that shrank since the last tick; with count 3 the rows
        // go 0, 1, 2, 0.
        index = index % count;
        View row = adapter.getView(index);
        index++;
        removeAllViews();
        addView(row);
        // Starts one full own height below (Y delta 1 relative to self) and ends in place, over
        // 400 ms.
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(400);
        row.startAnimation(in);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }
}
