/*
 * Callback that receives a clicked position together with an int view type.
 */
package example.com.dayconvertcloud.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position,int viewType);
}
