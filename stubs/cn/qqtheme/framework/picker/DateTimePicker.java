// Stands in for AndroidPicker's DateTimePicker (year-month-day + 24-hour time): five wheels within the set ranges; reports "yyyy","MM","dd","HH","mm".
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimePicker extends WheelDialog {
    public interface OnDateTimePickListener {
    }

    public interface OnYearMonthDayTimePickListener extends OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private int sy = 1900, sm = 1, sd = 1, ey = 2100, em = 12, ed = 31;
    private int sh = 0, smin = 0, eh = 23, emin = 59;
    private OnDateTimePickListener listener;
    private NumberPicker year, month, day, hour, minute;

    /** Only the year-month-day + 24-hour mode is used by the app. */
    public DateTimePicker(Activity activity, int mode) {
        // The mode argument is ignored here, so the wheels are always year, month, day, hour and
        // minute, unlike AndroidPicker, where the modes choose which date and time wheels appear.
        super(activity);
    }

    public void setDateRangeStart(int year, int month, int day) {
        sy = year;
        sm = month;
        sd = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        ey = year;
        em = month;
        ed = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        sh = hour;
        smin = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        eh = hour;
        emin = minute;
    }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    View makeWheels() {
        // An end before the start leaves just the start date.
        if ((ey * 100 + em) * 100 + ed < (sy * 100 + sm) * 100 + sd) {
            ey = sy;
            em = sm;
            ed = sd;
        }
        if (eh * 60 + emin < sh * 60 + smin) {
            eh = sh;
            emin = smin;
        }
        LinearLayout row = row();
        year = wheel(row);
        month = wheel(row);
        day = wheel(row);
        hour = wheel(row);
        minute = wheel(row);
        Calendar now = Calendar.getInstance();
        range(year, sy, ey, "年");
        year.setValue(now.get(Calendar.YEAR));
        range(month, 1, 12, "月");
        month.setValue(now.get(Calendar.MONTH) + 1);
        range(day, 1, 31, "日");
        day.setValue(now.get(Calendar.DAY_OF_MONTH));
        range(hour, sh, eh, "时");
        hour.setValue(now.get(Calendar.HOUR_OF_DAY));
        range(minute, 0, 59, "分");
        minute.setValue(now.get(Calendar.MINUTE));
        refresh();
        NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh();
            }
        };
        year.setOnValueChangedListener(l);
        month.setOnValueChangedListener(l);
        hour.setOnValueChangedListener(l);
        return row;
    }

    /** Narrows month, day and minute to what the chosen year, month and hour allow. */
    private void refresh() {
        int y = year.getValue();
        range(month, y == sy ? sm : 1, y == ey ? em : 12, "月");
        int m = month.getValue();
        int days = new GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int dMin = y == sy && m == sm ? sd : 1;
        int dMax = y == ey && m == em ? Math.min(ed, days) : days;
        range(day, Math.min(dMin, dMax), dMax, "日");
        int h = hour.getValue();
        range(minute, h == sh ? smin : 0, h == eh ? emin : 59, "分");
    }

    @Override
    void onConfirm() {
        if (listener instanceof OnYearMonthDayTimePickListener) {
            ((OnYearMonthDayTimePickListener) listener).onDateTimePicked(String.valueOf(year.getValue()),
                    two(month.getValue()), two(day.getValue()), two(hour.getValue()), two(minute.getValue()));
        }
    }
}
