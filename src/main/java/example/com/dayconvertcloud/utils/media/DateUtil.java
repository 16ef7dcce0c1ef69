/*
 * Formats a Date as text in the year-month-day hour:minute:second pattern using the default time
 * zone. A null date, or any exception while formatting, gives null.
 */
package example.com.dayconvertcloud.utils.media;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	 /**
     * 日期转换为字符串
     */
    public static String parseDateToString(Date date) {
        String result = null;
        if (date != null){
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                result = df.format(date);
            } catch (Exception e){
            }
        }
        return result;
    }
}
