/*
 * Holds one group's details under data: owner uid, tag, logo and logo_id, name, summary, member
 * count, join_status and join_type as ints, totals and averages kept as text, and a collect list.
 * Only getters exist, so a reflective reader fills the values.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetGroupInfoData {
    private DataBean data;

    public DataBean getData() { return data; }

    /**
     * Implements Serializable so the whole object can travel as an extra; each CollectBean in
     * collect must be serializable too for that to work.
     */
    public static class DataBean implements Serializable {
        private int uid;
        private String tag;
        private String logo;
        private int logo_id;
        private String name;
        private String summary;
        private int members;
        private int join_status;
        private int join_type;
        /**
         * The entry, reply and time figures and their averages are Strings, unlike the int members
         * count, so callers must parse them before doing arithmetic.
         */
        private String entry_num;
        private String reply_num;
        private String time;
        private String avag_entry_num;
        private String avag_reply_num;
        private String avag_time;
        /**
         * Empty by default, so getCollect is not null until the reader stores null.
         */
        private List<CollectBean> collect = new ArrayList<>();

        public int getUid() { return uid; }
        public String getTag() { return tag; }
        public String getLogo() { return logo; }
        public int getLogo_id() { return logo_id; }
        public String getName() { return name; }
        public String getSummary() { return summary; }
        public int getMembers() { return members; }
        public int getJoin_status() { return join_status; }
        public int getJoin_type() { return join_type; }
        public String getEntry_num() { return entry_num; }
        public String getReply_num() { return reply_num; }
        public String getTime() { return time; }
        public String getAvag_entry_num() { return avag_entry_num; }
        public String getAvag_reply_num() { return avag_reply_num; }
        public String getAvag_time() { return avag_time; }
        public List<CollectBean> getCollect() { return collect; }
    }
}
