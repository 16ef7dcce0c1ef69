/*
 * Shows the mic-queue entries received over the socket as round avatars with user names. updata
 * swaps in a new list and redraws, and a null list counts as empty.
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
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.utils.GlideUtils;

/**
 * Small avatars of the mic queue shown in the live room.
 */
public class MaiSequenceSmallAdapter extends BaseAdapter {
    private Context context;
    private List<SocketMessage.DataBean.MixLiveListBean> mData;

    public MaiSequenceSmallAdapter(Context context, List<SocketMessage.DataBean.MixLiveListBean> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Replaces the list reference rather than its contents, so the caller's list is the one shown
     * afterwards. Passing null is allowed and yields zero rows.
     */
    public void updata(List<SocketMessage.DataBean.MixLiveListBean> mData) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the parent hands back a convertView the row is reused. Name and avatar are
        // therefore set on every bind, overwriting the entry the row showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mai_small, parent, false);
        }
        SocketMessage.DataBean.MixLiveListBean data = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(data.getUsername());
        GlideUtils.loadImageViewRound(context, data.getAvatar(), (ImageView) convertView.findViewById(R.id.img_head));
        return convertView;
    }
}
