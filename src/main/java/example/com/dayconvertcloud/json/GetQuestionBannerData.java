/*
 * Holds a list of banner records; each has one link_type and a separate id field per target kind,
 * plus optional URLs and a nested live detail. The record type is reused by GetHomeIndex banners
 * and its LiveDetailBean by article records, so edits here reach those too.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetQuestionBannerData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        /**
         * pics is a single String here, while other records hold pics as a list.
         */
        private String pics;
        private int link_type;
        private int article_id;
        private int video_id;
        private int product_id;
        private int question_id;
        private int live_id;
        private int tag_id;
        private String video_url;
        private String link_url;
        private LiveDetailBean live_detail;

        public String getPics() { return pics; }
        public int getLink_type() { return link_type; }
        public int getArticle_id() { return article_id; }
        public int getVideo_id() { return video_id; }
        public int getProduct_id() { return product_id; }
        public int getQuestion_id() { return question_id; }
        public int getLive_id() { return live_id; }
        public int getTag_id() { return tag_id; }
        public String getVideo_url() { return video_url; }
        public String getLink_url() { return link_url; }
        public LiveDetailBean getLive_detail() { return live_detail; }

        /**
         * Shared with GetIndexArticleData.DataBean; holds only two int codes, type and status,
         * each 0 when unfilled.
         */
        public static class LiveDetailBean {
            private int type;
            private int status;

            public int getType() { return type; }
            public int getStatus() { return status; }
        }
    }
}
