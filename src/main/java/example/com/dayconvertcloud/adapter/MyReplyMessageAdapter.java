/*
 * Shows reply messages in one fixed layout per row: the sender's name and rounded avatar, the
 * time, the shown content and the linked content. It has no click handling.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetMyReplyMessageList;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class MyReplyMessageAdapter extends BaseQuickAdapter<GetMyReplyMessageList.DataBean, BaseViewHolder> {


    public MyReplyMessageAdapter(List<GetMyReplyMessageList.DataBean> data) {
        super(R.layout.item_my_replymessage, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, GetMyReplyMessageList.DataBean data) {
        // The name and avatar are read from the from_username and from_avatar fields, not from any
        // user field on the row.
        helper.setText(R.id.tv_name, data.getFrom_username()).setText(R.id.tv_time, data.getCtime())
                .setText(R.id.tv_content, data.getShow_content()).setText(R.id.tv_link_content, data.getLink_content());
        ImageView img_head = helper.getView(R.id.img_head);
        GlideUtils.loadImageViewRound(mContext,data.getFrom_avatar(),img_head);
    }
}
