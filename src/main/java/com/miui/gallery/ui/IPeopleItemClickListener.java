package com.miui.gallery.ui;

import android.view.View;

/** A click on a people group item (a group of the people page or of its picker). */
public interface IPeopleItemClickListener {
    void onItemClick(View view, int position, long localId, String serverId, String groupId, String name,
                     String coverId, String coverPath, int albumType);
}
