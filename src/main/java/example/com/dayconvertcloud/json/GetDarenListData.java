/*
 * Rows extend GetFocusAnchorList.DataBean, so each has id, avatar and username plus its own uid
 * and is_focus.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetDarenListData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean extends GetFocusAnchorList.DataBean {
        private int uid;
        private int is_focus;

        public int getUid() { return uid; }
        public int getIs_focus() { return is_focus; }
    }
}
