package miuix.pickerwidget.date;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the vendor UI SDK's date formatter, in the user's locale. The vendor's format flags are its own; read
 * from its callers: {@link #FORMAT_SHOW_YEAR} (512) the year, {@link #FORMAT_SHOW_MONTH} (256) the month and
 * {@link #FORMAT_SHOW_DAY} (128) the day of the month (the that-year pages ask 384 for "month and day" and 512 for
 * the year); any lower flag asks for the time as well. Flags that name none of these show the date with its year
 * and the time.
 */
public class DateUtils {
    public static final int FORMAT_SHOW_YEAR = 512;
    public static final int FORMAT_SHOW_MONTH = 256;
    public static final int FORMAT_SHOW_DAY = 128;
    private static final int FORMAT_TIME_MASK = 127;

    private DateUtils() {
    }

    public static String formatDateTime(Context context, long millis, int flags) {
        StringBuilder skeleton = new StringBuilder();
        if ((flags & FORMAT_SHOW_YEAR) != 0) {
            skeleton.append('y');
        }
        if ((flags & FORMAT_SHOW_MONTH) != 0) {
            skeleton.append("MMMM");
        }
        if ((flags & FORMAT_SHOW_DAY) != 0) {
            skeleton.append('d');
        }
        if (skeleton.length() == 0) {
            return android.text.format.DateUtils.formatDateTime(context, millis,
                    android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR
                            | android.text.format.DateUtils.FORMAT_SHOW_TIME);
        }
        if ((flags & FORMAT_TIME_MASK) != 0) {
            skeleton.append("jm");
        }
        Locale locale = Locale.getDefault();
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton.toString());
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
