/*
 * Lays out a RecyclerView of ten 200x100 items in a 400x200 box with PagerLayoutManager(activity,
 * 2, 2), attaches PagerSnapHelper2, and asks it for snap targets at given fling velocities. With
 * four items to a page, the pages hold positions 0-3, 4-7 and 8-9. A forward fling from the first
 * page lands on 4. After scrolling one page width, a backward fling lands on 0 and a forward fling
 * lands on 8.
 */
package com.miui.gallery.ui.share.International;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share panel's grid moves a page at a time: a fling goes to the next or the previous page's first item. */
@RunWith(RobolectricTestRunner.class)
public class PagerSnapHelper2Test {

    @Test
    public void aFlingMovesOnePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        PagerLayoutManager pager = new PagerLayoutManager(activity, 2, 2);
        list.setLayoutManager(pager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(200, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // Setting the content, then measuring and laying out at exactly 400x200, puts the first
        // page's children in place before the helper is asked for a target.
        activity.setContentView(list, new FrameLayout.LayoutParams(400, 200));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 200);
        PagerSnapHelper2 snap = new PagerSnapHelper2();
        snap.attachToRecyclerView(list);

        assertEquals(4, snap.findTargetSnapPosition(pager, 100, 0));
        // A velocity of 3 yields no target, because it is not taken as a page turn.
        assertEquals(RecyclerView.NO_POSITION, snap.findTargetSnapPosition(pager, 3, 0));
        // Scrolls one page width, 400 pixels, to the page that starts at position 4.
        list.scrollBy(400, 0);
        assertEquals(0, snap.findTargetSnapPosition(pager, -100, 0));
        assertEquals(8, snap.findTargetSnapPosition(pager, 100, 0));
    }
}
