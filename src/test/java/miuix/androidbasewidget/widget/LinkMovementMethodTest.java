/*
 * Lays out a 1000-pixel-wide text view with 100 pixels of left padding and one clickable span over
 * all of its text. It then sends press and release events straight to the movement method and
 * checks which events are consumed and how many clicks result.
 */
package miuix.androidbasewidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The UI SDK's link movement, set on a dialog message as the AI access screen does: a press or
 * release in the text view's left padding is left to the view, one on the text reaches the links.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkMovementMethodTest {

    @Test
    public void touchInTheLeftPaddingIsNotTakenAndOneOnTheLinkIs() {
        TextView message = new TextView(RuntimeEnvironment.getApplication());
        SpannableString text = new SpannableString("privacy policy");
        // A one-element array lets the anonymous span count clicks, since a plain local int cannot
        // be changed from inside it.
        int[] clicks = new int[1];
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(text);
        message.setLayoutParams(new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With 100 pixels of left padding, x = 50 falls outside the text and x = 101 lands on its
        // first character.
        message.setPadding(100, 0, 0, 0);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // getInstance hands out one shared instance, so the view holds that very object.
        assertSame(LinkMovementMethod.getInstance(), message.getMovementMethod());
        // Measuring and laying out builds the text layout that touch handling reads to find the
        // character offset under x.
        message.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        message.layout(0, 0, 1000, message.getMeasuredHeight());
        Spanned buffer = (Spanned) message.getText();

        assertFalse(touch(message, MotionEvent.ACTION_DOWN, 50));
        assertFalse(touch(message, MotionEvent.ACTION_UP, 50));
        assertEquals(0, clicks[0]);

        // A press on the link is consumed and selects the span's text, so the selection starts at
        // 0. The click fires only on the release.
        assertTrue(touch(message, MotionEvent.ACTION_DOWN, 101));
        assertEquals(0, Selection.getSelectionStart(buffer));
        assertTrue(touch(message, MotionEvent.ACTION_UP, 101));
        assertEquals(1, clicks[0]);
    }

    /**
     * Builds one event at (x, 5) with zero meta state and gives it directly to the view's movement
     * method. It returns whether the event was consumed. With top padding 0, y = 5 is on the first
     * line.
     */
    private static boolean touch(TextView view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 5, 0);
        return view.getMovementMethod().onTouchEvent(view, (android.text.Spannable) view.getText(), event);
    }
}
