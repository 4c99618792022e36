package miuix.pickerwidget.date;

import android.content.Context;

/**
 * Stand-in for the vendor UI SDK's date formatter: the vendor's format flags are its own, so every call shows the
 * date with its year and the time, through the platform's formatter in the user's locale.
 */
public class DateUtils {

    private DateUtils() {
    }

    public static String formatDateTime(Context context, long millis, int flags) {
        return android.text.format.DateUtils.formatDateTime(context, millis,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR
                        | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }
}
