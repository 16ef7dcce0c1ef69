/*
 * Holds a list of reply message records, each pointing at a target through detail_id and
 * detail_type and carrying from_username, from_avatar, title and several content texts; all values
 * are read-only.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetMyReplyMessageList {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        /**
         * detail_id and detail_type are ints that default to 0 when not filled, so a real 0 can't
         * be told apart from an absent value.
         */
        private int detail_id;
        private int detail_type;
        private String ctime;
        private String title;
        private String content;
        private String from_username;
        private String from_avatar;
        private String show_content;
        private String link_content;

        public int getDetail_id() { return detail_id; }
        public int getDetail_type() { return detail_type; }
        public String getCtime() { return ctime; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getFrom_username() { return from_username; }
        public String getFrom_avatar() { return from_avatar; }
        public String getShow_content() { return show_content; }
        public String getLink_content() { return link_content; }
    }
}
