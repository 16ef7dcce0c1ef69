package example.com.dayconvertcloud.interfaces;

/**
 * Holds a message that cannot change.
 */
public class FirstEvent {
    private String mMsg;

    public FirstEvent(String msg) {
        this.mMsg = msg;
    }
    public String getMsg() {
        return mMsg;
    }

}
