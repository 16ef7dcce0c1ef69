/*
 * Declares only an empty nested DataBean; neither class has any field.
 */
package example.com.dayconvertcloud.json;

public class GetCommunityTags {

    public static class DataBean {
    }
}
