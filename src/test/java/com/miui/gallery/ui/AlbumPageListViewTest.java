/*
 * Builds an AlbumPageListView in code (finish-inflate, a two-item adapter, then exact 1080x2000
 * measure and layout) and records every scroll callback. A 200-pixel downward drag at the top is
 * fed straight to onTouchEvent. The last recorded scroll and the header row's top padding then
 * show how far the private view has opened. An up event must close it again.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The album list's private entry: pulled down from the top it opens with damping, released it closes. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageListViewTest {

    @Test
    public void pullAtTopOpensDampedHeaderAndReleaseClosesIt() {
        Context context = RuntimeEnvironment.getApplication();
        AlbumPageListView list = new AlbumPageListView(context);
        // Called by hand because the view is built in code rather than inflated, and it comes
        // before the header is looked up.
        list.onFinishInflate();
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        List<int[]> scrolls = new ArrayList<>();
        // Records every (scrollY, maxScrollY) pair; the test reads only the latest one.
        list.setScrolledListener((scrollY, maxScrollY) -> scrolls.add(new int[] {scrollY, maxScrollY}));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The 2000-pixel height sizes the header: 2000 / 4 = 500.
        list.layout(0, 0, 1080, 2000);
        View header = list.findViewById(com.miui.gallery.R.id.private_view);
        // A quarter of the list's height, hidden but for one pixel.
        assertEquals(500, header.getLayoutParams().height);
        View headerRow = (View) header.getParent();
        // The header row is pulled up by negative top padding: 1 - 500 = -499.
        assertEquals(-499, headerRow.getPaddingTop());

        long down = SystemClock.uptimeMillis();
        // Down at y=100 and a move to y=300 make a 200-pixel pull while the list is at its top.
        list.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        int[] pulled = scrolls.get(scrolls.size() - 1);
        // Each pixel of the first 200 counts for about half of one.
        assertTrue("opened " + pulled[0], pulled[0] >= 95 && pulled[0] <= 100);
        // maxScrollY reports the header's full height.
        assertEquals(500, pulled[1]);
        // The padding follows the opened distance, counted from fully hidden: for example, -500 +
        // 100 = -400.
        assertEquals(-500 + pulled[0], headerRow.getPaddingTop());

        list.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        // Releasing resets the scroll to 0 and the padding to the full -500, one pixel past the
        // starting -499.
        assertEquals(0, scrolls.get(scrolls.size() - 1)[0]);
        assertEquals(-500, headerRow.getPaddingTop());
    }
}
