/*
 * Binds requests to join a group. Each row shows the time, a line joining the username, "申请加入" and
 * the group name, the reason and the group logo. Taps on the refuse and accept buttons go to the
 * child-click listener, which can use the row position to find the request.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetRecordMessageData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

@SuppressWarnings("all")
public class ApplyGroupVerifyAdapter extends BaseQuickAdapter<GetRecordMessageData.DataBean,BaseViewHolder>{
    public ApplyGroupVerifyAdapter(List<GetRecordMessageData.DataBean> data) {
        super(R.layout.item_apply_group_verify,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetRecordMessageData.DataBean item) {
        helper.setText(R.id.tv_time,item.getCtime())
                .setText(R.id.tv_content,item.getUsername()+"申请加入"+item.getGroup_name())
                .setText(R.id.tv_reason,item.getRemark())
                .addOnClickListener(R.id.tv_refuse)
                .addOnClickListener(R.id.tv_accept);
        GlideUtils.loadImageViewRound(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.img_glogo));
        // Status decides which controls show. 0 hides both buttons and shows "已拒绝", 1 hides them
        // and shows "已接受", and 2 shows only the accept button with the state label hidden.
        switch (item.getStatus()){
            case 0:
                helper.setVisible(R.id.tv_refuse,false)
                .setVisible(R.id.tv_accept,false)
                .setVisible(R.id.tv_state,true)
                .setText(R.id.tv_state,"已拒绝");
                break;
            case 1:
                helper.setVisible(R.id.tv_refuse,false)
                .setVisible(R.id.tv_accept,false)
                .setVisible(R.id.tv_state,true)
                .setText(R.id.tv_state,"已接受");
                break;
            case 2:
                helper.setVisible(R.id.tv_refuse,false)
                .setVisible(R.id.tv_accept,true)
                .setVisible(R.id.tv_state,false);
                break;
        }
    }

}
