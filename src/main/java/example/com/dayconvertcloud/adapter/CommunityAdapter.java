/*
 * Connects a list of community tag entries to rows inflated from the community_view layout, one
 * row for each entry in the list given to the constructor.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetCommunityTags;

import java.util.List;

public class CommunityAdapter extends BaseQuickAdapter<GetCommunityTags.DataBean,BaseViewHolder> {


    private CommunityGridClickAdapter gvAdapter;

    public CommunityAdapter(List<GetCommunityTags.DataBean> data) {
        super(R.layout.community_view,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final GetCommunityTags.DataBean data) {



    }

}
