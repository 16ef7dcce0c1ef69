/*
 * Lists circle posts, filling each row with title, author, time, discussion count, avatar, latest
 * reply and a follow icon. img_listen is registered for child clicks, so a listener set on the
 * adapter handles taps on it.
 */
package example.com.dayconvertcloud.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

/**
 * 听圈帖子
 */

public class ListenCirclePostAdapter extends BaseQuickAdapter<GetQuestionListData.DataBean,BaseViewHolder>{
    public ListenCirclePostAdapter(List<GetQuestionListData.DataBean> datas) {
        super(R.layout.item_circle_post, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionListData.DataBean item) {
        helper.setText(R.id.tv_content,item.getTitle())
                .setText(R.id.tv_name,item.getUsername())
                .setText(R.id.tv_time,item.getCtime())
                .setText(R.id.tv_pcounts,item.getPcounts()+"讨论")
                .addOnClickListener(R.id.img_listen);
        GlideUtils.loadImageViewRound(mContext,item.getAvatar(),(ImageView)helper.getView(R.id.img_head));
         // Both branches set visibility because rows are recycled; without the true branch, a row
         // reused from an item with no reply would keep tv_reply hidden.
         if (TextUtils.isEmpty(item.getLast_comment())){
             helper.setVisible(R.id.tv_reply,false);
         }else {
             helper.setVisible(R.id.tv_reply,true)
                     .setText(R.id.tv_reply,item.getLast_comment());
         }
        // An is_focus of 0 picks ic_st; any other value, not only 1, picks ic_yst.
        if (item.getIs_focus()==0){
            helper.setImageResource(R.id.img_listen,R.mipmap.ic_st);
        }else {
            helper.setImageResource(R.id.img_listen,R.mipmap.ic_yst);
        }
    }
}
