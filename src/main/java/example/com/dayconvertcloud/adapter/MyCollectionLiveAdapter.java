/*
 * Shows collected live entries. Each row has the author's name, play count, admire count and
 * title, the first cover image loaded through plain Glide, and a rounded author avatar from the
 * shared helper.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetMyCollectionData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class MyCollectionLiveAdapter extends BaseQuickAdapter<GetMyCollectionData.DataBean, BaseViewHolder> {

    private int imgwidth;



    public MyCollectionLiveAdapter( List<GetMyCollectionData.DataBean> data, int imgwidth) {
        super(R.layout.item_live_list, data);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetMyCollectionData.DataBean data) {
        // The read count is followed by 次播放, so 40 shows 40次播放. The admire count is made into text
        // by prefixing an empty string.
        helper.setText(R.id.tv_name,data.getAuthor_name())
                .setText(R.id.tv_reading_num,data.getRead_count()+"次播放")
                .setText(R.id.tv_reply_num,""+data.getAdmire_count())
                .setText(R.id.tv_content,data.getTitle());
        ImageView img_video = helper.getView(R.id.img_video);

        // Only the first cover URL is used, and it is loaded without the rounding applied to the
        // avatar.
        Glide.with(mContext).load(data.getCover().get(0)).into(img_video);

        ImageView img_head = helper.getView(R.id.img_head);
        GlideUtils.loadImageViewRound(mContext,data.getAvatar(),img_head);
    }
}
