/*
 * Builds a RecyclerView of five 50-pixel rows inside a FragmentActivity, wraps it in
 * EditableListViewWrapper, and taps rows by coordinates through ItemClickSupport. The Listener
 * records each choice callback as a string, so the order of checks, unchecks and the action mode's
 * end can be compared as one list. Measure and layout are forced by hand at 400 by 400, so all
 * five rows, 250 pixels in all, have bounds before any tap looks them up.
 */
package com.miui.gallery.widget.editwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.widget.recyclerview.ItemClickSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The multiple choice of a media list (the story, card licence and people pages): in the action mode a tap checks
 * or unchecks an item, the checked ids come in list order, and ending the action mode clears the choice. Outside
 * the action mode a tap is an item click.
 */
@RunWith(RobolectricTestRunner.class)
public class EditableListViewWrapperTest {

    /**
     * Stable ids of 100 plus the position keep each id apart from its position; row 3 reports id
     * 103.
     */
    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Rows() {
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Each row is 50 pixels high, the figure that tap relies on to turn a position into a
            // y coordinate.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        @Override
        public long getItemId(int position) {
            return 100 + position;
        }
    }

    private static class Listener implements MultiChoiceModeListener {
        /**
         * Each callback is appended as id:checked, all:checked or destroyed, in call order.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            heard.add(id + ":" + checked);
        }

        @Override
        public void onAllItemsCheckedStateChanged(ActionMode mode, boolean checked) {
            heard.add("all:" + checked);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returns true; the test expects startActionMode to succeed with this listener.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            heard.add("destroyed");
        }
    }

    private static RecyclerView list(FragmentActivity activity) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Attaches the list to the activity's window as its whole content.
        activity.setContentView(recyclerView);
        return recyclerView;
    }

    private static void layout(RecyclerView recyclerView) {
        // An exact 400 by 400 measure and layout places all five rows without waiting for a layout
        // pass on the looper.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 400);
    }

    /** Taps the row at the position (rows are 50 high). */
    private static boolean tap(RecyclerView recyclerView, int position) {
        // x 10 and y = position * 50 + 25 hit the middle of a row; position 3 gives y 175.
        return ItemClickSupport.from(recyclerView).performItemClick(10, position * 50 + 25);
    }

    @Test
    public void tapsCheckItemsInTheActionModeAndEndingItClearsTheChoice() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView recyclerView = list(activity);
        EditableListViewWrapper wrapper = new EditableListViewWrapper(recyclerView);
        Listener listener = new Listener();
        wrapper.setAdapter(new Rows());
        wrapper.setMultiChoiceModeListener(listener);
        // Choice mode is enabled before startActionMode; the second test shows that
        // startActionMode returns false when it is off.
        wrapper.enableChoiceMode(true);
        layout(recyclerView);

        assertTrue(wrapper.startActionMode());
        assertTrue(wrapper.isInActionMode());
        tap(recyclerView, 3);
        tap(recyclerView, 1);
        tap(recyclerView, 4);
        // Tapping row 3 a second time unchecks it, leaving rows 1 and 4 checked.
        tap(recyclerView, 3);

        assertEquals(2, wrapper.getCheckedItemCount());
        // Ids come back in list order, 101 then 104, although row 3 was checked first and row 4
        // after row 1.
        assertArrayEquals(new long[]{101, 104}, wrapper.getCheckedItemIds());
        assertEquals(Arrays.asList(1, 4), wrapper.getCheckedPositions());
        // Each tap reports only its own change: three checks, then the uncheck of 103, with no
        // all-items callback.
        assertEquals(Arrays.asList("103:true", "101:true", "104:true", "103:false"), listener.heard);

        wrapper.stopActionMode();
        assertFalse(wrapper.isInActionMode());
        // The destroy callback comes after every other record.
        assertEquals(0, wrapper.getCheckedItemCount());
        assertEquals("destroyed", listener.heard.get(listener.heard.size() - 1));
    }

    @Test
    public void outsideTheActionModeATapIsAnItemClickAndChecksNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView recyclerView = list(activity);
        EditableListViewWrapper wrapper = new EditableListViewWrapper(recyclerView);
        List<Long> clicked = new ArrayList<>();
        wrapper.setAdapter(new Rows());
        // The click listener gets the adapter id, so a tap on row 2 records 102.
        wrapper.setOnItemClickListener((parent, view, position, id, x, y) -> clicked.add(id));
        layout(recyclerView);

        // The tap's result is asserted true here, with an item click listener set.
        assertTrue(tap(recyclerView, 2));
        assertEquals(Arrays.asList(102L), clicked);
        assertEquals(0, wrapper.getCheckedItemCount());
        // the choice mode is off: no action mode starts
        assertFalse(wrapper.startActionMode());
    }
}
