/*
 * Holds a list of answer rows with author name, title and avatar, content, time, an int is_admire,
 * a comment count and pictures.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.List;

public class GetAnswerListData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    /**
     * Rows implement Serializable, so one can be carried as a Serializable extra between screens.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String username;
        private String usertitle;
        private String useravatar;
        private String content;
        private String ctime;
        private int is_admire;
        private int comment_total;
        /**
         * Unlike GetAnswerInfo, pics has no default here and stays null until filled.
         */
        private List<String> pics;

        public int getId() { return id; }
        public String getUsername() { return username; }
        public String getUsertitle() { return usertitle; }
        public String getUseravatar() { return useravatar; }
        public String getContent() { return content; }
        public String getCtime() { return ctime; }
        public int getIs_admire() { return is_admire; }
        public int getComment_total() { return comment_total; }
        public List<String> getPics() { return pics; }
    }
}
