/*
 * Wraps a data object whose single value is an int id.
 */
package example.com.dayconvertcloud.json;

public class CreateGroupData {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int id;

        public int getId() { return id; }
    }
}
