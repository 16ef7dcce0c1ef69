/*
 * Shows a teacher's chat threads: each item_teacher_chat_list row gives the bean's refer_username
 * and refer_avatar, the last_time value and the last_msg text.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetTeacherChatListData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

/** 教师的聊天列表
 *
 */
public class TeacherChatListAdapter extends BaseQuickAdapter<GetTeacherChatListData.DataBean, BaseViewHolder> {

    public TeacherChatListAdapter(List<GetTeacherChatListData.DataBean> data) {
        super(R.layout.item_teacher_chat_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetTeacherChatListData.DataBean data) {
        helper.setText(R.id.tv_name, data.getRefer_username())
                .setText(R.id.tv_time, data.getLast_time())
                .setText(R.id.tv_content, data.getLast_msg());
        // The avatar goes through the rounded GlideUtils loader into img_head after the texts are
        // set; no child view is registered for clicks here.
        GlideUtils.loadImageViewRound(mContext,data.getRefer_avatar(),(ImageView)helper.getView(R.id.img_head) );
    }
}
