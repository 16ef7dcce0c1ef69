/*
 * Wraps a data object whose single value is a qrcode string.
 */
package example.com.dayconvertcloud.json;

public class GetBindQrcode {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String qrcode;

        public String getQrcode() { return qrcode; }
    }
}
