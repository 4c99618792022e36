package com.miui.gallery.ui;

import android.view.View;

/** A long press on a people group item of the people page. */
public interface IPeopleItemLongClickListener {
    void onItemLongClick(View view, long localId, String serverId, String groupId, String name, int albumType);
}
