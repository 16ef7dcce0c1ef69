/*
 * ListView adapter that keeps a reference to a member list and builds each row from it on demand.
 * updata swaps in a new list and asks the ListView to redraw.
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
import example.com.dayconvertcloud.json.GetGroupMemberData;
import example.com.dayconvertcloud.utils.GlideUtils;

/**
 * Member rows (avatar and name) of a circle group, as CroupMemberListAdapter shows them, for a
 * ListView.
 */
public class CircleGroupPeopleListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; may be null, which getCount treats as an empty list.
     */
    private List<GetGroupMemberData.DataBean> mData;

    public CircleGroupPeopleListAdapter(Context context, List<GetGroupMemberData.DataBean> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Replaces the reference, so later changes to the passed list appear on the next redraw.
     */
    public void updata(List<GetGroupMemberData.DataBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not follow members when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView offers one, else inflates a new one; name and
        // avatar are set on every call, so a reused row shows its new member.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_croup_membe, parent, false);
        }
        GetGroupMemberData.DataBean data = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getUsername());
        GlideUtils.loadImageViewRound(context, data.getAvatar(), (ImageView) convertView.findViewById(R.id.img_head));
        return convertView;
    }
}
