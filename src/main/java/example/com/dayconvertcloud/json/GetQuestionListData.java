/*
 * Holds a list of question records that are Serializable, so one record can be written with Java
 * serialization; is_focus is the only value with a setter, letting callers update it in place.
 * GetMyQuestionData reuses this record type unchanged.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.List;

public class GetQuestionListData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean implements Serializable {
        private int id;
        private int uid;
        private String title;
        private String username;
        private String usertitle;
        private String avatar;
        private String ctime;
        private int pcounts;
        private int entry_num;
        private int comment_total;
        private int is_focus;
        private String last_comment;
        /**
         * pics is declared as the List interface; serializing a record succeeds only if the list
         * object it actually holds is itself serializable.
         */
        private List<String> pics;

        public int getId() { return id; }
        public int getUid() { return uid; }
        public String getTitle() { return title; }
        public String getUsername() { return username; }
        public String getUsertitle() { return usertitle; }
        public String getAvatar() { return avatar; }
        public String getCtime() { return ctime; }
        public int getPcounts() { return pcounts; }
        public int getEntry_num() { return entry_num; }
        public int getComment_total() { return comment_total; }
        public int getIs_focus() { return is_focus; }
        /**
         * Changes only this object, so other copies of the same record keep their old is_focus.
         */
        public void setIs_focus(int is_focus) { this.is_focus = is_focus; }
        public String getLast_comment() { return last_comment; }
        public List<String> getPics() { return pics; }
    }
}
