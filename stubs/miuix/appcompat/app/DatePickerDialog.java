package miuix.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

import miuix.pickerwidget.widget.DatePicker;

/**
 * Stand-in for the vendor UI SDK's date picker dialog: a dialog with a date picker set to the given date; OK hands
 * the picked year, month (0-based) and day to the listener. The lunar calendar is not offered.
 */
public class DatePickerDialog extends androidx.appcompat.app.AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    private final DatePicker mDatePicker;

    public DatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context);
        mDatePicker = new DatePicker(context);
        mDatePicker.updateDate(year, month, dayOfMonth);
        setView(mDatePicker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                mDatePicker.clearFocus();
                listener.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(),
                        mDatePicker.getDayOfMonth());
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
    }

    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    /** The vendor picker can show the lunar calendar; this one shows the Gregorian calendar only. */
    public void setLunarMode(boolean lunarMode) {
    }
}
