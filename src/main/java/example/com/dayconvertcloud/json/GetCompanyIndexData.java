package example.com.dayconvertcloud.json;

import java.util.List;

public class GetCompanyIndexData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ArticleBean> article;

        public List<ArticleBean> getArticle() { return article; }

        public static class ArticleBean extends GetProductInfoData.DataBean.ArticleBean {
        }
    }
}
