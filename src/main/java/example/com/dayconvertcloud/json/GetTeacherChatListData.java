/*
 * Holds a list of chat entries, each with an int tid, refer_username, refer_avatar, refer_log,
 * last_time and last_msg, all Strings except tid and all read-only.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetTeacherChatListData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int tid;
        private String refer_username;
        private String refer_avatar;
        private String refer_log;
        /**
         * last_time is a String, so ordering entries by it compares text unless it is parsed
         * first.
         */
        private String last_time;
        private String last_msg;

        public int getTid() { return tid; }
        public String getRefer_username() { return refer_username; }
        public String getRefer_avatar() { return refer_avatar; }
        public String getRefer_log() { return refer_log; }
        public String getLast_time() { return last_time; }
        public String getLast_msg() { return last_msg; }
    }
}
