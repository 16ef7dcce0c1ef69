/*
 * Holds a list of rows with id, type, status, title, cover, start time and host name and avatar.
 * type and status are plain ints, and this class gives no meaning to their values. None of the
 * fields has a setter, so only a reflective reader fills them.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetFocusLiveList {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private int type;
        private int status;
        private String title;
        private String cover;
        private String starttime;
        private String host_username;
        private String host_avatar;

        public int getId() { return id; }
        public int getType() { return type; }
        public int getStatus() { return status; }
        public String getTitle() { return title; }
        public String getCover() { return cover; }
        public String getStarttime() { return starttime; }
        public String getHost_username() { return host_username; }
        public String getHost_avatar() { return host_avatar; }
    }
}
