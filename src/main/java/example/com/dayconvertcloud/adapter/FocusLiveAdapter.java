/*
 * Binds followed live broadcasts into rows with host name, title, a cover image, the host's
 * rounded avatar and a status line. The play icon is shown on every row. The status line reads the
 * start time followed by 开播 for status 0, 正在直播 for 1, and 已结束 for 2.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetFocusLiveList;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class FocusLiveAdapter  extends BaseQuickAdapter<GetFocusLiveList.DataBean,BaseViewHolder> {


    private  int imgwidth;

    public FocusLiveAdapter(List<GetFocusLiveList.DataBean> data,int imgwidth) {
        super(R.layout.item_live_list,data);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GetFocusLiveList.DataBean data) {
        helper.setText(R.id.tv_name, data.getHost_username())
                .setText(R.id.tv_content,data.getTitle());

        helper.setVisible(R.id.img_play,true);

        // Any other status sets no text, so tv_reading_num keeps what it showed before.
        switch(data.getStatus()){
            case 0:{
                helper.setText(R.id.tv_reading_num,data.getStarttime()+" 开播");
            }

            break;

            case 1:{
                helper.setText(R.id.tv_reading_num,"正在直播");
            }

            break;

            case 2:{
                helper.setText(R.id.tv_reading_num,"已结束");
            }

            break;
        }

        ImageView img_video = (ImageView) helper.getView(R.id.img_video);

        GlideUtils.loadImageView(mContext, data.getCover(), img_video);

        GlideUtils.loadImageViewRound(mContext, data.getHost_avatar(), (ImageView) helper.getView(R.id.img_head));

    }
}
