package example.com.dayconvertcloud.adapter;

import android.content.Context;

import java.util.List;

import example.com.dayconvertcloud.json.GetTagsData;

/**
 * Tag grid with a follow control: type 0 = the followed grid, 1 = the all-tags grid. The control
 * reports onItemClick(position, type) to the listener.
 */
public class CommunityGridClickAdapter4 extends CommunityGridClickAdapter {

    public CommunityGridClickAdapter4(Context context, List<GetTagsData.DataBean> mData, int type) {
        super(context, mData);
        this.type = type;
    }
}
