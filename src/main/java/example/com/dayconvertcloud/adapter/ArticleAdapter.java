/*
 * Article feed adapter with three row layouts registered as item types 1 to 3. Each row shows
 * title, author, read count, comment count and time, plus cover images laid out by the article's
 * cover_type. imgwidth, supplied by the owner, is treated as a dp width, and image sizes are
 * derived from it.
 */
package example.com.dayconvertcloud.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetProductInfoData;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

@SuppressWarnings("all")
public class ArticleAdapter extends BaseMultiItemQuickAdapter<GetProductInfoData.DataBean.ArticleBean,BaseViewHolder>{

    private int imgwidth;
    private ImageGridGeneralAdapter imageGridGeneralAdapter;

    public ArticleAdapter(List<GetProductInfoData.DataBean.ArticleBean> data,int imgwidth) {
        super(data);
        this.imgwidth = imgwidth;
        addItemType(1, R.layout.home_article_item1);
        addItemType(2, R.layout.home_article_item2);
        addItemType(3, R.layout.home_article_item3);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetProductInfoData.DataBean.ArticleBean item) {
        helper.setText(R.id.tv_title,item.getTitle())
        .setText(R.id.tv_name,item.getAuthor_name())
        .setText(R.id.tv_reading_num,""+item.getRead_count())
        .setText(R.id.tv_reply_num,item.getComment_total()+"讨论")
        .setText(R.id.tv_time,""+item.getCreate_time());
        // cover_type 1 loads the first cover into right_image and 2 loads it into image_main. Both
        // read cover index 0, so those articles need at least one cover.
        switch (item.getCover_type()){
            case 1:
                Glide.with(mContext).load(item.getCover().get(0)).into((ImageView) helper.getView(R.id.right_image));
                break;
            case 2:
                ImageView img = helper.getView(R.id.image_main);
                ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(img.getLayoutParams());
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(margin9);
                // The height is half the dp width converted to pixels; for example, imgwidth 360
                // gives dp2px(180).
                layoutParams9.height = WindowUtils.dp2px(mContext, (float) (imgwidth * 0.5));
                img.setLayoutParams(layoutParams9);
                Glide.with(mContext).load(item.getCover().get(0)).into(img);
                break;
            case 3:
                NoScrollGridView gv_img = helper.getView(R.id.gv_img);
                // Integer math for three tiles across. With imgwidth 360, (360-40)/3 gives 106 dp
                // for one size, and (340/3)*0.7, that is 113*0.7, gives 79 dp for the other. Both
                // are converted to pixels before being passed on.
                int imgwidth2 = (imgwidth - 40) / 3;
                int imgwidth3 = (int) (((imgwidth - 20) / 3) * 0.7);
                imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext,item.getCover(), WindowUtils.dp2px(mContext, imgwidth2),WindowUtils.dp2px(mContext, imgwidth3));
                gv_img.setFocusable(false);
                gv_img.setAdapter(imageGridGeneralAdapter);
                break;
        }

    }

}
