/*
 * Exercises GalleryRecyclerView in a plain Activity, inside a 400 by 600 frame, with an adapter of
 * blank ROW-high rows whose ids are 100 plus the position. Taps are made from a down and an up
 * MotionEvent at x 50, so a y in the middle of a row picks that row. The click test takes
 * ItemClickSupport off and on between taps and compares the recorded position:id strings. The
 * empty view test changes the adapter count and the explicit empty flag, then reads both views'
 * visibility.
 */
package com.miui.gallery.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery list's item clicks (position and id of the tapped item; none while the click support is taken
 * off for a while, again once it is put back) and its empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryRecyclerViewTest {
    /**
     * Row height in pixels; a tap at ROW * n + ROW / 2 hits the middle of row n.
     */
    private static final int ROW = 100;

    private final List<String> mClicks = new ArrayList<>();

    @Test
    public void aTapReachesTheListenerUnlessTheSupportIsTakenOffForAWhile() {
        GalleryRecyclerView list = list(new Rows(3));
        list.setOnItemClickListener((parent, view, position, id, x, y) -> {
            mClicks.add(position + ":" + id);
            return true;
        });

        // y 150 falls in row 1, recorded as 1:101.
        tap(list, ROW + ROW / 2);
        // While support is removed, the tap at y 50 on row 0 must leave no record.
        ItemClickSupport.removeFromTemp(list);
        tap(list, ROW / 2);
        ItemClickSupport.recoverFromTemp(list);
        // Once support is back, y 250 falls in row 2 and is recorded as 2:102.
        tap(list, 2 * ROW + ROW / 2);

        assertEquals(List.of("1:101", "2:102"), mClicks);
    }

    @Test
    public void theEmptyViewShowsInsteadOfAnEmptyList() {
        Rows rows = new Rows(0);
        GalleryRecyclerView list = list(rows);
        View empty = new View(list.getContext());
        ((ViewGroup) list.getParent()).addView(empty);

        // The empty view shares the list's parent frame. With zero rows, setting it at once shows
        // it and hides the list.
        list.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // setCount notifies the adapter, and the list and the empty view swap visibility without
        // any further call.
        rows.setCount(2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // setIsEmpty forces the empty state even though the adapter still holds two rows.
        list.setIsEmpty(true);
        assertTrue(list.isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    private static GalleryRecyclerView list(Rows rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        GalleryRecyclerView list = new GalleryRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(rows);
        root.addView(list, new FrameLayout.LayoutParams(400, 600));
        activity.setContentView(root);
        // Idling runs pending main-thread work, such as the first layout, so rows have bounds
        // before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void tap(RecyclerView list, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0);
        // Both events share the down time; the up's event time is 50 ms later.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Events from obtain are pooled, so they are recycled once dispatched.
        down.recycle();
        up.recycle();
        // Idling delivers any click posted to the main looper before the caller checks the
        // records.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int mCount;

        Rows(int count) {
            mCount = count;
            setHasStableIds(true);
        }

        void setCount(int count) {
            mCount = count;
            // notifyDataSetChanged is what lets the list and its empty view see the new count.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return 100 + position;
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }
    }
}
