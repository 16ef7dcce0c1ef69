/*
 * Holds a list of live records that add an is_adv int to GetFocusLiveList.DataBean.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetSpLiveData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean extends GetFocusLiveList.DataBean {
        private int is_adv;

        public int getIs_adv() { return is_adv; }
    }
}
