/*
 * Builds a new list of four MultipleItem entries, typed DETAILS, ASKING, ARTICLE and LIVE in that
 * order; each call returns a fresh list.
 */
package example.com.dayconvertcloud.json;

import java.util.ArrayList;
import java.util.List;

public class DataServer {
    public static List<MultipleItem> getMultipleItemData() {
        List<MultipleItem> list = new ArrayList<>();
        list.add(new MultipleItem(MultipleItem.DETAILS));
        list.add(new MultipleItem(MultipleItem.ASKING));
        list.add(new MultipleItem(MultipleItem.ARTICLE));
        list.add(new MultipleItem(MultipleItem.LIVE));
        return list;
    }
}
