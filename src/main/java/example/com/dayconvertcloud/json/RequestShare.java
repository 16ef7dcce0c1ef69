/*
 * Reply model whose data holds four strings for sharing: a title, an image, a share URL and a
 * summary, each exposed by a read-only getter.
 */
package example.com.dayconvertcloud.json;

public class RequestShare {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String title;
        private String img;
        private String share_url;
        private String summary;

        public String getTitle() { return title; }
        public String getImg() { return img; }
        public String getShare_url() { return share_url; }
        public String getSummary() { return summary; }
    }
}
