/*
 * Shows one row per mixed-live entry with the user's name and rounded avatar. A mode value, set at
 * construction or through setType, decides whether each row shows its tv_ok button. Taps on that
 * button go to the base adapter's child click callback.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.SocketMessage;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class MaiListAdapter extends BaseQuickAdapter<SocketMessage.DataBean.MixLiveListBean, BaseViewHolder> {

    /**
     * Mode flag: 0 hides tv_ok in every row, and any other value shows it. setType does not
     * refresh the rows itself, so rows redraw with the new mode only after a notify.
     */
    private int type;

    public MaiListAdapter( List<SocketMessage.DataBean.MixLiveListBean> data,int type) {
        super(R.layout.mai_pop_itemview, data);
        this.type = type;
    }
    public void setType(int type){
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, SocketMessage.DataBean.MixLiveListBean data) {
        helper.setText(R.id.tv_name, data.getUsername()).addOnClickListener(R.id.tv_ok);
        ImageView img_video = helper.getView(R.id.img_head);
        GlideUtils.loadImageViewRound(mContext,data.getAvatar(),img_video);
        if (type==0){
            helper.setVisible(R.id.tv_ok,false);
        }else{
            helper.setVisible(R.id.tv_ok,true);
        }
    }
}
