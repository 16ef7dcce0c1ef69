/*
 * Holds one resume in a single Serializable data object: personal details, an introduction, lists
 * of education and experience entries, and hope_job fields. Both nested entry types also implement
 * Serializable, so Java serialization of the object reaches its list elements without failing on
 * their type.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetPersonalResume {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean implements Serializable {
        private int id;
        private String avatar;
        private String username;
        /**
         * sex is an int code with no mapping in this class; unfilled it reads as 0.
         */
        private int sex;
        private String edu;
        private String year;
        private String birthday;
        private String city;
        private String mobile;
        private String email;
        private String introduce;
        /**
         * Both lists start as empty ArrayLists, so getEducation and getExperience return empty
         * lists, not null, unless filling replaces them; ArrayList is itself Serializable.
         */
        private List<EducationBean> education = new ArrayList<>();
        private List<ExperienceBean> experience = new ArrayList<>();
        private String hope_job;
        private String hope_job_type;
        private String hope_job_city;
        private String hope_job_salary;
        private String hope_job_remark;

        public int getId() { return id; }
        public String getAvatar() { return avatar; }
        public String getUsername() { return username; }
        public int getSex() { return sex; }
        public String getEdu() { return edu; }
        public String getYear() { return year; }
        public String getBirthday() { return birthday; }
        public String getCity() { return city; }
        public String getMobile() { return mobile; }
        public String getEmail() { return email; }
        public String getIntroduce() { return introduce; }
        /**
         * Returns the held list itself, so adding or removing entries through it changes this
         * resume in place even though the class has no setters.
         */
        public List<EducationBean> getEducation() { return education; }
        public List<ExperienceBean> getExperience() { return experience; }
        public String getHope_job() { return hope_job; }
        public String getHope_job_type() { return hope_job_type; }
        public String getHope_job_city() { return hope_job_city; }
        public String getHope_job_salary() { return hope_job_salary; }
        public String getHope_job_remark() { return hope_job_remark; }

        /**
         * Implements Serializable because the enclosing DataBean holds a list of these; a
         * non-serializable element would make serializing the resume throw
         * NotSerializableException.
         */
        public static class EducationBean implements Serializable {
            private int id;
            private String school_name;
            private String major_name;
            /**
             * in_year and out_year are Strings, so sorting entries by them compares text unless
             * they are parsed.
             */
            private String in_year;
            private String out_year;
            private String edu;

            public int getId() { return id; }
            public String getSchool_name() { return school_name; }
            public String getMajor_name() { return major_name; }
            public String getIn_year() { return in_year; }
            public String getOut_year() { return out_year; }
            public String getEdu() { return edu; }
        }

        public static class ExperienceBean implements Serializable {
            private int id;
            private String company_name;
            private String job_name;
            private String content;
            private String in_time;
            private String out_time;

            public int getId() { return id; }
            public String getCompany_name() { return company_name; }
            public String getJob_name() { return job_name; }
            public String getContent() { return content; }
            public String getIn_time() { return in_time; }
            public String getOut_time() { return out_time; }
        }
    }
}
