/*
 * Holds a list of Serializable tag records; tag and is_up are the only fields with setters, so
 * callers can rename a record or change its is_up value in place.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.List;

public class GetTagsData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean implements Serializable {
        private int id;
        private String tag;
        private int is_up;
        private String icon;
        /**
         * focus_num, post_num and today_num are plain ints with no setter, so they keep the counts
         * they were filled with.
         */
        private int focus_num;
        private int post_num;
        private int today_num;

        public int getId() { return id; }
        public String getTag() { return tag; }
        public void setTag(String tag) { this.tag = tag; }
        public int getIs_up() { return is_up; }
        public void setIs_up(int is_up) { this.is_up = is_up; }
        public String getIcon() { return icon; }
        public int getFocus_num() { return focus_num; }
        public int getPost_num() { return post_num; }
        public int getToday_num() { return today_num; }
    }
}
