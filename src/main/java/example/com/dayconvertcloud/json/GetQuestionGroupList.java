/*
 * Holds a list of group records; is_choose is the only field with a setter, so callers can change
 * it on a record in place while every other value stays as filled.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetQuestionGroupList {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private int uid;
        private String name;
        private String summary;
        private int members;
        private String logo;
        private int hot;
        private int join_status;
        private int is_choose;

        public int getId() { return id; }
        public int getUid() { return uid; }
        public String getName() { return name; }
        public String getSummary() { return summary; }
        public int getMembers() { return members; }
        public String getLogo() { return logo; }
        public int getHot() { return hot; }
        public int getJoin_status() { return join_status; }
        public int getIs_choose() { return is_choose; }
        /**
         * Writes straight to the field with no range check, so any int is accepted.
         */
        public void setIs_choose(int is_choose) { this.is_choose = is_choose; }
    }
}
