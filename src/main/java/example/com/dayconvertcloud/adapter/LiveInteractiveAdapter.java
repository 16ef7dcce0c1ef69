/*
 * Renders the live-room interaction stream: text, voice and image messages from a sender,
 * red-packet offers, and red-packet pickup notices. Each layout is registered under a number in
 * the constructor, and convert switches on getMessage_type_number, so each case fills the views
 * its layout provides. Every case except 17 shows the sender's name, time and rounded avatar on
 * the left side, which requires getUser() to return a user.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.ChatDataBean;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

/**
 * 直播间聊天和红包接收
 */

public class LiveInteractiveAdapter extends BaseMultiItemQuickAdapter<ChatDataBean, BaseViewHolder> {
    public LiveInteractiveAdapter(List<ChatDataBean> data) {
        super(data);
        addItemType(0, R.layout.item_live_chat_text);
        addItemType(2, R.layout.item_live_chat_voice);
        addItemType(3, R.layout.item_live_chat_image);
        addItemType(16, R.layout.item_live_chat_redpacket);
        addItemType(17, R.layout.item_live_chat_collect_redpacket);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatDataBean item) {
        switch (item.getMessage_type_number()) {
            case 0:
                helper.setText(R.id.tv_lift_name, item.getUser().getUsername())
                        .setText(R.id.tv_lift_time, item.getCtime());
                GlideUtils.loadImageViewRound(mContext, item.getUser().getAvatar(), (ImageView) helper.getView(R.id.img_lift));
                helper.setText(R.id.tv_content_l, item.getMessage());
                break;
            case 2:
                helper.setText(R.id.tv_lift_name, item.getUser().getUsername())
                        .setText(R.id.tv_lift_time, item.getCtime());
                GlideUtils.loadImageViewRound(mContext, item.getUser().getAvatar(), (ImageView) helper.getView(R.id.img_lift));
                // The duration gets a "''" suffix, so a time of 5 shows as 5''; voice_layout is
                // registered so the child-click listener can react to a tap on it.
                helper.setText(R.id.tv_voice_time, item.getTime() + "''")
                .addOnClickListener(R.id.voice_layout);
                break;
            case 3:
                helper.setText(R.id.tv_lift_name, item.getUser().getUsername())
                        .setText(R.id.tv_lift_time, item.getCtime());
                GlideUtils.loadImageViewRound(mContext, item.getUser().getAvatar(), (ImageView) helper.getView(R.id.img_lift));
                helper.addOnClickListener(R.id.img_content_l);
                // Only the first picture is shown; the list needs at least one entry, and that
                // entry is cast to String for loading.
                GlideUtils.loadImageView(mContext, (String) item.getPicture().get(0), (ImageView) helper.getView(R.id.img_content_l));
                break;
            case 16:
                // This follows the same rule as the chat list: orange_redbao_bg only when is_empty
                // and has_accept are both 0, otherwise orange_redbao_bg2.
                if (item.getIs_empty() == 0) {
                    if (item.getHas_accept() == 0) {
                        helper.setBackgroundRes(R.id.ll_red_open, R.drawable.orange_redbao_bg);
                    } else {
                        helper.setBackgroundRes(R.id.ll_red_open, R.drawable.orange_redbao_bg2);
                    }
                } else {
                    helper.setBackgroundRes(R.id.ll_red_open, R.drawable.orange_redbao_bg2);
                }
                helper.setText(R.id.tv_lift_name, item.getUser().getUsername())
                        .setText(R.id.tv_lift_time, item.getCtime())
                        .setText(R.id.tv_redwallet_msg, item.getRedwallet_msg())
                        .addOnClickListener(R.id.ll_red_open);
                GlideUtils.loadImageViewRound(mContext, item.getUser().getAvatar(), (ImageView) helper.getView(R.id.img_lift));
                break;
            case 17:
                // The pickup notice has no sender block and reads the username and amount directly
                // from the item, not from getUser().
                helper.setText(R.id.tv_time, item.getCtime())
                        .setText(R.id.tv_content, item.getUsername() + "领取到")
                        .setText(R.id.tv_content2, item.getMoney() + "元")
                        .setText(R.id.tv_content3, "红包");
                break;
        }
    }
}
