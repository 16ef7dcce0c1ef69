/*
 * Holds a list of rows, each pairing a name with an int company_id.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetFaceCompanyData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String name;
        private int company_id;

        public String getName() { return name; }
        public int getCompany_id() { return company_id; }
    }
}
