/*
 * Shows collected articles in one of three layouts chosen by item type, each with title, author,
 * time, read count and discussion count. The cover is drawn according to the bean's cover type.
 * Type 1 is a single side image, type 2 is a wide image whose height is half the given width, and
 * type 3 is a three-column grid of all cover images. The width passed in is treated as dp and
 * turned into pixels with dp2px before use.
 */
package example.com.dayconvertcloud.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetMyCollectionData;
import example.com.dayconvertcloud.utils.WindowUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class MyCollectionArticleAdapter extends BaseMultiItemQuickAdapter<GetMyCollectionData.DataBean, BaseViewHolder> {

    private ImageGridGeneralAdapter imageGridGeneralAdapter;
    private int imgwidth;
    public MyCollectionArticleAdapter(List<GetMyCollectionData.DataBean> data, int imgwidth) {
        super(data);
        this.imgwidth = imgwidth;
        // Item types 1 to 3 map to the three article layouts. The cover-type switch below looks up
        // right_image, image_main or gv_img, so each bean's layout must contain the view its case
        // reads.
        addItemType(1, R.layout.home_article_item1);
        addItemType(2, R.layout.home_article_item2);
        addItemType(3, R.layout.home_article_item3);

    }

    @Override
    protected void convert(BaseViewHolder helper, GetMyCollectionData.DataBean data) {
        helper.setText(R.id.tv_title,data.getTitle())
                .setText(R.id.tv_name,data.getAuthor_name()).setText(R.id.tv_time,data.getCreate_time())
                .setText(R.id.tv_reading_num,""+data.getRead_count())
                .setText(R.id.tv_reply_num,data.getComment_total()+"讨论");


        switch (data.getCover_type()){
            case 1:
                Glide.with(mContext).load(data.getCover().get(0)).into((ImageView) helper.getView(R.id.right_image));
                break;
            case 2:
                ImageView img = helper.getView(R.id.image_main);
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) img.getLayoutParams());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
                // The height is half the width in dp, so a width of 360 gives dp2px of 180. Width
                // and margins come from the copied original params.
                layoutParams.height = WindowUtils.dp2px(mContext,(float) (imgwidth*0.5));

                img.setLayoutParams(layoutParams);
                Glide.with(mContext).load(data.getCover().get(0)).into(img);
                break;
            case 3:
                NoScrollGridView gv_img = helper.getView(R.id.gv_img);
                // Each cell takes a third of the width after 40 dp of gaps, and its height is 0.7
                // of a third of the width minus 20. For a width of 360, integer division gives
                // 320/3 = 106 and (int)(113 * 0.7) = 79, both in dp before conversion.
                int imageWidth = (imgwidth -40)/3;
                int imageHeight = (int) ((imgwidth-20)/3*0.7);
                // A new grid adapter is built on every bind, and the field keeps only the most
                // recent one.
                imageGridGeneralAdapter = new ImageGridGeneralAdapter(mContext,data.getCover(), WindowUtils.dp2px(mContext, imageWidth),WindowUtils.dp2px(mContext, imageHeight));
                // Making the grid unfocusable leaves the row itself as the focus target, so the
                // nested grid does not take over the row's focus.
                gv_img.setFocusable(false);
                gv_img.setAdapter(imageGridGeneralAdapter);
                break;
        }
    }
}
