/*
 * Grid adapter for tags: getView fills each cell from mData, and whether the follow icon appears
 * depends only on whether a listener has been set. The icon and the value reported on click both
 * come from the single type field, so every cell shows the same follow state. updata swaps in a
 * new list and redraws.
 */
package example.com.dayconvertcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.OnItemClickListener;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.utils.GlideUtils;

/**
 * Tag grid cell: icon and tag name. With a listener set, the cell also shows a follow control
 * (type 0 = followed, 1 = not followed) that reports onItemClick(position, type).
 */
public class CommunityGridClickAdapter extends BaseAdapter {
    protected Context context;
    protected List<GetTagsData.DataBean> mData;
    /**
     * One value for the whole adapter, read for every cell; as an int field it starts at 0.
     */
    protected int type;
    /**
     * Null until set; while null, every cell hides its follow icon.
     */
    private OnItemClickListener listener;

    public CommunityGridClickAdapter(Context context, List<GetTagsData.DataBean> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Cells already drawn pick up the listener only when getView runs for them again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updata(List<GetTagsData.DataBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_community_classify2, parent, false);
        }
        GetTagsData.DataBean data = mData.get(position);
        GlideUtils.loadImageViewRound(context, data.getIcon(), (ImageView) convertView.findViewById(R.id.img_logo));
        ((TextView) convertView.findViewById(R.id.tv_tag)).setText(data.getTag());
        ImageView imgFocus = (ImageView) convertView.findViewById(R.id.img_focus);
        if (listener == null) {
            imgFocus.setVisibility(View.GONE);
        } else {
            imgFocus.setVisibility(View.VISIBLE);
            imgFocus.setImageResource(type == 0 ? R.mipmap.ic_isfocus : R.mipmap.ic_addfocus);
            // A new click listener is attached on every bind, replacing the one from the cell's
            // previous position, so a click always reports the position shown.
            imgFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, type);
                }
            });
        }
        return convertView;
    }
}
