/*
 * Fills each item_personnel_data_statistics row from one bean: its month label, entry count, reply
 * count and time.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.CollectBean;

import java.util.List;

public class PersonnelDataStatisticsAdapter extends BaseQuickAdapter<CollectBean, BaseViewHolder> {

    public PersonnelDataStatisticsAdapter( List<CollectBean> datas) {
        super(R.layout.item_personnel_data_statistics,datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectBean data) {
        // The numbers are joined with an empty string so the text overload of setText runs; a bare
        // int would be read as a string resource id.
        helper.setText(R.id.tv_time,data.getMonth())
                .setText(R.id.tv_entry_num,data.getEntry_num()+"")
                .setText(R.id.tv_reply_num,data.getReply_num()+"")
                .setText(R.id.tv_line_time,data.getTime()+"");

    }
}
