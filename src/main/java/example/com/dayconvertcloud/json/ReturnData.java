/*
 * Bare status reply: a numeric code and a message, both read-only.
 */
package example.com.dayconvertcloud.json;

public class ReturnData {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
