/*
 * Holds one question's detail in a single data object, with link_type, article_id and product_id
 * next to nested product, video and article objects. VideoBean extends ArticleBean, so a video
 * carries cover, title, company_name and ctime plus its own video and video_time. The nested
 * objects have no initializers and read null when absent.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetQuestionInfoData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int id;
        private int uid;
        private String title;
        private String username;
        private String avatar;
        private String ctime;
        private int pcounts;
        private int is_collect;
        private int comment_total;
        private List<String> pics;
        private int link_type;
        private int article_id;
        private int product_id;
        /**
         * product, video and article are each null unless filled, so readers must check the one
         * they use before reading from it.
         */
        private ProductBean product;
        private VideoBean video;
        private ArticleBean article;

        public int getId() { return id; }
        public int getUid() { return uid; }
        public String getTitle() { return title; }
        public String getUsername() { return username; }
        public String getAvatar() { return avatar; }
        public String getCtime() { return ctime; }
        public int getPcounts() { return pcounts; }
        public int getIs_collect() { return is_collect; }
        public int getComment_total() { return comment_total; }
        public List<String> getPics() { return pics; }
        public int getLink_type() { return link_type; }
        public int getArticle_id() { return article_id; }
        public int getProduct_id() { return product_id; }
        public ProductBean getProduct() { return product; }
        public VideoBean getVideo() { return video; }
        public ArticleBean getArticle() { return article; }

        public static class ProductBean {
            private String logo;
            private String title;

            public String getLogo() { return logo; }
            public String getTitle() { return title; }
        }

        /**
         * Declared before ArticleBean, which Java allows for nested classes; getTitle and the
         * other ArticleBean getters work on a VideoBean unchanged.
         */
        public static class VideoBean extends ArticleBean {
            private String video;
            private String video_time;

            public String getVideo() { return video; }
            public String getVideo_time() { return video_time; }
        }

        /**
         * Base of VideoBean, so adding a field here also adds it to every video object.
         */
        public static class ArticleBean {
            private List<String> cover;
            private String title;
            private String company_name;
            private String ctime;

            public List<String> getCover() { return cover; }
            public String getTitle() { return title; }
            public String getCompany_name() { return company_name; }
            public String getCtime() { return ctime; }
        }
    }
}
