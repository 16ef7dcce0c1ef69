/*
 * Renders circle home posts as cards with the post's text fields, a rounded avatar, a new-message
 * marker, a type icon picked by link_type, and an image grid when the post has pictures. The grid
 * is a NoScrollGridView fed by a new ImageGridGeneralAdapter on each bind, with every cell
 * imgwidth by imgwidth, so the width given to the constructor sets the thumbnail size for all
 * posts.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetCircleHomeRecIndex;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class CircleHomePostAdapter extends BaseQuickAdapter<GetCircleHomeRecIndex.DataBean,BaseViewHolder> {

    /**
     * Holds only the grid adapter built during the most recent bind that had pictures.
     */
    private ImageGridGeneralAdapter imageGridGeneralAdapter;

    private int imgwidth;

    public CircleHomePostAdapter(List<GetCircleHomeRecIndex.DataBean> datas, int imgwidth) {
        super(R.layout.item_circle_home_post, datas);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetCircleHomeRecIndex.DataBean data) {
        // The counts are concatenated with an empty string so that setText receives text; a bare
        // int would be taken as a string resource id.
        helper.setText(R.id.tv_content, data.getTitle())
                .setText(R.id.tv_name, data.getUsername())
                .setText(R.id.tv_time, data.getCtime())
                .setText(R.id.tv_pcounts, data.getPcounts() + "")
                .setText(R.id.tv_people, data.getEntry_num() + "");

        GlideUtils.loadImageViewRound(mContext, data.getAvatar(), (ImageView) helper.getView(R.id.img_head));

        // The marker is shown for any positive new_count and hidden otherwise. Both branches are
        // needed because rows are recycled.
        if(data.getNew_count()>0){
            helper.setVisible(R.id.tv_newmessage_num,true);
        }else{
            helper.setVisible(R.id.tv_newmessage_num,false);
        }

        // For a link_type other than 1 to 4 no icon is set here, so img_type keeps its current
        // image.
        switch (data.getLink_type()){
            case 1:{
                helper.setImageResource(R.id.img_type,R.mipmap.ic_wfbd);
            }

            break;

            case 2:{
                helper.setImageResource(R.id.img_type,R.mipmap.ic_wcyd);
            }

            break;
            case 3:{
                helper.setImageResource(R.id.img_type,R.mipmap.ic_yqwhdd);
            }

            break;
            case 4:{
                helper.setImageResource(R.id.img_type,R.mipmap.ic_wstd);
            }

            break;
        }

        if (data.getPics().size()>0){
            helper.setVisible(R.id.gv_img,true);

            NoScrollGridView gv_img = (NoScrollGridView) helper.getView(R.id.gv_img);

            imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext,data.getPics(), imgwidth, imgwidth);
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridGeneralAdapter);
        }else{
            helper.setVisible(R.id.gv_img,false);
        }
    }
}
