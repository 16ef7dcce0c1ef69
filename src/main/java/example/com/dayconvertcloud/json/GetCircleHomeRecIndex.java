/*
 * Holds a list of rows plus an ext object at the same level, and ext carries has_new_message as an
 * int. Each row has id, title, author name and avatar, time, the pcounts, entry_num and new_count
 * counters, link_type and a picture list.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetCircleHomeRecIndex {
    private List<DataBean> data;
    private ExtBean ext;

    public List<DataBean> getData() { return data; }
    public ExtBean getExt() { return ext; }

    public static class DataBean {
        private int id;
        private String title;
        private String username;
        private String avatar;
        private String ctime;
        private int pcounts;
        private int entry_num;
        private int new_count;
        private int link_type;
        /**
         * No default here, so getPics returns null until a list is filled in.
         */
        private List<String> pics;

        public int getId() { return id; }
        public String getTitle() { return title; }
        public String getUsername() { return username; }
        public String getAvatar() { return avatar; }
        public String getCtime() { return ctime; }
        public int getPcounts() { return pcounts; }
        public int getEntry_num() { return entry_num; }
        public int getNew_count() { return new_count; }
        public int getLink_type() { return link_type; }
        public List<String> getPics() { return pics; }
    }

    public static class ExtBean {
        private int has_new_message;

        public int getHas_new_message() { return has_new_message; }
    }
}
