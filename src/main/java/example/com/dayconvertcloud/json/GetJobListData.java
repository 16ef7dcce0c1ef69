/*
 * Holds a list of job summary records; each record is read-only, with its id as an int and every
 * other value, salary included, as a String.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetJobListData {
    private List<DataBean> data;

    /**
     * Returns the list object itself rather than a copy, so edits made through it by one caller
     * are seen by all.
     */
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private String job_name;
        private String job_salary;
        private String name;
        private String job_city;
        private String job_edu;
        private String create_time;

        public int getId() { return id; }
        public String getJob_name() { return job_name; }
        public String getJob_salary() { return job_salary; }
        public String getName() { return name; }
        public String getJob_city() { return job_city; }
        public String getJob_edu() { return job_edu; }
        public String getCreate_time() { return create_time; }
    }
}
