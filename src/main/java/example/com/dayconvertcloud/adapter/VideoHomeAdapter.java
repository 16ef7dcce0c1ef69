/*
 * Binds home-page video articles into item_live_list, the same layout TrainingLiveAdapter uses,
 * with author, admire count, title, cover and round avatar. Ad items clear the play count and show
 * an ad label; other items show the read count as a play count with the play icon.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetIndexArticleData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

/**
 * 首页的视频列表
 */
public class VideoHomeAdapter extends BaseQuickAdapter<GetIndexArticleData.DataBean, BaseViewHolder>  {
    private int imgwidth;
    public VideoHomeAdapter(List<GetIndexArticleData.DataBean> data,int imgwidth) {
        super(R.layout.item_live_list, data);
        this.imgwidth = imgwidth;
    }
    @Override
    protected void convert(BaseViewHolder helper, GetIndexArticleData.DataBean data) {
        // The admire count is joined with an empty string so it is shown as text in tv_reply_num
        // rather than taken as a resource id.
        helper.setText(R.id.tv_name, data.getAuthor_name())
                .setText(R.id.tv_reply_num,data.getAdmire_count()+"")
                .setText(R.id.tv_content,data.getTitle())
        ;
        if(data.getIs_adv()==1){
            helper.setText(R.id.tv_reading_num,"")
                    .setVisible(R.id.img_play,false)
                    .setVisible(R.id.tv_adv,true);
        }else {
            // A read count of 120 shows as "120次播放".
            helper.setText(R.id.tv_reading_num, data.getRead_count() + "次播放")
                    .setVisible(R.id.img_play,true)
                    .setVisible(R.id.tv_adv,false);
        }
        ImageView img_video=helper.getView(R.id.img_video);
        // Loads index 0 of getCover directly with Glide, so every bean needs a non-empty cover
        // list.
        Glide.with(mContext)
                .load(data.getCover().get(0))
                .into(img_video);
        GlideUtils.loadImageViewRound(mContext,data.getAvatar(),(ImageView)helper.getView(R.id.img_head));
    }
}
