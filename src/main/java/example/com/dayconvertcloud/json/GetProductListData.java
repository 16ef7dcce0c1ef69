/*
 * Holds a list of product summaries, each with an int id, a title and a logo, all read-only after
 * filling.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetProductListData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private String title;
        private String logo;

        public int getId() { return id; }
        public String getTitle() { return title; }
        public String getLogo() { return logo; }
    }
}
