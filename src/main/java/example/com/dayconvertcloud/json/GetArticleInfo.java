/*
 * Holds an article detail: data carries an ArticleBean with id, title, abstract, company id, tags,
 * author name and avatar, time, read and comment counts, an is_collect int and content, next to a
 * ProductBean with id, logo and title. Only getters exist, so the values come from a reflective
 * reader.
 */
package example.com.dayconvertcloud.json;

import com.google.gson.annotations.SerializedName;

public class GetArticleInfo {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private ArticleBean article;
        private ProductBean product;

        public ArticleBean getArticle() { return article; }
        public ProductBean getProduct() { return product; }

        public static class ArticleBean {
            private int id;
            private String title;
            /**
             * The key abstract is a Java reserved word, so Gson's SerializedName maps it onto
             * abstractX.
             */
            @SerializedName("abstract")
            private String abstractX;
            private int company_id;
            private String tags;
            private String avatar;
            private String author_name;
            private String ctime;
            private int read_count;
            private int is_collect;
            private int comment_total;
            private String content;

            public int getId() { return id; }
            public String getTitle() { return title; }
            public String getAbstractX() { return abstractX; }
            public int getCompany_id() { return company_id; }
            public String getTags() { return tags; }
            public String getAvatar() { return avatar; }
            public String getAuthor_name() { return author_name; }
            public String getCtime() { return ctime; }
            public int getRead_count() { return read_count; }
            public int getIs_collect() { return is_collect; }
            public int getComment_total() { return comment_total; }
            public String getContent() { return content; }
        }

        public static class ProductBean {
            /**
             * The product id is a String while the article id is an int, so callers read the two
             * differently.
             */
            private String id;
            private String logo;
            private String title;

            public String getId() { return id; }
            public String getLogo() { return logo; }
            public String getTitle() { return title; }
        }
    }
}
