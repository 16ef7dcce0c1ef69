/*
 * Holds a list of CircleChatDataBean messages under data.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetCircleMsgHistory {
    private List<CircleChatDataBean> data;

    public List<CircleChatDataBean> getData() { return data; }
}
