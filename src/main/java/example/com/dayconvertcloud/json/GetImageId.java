/*
 * Wraps one data object holding an id and a path; the id is kept as a String, not a number.
 */
package example.com.dayconvertcloud.json;

public class GetImageId {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String id;
        private String path;

        public String getId() { return id; }
        public String getPath() { return path; }
    }
}
