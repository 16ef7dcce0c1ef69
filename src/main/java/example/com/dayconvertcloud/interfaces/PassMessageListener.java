package example.com.dayconvertcloud.interfaces;

/**
 * 传递数据的监听事件
 */
public interface PassMessageListener {
    /**
     * 传递数据的监听事件
     *
     * @param msg_id      消息id
     * @param err_code    错误码
     * @param err_msg     错误代码说明
     * @param method      调用方法
     * @param msg_content json主体
     */
    void onMessageData(int msg_id, String err_code, String err_msg, String method, String msg_content, String createDate, String id, int state);
}
