/*
 * Uses the circle home post card layout, item_circle_home_post, but fills it with question posts.
 * Title, author, time, counts and avatar are set, and the type row ll_type is always hidden.
 * Pictures go into a NoScrollGridView through a new ImageGridGeneralAdapter whose cells are
 * imgwidth square.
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

public class CirclePostListAdapter2 extends BaseQuickAdapter<GetQuestionListData.DataBean,BaseViewHolder> {



    private ImageGridGeneralAdapter imageGridGeneralAdapter;

    private  int imgwidth;

    public CirclePostListAdapter2(List<GetQuestionListData.DataBean> datas, int imgwidth) {
        super(R.layout.item_circle_home_post, datas);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionListData.DataBean data) {

        // Counts are turned into strings before setText so they are not taken as string resource
        // ids.
        helper.setText(R.id.tv_content, data.getTitle())
                .setText(R.id.tv_name, data.getUsername())
                .setText(R.id.tv_time, data.getCtime())
                .setText(R.id.tv_pcounts, data.getPcounts() + "")
                .setText(R.id.tv_people, data.getEntry_num() + "")
                .setVisible(R.id.ll_type,false);

        GlideUtils.loadImageViewRound(mContext, data.getAvatar(), (ImageView) helper.getView(R.id.img_head));

        // The grid must be hidden when pics is empty, because recycled rows may still show a
        // previous post's pictures.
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
