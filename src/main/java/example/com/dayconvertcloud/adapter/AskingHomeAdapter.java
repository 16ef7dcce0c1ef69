/*
 * Binds questions to item_questions_list rows with title, author, time, discussion count, a
 * separator line set visible and a round avatar. A picture grid is shown only when the question
 * has pictures.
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

@SuppressWarnings("all")
public class AskingHomeAdapter extends BaseQuickAdapter<GetQuestionListData.DataBean, BaseViewHolder> {

    private ImageGridGeneralAdapter imageGridGeneralAdapter;
    private int imgwidth;

    public AskingHomeAdapter(List<GetQuestionListData.DataBean> datas, int imgwidth) {
        super(R.layout.item_questions_list,datas);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionListData.DataBean item) {
        helper.setText(R.id.tv_content,item.getTitle())
                .setText(R.id.tv_name,item.getUsername())
                .setText(R.id.tv_time,item.getCtime())
                .setText(R.id.tv_pcounts,item.getPcounts()+"讨论")
                .setVisible(R.id.tv_line,true);
        GlideUtils.loadImageViewRound(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.img_head));
        // Each row either hides the grid or gets a fresh grid adapter with imgwidth for both
        // sizes, so a reused row never keeps another question's images.
        if(item.getPics().size() > 0){
            helper.setVisible(R.id.gv_img,true);
            NoScrollGridView gv_img = helper.getView(R.id.gv_img);
            imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext,item.getPics(),imgwidth,imgwidth);
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridGeneralAdapter);
        }else {
            helper.setVisible(R.id.gv_img,false);
        }
    }
}
