package com.miui.gallery.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A media cursor with each burst folded into one row: the frames that share a {@code burst_group_id} (not 0) count
 * as one item, at the place of their first frame; every other row is an item of its own. The rows of an item are
 * {@link #getBurstFirstPicCursorIndex(int)}; moving to an item moves the wrapped cursor to its first frame.
 * Written from its callers.
 */
public class BurstFilterCursor extends CursorWrapper {
    private final List<List<Integer>> mItems = new ArrayList<>();
    /** The items that are bursts, and of them those that the camera's timed burst took (is_time_burst 1). */
    private final java.util.Set<Integer> mBursts = new java.util.HashSet<>();
    private final java.util.Set<Integer> mTimeBursts = new java.util.HashSet<>();
    private int mPosition = -1;

    public BurstFilterCursor(Cursor cursor) {
        super(cursor);
        int groupColumn = cursor.getColumnIndex("burst_group_id");
        int timeBurstColumn = cursor.getColumnIndex("is_time_burst");
        Map<Long, List<Integer>> bursts = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
            do {
                long groupId = groupColumn >= 0 && !cursor.isNull(groupColumn) ? cursor.getLong(groupColumn) : 0;
                if (groupId == 0) {
                    List<Integer> single = new ArrayList<>(1);
                    single.add(cursor.getPosition());
                    mItems.add(single);
                } else {
                    List<Integer> frames = bursts.get(groupId);
                    if (frames == null) {
                        frames = new ArrayList<>();
                        bursts.put(groupId, frames);
                        mItems.add(frames);
                        mBursts.add(mItems.size() - 1);
                        if (timeBurstColumn >= 0 && !cursor.isNull(timeBurstColumn) && cursor.getInt(timeBurstColumn) == 1) {
                            mTimeBursts.add(mItems.size() - 1);
                        }
                    }
                    frames.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(-1);
    }

    /** The positions in the wrapped cursor of the item's rows (a burst's frames in cursor order). */
    public List<Integer> getBurstFirstPicCursorIndex(int position) {
        if (position < 0 || position >= mItems.size()) {
            return new ArrayList<>();
        }
        return mItems.get(position);
    }

    /** Whether the item is a burst (its rows share a burst group). */
    public boolean isBurstPosition(int position) {
        return mBursts.contains(position);
    }

    /** Whether the item is a timed burst. */
    public boolean isTimeBurstPosition(int position) {
        return mTimeBursts.contains(position);
    }

    /** The number of rows (frames) of the item; 0 for a position outside the cursor. */
    public int getBurstCount(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position).size() : 0;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position < 0) {
            mPosition = -1;
            getWrappedCursor().moveToPosition(-1);
            return false;
        }
        if (position >= mItems.size()) {
            mPosition = mItems.size();
            getWrappedCursor().moveToPosition(getWrappedCursor().getCount());
            return false;
        }
        mPosition = position;
        return getWrappedCursor().moveToPosition(mItems.get(position).get(0));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(mItems.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mPosition == 0 && !mItems.isEmpty();
    }

    @Override
    public boolean isLast() {
        return !mItems.isEmpty() && mPosition == mItems.size() - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        return mItems.isEmpty() || mPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mItems.isEmpty() || mPosition == mItems.size();
    }
}
