// Stands in for AndroidPicker's DatePicker in year-month mode: year and month wheels within a range; reports "yyyy", "MM".
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePicker extends WheelDialog {
    public static final int YEAR_MONTH = 1;

    public interface OnDatePickListener {
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    private int startYear = 1900, startMonth = 1, endYear = 2100, endMonth = 12;
    private int selYear, selMonth;
    private OnDatePickListener listener;
    private NumberPicker year, month;

    /** Only the year-month mode is used by the app. */
    public DatePicker(Activity activity, int mode) {
        // The mode argument is ignored here, so every instance shows only year and month wheels,
        // unlike AndroidPicker, whose mode also offers year-month-day and month-day pickers.
        super(activity);
        Calendar c = Calendar.getInstance();
        selYear = c.get(Calendar.YEAR);
        selMonth = c.get(Calendar.MONTH) + 1;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
    }

    public void setSelectedItem(int year, int month) {
        selYear = year;
        selMonth = month;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    @Override
    View makeWheels() {
        if (endYear * 12 + endMonth < startYear * 12 + startMonth) {
            endYear = startYear;
            endMonth = startMonth;
        }
        LinearLayout row = row();
        year = wheel(row);
        month = wheel(row);
        range(year, startYear, endYear, "年");
        year.setValue(selYear);
        range(month, 1, 12, "月");
        month.setValue(selMonth);
        refresh();
        year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh();
            }
        });
        return row;
    }

    private void refresh() {
        int y = year.getValue();
        range(month, y == startYear ? startMonth : 1, y == endYear ? endMonth : 12, "月");
    }

    @Override
    void onConfirm() {
        if (listener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) listener).onDatePicked(String.valueOf(year.getValue()), two(month.getValue()));
        }
    }
}
