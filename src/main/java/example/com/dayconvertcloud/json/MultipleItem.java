/*
 * Multi-type list entry whose only state is the view-type code it hands back to the adapter
 * library through getItemType.
 */
package example.com.dayconvertcloud.json;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem implements MultiItemEntity {
    public static final int DETAILS = 1;
    public static final int ASKING = 2;
    public static final int ARTICLE = 3;
    public static final int LIVE = 4;
    private int itemType;

    /**
     * Any int is accepted and stored; the four constants are not checked.
     */
    public MultipleItem(int itemType) { this.itemType = itemType; }

    @Override
    public int getItemType() { return itemType; }
}
