// Stands in for AndroidPicker's picker base: wheels (android.widget.NumberPicker) in a bottom dialog with a coloured top line.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

abstract class WheelDialog {
    final Activity activity;
    private int topLineColor = 0xff33b5e5;

    WheelDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** The row of wheels. */
    abstract View makeWheels();

    /** Called with the wheels' current values when "确定" is pressed. */
    abstract void onConfirm();

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View line = new View(activity);
        line.setBackgroundColor(topLineColor);
        root.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
        root.addView(makeWheels(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cancel and confirm are ordinary AlertDialog buttons under the wheels in this stub,
        // whereas AndroidPicker draws them in a header bar above the wheels.
        AlertDialog d = new AlertDialog.Builder(activity).setView(root).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                }).create();
        Window w = d.getWindow();
        if (w != null) w.setGravity(Gravity.BOTTOM);
        d.show();
        if (w != null) w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }

    LinearLayout row() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    NumberPicker wheel(LinearLayout row) {
        NumberPicker p = new NumberPicker(activity);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    /** Sets the wheel to min..max, showing labels[i - min]; the value is clamped into the range. */
    static void range(NumberPicker p, int min, int max, String[] labels) {
        p.setDisplayedValues(null);
        if (min > p.getMaxValue()) {
            p.setMaxValue(max);
            p.setMinValue(min);
        } else {
            p.setMinValue(min);
            p.setMaxValue(max);
        }
        p.setDisplayedValues(labels);
        p.setWrapSelectorWheel(false);
    }

    /** Numeric wheel min..max; labels are two-digit numbers with a unit, e.g. "03月". */
    static void range(NumberPicker p, int min, int max, String unit) {
        String[] labels = new String[max - min + 1];
        for (int i = min; i <= max; i++) labels[i - min] = two(i) + unit;
        range(p, min, max, labels);
    }

    static String two(int v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }
}
