/*
 * Callback that receives an int type, the clicked view and its position.
 */
package example.com.dayconvertcloud.interfaces;

import android.view.View;

public interface LiveChatItemClickListener {
    void onItemClick(int type, View v, int position);
}
