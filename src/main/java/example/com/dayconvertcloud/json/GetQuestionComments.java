/*
 * Holds a list of comment records, each with username, usertitle and useravatar, the comment text,
 * a ctime and a pics list.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetQuestionComments {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String username;
        private String usertitle;
        private String useravatar;
        private String comment;
        private String ctime;
        /**
         * pics has no initializer, so it reads null rather than empty when absent.
         */
        private List<String> pics;

        public String getUsername() { return username; }
        public String getUsertitle() { return usertitle; }
        public String getUseravatar() { return useravatar; }
        public String getComment() { return comment; }
        public String getCtime() { return ctime; }
        public List<String> getPics() { return pics; }
    }
}
