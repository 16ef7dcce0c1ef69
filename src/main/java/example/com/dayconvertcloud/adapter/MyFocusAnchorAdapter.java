/*
 * Lists followed anchors, each with a name and rounded avatar. The tv_del_focus view is registered
 * so that taps on it reach the base adapter's child click callback, where the caller handles them.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetFocusAnchorList;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class MyFocusAnchorAdapter extends BaseQuickAdapter<GetFocusAnchorList.DataBean, BaseViewHolder> {


    public MyFocusAnchorAdapter( List<GetFocusAnchorList.DataBean> datas) {
        super(R.layout.item_myfocus_anchor, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetFocusAnchorList.DataBean data) {
        helper.setText(R.id.tv_name, data.getUsername()).addOnClickListener(R.id.tv_del_focus);
        ImageView img_head = helper.getView(R.id.img_head);
        GlideUtils.loadImageViewRound(mContext,data.getAvatar(),img_head);
    }
}
