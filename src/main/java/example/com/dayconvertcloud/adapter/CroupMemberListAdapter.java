/*
 * Fills each group member row in item_croup_membe with the member's username and a rounded avatar
 * that GlideUtils loads into img_head.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetGroupMemberData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class CroupMemberListAdapter extends BaseQuickAdapter<GetGroupMemberData.DataBean,BaseViewHolder> {

    public CroupMemberListAdapter(List<GetGroupMemberData.DataBean> datas) {
        super(R.layout.item_croup_membe, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetGroupMemberData.DataBean data) {
        helper.setText(R.id.tv_name, data.getUsername());

        // The cast requires img_head to be an ImageView in that layout.
        GlideUtils.loadImageViewRound(mContext, data.getAvatar(), (ImageView) helper.getView(R.id.img_head));
    }
}
