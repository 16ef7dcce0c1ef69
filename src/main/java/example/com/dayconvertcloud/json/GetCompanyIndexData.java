/*
 * Holds a company's name, logo, summary, mobile and article list.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetCompanyIndexData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String name;
        private String logo;
        private String summary;
        private String mobile;
        private List<ArticleBean> article;

        public String getName() { return name; }
        public String getLogo() { return logo; }
        public String getSummary() { return summary; }
        public String getMobile() { return mobile; }
        public List<ArticleBean> getArticle() { return article; }

        /**
         * Extends GetProductInfoData.DataBean.ArticleBean and adds its own int id, read through
         * getId().
         */
        public static class ArticleBean extends GetProductInfoData.DataBean.ArticleBean {
            private int id;

            public int getId() { return id; }
        }
    }
}
