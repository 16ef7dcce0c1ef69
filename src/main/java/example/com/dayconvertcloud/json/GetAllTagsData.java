/*
 * Wraps data holding an all list; each AllBean has the fields of GetTagsData.DataBean plus an int
 * is_focus.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetAllTagsData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<AllBean> all;

        public List<AllBean> getAll() { return all; }

        public static class AllBean extends GetTagsData.DataBean {
            private int is_focus;

            public int getIs_focus() { return is_focus; }
        }
    }
}
