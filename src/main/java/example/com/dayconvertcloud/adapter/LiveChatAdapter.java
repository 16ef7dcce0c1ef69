/*
 * Renders live-room chat with three row kinds: plain messages, red-packet offers and red-packet
 * pickup notices. Layouts are registered per item type, while convert switches on
 * getMessage_type_number, so each case expects the views of the layout registered under the same
 * number.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.ChatDataBean;

import java.util.List;

/**
 * 直播间聊天
 */

public class LiveChatAdapter extends BaseMultiItemQuickAdapter<ChatDataBean, BaseViewHolder> {
    public LiveChatAdapter(List<ChatDataBean> data) {
        super(data);
        addItemType(0, R.layout.item_live_chat);
        addItemType(16, R.layout.item_live_chat_redpacket2);
        addItemType(17, R.layout.item_live_chat_collect_redpacket2);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatDataBean item) {
        switch (item.getMessage_type_number()) {
            case 0:
                helper.setText(R.id.tv_name,item.getUser().getUsername()+": ")
                        .setText(R.id.tv_comments,item.getMessage());
                break;
            case 16:
                // Only a packet that is not empty and not yet accepted gets orange_redbao_bg;
                // is_empty 0 with has_accept 1, or any is_empty other than 0, falls to
                // orange_redbao_bg2.
                if (item.getIs_empty() == 0) {
                    if (item.getHas_accept() == 0) {
                        helper.setBackgroundRes(R.id.ll_red_open, R.drawable.orange_redbao_bg);
                    } else {
                        helper.setBackgroundRes(R.id.ll_red_open, R.drawable.orange_redbao_bg2);
                    }
                } else {
                    helper.setBackgroundRes(R.id.ll_red_open, R.drawable.orange_redbao_bg2);
                }
                helper.setText(R.id.tv_time, item.getCtime()).
                        setText(R.id.tv_redwallet_msg, item.getRedwallet_msg())
                        .addOnClickListener(R.id.ll_red_open);
                break;
            case 17:
                // The notice is split over three views: the username plus "领取到", the amount plus
                // "元", and the fixed "红包".
                helper.setText(R.id.tv_time, item.getCtime())
                        .setText(R.id.tv_content, item.getUsername() + "领取到")
                        .setText(R.id.tv_content2, item.getMoney() + "元")
                        .setText(R.id.tv_content3, "红包");
                break;
        }
    }
}
