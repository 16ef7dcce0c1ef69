// Stand-in for BaseRecyclerViewAdapterHelper's listener.OnItemClickListener (tap on a data row).
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * In this stub only a single tap on a row reaches onSimpleItemClick, whereas BRVAH's
 * OnItemClickListener extends its SimpleClickListener, which also detects long presses and taps on
 * child views and hands them to handlers that this class leaves empty.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;
    private RecyclerView recyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    handleTap(ev);
                    return false;
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    private void handleTap(MotionEvent e) {
        RecyclerView rv = recyclerView;
        if (rv == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) return;
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null) return;
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int pos = adapter.dataPositionOf(rv.getChildViewHolder(child), e.getRawX(), e.getRawY());
        if (pos >= 0) onSimpleItemClick(adapter, child, pos);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
