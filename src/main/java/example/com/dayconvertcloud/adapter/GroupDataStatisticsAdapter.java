/*
 * Binds one row of monthly group statistics for each CollectBean: every item uses
 * item_group_data_statistics, and convert copies the month label and six counters into its text
 * views.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.CollectBean;

import java.util.List;

/**
 * 群数据统计
 */

public class GroupDataStatisticsAdapter extends BaseQuickAdapter<CollectBean, BaseViewHolder> {
    public GroupDataStatisticsAdapter(List<CollectBean> datas) {
        super(R.layout.item_group_data_statistics, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectBean data) {
        // Appending "" turns each value into a string, so the CharSequence setText overload is
        // used and a number is never read as a string resource id.
        helper.setText(R.id.tv_time,data.getMonth())
                .setText(R.id.tv_avag_entry_num,data.getAvag_entry_num()+"")
                .setText(R.id.tv_entry_num,data.getEntry_num()+"")
                .setText(R.id.tv_avag_reply_num,data.getAvag_reply_num()+"")
                .setText(R.id.tv_reply_num,data.getReply_num()+"")
                .setText(R.id.tv_avag_time,data.getAvag_time()+"")
                .setText(R.id.tv_line_time,data.getTime()+"");
    }
}
