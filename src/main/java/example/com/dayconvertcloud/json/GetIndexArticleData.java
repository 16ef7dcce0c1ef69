/*
 * Holds a list of article records for a multi-type list. Each record implements the adapter
 * library's MultiItemEntity, so a BaseRecyclerViewAdapterHelper multi-item adapter asks
 * getItemType for the record's view type and gets its cover_type. No field has a setter, so values
 * stay as filled, with 0 or null for anything missing.
 */
package example.com.dayconvertcloud.json;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class GetIndexArticleData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean implements MultiItemEntity {
        private int id;
        private String title;
        private String author_name;
        private int read_count;
        private int comment_total;
        private String create_time;
        private int cover_type;
        private List<String> cover;
        private String video_url;
        private String video_time;
        private int is_adv;
        private int link_type;
        private int link_id;
        private String link_url;
        private int admire_count;
        private String avatar;
        /**
         * Reuses the live detail type nested in GetQuestionBannerData, so any change to that class
         * also changes this field's shape.
         */
        private GetQuestionBannerData.DataBean.LiveDetailBean live_detail;

        public int getId() { return id; }
        public String getTitle() { return title; }
        public String getAuthor_name() { return author_name; }
        public int getRead_count() { return read_count; }
        public int getComment_total() { return comment_total; }
        public String getCreate_time() { return create_time; }
        public int getCover_type() { return cover_type; }
        public List<String> getCover() { return cover; }
        public String getVideo_url() { return video_url; }
        public String getVideo_time() { return video_time; }
        public int getIs_adv() { return is_adv; }
        public int getLink_type() { return link_type; }
        public int getLink_id() { return link_id; }
        public String getLink_url() { return link_url; }
        public int getAdmire_count() { return admire_count; }
        public String getAvatar() { return avatar; }
        public GetQuestionBannerData.DataBean.LiveDetailBean getLive_detail() { return live_detail; }

        /**
         * Returns cover_type unchanged, so a record with cover_type 2 gets view type 2 and one
         * with no cover_type gets 0.
         */
        @Override
        public int getItemType() { return cover_type; }
    }
}
