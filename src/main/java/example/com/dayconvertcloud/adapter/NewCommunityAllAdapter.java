/*
 * Shows community tags with a rounded icon, the tag name, and focus, post and today counts. Each
 * row has a focus button whose taps reach the base adapter's child click callback. The button is
 * hidden for tags the user already follows.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetAllTagsData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class NewCommunityAllAdapter extends BaseQuickAdapter<GetAllTagsData.DataBean.AllBean, BaseViewHolder> {
    public NewCommunityAllAdapter( List<GetAllTagsData.DataBean.AllBean> data) {
        super(R.layout.item_new_community_plate, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetAllTagsData.DataBean.AllBean data) {
        ImageView imageView = helper.getView(R.id.img_logo);
        GlideUtils.loadImageViewRound(mContext,data.getIcon(),imageView);
        // Each count is preceded by its label and a full-width colon, so focus_num 12 shows 关注：12.
        helper.setText(R.id.tv_name,data.getTag()).setText(R.id.tv_focus_num,"关注："+data.getFocus_num())
                .setText(R.id.tv_post_num,"话题："+data.getPost_num()).setText(R.id.tv_today_num,"今日："+data.getToday_num())
                .addOnClickListener(R.id.img_focus);
        // is_focus 1 hides the button, and 0 shows it with the add-focus icon. Any other value
        // changes neither, so the row keeps whatever state it had before.
        if (data.getIs_focus()==1){
            helper.setVisible(R.id.img_focus,false);
        }else if (data.getIs_focus()==0){
            helper.setVisible(R.id.img_focus,true)
                    .setImageResource(R.id.img_focus,R.mipmap.ic_addfocus);
        }
    }
}
