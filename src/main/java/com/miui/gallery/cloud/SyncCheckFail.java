package com.miui.gallery.cloud;

import android.database.Cursor;

/**
 * Collects ids into a comma-separated filter string and decides, by page size, whether another
 * query of 100 rows is needed.
 */
public class SyncCheckFail {

    private StringBuilder mQueryFilterIds = new StringBuilder(2000);

    public int getQueryLimit(){
        return 100;
    }

    public void handleId(String id){
        // The comma goes only between ids, so handleId("a") then handleId("b") gives "a,b". The
        // builder is never reset.
        if (mQueryFilterIds.length() > 0) {
            mQueryFilterIds.append(",");
        }
        mQueryFilterIds.append(id);
    }

    public String getQueryFilterIds(){
        return mQueryFilterIds.toString();
    }

    public boolean shouldContinue(Cursor cursor){
        // A full page of 100 or more rows suggests more remain, while a null or short cursor ends
        // the loop.
        return cursor != null && cursor.getCount() >= 100;
    }
}
