/*
 * Binds tag entries into item_new_community_plate rows, showing a round icon, the tag name and
 * three counters. It registers the focus image for child clicks so the host's child-click listener
 * gets its taps. One adapter-wide flag, set through setIsFocus, picks the same focus icon for
 * every row.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class NewCommunityFocusAdapter extends BaseQuickAdapter<GetTagsData.DataBean, BaseViewHolder> {

    /**
     * Applies to all rows alike, not per item, and is read only inside convert, so rows already
     * bound change only when they are bound again.
     */
    private int isFocus = 0;//是否关注

    public NewCommunityFocusAdapter(List<GetTagsData.DataBean> data) {
        super(R.layout.item_new_community_plate, data);
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetTagsData.DataBean data) {
        GlideUtils.loadImageViewRound(mContext, data.getIcon(), (ImageView) helper.getView(R.id.img_logo));
        helper.setText(R.id.tv_name, data.getTag())
                .setText(R.id.tv_focus_num, "关注：" + data.getFocus_num())
                .setText(R.id.tv_post_num, "话题：" + data.getPost_num())
                .setText(R.id.tv_today_num, "今日：" + data.getToday_num())
                .addOnClickListener(R.id.img_focus);
        // Values other than 0 and 1 set no icon, so a recycled row keeps whatever focus icon it
        // showed before.
        if (isFocus == 1) {
            helper.setImageResource(R.id.img_focus, R.mipmap.ic_isfocus);
        } else if (isFocus == 0) {
            helper.setImageResource(R.id.img_focus, R.mipmap.ic_addfocus);
        }
    }
}
