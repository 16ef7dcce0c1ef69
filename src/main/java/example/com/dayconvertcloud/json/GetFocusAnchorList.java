/*
 * Holds a list of rows with id, avatar and username; GetDarenListData.DataBean extends this row.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetFocusAnchorList {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private String avatar;
        private String username;

        public int getId() { return id; }
        public String getAvatar() { return avatar; }
        public String getUsername() { return username; }
    }
}
