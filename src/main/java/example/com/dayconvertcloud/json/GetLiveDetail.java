/*
 * Holds one live record's detail in a single data object, with the host's profile nested as
 * HostUserBean. Only ppt has an initializer and a setter: it starts as an empty list and can be
 * swapped by callers, while every other field keeps whatever was filled, or 0, 0.0 or null.
 */
package example.com.dayconvertcloud.json;

import java.util.ArrayList;
import java.util.List;

public class GetLiveDetail {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int host_uid;
        private HostUserBean host_user;
        private int is_focus;
        private int is_share;
        private int is_hr;
        private int roomnum;
        private int status;
        private int pay_status;
        private float money;
        private String cover;
        private String title;
        private String summary;
        private String content;
        private String host_push_url;
        private String rtmp;
        private String back_play_url;
        private int back_play_time;
        /**
         * Starts as an empty ArrayList, so getPpt returns an empty list rather than null when
         * nothing replaces it; passing null to setPpt would make getPpt return null.
         */
        private List<String> ppt = new ArrayList<>();

        public int getHost_uid() { return host_uid; }
        public HostUserBean getHost_user() { return host_user; }
        public int getIs_focus() { return is_focus; }
        public int getIs_share() { return is_share; }
        public int getIs_hr() { return is_hr; }
        public int getRoomnum() { return roomnum; }
        public int getStatus() { return status; }
        public int getPay_status() { return pay_status; }
        public float getMoney() { return money; }
        public String getCover() { return cover; }
        public String getTitle() { return title; }
        public String getSummary() { return summary; }
        public String getContent() { return content; }
        public String getHost_push_url() { return host_push_url; }
        public String getRtmp() { return rtmp; }
        public String getBack_play_url() { return back_play_url; }
        public int getBack_play_time() { return back_play_time; }
        public List<String> getPpt() { return ppt; }
        /**
         * Stores the given reference without copying, so later changes to the caller's list show
         * through getPpt.
         */
        public void setPpt(List<String> ppt) { this.ppt = ppt; }

        public static class HostUserBean {
            private String avatar;
            private String username;
            private int bind_company;

            public String getAvatar() { return avatar; }
            public String getUsername() { return username; }
            public int getBind_company() { return bind_company; }
        }
    }
}
