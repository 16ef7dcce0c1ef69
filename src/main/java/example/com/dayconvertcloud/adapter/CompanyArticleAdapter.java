/*
 * Binds company article entries into one of three layouts, and fills title, author, read count and
 * a discussion count on every row. The cover is laid out by cover_type: one image into
 * right_image, one image whose height is half of imgwidth, or a three-column grid of covers sized
 * from imgwidth. imgwidth is treated as a dp value and converted with WindowUtils.dp2px before
 * use.
 */
package example.com.dayconvertcloud.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetCompanyIndexData;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class CompanyArticleAdapter extends BaseMultiItemQuickAdapter<GetCompanyIndexData.DataBean.ArticleBean,BaseViewHolder> {

    private ImageGridGeneralAdapter imageGridGeneralAdapter;

    private  int imgwidth;

    public CompanyArticleAdapter(List<GetCompanyIndexData.DataBean.ArticleBean> data,int imgwidth) {
        super(data);

        this.imgwidth = imgwidth;

        // 1: one picture, 2: big picture, 3: three pictures
        addItemType(1, R.layout.home_article_item1);
        addItemType(2, R.layout.home_article_item2);
        addItemType(3, R.layout.home_article_item3);

    }

    @Override
    protected void convert(BaseViewHolder helper, GetCompanyIndexData.DataBean.ArticleBean data) {
        helper.setText(R.id.tv_title,data.getTitle())
                .setText(R.id.tv_name,data.getAuthor_name())
                .setText(R.id.tv_reading_num,data.getRead_count()+"")
                .setText(R.id.tv_reply_num,data.getComment_total()+"讨论");

        switch (data.getCover_type()){
            case 1:

                // Cases 1 and 2 read cover.get(0), so those articles need at least one cover
                // entry.
                Glide.with(mContext).load(data.getCover().get(0)).into((ImageView) helper.getView(R.id.right_image));

                break;

            case 2:

                ImageView img = (ImageView) helper.getView(R.id.image_main);
                // The current layout params are copied into LinearLayout params, which keeps the
                // margins while only the height is replaced.
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(img.getLayoutParams());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
                layoutParams.height = WindowUtils.dp2px(mContext,(float)(imgwidth * 0.5));
                img.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件img
                Glide.with(mContext).load(data.getCover().get(0)).into(img);
                break;

            case 3:
                NoScrollGridView gv_img = (NoScrollGridView) helper.getView(R.id.gv_img);
                gv_img.setFocusable(false);

                // With imgwidth 360, itemWidth is (360-40)/3 = 106, and itemHeight is
                // (int)((340/3)*0.7) = (int)(113*0.7) = 79. Both use integer dp before dp2px, and
                // the width subtracts 40 while the height subtracts 20.
                int itemWidth = (imgwidth-40)/3;
                int itemHeight = (int) (((imgwidth-20)/3)*0.7);

                imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext,data.getCover(), WindowUtils.dp2px(mContext,itemWidth),WindowUtils.dp2px(mContext,itemHeight));
                gv_img.setAdapter(imageGridGeneralAdapter);

                break;

        }
    }
}
