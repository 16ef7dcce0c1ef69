/*
 * Holds a code string and an int type at top level, without a data wrapper.
 */
package example.com.dayconvertcloud.json;

public class GetCodeContent {
    private String code;
    private int type;

    public String getCode() { return code; }
    public int getType() { return type; }
}
