/*
 * Binds balance history entries into list rows: each row shows the entry's remark and time, and
 * its amount with a plus or minus sign chosen from the entry's operate value.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetHistoryData;

import java.util.List;

public class BalanceRecordAdapter extends BaseQuickAdapter<GetHistoryData.DataBean,BaseViewHolder> {


    public BalanceRecordAdapter(List<GetHistoryData.DataBean> datas) {
        super(R.layout.item_balance_record, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetHistoryData.DataBean data) {
        helper.setText(R.id.tv_typename,data.getRemark())
                .setText(R.id.tv_time,data.getCtime());
        // Only a positive operate gets "+ "; zero or a negative value gets "- ". The money value
        // is printed unchanged after the sign, e.g. operate 1 and money 10 give "+ 10".
        if(data.getOperate()>0) {
            helper.setText(R.id.tv_money,"+ "+data.getMoney());
        }else{
            helper.setText(R.id.tv_money,"- "+data.getMoney());
        }
    }
}
