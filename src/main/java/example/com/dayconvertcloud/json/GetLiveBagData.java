/*
 * Holds one data object with a total, a user count, a rule text and a history list whose entries
 * carry a mobile and a ctime.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetLiveBagData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        /**
         * total is a String while user_count is an int, so any arithmetic on total needs parsing
         * first.
         */
        private String total;
        private int user_count;
        private String rule;
        private List<HistoryBean> history;

        public String getTotal() { return total; }
        public int getUser_count() { return user_count; }
        public String getRule() { return rule; }
        public List<HistoryBean> getHistory() { return history; }

        public static class HistoryBean {
            private String mobile;
            private String ctime;

            public String getMobile() { return mobile; }
            public String getCtime() { return ctime; }
        }
    }
}
