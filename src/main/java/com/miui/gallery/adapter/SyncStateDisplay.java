package com.miui.gallery.adapter;

/**
 * Where a media list shows the cloud sync state of its cells. The lists here show none
 * (SCENE_NONE): a cell's sync indicator stays hidden.
 */
public class SyncStateDisplay {
    private SyncStateDisplay() {
    }

    public enum DisplayScene {
        SCENE_NONE
    }
}
