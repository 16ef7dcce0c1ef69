/*
 * Wraps a data object whose single value is the out_trade_no string.
 */
package example.com.dayconvertcloud.json;

public class CreateWalletData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String out_trade_no;

        public String getOut_trade_no() { return out_trade_no; }
    }
}
