/*
 * Holds only an ext object with a count; a count that was never filled reads as 0.
 */
package example.com.dayconvertcloud.json;

public class GetMyListenData {
    private ExtBean ext;

    public ExtBean getExt() { return ext; }

    public static class ExtBean {
        private int count;

        public int getCount() { return count; }
    }
}
