/*
 * Binds discussion answers into comment rows: author name, title, content, time, a rounded avatar,
 * a fixed discuss icon, and a reply label that shows the comment count or an invitation to join
 * when there are none. Pictures go into a NoScrollGridView through ImageGridClickAdapter. A touch
 * on an empty spot of that grid opens the reply screen with the whole answer when it has comments,
 * and otherwise the add-seminar screen for that answer. Clicks on ll_main go to the host through
 * the adapter's child-click listener.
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
import example.com.dayconvertcloud.activity.ReplyActivity;
import example.com.dayconvertcloud.json.GetAnswerListData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.NoScrollGridView;

import java.util.List;

public class DiscussAnswerAdapter extends BaseQuickAdapter<GetAnswerListData.DataBean,BaseViewHolder> {


    private  int imgwidth;

    private ImageGridClickAdapter imageGridClickAdapter;

    public DiscussAnswerAdapter(List<GetAnswerListData.DataBean> data,int imgwidth) {
        super(R.layout.item_comments_view,data);
        this.imgwidth = imgwidth;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GetAnswerListData.DataBean data) {
        helper.setText(R.id.tv_user_name, data.getUsername())
                .setText(R.id.tv_content, data.getContent())
                .setText(R.id.tv_user_type, data.getUsertitle())
                .setText(R.id.tv_time, data.getCtime() + " · ")
                .setImageResource(R.id.img_type, R.mipmap.ic_discuss)
                .addOnClickListener(R.id.ll_main);


        GlideUtils.loadImageViewRound(mContext, data.getUseravatar(), (ImageView) helper.getView(R.id.icon_comment));

        // For example, 3 comments show "3讨论"; zero or fewer show "加入讨论".
        if(data.getComment_total()>0){
            helper.setText(R.id.tv_reply, data.getComment_total()+"讨论");
        }else{
            helper.setText(R.id.tv_reply, "加入讨论");
        }

        if (data.getPics().size()>0){
            helper.setVisible(R.id.gv_img,true);

            NoScrollGridView gv_img = (NoScrollGridView) helper.getView(R.id.gv_img);

            imageGridClickAdapter = new ImageGridClickAdapter(mContext,data.getPics(),imgwidth,imgwidth);
            gv_img.setFocusable(false);
            gv_img.setAdapter(imageGridClickAdapter);


            // A new listener is set on every bind and captures this row's data, so a recycled grid
            // acts on the answer currently shown.
            gv_img.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent,View v) {
                        if(data.getComment_total()>0){
                            Intent intent = new Intent(mContext,ReplyActivity.class);
                            Bundle bundle = new Bundle();

                            // The whole answer is passed under "data" with putSerializable, so
                            // DataBean must be Serializable for this to compile.
                            bundle.putSerializable("data",data);

                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }else{
                            Intent intent = new Intent(mContext,AddSeminarActivity.class);
                            // The id is sent as a string under comment_id, with type fixed at 3.
                            intent.putExtra("comment_id",data.getId()+"");
                            intent.putExtra("type",3);
                            mContext.startActivity(intent);
                        }

                    return false;
                }
            });
        }else{
            helper.setVisible(R.id.gv_img,false);
        }
    }
}
