/*
 * Holds a code and a message string, both set in the constructor and exposed only through getters.
 */
package example.com.dayconvertcloud.interfaces;

public class FirstEvent2 {
    private String mMsg;
    private String mCode;

    public FirstEvent2(String code,String msg) {
        this.mMsg = msg;
        this.mCode = code;
    }
    public String getMsg() {
        return mMsg;
    }
    public String getCode() {
        return mCode;
    }

}
