/*
 * Renders a product page as a multi-type list. The details item shows the summary. Each other item
 * is a section whose title, inner list adapter and "更多" target depend on its type. Sections read
 * the current product bean when bound, so upData followed by the full redraw rebuilds every inner
 * list.
 */
package example.com.dayconvertcloud.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.ArticleMoreActivity;
import example.com.dayconvertcloud.activity.AskingMoreActivity;
import example.com.dayconvertcloud.activity.LiveMoreActivity;
import example.com.dayconvertcloud.json.GetProductInfoData;
import example.com.dayconvertcloud.json.MultipleItem;
import example.com.dayconvertcloud.utils.WindowUtils;

/**
 * The four sections of a product page: details, questions, articles and videos. The lists come
 * from the product bean (replaced by upData); "更多" opens the product's full list. imgwidth is the
 * screen width in dp.
 */
public class ProductDetailsAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {
    private GetProductInfoData.DataBean product;
    private int imgwidth;

    public ProductDetailsAdapter(List<MultipleItem> data, GetProductInfoData.DataBean product, int imgwidth) {
        super(data);
        this.product = product;
        this.imgwidth = imgwidth;
        // The three section types share one layout, which must contain tv_title, rv_list and
        // tv_more. The details layout only needs tv_title and tv_summary.
        addItemType(MultipleItem.DETAILS, R.layout.item_product_details);
        addItemType(MultipleItem.ASKING, R.layout.item_product_section);
        addItemType(MultipleItem.ARTICLE, R.layout.item_product_section);
        addItemType(MultipleItem.LIVE, R.layout.item_product_section);
    }

    public void upData(GetProductInfoData.DataBean product) {
        this.product = product;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item) {
        if (item.getItemType() == MultipleItem.DETAILS) {
            helper.setText(R.id.tv_title, "产品详情").setText(R.id.tv_summary, product.getSummary());
            return;
        }
        // Each bind gives the possibly recycled inner list a new layout manager and a new adapter.
        // Nested scrolling is turned off so it moves with the outer list, and it is kept from
        // taking focus.
        RecyclerView rv = helper.getView(R.id.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setNestedScrollingEnabled(false);
        rv.setFocusable(false);
        final Class<?> more;
        switch (item.getItemType()) {
            case MultipleItem.ASKING:
                helper.setText(R.id.tv_title, "产品问答");
                // The width is worked out in dp, then converted to px. For example, imgwidth 360
                // gives (360 - 85) / 3 = 91 by integer division, and dp2px turns 91 into pixels.
                rv.setAdapter(new ProductTheoryAdapter(product.getQuestion(), WindowUtils.dp2px(mContext, (imgwidth - 85) / 3)));
                more = AskingMoreActivity.class;
                break;
            case MultipleItem.ARTICLE:
                helper.setText(R.id.tv_title, "相关文章");
                rv.setAdapter(new ArticleAdapter(product.getArticle(), imgwidth));
                more = ArticleMoreActivity.class;
                break;
            // Any item type other than details, questions and articles falls here and shows the
            // videos.
            default:
                helper.setText(R.id.tv_title, "相关视频");
                rv.setAdapter(new LiveAdapter(product.getVideo()));
                more = LiveMoreActivity.class;
                break;
        }
        helper.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, more);
                // company_id is read when tapped, so it follows a product set later by upData, and
                // it is sent as a String. product_id comes from the "id" extra of the hosting
                // screen, which requires mContext to be an Activity.
                intent.putExtra("company_id", "" + product.getCompany_id());
                intent.putExtra("product_id", ((Activity) mContext).getIntent().getStringExtra("id"));
                mContext.startActivity(intent);
            }
        });
    }
}
