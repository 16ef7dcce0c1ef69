/*
 * Binds each of the user's own questions to the shared question-list row: title, author, time,
 * discussion count and round avatar. The divider is shown and the picture grid hidden.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetMyQuestionData;
import example.com.dayconvertcloud.utils.GlideUtils;

/**
 * Rows of the user's own questions, drawn like the question list rows (item_questions_list)
 * without the picture grid.
 */
public class MyQuestionsAdapter extends BaseQuickAdapter<GetMyQuestionData.DataBean, BaseViewHolder> {

    public MyQuestionsAdapter(List<GetMyQuestionData.DataBean> datas) {
        super(R.layout.item_questions_list, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetMyQuestionData.DataBean item) {
        // The count gets "讨论" appended, so 5 becomes "5讨论". Both visibilities are set on every
        // bind so a recycled row cannot keep another state.
        helper.setText(R.id.tv_content, item.getTitle())
                .setText(R.id.tv_name, item.getUsername())
                .setText(R.id.tv_time, item.getCtime())
                .setText(R.id.tv_pcounts, item.getPcounts() + "讨论")
                .setVisible(R.id.tv_line, true)
                .setVisible(R.id.gv_img, false);
        GlideUtils.loadImageViewRound(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.img_head));
    }
}
