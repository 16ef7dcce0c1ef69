/*
 * Binds job listings into job_item_view rows. It copies name, salary, getName value, city,
 * education and creation time straight from each bean into text views, with no formatting.
 */
package example.com.dayconvertcloud.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetJobListData;

import java.util.List;

public class RecruitmentAdapter extends BaseQuickAdapter<GetJobListData.DataBean, BaseViewHolder> {


    public RecruitmentAdapter(List<GetJobListData.DataBean> data){
        super(R.layout.job_item_view,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, GetJobListData.DataBean data) {
        // All six texts are rewritten on every bind, so recycled rows keep no stale values; a null
        // getter value shows as empty text.
        helper.setText(R.id.tv_job_name,data.getJob_name())
                .setText(R.id.tv_job_salary,data.getJob_salary())
                .setText(R.id.tv_job_enterprise,data.getName())
                .setText(R.id.tv_job_city,data.getJob_city())
                .setText(R.id.tv_job_edu,data.getJob_edu())
                .setText(R.id.tv_time,data.getCreate_time());

    }

}
