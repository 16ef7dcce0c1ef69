/*
 * Binds question groups into item_technology_experts rows with logo, name, summary and member
 * count. An adapter-wide flag set by setChoose decides whether every row shows a selection image.
 * When shown, its checked or unchecked icon follows each item's own is_choose value. A hot badge
 * appears only for items whose hot value is positive.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetQuestionGroupList;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class TechnologyExpertsAdapter extends BaseQuickAdapter<GetQuestionGroupList.DataBean, BaseViewHolder> {

    /**
     * Only the value 1 turns on the selection image; any other value, including the default 0,
     * hides it on every row.
     */
    private int isChoose;//是否展示选中图标

    public TechnologyExpertsAdapter(List<GetQuestionGroupList.DataBean> datas) {
        super(R.layout.item_technology_experts, datas);

    }

    public void setChoose(int choose) {
        isChoose = choose;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionGroupList.DataBean data) {
        helper.setText(R.id.tv_name, data.getName())
                .setText(R.id.tv_summary, data.getSummary())
                .setText(R.id.tv_members, "成员：" + data.getMembers());
        GlideUtils.loadImageViewRound(mContext, data.getLogo(), (ImageView) helper.getView(R.id.img_logo));

        // The selection image is registered for child clicks only in this branch, while it is
        // visible.
        if (isChoose == 1) {
            helper.setVisible(R.id.img_choose, true)
                    .addOnClickListener(R.id.img_choose);
            if (data.getIs_choose() == 1) {
                helper.setImageResource(R.id.img_choose, R.mipmap.ic_gx);
            } else {
                helper.setImageResource(R.id.img_choose, R.mipmap.ic_wgx);
            }
        } else {
            helper.setVisible(R.id.img_choose, false);
        }

        // Both the badge image and its count are hidden together when hot is zero or negative, so
        // recycled rows drop an earlier badge.
        if (data.getHot() > 0) {
            helper.setVisible(R.id.img_hot, true)
                    .setVisible(R.id.tv_hot, true)
                    .setText(R.id.tv_hot, data.getHot() + "");
        } else {
            helper.setVisible(R.id.img_hot, false)
                    .setVisible(R.id.tv_hot, false);
        }

    }
}
