/*
 * Lists user accounts in item_user_acconunt rows with name and round avatar. It shows the tv_tag
 * marker only on the row whose id equals the uid held by the CINAPP instance.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class UserAccountAdapter extends BaseQuickAdapter<UserInfo.DataBean, BaseViewHolder> {

    public UserAccountAdapter(List<UserInfo.DataBean> data) {
        super(R.layout.item_user_acconunt, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo.DataBean data) {
        helper.setText(R.id.tv_name,data.getUsername());
        GlideUtils.loadImageViewRound(mContext,data.getAvatar(),(ImageView)helper.getView(R.id.img_main));
        // Both branches set visibility because a recycled row could otherwise keep the marker from
        // the account it showed before.
        if(data.getId()== CINAPP.getInstance().getUId()){
            helper.setVisible(R.id.tv_tag,true);
        }else {
            helper.setVisible(R.id.tv_tag,false);
        }
    }
}
