/*
 * Binds answers to item_answer_list rows showing content, user name, avatar and a like icon chosen
 * by is_admire, plus a grid of the answer's pictures when it has any. Taps on the like icon go to
 * the child-click listener.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetAnswerListData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

@SuppressWarnings("all")
public class AnswerListAdapter extends BaseQuickAdapter<GetAnswerListData.DataBean,BaseViewHolder> {

    private ImageGridGeneralAdapter imageGridGeneralAdapter;
    /**
     * Size passed as both dimension arguments to each picture grid's adapter, supplied by the
     * owner.
     */
    private int imgwidth;

    public AnswerListAdapter(List<GetAnswerListData.DataBean> datas,int imgwidth) {
        super(R.layout.item_answer_list,datas);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetAnswerListData.DataBean item) {
        helper.setText(R.id.tv_content,item.getContent())
                .setText(R.id.tv_user_name,item.getUsername())
                .addOnClickListener(R.id.img_like);
        // is_admire 0 shows the plain like icon, and any other value shows the filled one.
        if(item.getIs_admire() == 0){
            helper.setImageResource(R.id.img_like,R.mipmap.ic_like);
        }else {
            helper.setImageResource(R.id.img_like, R.mipmap.ic_like2);
        }
        if(item.getPics().size() > 0){
            helper.setVisible(R.id.gv_img,true);
            NoScrollGridView gv_img = helper.getView(R.id.gv_img);
            // Each bound row gets a new grid adapter holding its own answer's pictures. The field
            // only keeps the latest one.
            imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext,item.getPics(),imgwidth,imgwidth);
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridGeneralAdapter);
        }else {
            // Hiding the grid here keeps a reused row from showing the previous answer's pictures.
            helper.setVisible(R.id.gv_img,false);
        }
        GlideUtils.loadImageViewRound(mContext, item.getUseravatar(), (ImageView) helper.getView(R.id.img_lift));
    }
}
