/*
 * Fills each message row with the entry's time, title and content through the base adapter's
 * single fixed layout, with no image or click handling.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetMyReplyMessageList;

import java.util.List;

public class MyAllMessageAdapter extends BaseQuickAdapter<GetMyReplyMessageList.DataBean, BaseViewHolder> {


    public MyAllMessageAdapter( List<GetMyReplyMessageList.DataBean> data) {
        super(R.layout.item_my_allmessage, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, GetMyReplyMessageList.DataBean data) {
        // The chained setters rewrite all three text views on each bind, so no text carries over
        // from a recycled row.
        helper.setText(R.id.tv_time, data.getCtime()).setText(R.id.tv_title, data.getTitle())
                .setText(R.id.tv_content, data.getContent());
    }
}
