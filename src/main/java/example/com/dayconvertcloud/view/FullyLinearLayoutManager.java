package example.com.dayconvertcloud.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager that measures every row, so a wrap_content RecyclerView inside a
 * ScrollView gets its full height (auto-measure of recyclerview 28).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
