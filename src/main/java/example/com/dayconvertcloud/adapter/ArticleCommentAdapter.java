/*
 * Binds question entries to comment rows with name, title, question text, time, avatar and a reply
 * label, and shows the question's pictures in a grid when it has any. Taps on the row body go to
 * the child-click listener. A touch that the grid reports as off any picture opens the discussion
 * screen if the question already has comments, or the add-seminar screen otherwise.
 */
package example.com.dayconvertcloud.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.AddSeminarActivity;
import example.com.dayconvertcloud.activity.DiscussActivity;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

@SuppressWarnings("all")
public class ArticleCommentAdapter extends BaseQuickAdapter<GetQuestionListData.DataBean,BaseViewHolder>{

    private ImageGridClickAdapter imageGridClickAdapter;
    private int imgwidth;

    public ArticleCommentAdapter( List<GetQuestionListData.DataBean> data,int imgwidth) {
        super(R.layout.item_comments_view,data);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GetQuestionListData.DataBean item) {
        helper.setText(R.id.tv_user_name,item.getUsername())
                .setText(R.id.tv_user_type,item.getUsertitle())
                .setText(R.id.tv_content,item.getTitle())
                .setText(R.id.tv_time,item.getCtime()+" · ")
                .addOnClickListener(R.id.ll_main)
        ;
        GlideUtils.loadImageViewRound(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.icon_comment));
        // With comment_total 3 the label reads "3讨论"; with 0 it becomes "加入讨论".
        if(item.getComment_total()>0){
            helper.setText(R.id.tv_reply,item.getComment_total()+"讨论");
        }else {
            helper.setText(R.id.tv_reply,"加入讨论");
        }
        if(item.getPics().size() > 0){
            helper.setVisible(R.id.gv_img,true);
            NoScrollGridView gv_img = helper.getView(R.id.gv_img);
            imageGridClickAdapter = new ImageGridClickAdapter(mContext,item.getPics(),imgwidth,imgwidth);
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridClickAdapter);
            // The item is final so that this listener opens screens for the entry this row was
            // bound with.
            gv_img.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent, View view) {
                    if(item.getComment_total() > 0){
                        Intent intent = new Intent(mContext, DiscussActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole entry is passed as a Serializable extra under "data", so
                        // DataBean has to remain serializable.
                        bundle.putSerializable("data", item);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mContext, AddSeminarActivity.class);
                        // The id is sent as a string under "post_id", together with type 2.
                        intent.putExtra("post_id",item.getId()+"");
                        intent.putExtra("type",2);
                        mContext.startActivity(intent);
                    }
                    // false is returned to the grid whichever screen was opened.
                    return false;
                }
            });
        }else {
            helper.setVisible(R.id.gv_img,false);
        }
    }

}
