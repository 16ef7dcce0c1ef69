/*
 * Holds a list of live records that extend GetSpLiveData.DataBean with link fields, a video URL
 * and a money value.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetLiveLists {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean extends GetSpLiveData.DataBean {
        private int link_type;
        private int link_id;
        private String link_url;
        private String video_url;
        /**
         * money is a String here, unlike the float money in GetLiveDetail, so numeric use needs
         * parsing.
         */
        private String money;

        public int getLink_type() { return link_type; }
        public int getLink_id() { return link_id; }
        public String getLink_url() { return link_url; }
        public String getVideo_url() { return video_url; }
        public String getMoney() { return money; }
    }
}
