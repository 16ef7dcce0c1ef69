/*
 * Model of a user reply whose DataBean carries account identity, login credentials, balance,
 * follow flag, tags and unread counts. DataBean implements Serializable, so a parsed user can be
 * passed in an Intent extra or a Bundle; the outer UserInfo does not implement it.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private int id;
        private String username;
        private String avatar;
        private String mobile;
        private String token;
        private String userSig;
        private int bind_company;
        private int group;
        private int teacher_id;
        private float money;
        private int is_focus;
        /**
         * Initialised empty, so a bean made by its no-argument constructor returns an empty list
         * rather than null until a parsed value replaces it.
         */
        private List<String> tag = new ArrayList<>();
        private String kefu;
        private String openid;
        private int new_reply;
        private int new_system;
        private int new_request;

        public int getId() { return id; }
        public String getUsername() { return username; }
        public String getAvatar() { return avatar; }
        public String getMobile() { return mobile; }
        public String getToken() { return token; }
        public String getUserSig() { return userSig; }
        public int getBind_company() { return bind_company; }
        public int getGroup() { return group; }
        public int getTeacher_id() { return teacher_id; }
        public float getMoney() { return money; }
        public int getIs_focus() { return is_focus; }
        /**
         * The one setter in the bean: it lets the follow flag be changed in place after parsing,
         * and the change is visible to everyone holding this bean.
         */
        public void setIs_focus(int is_focus) { this.is_focus = is_focus; }
        public List<String> getTag() { return tag; }
        public String getKefu() { return kefu; }
        public String getOpenid() { return openid; }
        public int getNew_reply() { return new_reply; }
        public int getNew_system() { return new_system; }
        public int getNew_request() { return new_request; }
    }
}
