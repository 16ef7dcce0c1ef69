/*
 * Holds a list of members, each with uid, username and avatar; no setters, so a reflective reader
 * fills them.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetGroupMemberData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int uid;
        private String username;
        private String avatar;

        public int getUid() { return uid; }
        public String getUsername() { return username; }
        public String getAvatar() { return avatar; }
    }
}
