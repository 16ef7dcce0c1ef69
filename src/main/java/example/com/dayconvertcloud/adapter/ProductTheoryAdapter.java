/*
 * Renders product questions in the shared item_comments_view layout: asker name and avatar, title,
 * time, a talk icon, a reply label that reflects the comment count, and an optional grid of
 * attached pictures. The avatar and the reply label are registered as child-click targets for the
 * host. On each bind the picture grid gets a new ImageGridClickAdapter, built with the cell width
 * passed to the constructor.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetProductInfoData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class ProductTheoryAdapter extends BaseQuickAdapter<GetProductInfoData.DataBean.QuestionBean, BaseViewHolder> {
    /**
     * Passed twice to every ImageGridClickAdapter built here, once in each of its two size
     * arguments.
     */
    private int imgwidth;
    private ImageGridClickAdapter imageGridClickAdapter;

    public ProductTheoryAdapter(List<GetProductInfoData.DataBean.QuestionBean> data, int imgwidth) {
        super(R.layout.item_comments_view, data);
        this.imgwidth = imgwidth;
    }
    @Override
    protected void convert(BaseViewHolder helper, GetProductInfoData.DataBean.QuestionBean data) {
        helper.setText(R.id.tv_user_name,data.getUsername())
                .setText(R.id.tv_content,data.getTitle())
                .setText(R.id.tv_time,data.getCtime()+" · ")
                .setImageResource(R.id.img_type,R.mipmap.ic_talk)
                .addOnClickListener(R.id.icon_comment)
                .addOnClickListener(R.id.tv_reply);
        GlideUtils.loadImageViewRound(mContext,data.getAvatar(),(ImageView)helper.getView(R.id.icon_comment));

        // A count of 3 reads "3讨论"; a count of zero or less shows the join prompt instead.
        if(data.getComment_total()>0){
            helper.setText(R.id.tv_reply,data.getComment_total()+"讨论");
        }else {
            helper.setText(R.id.tv_reply,"加入讨论");
        }
        //多张图片
        if (data.getPics().size() > 0) {
            helper.setVisible(R.id.gv_img,true);
            NoScrollGridView gv_img =helper.getView(R.id.gv_img);
            imageGridClickAdapter=new ImageGridClickAdapter(mContext,data.getPics(),imgwidth,imgwidth);
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridClickAdapter);
        } else{
            helper.setVisible(R.id.gv_img,false);
        }
    }
}
