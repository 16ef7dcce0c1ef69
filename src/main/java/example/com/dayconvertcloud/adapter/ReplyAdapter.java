/*
 * Renders answers to a question in item_comments_view, the layout ProductTheoryAdapter also uses.
 * It fills in the commenter name, title, avatar, comment text and time, with an answer icon.
 * Unlike that adapter, it hides the reply label on every row while still registering it as a click
 * target. Attached pictures go into a grid built with the cell width given at construction.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetQuestionComments;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class ReplyAdapter extends BaseQuickAdapter<GetQuestionComments.DataBean, BaseViewHolder> {
    private int imgwidth;
    private ImageGridClickAdapter imageGridClickAdapter;

    public ReplyAdapter(List<GetQuestionComments.DataBean> data, int imgwidth) {
        super(R.layout.item_comments_view, data);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionComments.DataBean data) {
        // tv_reply is hidden yet still wired for clicks, so taps on it reach the host only if
        // something makes it visible again.
        helper.setText(R.id.tv_user_name,data.getUsername())
                .setText(R.id.tv_content,data.getComment())
                .setText(R.id.tv_time,data.getCtime())
                .setText(R.id.tv_user_type,data.getUsertitle())
                .setImageResource(R.id.img_type,R.mipmap.ic_answer)
                .setVisible(R.id.tv_reply,false)
                .addOnClickListener(R.id.icon_comment)
                .addOnClickListener(R.id.tv_reply);

        GlideUtils.loadImageViewRound(mContext,data.getUseravatar(),(ImageView)helper.getView(R.id.icon_comment));

        //多张图片
        if (data.getPics().size() > 0) {
            // Visibility is set in both branches because rows are recycled; a row without pictures
            // must not show an earlier row's grid.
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
