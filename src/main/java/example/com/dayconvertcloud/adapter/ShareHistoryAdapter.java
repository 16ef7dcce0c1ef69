/*
 * Lists share history entries, each item_share_history row showing the entry's mobile value in
 * tv_name and its ctime in tv_time.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetLiveBagData;

import java.util.List;

/**
 * 分享历史的Adapter
 */
public class ShareHistoryAdapter extends BaseQuickAdapter<GetLiveBagData.DataBean.HistoryBean, BaseViewHolder>  {
    public ShareHistoryAdapter(List<GetLiveBagData.DataBean.HistoryBean> data){
        super(R.layout.item_share_history,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, GetLiveBagData.DataBean.HistoryBean data) {
        // ctime is joined with an empty string so the text overload of setText is used; an int
        // passed bare would be read as a resource id.
        helper.setText(R.id.tv_name,data.getMobile())
                .setText(R.id.tv_time, data.getCtime()+"");
    }
}
