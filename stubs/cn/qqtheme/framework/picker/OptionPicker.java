// Stands in for AndroidPicker's OptionPicker: one wheel of text options; reports the chosen index and text.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionPicker extends WheelDialog {
    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final String[] items;
    private boolean cycleDisable;
    private boolean lineVisible = true;
    private int textSize;
    private OnOptionPickListener listener;
    private NumberPicker wheel;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public OptionPicker(Activity activity, List<String> items) {
        this(activity, items.toArray(new String[0]));
    }

    public void setCycleDisable(boolean disable) {
        cycleDisable = disable;
    }

    public void setLineVisible(boolean visible) {
        lineVisible = visible;
    }

    /** Text size in sp. */
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    View makeWheels() {
        LinearLayout row = row();
        wheel = wheel(row);
        if (items.length > 0) {
            range(wheel, 0, items.length - 1, items);
            wheel.setWrapSelectorWheel(!cycleDisable);
        }
        // Text size and the hidden divider take effect only on API 29 and up in this stub, unlike
        // AndroidPicker, which draws its own wheel and applies them on any version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (textSize > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        activity.getResources().getDisplayMetrics()));
            }
            if (!lineVisible) wheel.setSelectionDividerHeight(0);
        }
        return row;
    }

    @Override
    void onConfirm() {
        if (listener != null && items.length > 0) {
            listener.onOptionPicked(wheel.getValue(), items[wheel.getValue()]);
        }
    }
}
