/*
 * Maps a position to its group, its index within that group, and the group's size.
 */
package com.miui.gallery.ui.thatyear.callback;

public interface IGroupInfoGetter {
    int getGroup(int position);

    int getPositionInGroup(int position);

    int getGroupSize(int position);
}
