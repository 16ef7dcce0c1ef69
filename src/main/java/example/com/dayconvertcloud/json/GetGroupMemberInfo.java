/*
 * Holds one group member's profile under data: avatar, real name, job, proff, year, mobile,
 * company and remark as text, an int can_live, entry, reply and time figures as text, and a
 * collect list. Unlike GetGroupInfoData.DataBean this class is not Serializable, so it cannot be
 * carried as a Serializable extra.
 */
package example.com.dayconvertcloud.json;

import java.util.ArrayList;
import java.util.List;

public class GetGroupMemberInfo {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String avatar;
        private String realname;
        private String job;
        private String proff;
        private String year;
        private String mobile;
        private String company;
        private String remark;
        private int can_live;
        private String entry_num;
        private String reply_num;
        private String time;
        /**
         * Empty by default, so getCollect is not null until the reader stores null.
         */
        private List<CollectBean> collect = new ArrayList<>();

        public String getAvatar() { return avatar; }
        public String getRealname() { return realname; }
        public String getJob() { return job; }
        public String getProff() { return proff; }
        public String getYear() { return year; }
        public String getMobile() { return mobile; }
        public String getCompany() { return company; }
        public String getRemark() { return remark; }
        public int getCan_live() { return can_live; }
        public String getEntry_num() { return entry_num; }
        public String getReply_num() { return reply_num; }
        public String getTime() { return time; }
        public List<CollectBean> getCollect() { return collect; }
    }
}
