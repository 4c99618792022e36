/*
 * Presents a wrapped cursor in the order of a given id list. The constructor builds a table that
 * maps each position in that list to the wrapped row whose first column holds that id, and every
 * move is translated through that table. Relative moves are computed from the tracked logical
 * position mPos, not from the wrapped cursor's own position, and getPosition reports that logical
 * position.
 */
package com.miui.gallery.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 装饰类,对原有游标进行重排序
 */

public class SortCursor extends CursorWrapper {
    public ArrayList<Long> mResults;
    /**
     * sortList[p] is the wrapped row shown at logical position p; it has one slot per wrapped row.
     */
    public int[] sortList;
    /**
     * Logical position: -1 before the first row, sortList.length after the last. The relative
     * moves add to it, so every position change must go through moveToPosition to keep it in step
     * with the wrapped cursor.
     */
    public int mPos = -1;
    public HashMap<Long, Integer> mIndexMap;



    public SortCursor(Cursor cursor, ArrayList<Long> results) {
        super(cursor);
        sortList = new int[cursor.getCount()];
        mResults = results;
        mIndexMap = new HashMap<>(mResults.size());
        initSortList();
    }

    public List getResults() {
        return mResults;
    }

    public final void initSortList() {
        Cursor cursor = this.getWrappedCursor();
        for(int i = 0;i<mResults.size();i++){
            mIndexMap.put(mResults.get(i),i);
        }
        // Column 0 of each wrapped row is read as its id. Example: mResults [30,10,20] gives the
        // map {30:0,10:1,20:2}. Rows holding ids 10, 20 and 30 then set sortList[1]=0,
        // sortList[2]=1 and sortList[0]=2, so logical position 0 shows wrapped row 2.
        for (int i = 0; i < this.getCount(); i++) {
            if (cursor.moveToPosition(i)) {
                long _id = cursor.getLong(0);
                Integer index = mIndexMap.get(_id);
                if (index != null && index >= 0 && index < sortList.length) {
                    sortList[index] = i;
                }
            }
        }
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position < 0) {
            mPos = -1;
            return getWrappedCursor().moveToPosition(-1);
        } else if (position >= sortList.length) {
            mPos = sortList.length;
            return getWrappedCursor().moveToPosition(getWrappedCursor().getCount());
        }else if(position >= 0 && position < sortList.length) {
            mPos = position;
            return getWrappedCursor().moveToPosition(sortList[position]);
        }else {
            return false;
        }
    }

    @Override
    public boolean moveToFirst() {
        return this.moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return this.moveToPosition(this.getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return this.moveToPosition(mPos + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return this.moveToPosition(mPos - 1);
    }

    @Override
    public boolean move(int offset) {
        return this.moveToPosition(mPos + offset);
    }

    @Override
    public int getPosition() {
        return mPos;
    }
}
