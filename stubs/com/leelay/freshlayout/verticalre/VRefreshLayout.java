// Stand-in for the VRefreshLayout vertical pull-to-refresh container (built on SwipeRefreshLayout).
package com.leelay.freshlayout.verticalre;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class VRefreshLayout extends SwipeRefreshLayout {
    private final List<OnRefreshListener> listeners = new ArrayList<>();

    public interface OnRefreshListener {
        void onRefresh();
    }

    public VRefreshLayout(Context context) {
        this(context, null);
    }

    public VRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dispatchRefresh();
            }
        });
    }

    public void addOnRefreshListener(OnRefreshListener listener) {
        listeners.add(listener);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void autoRefresh() {
        setRefreshing(true);
        dispatchRefresh();
    }

    private void dispatchRefresh() {
        for (OnRefreshListener l : new ArrayList<>(listeners)) l.onRefresh();
    }
}
