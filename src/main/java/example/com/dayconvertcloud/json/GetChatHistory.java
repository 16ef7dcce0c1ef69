/*
 * Holds a list of ChatDataBean messages under data.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class GetChatHistory {
    private List<ChatDataBean> data;

    public List<ChatDataBean> getData() { return data; }
}
