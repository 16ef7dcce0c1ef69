/*
 * Holds one data object that combines an is_sign int, a banner list and a list of sign records;
 * neither list has an initializer, so both read null until filled.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetHomeIndex {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int is_sign;
        private List<BannerBean> banner;
        private List<SignBean> sign;

        public int getIs_sign() { return is_sign; }
        public List<BannerBean> getBanner() { return banner; }
        public List<SignBean> getSign() { return sign; }

        /**
         * Adds no members, so a banner has exactly the fields and getters of
         * GetQuestionBannerData.DataBean, and changes there reach here too.
         */
        public static class BannerBean extends GetQuestionBannerData.DataBean {
        }

        public static class SignBean {
            private String avatar;
            private String username;
            private String ctime;

            public String getAvatar() { return avatar; }
            public String getUsername() { return username; }
            public String getCtime() { return ctime; }
        }
    }
}
