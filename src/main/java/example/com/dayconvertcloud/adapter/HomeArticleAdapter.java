/*
 * Renders home-page article rows in three layouts registered under item types 1 to 3. All three
 * share the title, author, read count, discussion count and time fields. convert fills those
 * shared fields first, then switches on the cover type to place one side image, one wide image
 * sized from imgwidth, or a grid of covers.
 */
package example.com.dayconvertcloud.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetIndexArticleData;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class HomeArticleAdapter extends BaseMultiItemQuickAdapter<GetIndexArticleData.DataBean, BaseViewHolder> {
    /**
     * Replaced on every type-3 bind, so it refers only to the grid adapter created last.
     */
    private ImageGridGeneralAdapter imageGridGeneralAdapter;
    private int imgwidth;

    public HomeArticleAdapter(List<GetIndexArticleData.DataBean> data, int imgwidth) {
        super(data);
        this.imgwidth = imgwidth;
        addItemType(1, R.layout.home_article_item1);
        addItemType(2, R.layout.home_article_item2);
        addItemType(3, R.layout.home_article_item3);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetIndexArticleData.DataBean data) {
        helper.setText(R.id.tv_title, data.getTitle())
                .setText(R.id.tv_name, data.getAuthor_name())
                .setText(R.id.tv_reading_num, data.getRead_count() + "")
                .setText(R.id.tv_reply_num, data.getComment_total() + "讨论")
                .setText(R.id.tv_time, data.getCreate_time() + "");

        switch (data.getCover_type()) {
            case 1:
                ImageView right_image = helper.getView(R.id.right_image);
                // Cases 1 and 2 need at least one cover entry, since get(0) throws on an empty
                // list.
                Glide.with(mContext).load(data.getCover().get(0)).into(right_image);
                break;
            case 2:
                ImageView img = helper.getView(R.id.image_main);
                ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(img.getLayoutParams());
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(margin9);
                // The height is half of imgwidth passed through dp2px; with imgwidth 360 the value
                // 180.0 is converted.
                layoutParams9.height = WindowUtils.dp2px(mContext, (float) (imgwidth * 0.5));
                img.setLayoutParams(layoutParams9);
                Glide.with(mContext).load(data.getCover().get(0)).into(img);
                break;
            case 3:
                NoScrollGridView gv_img = helper.getView(R.id.gv_img);
                // Integer division sets the cell sizes: with imgwidth 360, imgwidth2 = 320/3 = 106
                // and imgwidth3 = (int)(113 * 0.7) = 79, and both are then passed through dp2px.
                int imgwidth2 = (imgwidth - 40) / 3;
                int imgwidth3 = (int) (((imgwidth - 20) / 3) * 0.7);
                imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext, data.getCover(), WindowUtils.dp2px(mContext, imgwidth2), WindowUtils.dp2px(mContext,imgwidth3));
                gv_img.setFocusable(false);
                gv_img.setAdapter(imageGridGeneralAdapter);
                break;
        }
    }
}
