/*
 * Binds question posts into item_questions_list rows with title, author, time, rounded avatar and
 * a discussion count with the suffix 讨论. Of the two divider views, tv_line is always shown and
 * tv_line2 always hidden. Posts with pictures get a NoScrollGridView backed by a new
 * ImageGridGeneralAdapter whose cells are imgwidth by imgwidth, and posts without pictures hide
 * the grid.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class CommunityPostAdapter extends BaseQuickAdapter<GetQuestionListData.DataBean,BaseViewHolder> {


    private  int imgwidth;

    /**
     * Overwritten on each bind that has pictures, so it refers only to the last such row.
     */
    private ImageGridGeneralAdapter imageGridGeneralAdapter;

    public CommunityPostAdapter(List<GetQuestionListData.DataBean> datas,int imgwidth) {
        super(R.layout.item_questions_list,datas);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionListData.DataBean data) {
        helper.setText(R.id.tv_content, data.getTitle())
                .setText(R.id.tv_name, data.getUsername())
                .setText(R.id.tv_time, data.getCtime())
                .setText(R.id.tv_pcounts, data.getPcounts()+"讨论")
                .setVisible(R.id.tv_line,true)
                .setVisible(R.id.tv_line2,false);

        GlideUtils.loadImageViewRound(mContext, data.getAvatar(), (ImageView) helper.getView(R.id.img_head));

        if (data.getPics().size()>0){
            helper.setVisible(R.id.gv_img,true);

            NoScrollGridView gv_img = (NoScrollGridView) helper.getView(R.id.gv_img);

            imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext,data.getPics(),imgwidth,imgwidth);
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridGeneralAdapter);
        }else{
            helper.setVisible(R.id.gv_img,false);
        }
    }
}
