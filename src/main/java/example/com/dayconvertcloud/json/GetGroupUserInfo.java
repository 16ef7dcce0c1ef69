/*
 * Holds one user's profile record under a single data object; every field is private with only a
 * getter, so nothing in Java code assigns it and unfilled fields read as 0 or null.
 */
package example.com.dayconvertcloud.json;

public class GetGroupUserInfo {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int id;
        private String realname;
        private String job;
        private String proff;
        private String year;
        private String mobile;
        private String company;

        public int getId() { return id; }
        public String getRealname() { return realname; }
        public String getJob() { return job; }
        public String getProff() { return proff; }
        public String getYear() { return year; }
        public String getMobile() { return mobile; }
        public String getCompany() { return company; }
    }
}
