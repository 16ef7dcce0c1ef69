/*
 * Holds one answer: author name and avatar, content, a picture list and an int next_answer_id.
 */
package example.com.dayconvertcloud.json;

import java.util.ArrayList;
import java.util.List;

public class GetAnswerInfo {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int next_answer_id;
        private String username;
        private String content;
        private String useravatar;
        /**
         * Empty by default, so getPics is not null unless the reader stores null.
         */
        private List<String> pics = new ArrayList<>();

        public int getNext_answer_id() { return next_answer_id; }
        public String getUsername() { return username; }
        public String getContent() { return content; }
        public String getUseravatar() { return useravatar; }
        public List<String> getPics() { return pics; }
    }
}
