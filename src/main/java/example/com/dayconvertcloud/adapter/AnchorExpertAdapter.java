/*
 * Binds each expert entry to an item_expert row with name, round avatar and a follow toggle. The
 * toggle's label and icon depend on the entry's is_focus value, and taps on it go to the adapter's
 * child-click listener.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetDarenListData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

@SuppressWarnings("all")
public class AnchorExpertAdapter extends BaseQuickAdapter<GetDarenListData.DataBean,BaseViewHolder>{
    public AnchorExpertAdapter(List<GetDarenListData.DataBean> datas) {
        super(R.layout.item_expert,datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetDarenListData.DataBean item) {
        helper.setText(R.id.tv_name,item.getUsername()).addOnClickListener(R.id.tv_del_focus);
        GlideUtils.loadImageViewRound(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.img_head));
        // Zero means not followed, so the row offers "关注" with the add icon; any other value shows
        // "取消关注" with the off icon.
        if(item.getIs_focus() == 0){
            helper.setText(R.id.tv_del_focus,"关注").setImageResource(R.id.img_focus,R.mipmap.ic_da_add);
        }else {
            helper.setText(R.id.tv_del_focus,"取消关注").setImageResource(R.id.img_focus,R.mipmap.ic_da_off);
        }
    }
}
