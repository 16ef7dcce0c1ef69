/*
 * Binds question posts into list rows showing title, author, time, avatar, discussion count and
 * the latest comment, plus a follow toggle icon. The toggle is hidden on the current user's own
 * posts, judged by comparing the post uid with CINAPP's uid. Otherwise it shows one of two icons
 * chosen by is_focus, and taps on it reach the host through the adapter's child-click listener.
 */
package example.com.dayconvertcloud.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetQuestionListData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class CirclePostListAdapter extends BaseQuickAdapter<GetQuestionListData.DataBean,BaseViewHolder> {


    public CirclePostListAdapter(List<GetQuestionListData.DataBean> datas) {
        super(R.layout.item_circle_post, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetQuestionListData.DataBean data) {
        // The discussion count gets the suffix 讨论, so 12 becomes "12讨论".
        helper.setText(R.id.tv_content, data.getTitle())
                .setText(R.id.tv_name, data.getUsername())
                .setText(R.id.tv_time, data.getCtime())
                .setText(R.id.tv_pcounts, data.getPcounts() + "讨论")
                .addOnClickListener(R.id.img_listen);


        GlideUtils.loadImageViewRound(mContext, data.getAvatar(), (ImageView) helper.getView(R.id.img_head));

        if(TextUtils.isEmpty(data.getLast_comment())){
            helper.setVisible(R.id.tv_reply,false);
        }else{
            helper.setVisible(R.id.tv_reply,true)
                    .setText(R.id.tv_reply,data.getLast_comment());
        }

        if(data.getUid()== CINAPP.getInstance().getUId()){
            helper.setVisible(R.id.img_listen,false);
        }else{
            helper.setVisible(R.id.img_listen,true);

            // Any is_focus other than 0 gets the ic_yst icon.
            if(data.getIs_focus()==0){
                helper.setImageResource(R.id.img_listen, R.mipmap.ic_st);
            }else{
                helper.setImageResource(R.id.img_listen, R.mipmap.ic_yst);
            }
        }
    }
}
