/*
 * Holds a list of records identical to article records, including getItemType returning
 * cover_type.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetMyCollectionData {
    private List<DataBean> data;

    public List<DataBean> getData() { return data; }

    public static class DataBean extends GetIndexArticleData.DataBean {
    }
}
