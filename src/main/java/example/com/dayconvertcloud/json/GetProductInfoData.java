/*
 * Holds one product's detail in a single data object that also nests a company contact, question,
 * article and video lists, and a picture list. All four lists start empty, so their getters return
 * empty lists rather than null unless filling replaces them. Article entries implement the adapter
 * library's MultiItemEntity so a multi-item adapter can choose their layout by cover_type.
 */
package example.com.dayconvertcloud.json;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.List;

public class GetProductInfoData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String title;
        private String summary;
        private String logo;
        private String company_name;
        private int company_id;
        /**
         * tags is held as a single String while pics is a list.
         */
        private String tags;
        private List<String> pics = new ArrayList<>();
        /**
         * company has no initializer, so getCompany returns null when filling leaves it out, and
         * callers must check before reading its mobile.
         */
        private CompanyBean company;
        private List<QuestionBean> question = new ArrayList<>();
        private List<ArticleBean> article = new ArrayList<>();
        private List<VideoBean> video = new ArrayList<>();

        public String getTitle() { return title; }
        public String getSummary() { return summary; }
        public String getLogo() { return logo; }
        public String getCompany_name() { return company_name; }
        public int getCompany_id() { return company_id; }
        public String getTags() { return tags; }
        public List<String> getPics() { return pics; }
        public CompanyBean getCompany() { return company; }
        public List<QuestionBean> getQuestion() { return question; }
        public List<ArticleBean> getArticle() { return article; }
        public List<VideoBean> getVideo() { return video; }

        public static class CompanyBean {
            private String mobile;

            public String getMobile() { return mobile; }
        }

        public static class QuestionBean {
            private String username;
            private String title;
            private String avatar;
            private String ctime;
            private int comment_total;
            /**
             * Unlike the outer pics list, this one has no initializer and reads null when absent.
             */
            private List<String> pics;

            public String getUsername() { return username; }
            public String getTitle() { return title; }
            public String getAvatar() { return avatar; }
            public String getCtime() { return ctime; }
            public int getComment_total() { return comment_total; }
            public List<String> getPics() { return pics; }
        }

        /**
         * Its getItemType returns cover_type, the same rule GetIndexArticleData.DataBean uses, so
         * both can be laid out by one set of cover_type view types.
         */
        public static class ArticleBean implements MultiItemEntity {
            private String title;
            private String author_name;
            private int read_count;
            private int comment_total;
            private String create_time;
            private int cover_type;
            private List<String> cover;

            public String getTitle() { return title; }
            public String getAuthor_name() { return author_name; }
            public int getRead_count() { return read_count; }
            public int getComment_total() { return comment_total; }
            public String getCreate_time() { return create_time; }
            public int getCover_type() { return cover_type; }
            public List<String> getCover() { return cover; }

            /**
             * Example: cover_type 1 yields view type 1, and an absent cover_type yields 0.
             */
            @Override
            public int getItemType() { return cover_type; }
        }

        public static class VideoBean {
            private String title;
            private String author_name;
            private String create_time;
            private String video_time;
            /**
             * cover is a list with no initializer, so it reads null when absent.
             */
            private List<String> cover;

            public String getTitle() { return title; }
            public String getAuthor_name() { return author_name; }
            public String getCreate_time() { return create_time; }
            public String getVideo_time() { return video_time; }
            public List<String> getCover() { return cover; }
        }
    }
}
