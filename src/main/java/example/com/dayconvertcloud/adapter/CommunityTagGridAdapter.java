package example.com.dayconvertcloud.adapter;

import android.content.Context;

import java.util.List;

import example.com.dayconvertcloud.json.GetTagsData;

/**
 * Tag grid of the all / hot tags page (icon and tag).
 */
public class CommunityTagGridAdapter extends CommunityGridClickAdapter {

    public CommunityTagGridAdapter(Context context, List<GetTagsData.DataBean> mData) {
        super(context, mData);
    }
}
