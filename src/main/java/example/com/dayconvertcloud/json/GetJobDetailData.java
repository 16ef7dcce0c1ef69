/*
 * Holds one job posting's detail in a single data object; is_send is the only field a caller can
 * change after filling, and every other value is read-only here.
 */
package example.com.dayconvertcloud.json;

public class GetJobDetailData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int is_send;
        private int company_id;
        private int hr_uid;
        private String job_name;
        private String job_type;
        private String job_edu;
        private String job_year;
        private String name;
        private String job_city;
        private String logo;
        private String job_detail;

        public int getIs_send() { return is_send; }
        /**
         * Lets a caller overwrite is_send in place, so anyone holding this same object sees the
         * new value without reloading.
         */
        public void setIs_send(int is_send) { this.is_send = is_send; }
        public int getCompany_id() { return company_id; }
        public int getHr_uid() { return hr_uid; }
        public String getJob_name() { return job_name; }
        public String getJob_type() { return job_type; }
        public String getJob_edu() { return job_edu; }
        public String getJob_year() { return job_year; }
        public String getName() { return name; }
        public String getJob_city() { return job_city; }
        public String getLogo() { return logo; }
        public String getJob_detail() { return job_detail; }
    }
}
