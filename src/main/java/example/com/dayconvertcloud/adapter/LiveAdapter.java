/*
 * Lists product videos, each row showing title, author, creation time, play length and the first
 * cover image.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetProductInfoData;

import java.util.List;

public class LiveAdapter extends BaseQuickAdapter<GetProductInfoData.DataBean.VideoBean, BaseViewHolder> {
    public LiveAdapter(List<GetProductInfoData.DataBean.VideoBean> data) {
        super(R.layout.live_view, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetProductInfoData.DataBean.VideoBean data) {
        helper.setText(R.id.tv_live_title,data.getTitle())
                .setText(R.id.tv_live_name,data.getAuthor_name())
                .setText(R.id.tv_live_time,data.getCreate_time())
                .setText(R.id.tv_play_time,data.getVideo_time());
        ImageView img_video = helper.getView(R.id.image_live);
        // Only the first cover is loaded, and the cover list must not be empty or get(0) throws.
        Glide.with(mContext).load(data.getCover().get(0)).into(img_video);
    }
}
