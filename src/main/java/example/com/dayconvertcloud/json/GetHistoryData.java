/*
 * Holds a list of entries plus one ext summary object, each a separate nested type; no field has a
 * setter, so values that were never filled stay null or 0.
 */
package example.com.dayconvertcloud.json;

import java.io.Serializable;
import java.util.List;

public class GetHistoryData {
    private List<DataBean> data;
    private ExtBean ext;

    public List<DataBean> getData() { return data; }
    public ExtBean getExt() { return ext; }

    public static class DataBean {
        private String remark;
        private String ctime;
        private int operate;
        /**
         * money is a String here while ExtBean.money is a float, so combining the two needs
         * parsing first.
         */
        private String money;

        public String getRemark() { return remark; }
        public String getCtime() { return ctime; }
        public int getOperate() { return operate; }
        public String getMoney() { return money; }
    }

    public static class ExtBean implements Serializable {
        private float money;
        private String tips;

        public float getMoney() { return money; }
        public String getTips() { return tips; }
    }
}
