/*
 * Builds PickerHomePageAdapter2 straight from in-memory media records and checks its grouping by
 * day and its position arithmetic. It then wraps the adapter in GroupedItemWrapperAdapter to check
 * the flat list with headers, span sizes and a reload. at makes local-time millis, media turns
 * capture times into records with ids from 1, and adapterOf creates the adapter with a lifecycle
 * owner whose registry is never moved past its initial state, then submits the records.
 */
package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.miui.gallery.adapter.SyncStateDisplay;
import com.miui.gallery.provider.cache.IRecord;
import com.miui.gallery.provider.cache.MediaCacheItem;
import com.miui.gallery.widget.recyclerview.grouped.GroupedAdapterHelper;
import com.miui.gallery.widget.recyclerview.grouped.GroupedItemWrapperAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The picker home page's timeline rules: media are grouped by the day they were taken, a group's child is found
 * at the group's start plus its place, and the list shows each group as its header followed by its media.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerHomePageAdapter2Test {

    private static long at(int year, int month, int day, int hour) {
        // clear zeroes every field, seconds and millis included, so equal arguments always give
        // equal times; Calendar months start at 0, hence month - 1, so at(2022, 5, 6, 20) is 6 May
        // 2022, 20:00 local time.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /** Media rows with ids from 1, newest first as the home page sorts them. */
    private static List<IRecord> media(long... times) {
        // Each row gets _id i + 1, so the first time passed becomes record 1, and every row is
        // typed image/jpeg.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "alias_create_time", "mimeType"});
        for (int i = 0; i < times.length; i++) {
            cursor.addRow(new Object[]{i + 1, times[i], "image/jpeg"});
        }
        List<IRecord> records = new ArrayList<>();
        // A new cursor sits before its first row, so moveToNext visits every row once.
        while (cursor.moveToNext()) {
            records.add(MediaCacheItem.fromMediaCursor(cursor));
        }
        cursor.close();
        return records;
    }

    private static PickerHomePageAdapter2 adapterOf(List<IRecord> records) {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry mRegistry = new LifecycleRegistry(this);

            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return mRegistry;
            }
        };
        PickerHomePageAdapter2 adapter = new PickerHomePageAdapter2(RuntimeEnvironment.getApplication(),
                owner.getLifecycle(), SyncStateDisplay.DisplayScene.SCENE_NONE);
        // Records go in through the delegate's differ, the same path a new list takes later.
        adapter.getAdapterDelegate().getDiffer().submitList(records);
        return adapter;
    }

    @Test
    public void mediaAreGroupedByDayAndAChildIsFoundFromItsGroupsStart() {
        PickerHomePageAdapter2 adapter = adapterOf(media(at(2022, 5, 6, 20), at(2022, 5, 6, 7),
                at(2022, 5, 5, 23), at(2021, 1, 1, 12), at(2021, 1, 1, 11), at(2021, 1, 1, 10)));

        // The six times fall on three days: 6 May 2022 (ids 1, 2), 5 May 2022 (id 3) and 1 Jan
        // 2021 (ids 4 to 6), so the child counts are 2, 1 and 3.
        assertEquals(3, adapter.getGroupCount());
        assertEquals(Arrays.asList(2, 1, 3), adapter.getChildCounts());
        // Group 2 starts at data position 2 + 1 = 3, so its child 1 sits at 4, the fifth record,
        // whose id is 5.
        assertEquals(4, adapter.packDataPosition(2, 1));
        assertEquals(5L, adapter.getChildId(2, 1));
        // a day is known by its first media
        assertEquals(3L, adapter.getGroupId(1));
        // isFlatten is false for this adapter.
        assertFalse(adapter.isFlatten());
    }

    @Test
    public void theListShowsEachDaysHeaderBeforeItsMediaAndFollowsANewList() {
        // One photo on 6 May and two on 5 May (23:00, then 07:00).
        PickerHomePageAdapter2 adapter = adapterOf(media(at(2022, 5, 6, 20), at(2022, 5, 5, 23), at(2022, 5, 5, 7)));
        GroupedItemWrapperAdapter list = new GroupedItemWrapperAdapter(adapter);

        // header, media 1 | header, media 2, media 3
        assertEquals(5, list.getItemCount());
        assertTrue(list.isGroupPosition(2));
        // List position 4 unpacks to group 1, child 1, the 07:00 photo.
        long packed = list.getPackedPosition(4);
        assertEquals(1, GroupedAdapterHelper.getPackedPositionGroup(packed));
        assertEquals(1, GroupedAdapterHelper.getPackedPositionChild(packed));
        // With a span count of 4, the header at position 2 fills the whole row, while the media at
        // position 3 takes one span.
        assertEquals(4, list.getSpanSizeLookup(4).getSpanSize(2));
        assertEquals(1, list.getSpanSizeLookup(4).getSpanSize(3));

        // one more day: the positions are cut again
        adapter.getAdapterDelegate().getDiffer().submitList(media(at(2022, 5, 7, 9), at(2022, 5, 6, 20),
                at(2022, 5, 5, 23), at(2022, 5, 5, 7)));
        // Up to 100 rounds, 10 ms apart, wait for the differ's new list to reach the wrapper: 3
        // headers plus 4 media make 7; an interrupt fails the test.
        for (int i = 0; i < 100 && list.getItemCount() != 7; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(7, list.getItemCount());
    }
}
