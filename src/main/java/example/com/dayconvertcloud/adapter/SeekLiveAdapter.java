/*
 * Binds article entries into live_view2 rows with title, author, creation time and duration text.
 * It loads the first cover URL into the thumbnail with Glide directly rather than through
 * GlideUtils.
 */
package example.com.dayconvertcloud.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.json.GetIndexArticleData;

import java.util.List;

public class SeekLiveAdapter extends BaseQuickAdapter<GetIndexArticleData.DataBean, BaseViewHolder>  {

    public SeekLiveAdapter(List<GetIndexArticleData.DataBean> data) {
        super(R.layout.live_view2, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, GetIndexArticleData.DataBean data) {
        helper.setText(R.id.tv_live_title, data.getTitle())
                .setText(R.id.tv_live_name, data.getAuthor_name())
                .setText(R.id.tv_live_time, data.getCreate_time())
                .setText(R.id.tv_play_time,data.getVideo_time());

        ImageView img_video=(ImageView) helper.getView(R.id.image_live);
        // Reads index 0 of getCover, so each bean needs at least one cover entry; on an empty list
        // get(0) throws IndexOutOfBoundsException.
        Glide.with(mContext)
                .load(data.getCover().get(0))
                .into(img_video);
    }
}
