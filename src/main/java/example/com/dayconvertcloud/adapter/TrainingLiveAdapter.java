/*
 * Renders live sessions in item_live_list rows with host name, round avatar, title and cover.
 * Advertisement items show an ad label instead of the play icon. Other items show the play icon
 * and a status line derived from the status code.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetSpLiveData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class TrainingLiveAdapter extends BaseQuickAdapter<GetSpLiveData.DataBean, BaseViewHolder> {

    public TrainingLiveAdapter(List<GetSpLiveData.DataBean> data) {
        super(R.layout.item_live_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetSpLiveData.DataBean data) {
        // tv_reading_num is cleared first, so ads, and any status outside 0 to 2, leave it empty
        // instead of showing a recycled row's text.
        helper.setText(R.id.tv_name, data.getHost_username())
                .setText(R.id.tv_content, data.getTitle())
                .setText(R.id.tv_reading_num, "")
;
        //status 0:未开始直播；1:正在直播；2:直播结束
        if(data.getIs_adv()==1){
            helper.setVisible(R.id.img_play,false)
                    .setVisible(R.id.tv_adv,true);
        }else {
            helper.setVisible(R.id.img_play,true)
                    .setVisible(R.id.tv_adv,false);
            switch (data.getStatus()){
                case 0:
                    // For example, a starttime of "20:00" shows "20:00 开播".
                    helper.setText(R.id.tv_reading_num, data.getStarttime() + " 开播");
                    break;
                case 1:
                    helper.setText(R.id.tv_reading_num,"正在直播");
                    break;
                case 2:
                    helper.setText(R.id.tv_reading_num,"已结束");
                    break;
            }
        }

        ImageView img_video = helper.getView(R.id.img_video);
        // The cover uses the plain loader and the host avatar the rounded one.
        GlideUtils.loadImageView(mContext, data.getCover(), img_video);
        GlideUtils.loadImageViewRound(mContext, data.getHost_avatar(), (ImageView) helper.getView(R.id.img_head));
    }
}
