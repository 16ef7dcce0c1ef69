/*
 * Lists circle posts with title, author, time, discussion count and rounded avatar. Each row has a
 * delete icon whose taps go to the base adapter's child click callback. The latest-comment line
 * appears only when the post has one.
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

public class MyCirclePostListAdapter extends BaseQuickAdapter<GetQuestionListData.DataBean, BaseViewHolder> {
    public MyCirclePostListAdapter( List<GetQuestionListData.DataBean> datas) {
        super(R.layout.item_circle_post, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionListData.DataBean data) {
        // The count is followed by 讨论, so 8 shows 8讨论. The img_listen view is given the delete
        // icon here and registered for child clicks.
        helper.setText(R.id.tv_content, data.getTitle()).setText(R.id.tv_name,data.getUsername())
                .setText(R.id.tv_time,data.getCtime()).setText(R.id.tv_pcounts,data.getPcounts()+"讨论")
                .setImageResource(R.id.img_listen,R.mipmap.ic_circle_delete).addOnClickListener(R.id.img_listen);
        ImageView imgHead = helper.getView(R.id.img_head);
        GlideUtils.loadImageViewRound(mContext,data.getAvatar(),imgHead);
        // The reply line is hidden when the last comment is null or empty. Visibility is set in
        // both branches so a recycled row never shows an earlier post's reply.
        if (TextUtils.isEmpty(data.getLast_comment())){
            helper.setVisible(R.id.tv_reply,false);
        }else{
            helper.setVisible(R.id.tv_reply,true).setText(R.id.tv_reply,data.getLast_comment());
        }
    }
}
