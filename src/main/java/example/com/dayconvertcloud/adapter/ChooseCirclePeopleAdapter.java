/*
 * Fills each row of a people list with the user's name and a rounded avatar that GlideUtils loads
 * from the avatar address.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetUserListData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class ChooseCirclePeopleAdapter extends BaseQuickAdapter<GetUserListData.DataBean,BaseViewHolder> {

    public ChooseCirclePeopleAdapter(List<GetUserListData.DataBean> datas) {
        super(R.layout.item_choose_people, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetUserListData.DataBean data) {
        helper.setText(R.id.tv_name, data.getUsername());

        // The view is fetched from the holder and cast to ImageView, so img_head in
        // item_choose_people must be an ImageView or the cast fails.
        GlideUtils.loadImageViewRound(mContext, data.getAvatar(), (ImageView) helper.getView(R.id.img_head));
    }
}
