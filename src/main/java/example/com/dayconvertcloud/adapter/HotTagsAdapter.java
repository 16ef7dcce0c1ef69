/*
 * Shows popular tags in a list whose rows use item_community_classify2, each row pairing a tag's
 * icon with its name.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

/**
 * 热门标签adapter
 */

public class HotTagsAdapter extends BaseQuickAdapter<GetTagsData.DataBean,BaseViewHolder>{
    public HotTagsAdapter(List<GetTagsData.DataBean> data) {
        super(R.layout.item_community_classify2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetTagsData.DataBean data) {
        // The icon goes through GlideUtils.loadImageViewRound, so loading and rounding are left to
        // that helper.
        GlideUtils.loadImageViewRound(mContext,data.getIcon(),(ImageView)helper.getView(R.id.img_logo));
        helper.setText(R.id.tv_tag,data.getTag());
    }
}
