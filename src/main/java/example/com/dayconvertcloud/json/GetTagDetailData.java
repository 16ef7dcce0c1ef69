/*
 * Holds one tag's detail: cover, icon, tag text, summary and an is_focus int that reads 0 when
 * unfilled; no field has a setter.
 */
package example.com.dayconvertcloud.json;

public class GetTagDetailData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String cover;
        private String icon;
        private String tag;
        private String summary;
        private int is_focus;

        public String getCover() { return cover; }
        public String getIcon() { return icon; }
        public String getTag() { return tag; }
        public String getSummary() { return summary; }
        public int getIs_focus() { return is_focus; }
    }
}
