/*
 * JSON reply model whose data is a list of users (id, username, avatar) and whose ext carries one
 * more user of the same shape. Every field is read-only through getters.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetUserListData {
    private List<DataBean> data;
    private ExtBean ext;

    public List<DataBean> getData() { return data; }
    public ExtBean getExt() { return ext; }

    public static class DataBean {
        private int id;
        private String username;
        private String avatar;

        public int getId() { return id; }
        public String getUsername() { return username; }
        public String getAvatar() { return avatar; }
    }

    public static class ExtBean {
        private HostUserBean host_user;

        public HostUserBean getHost_user() { return host_user; }

        /**
         * Declares nothing of its own, so the host user has exactly DataBean's id, username and
         * avatar and their getters.
         */
        public static class HostUserBean extends DataBean {
        }
    }
}
