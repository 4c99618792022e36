package miuix.pickerwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI SDK's date picker: the platform's date picker (without the lunar calendar).
 */
public class DatePicker extends android.widget.DatePicker {
    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
