package example.com.dayconvertcloud.adapter;

import android.content.Context;

import java.util.List;

import example.com.dayconvertcloud.json.GetTagsData;

/**
 * Followed-tags grid of the community header (icon and tag).
 */
public class CommunityGridClickAdapter3 extends CommunityGridClickAdapter {

    public CommunityGridClickAdapter3(Context context, List<GetTagsData.DataBean> mData) {
        super(context, mData);
    }
}
