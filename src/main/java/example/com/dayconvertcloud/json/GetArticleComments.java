/*
 * Declares only an empty nested DataBean; neither class has a field or getter.
 */
package example.com.dayconvertcloud.json;

public class GetArticleComments {

    public static class DataBean {
    }
}
