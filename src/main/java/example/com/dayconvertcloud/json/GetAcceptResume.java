/*
 * Holds a list of rows, each with an int user id and, as text, the name, avatar, job name, school,
 * city, education and creation time. None of the fields has a setter, so only a reflective reader
 * such as a JSON parser fills them; otherwise they stay null or 0.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetAcceptResume {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int user_id;
        private String username;
        private String avatar;
        private String job_name;
        private String user_school;
        private String user_city;
        private String user_edu;
        private String create_time;

        public int getUser_id() { return user_id; }
        public String getUsername() { return username; }
        public String getAvatar() { return avatar; }
        public String getJob_name() { return job_name; }
        public String getUser_school() { return user_school; }
        public String getUser_city() { return user_city; }
        public String getUser_edu() { return user_edu; }
        public String getCreate_time() { return create_time; }
    }
}
