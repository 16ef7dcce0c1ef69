/*
 * Lists live rooms with host name, title, cover, avatar and one status line. Rows marked as
 * adverts show an advert label instead of the play icon and leave the status line untouched; other
 * rows describe the room by its status.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetLiveLists;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

/**
 * 直播间
 */

public class LiveHomeAdapter extends BaseQuickAdapter<GetLiveLists.DataBean, BaseViewHolder> {
    private int imgwidth;

    public LiveHomeAdapter(List<GetLiveLists.DataBean> data, int imgwidth) {
        super(R.layout.item_live_list, data);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetLiveLists.DataBean data) {
        helper.setText(R.id.tv_name, data.getHost_username())
                .setText(R.id.tv_content, data.getTitle());
        if (data.getIs_adv() == 1) {
            helper.setVisible(R.id.img_play, false);
            helper.setVisible(R.id.tv_adv, true);
        } else {
            helper.setVisible(R.id.img_play, true);
            helper.setVisible(R.id.tv_adv, false);
            // The colour is reset to grey before the switch because a recycled row may still carry
            // the red set for a paid room.
            helper.setTextColor(R.id.tv_reading_num, mContext.getResources().getColor(R.color.grey));
            // Status 0 shows the start time followed by "开播", 1 shows a fixed live label, and 2
            // shows the price in red; any other value leaves the previous text.
            switch (data.getStatus()) {
                case 0:
                    helper.setText(R.id.tv_reading_num, data.getStarttime() + " 开播");
                    break;
                case 1:
                    helper.setText(R.id.tv_reading_num, "正在直播");
                    break;
                case 2:
                    helper.setText(R.id.tv_reading_num, "需支付金额：￥" + data.getMoney())
                            .setTextColor(R.id.tv_reading_num, mContext.getResources().getColor(R.color.red));
                    break;
            }
        }
        ImageView img_video = helper.getView(R.id.img_video);
        GlideUtils.loadImageView(mContext, data.getCover(), img_video);
        GlideUtils.loadImageViewRound(mContext, data.getHost_avatar(), (ImageView) helper.getView(R.id.img_head));
    }
}
