/*
 * Wraps a data object holding one response string, read through getData().getResponse().
 */
package example.com.dayconvertcloud.json;

public class GetALIPayData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String response;

        public String getResponse() { return response; }
    }
}
