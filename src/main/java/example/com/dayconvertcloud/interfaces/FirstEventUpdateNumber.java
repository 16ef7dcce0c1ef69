/*
 * Holds a code string and an integer count, both set in the constructor and exposed only through
 * getters.
 */
package example.com.dayconvertcloud.interfaces;

public class FirstEventUpdateNumber {
    private int num;
    private String mCode;

    public FirstEventUpdateNumber(String code, int num) {
        this.num = num;
        this.mCode = code;
    }
    public int getNum() {
        return num;
    }
    public String getCode() {
        return mCode;
    }

}
