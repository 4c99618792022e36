/*
 * Link-clicking movement method for TextViews. It drops down and up touches that land left of the
 * text area, meaning inside the left padding, by returning false before link handling runs. Every
 * other touch goes to the platform behavior.
 */
package miuix.androidbasewidget.widget;

import android.text.Spannable;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementMethod extends android.text.method.LinkMovementMethod {
    public static LinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                // Ignore touches that land in the left padding area
                int x = (int) event.getX() - widget.getTotalPaddingLeft();
                // With a total left padding of 24 and a touch at x=10, x becomes -14, so the event
                // is not consumed and no link fires.
                if (x < 0) {
                    return false;
                }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Built on the first call; later calls return that same shared instance.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementMethod();
        }

        return sInstance;
    }
}
