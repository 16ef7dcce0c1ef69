/*
 * Fills each row of an accepted-résumé list from GetAcceptResume.DataBean entries, using the
 * shared job_item_view layout and a round avatar.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetAcceptResume;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

@SuppressWarnings("all")
public class AcceptResumeAdapter extends BaseQuickAdapter<GetAcceptResume.DataBean,BaseViewHolder>{
    public AcceptResumeAdapter(List<GetAcceptResume.DataBean> data) {
        super(R.layout.job_item_view,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetAcceptResume.DataBean item) {
        // The job layout is reused, so its ids do not match the data. The job-name slot shows the
        // username, the salary slot the job name and the enterprise slot the school, followed by
        // city, education and creation time.
        helper.setText(R.id.tv_job_name,item.getUsername()).setText(R.id.tv_job_salary,item.getJob_name())
                .setText(R.id.tv_job_enterprise,item.getUser_school()).setText(R.id.tv_job_city,item.getUser_city())
                .setText(R.id.tv_job_edu,item.getUser_edu()).setText(R.id.tv_time,item.getCreate_time());
        GlideUtils.loadImageViewRound(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.img_head));
    }
}
