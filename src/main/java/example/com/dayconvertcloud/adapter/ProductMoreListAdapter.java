/*
 * Shows each product as a product_item row holding its title, with its logo loaded through
 * GlideUtils into img_goods.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetProductListData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class ProductMoreListAdapter extends BaseQuickAdapter<GetProductListData.DataBean, BaseViewHolder> {

    public ProductMoreListAdapter(List<GetProductListData.DataBean> data) {
        super(R.layout.product_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetProductListData.DataBean data) {
        helper.setText(R.id.tv_goods_name,data.getTitle());
        // Uses the unrounded GlideUtils loader, unlike the rounded avatar loads in the other
        // adapters of this package.
        GlideUtils.loadImageView(mContext,data.getLogo(),(ImageView)helper.getView(R.id.img_goods));
    }
}
