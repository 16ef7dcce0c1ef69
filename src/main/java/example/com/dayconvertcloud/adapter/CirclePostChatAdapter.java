/*
 * Shows circle chat messages in a multi-type list, with the layout chosen by item type and the
 * content filled by message_type_number. Every message is drawn in the left-hand views: the
 * right-hand container is hidden on each bind. The user-title label is handled only after
 * setShowTag(1), and only when the title is non-empty. Voice bubbles pick their background by
 * comparing the message uid with CINAPP's uid, and the voice and image views are registered as
 * child-click targets for the host.
 */
package example.com.dayconvertcloud.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.CircleChatDataBean;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class CirclePostChatAdapter extends BaseMultiItemQuickAdapter<CircleChatDataBean,BaseViewHolder> {

    private int isTag; //是否显示标签


    public CirclePostChatAdapter(List<CircleChatDataBean> data) {
        super(data);
        // 0: text, 2: voice, 3: image
        addItemType(0, R.layout.item_circle_chat_text);
        addItemType(2, R.layout.item_circle_chat_voice);
        addItemType(3, R.layout.item_circle_chat_image);
    }

    /**
     * Must be called before rows are bound for the label rule to apply. Nothing is refreshed here,
     * so a later change only affects rows bound afterwards.
     */
    public void setShowTag(int isTag){
        this.isTag = isTag;
    }


    @Override
    protected void convert(BaseViewHolder helper, CircleChatDataBean data) {
        helper.setText(R.id.tv_lift_name, data.getUser().getUsername())
                .setText(R.id.tv_lift_time, data.getCtime())
                .setVisible(R.id.ll_chat_l,true)
                .setVisible(R.id.ll_chat_r,false);

        GlideUtils.loadImageViewRound(mContext, data.getUser().getAvatar(), (ImageView) helper.getView(R.id.img_lift));

        if(isTag==1){
            if(TextUtils.isEmpty(data.getUser().getUser_title())){
                helper.setVisible(R.id.tv_label_l,false);
            }else{
                helper.setText(R.id.tv_label_l, data.getUser().getUser_title()).setVisible(R.id.tv_label_l,true);
            }
        }

        if(data.getUid()== CINAPP.getInstance().getUId()){

        }

        switch(data.getMessage_type_number()){
            case 0:{
                helper.setText(R.id.tv_content_l, data.getContent());
            }
            break;

            case 2:{
                // The duration is followed by two single quotes, e.g. a time of 5 shows as 5''.
                helper.setText(R.id.tv_voice_time_l,data.getTime()+"''")
                        .addOnClickListener(R.id.voice_layout_l);
                if(data.getUid()== CINAPP.getInstance().getUId()) {
                    helper.setBackgroundRes(R.id.voice_layout_l, R.drawable.circle_chat_voice_bg2);
                }else{
                    helper.setBackgroundRes(R.id.voice_layout_l,R.drawable.circle_chat_voice_bg);
                }
            }
            break;

            case 3:{
                helper.addOnClickListener(R.id.img_content_l);
                // Only the first picture is shown; an empty pics list leaves the image view
                // untouched.
                if(data.getPics().size()>0){
                    ImageView image = (ImageView)  helper.getView(R.id.img_content_l);
                    GlideUtils.loadImageView(mContext, data.getPics().get(0), image);
                    image.setFocusable(false);
                }
            }
            break;
        }

    }
}
