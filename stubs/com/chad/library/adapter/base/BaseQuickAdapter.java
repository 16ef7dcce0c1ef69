// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (headers, footers, load more, child clicks).
package com.chad.library.adapter.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only a cover image and a play icon in this stub; DKVideoPlayer's controller also carries a
 * progress bar, time labels, a title and a fullscreen button.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x10000111, LOADING_VIEW = 0x10000222, FOOTER_VIEW = 0x10000333;
    private static final String LOAD_TEXT = "loadMoreText";
    private static final int LOAD_IDLE = 0, LOAD_LOADING = 1, LOAD_END = 2, LOAD_GONE = 3, LOAD_FAIL = 4;

    protected Context mContext;
    protected List<T> mData;
    private final int layoutResId;
    private LinearLayout headerLayout, footerLayout;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadState = LOAD_GONE;
    private OnItemChildClickListener childClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    // ---- data ----
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        boolean wasEmpty = mData.isEmpty();
        mData.add(data);
        inserted(mData.size() - 1, 1, wasEmpty);
    }

    public void addData(Collection<? extends T> data) {
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(data);
        inserted(mData.size() - data.size(), data.size(), wasEmpty);
    }

    public void addData(int position, Collection<? extends T> data) {
        boolean wasEmpty = mData.isEmpty();
        mData.addAll(position, data);
        inserted(position, data.size(), wasEmpty);
    }

    private void inserted(int dataStart, int count, boolean wasEmpty) {
        notifyItemRangeInserted(dataStart + headerCount(), count);
        if (wasEmpty && count > 0 && loadRowCount() > 0) notifyItemInserted(getItemCount() - 1);
    }

    // ---- headers / footers ----
    public int addHeaderView(View header) {
        if (headerLayout == null) headerLayout = newContainer(header.getContext());
        addToContainer(headerLayout, header);
        if (headerLayout.getChildCount() == 1) notifyItemInserted(0);
        return headerLayout.getChildCount() - 1;
    }

    public void removeHeaderView(View header) {
        if (headerLayout == null || header.getParent() != headerLayout) return;
        headerLayout.removeView(header);
        if (headerLayout.getChildCount() == 0) notifyItemRemoved(0);
    }

    public int addFooterView(View footer) {
        if (footerLayout == null) footerLayout = newContainer(footer.getContext());
        addToContainer(footerLayout, footer);
        if (footerLayout.getChildCount() == 1) notifyItemInserted(headerCount() + mData.size());
        return footerLayout.getChildCount() - 1;
    }

    private static void addToContainer(LinearLayout container, View v) {
        if (v.getLayoutParams() == null) {
            container.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            container.addView(v);
        }
    }

    private static LinearLayout newContainer(Context context) {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return l;
    }

    private int headerCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int footerCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    // ---- load more ----
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadState = LOAD_IDLE;
    }

    public void loadMoreComplete() {
        setLoadState(LOAD_IDLE);
    }

    public void loadMoreFail() {
        setLoadState(LOAD_FAIL);
    }

    public void loadMoreEnd(boolean gone) {
        setLoadState(gone ? LOAD_GONE : LOAD_END);
    }

    private void setLoadState(int state) {
        if (loadMoreListener == null) return;
        int before = loadRowCount();
        loadState = state;
        int after = loadRowCount(), pos = headerCount() + mData.size() + footerCount();
        if (before == 1 && after == 0) notifyItemRemoved(pos);
        else if (before == 0 && after == 1) notifyItemInserted(pos);
        else if (after == 1) notifyItemChanged(pos);
    }

    private int loadRowCount() {
        return loadMoreListener != null && loadState != LOAD_GONE && !mData.isEmpty() ? 1 : 0;
    }

    // ---- child clicks ----
    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }

    void dispatchChildClick(BaseViewHolder holder, View view) {
        int pos = holder.getAdapterPosition();
        if (childClickListener != null && pos != RecyclerView.NO_POSITION) {
            childClickListener.onItemChildClick(this, view, pos - headerCount());
        }
    }

    /** Data position of a row for an item tap, or -1 (not a data row, or a child-click view was hit). */
    public int dataPositionOf(RecyclerView.ViewHolder holder, float rawX, float rawY) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || !isDataType(getItemViewType(pos))) return -1;
        if (holder instanceof BaseViewHolder) {
            Rect r = new Rect();
            int[] loc = new int[2];
            for (int id : ((BaseViewHolder) holder).childClickViewIds) {
                View v = holder.itemView.findViewById(id);
                if (v == null || !v.isShown()) continue;
                v.getLocationOnScreen(loc);
                r.set(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
                if (r.contains((int) rawX, (int) rawY)) return -1;
            }
        }
        return pos - headerCount();
    }

    // ---- adapter ----
    @Override
    public int getItemCount() {
        // No empty-view row here; the library's adapter also counts one row for a view set with
        // setEmptyView when the data is empty.
        return headerCount() + mData.size() + footerCount() + loadRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        // No span setup exists in this stub; the library's adapter makes header, footer and
        // loading rows fill the full width of a GridLayoutManager.
        int h = headerCount();
        if (position < h) return HEADER_VIEW;
        int p = position - h;
        if (p < mData.size()) return getDefItemViewType(p);
        p -= mData.size();
        if (p < footerCount()) return FOOTER_VIEW;
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int dataPosition) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    private static boolean isDataType(int type) {
        return type != HEADER_VIEW && type != FOOTER_VIEW && type != LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
            view = viewType == HEADER_VIEW ? headerLayout : footerLayout;
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        } else if (viewType == LOADING_VIEW) {
            view = newLoadingView(mContext);
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        BaseViewHolder holder = new BaseViewHolder(view);
        holder.adapter = this;
        return (K) holder;
    }

    private static View newLoadingView(Context context) {
        FrameLayout f = new FrameLayout(context);
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        f.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        TextView t = new TextView(context);
        t.setTag(LOAD_TEXT);
        t.setTextColor(0xff999999);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        f.addView(t, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return f;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == FOOTER_VIEW) return;
        if (type == LOADING_VIEW) {
            // Found by tag: a swipe-menu list (SwipeMenuRecyclerView) wraps the row in its own layout.
            TextView t = (TextView) holder.itemView.findViewWithTag(LOAD_TEXT);
            // Fixed texts in this stub; the library fills this row from a LoadMoreView that
            // setLoadMoreView can replace.
            t.setText(loadState == LOAD_END ? "没有更多数据了" : loadState == LOAD_FAIL ? "加载失败，点击重试" : "正在加载...");
            // A failed load is retried by a tap on the footer.
            holder.itemView.setOnClickListener(loadState != LOAD_FAIL ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLoadState(LOAD_IDLE);
                }
            });
            if (loadState == LOAD_IDLE) {
                loadState = LOAD_LOADING;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreListener != null) loadMoreListener.onLoadMoreRequested();
                    }
                };
                if (recyclerView != null) recyclerView.post(r);
                else r.run();
            }
            return;
        }
        convert(holder, mData.get(position - headerCount()));
    }
}
