/*
 * Holds a list of Serializable entries that combine a user's profile values with gid, status,
 * can_live, remark, ctime, group_name and avatar; none has a setter, so each entry keeps the
 * values it was filled with.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.List;

public class GetRecordMessageData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean implements Serializable {
        private int id;
        private int gid;
        /**
         * status and can_live are int codes whose meanings are not defined in this class; both
         * read as 0 when unfilled.
         */
        private int status;
        private String username;
        private String job;
        private String proff;
        /**
         * year is a String, so it is not checked or parsed as a number here.
         */
        private String year;
        private String mobile;
        private String company;
        private int can_live;
        private String remark;
        private String ctime;
        private String group_name;
        private String avatar;

        public int getId() { return id; }
        public int getGid() { return gid; }
        public int getStatus() { return status; }
        public String getUsername() { return username; }
        public String getJob() { return job; }
        public String getProff() { return proff; }
        public String getYear() { return year; }
        public String getMobile() { return mobile; }
        public String getCompany() { return company; }
        public int getCan_live() { return can_live; }
        public String getRemark() { return remark; }
        public String getCtime() { return ctime; }
        public String getGroup_name() { return group_name; }
        public String getAvatar() { return avatar; }
    }
}
