package com.miui.gallery.adapter;

import android.content.Context;

/**
 * A media adapter whose items are of type M (D is the data that fills it: a cursor, a list) and
 * whose cells can show the cloud sync state: in which scene they show it, and which sync states
 * (syncStateFlags: bit n for state n) they show at all.
 */
public abstract class BaseMediaSyncStateAdapter<M, D> extends BaseMediaAdapter {
    /** The sync state of a cell that shows none. */
    public static final int SYNC_STATE_NONE = Integer.MAX_VALUE;

    protected final SyncStateDisplay.DisplayScene mShowScene;
    protected final int mSyncStateFlags;

    public BaseMediaSyncStateAdapter(Context context, SyncStateDisplay.DisplayScene scene, int syncStateFlags) {
        super(context);
        mShowScene = scene;
        mSyncStateFlags = syncStateFlags;
    }

    @Override
    public abstract M getItem(int position);

    /** The item's sync state when the adapter shows that state, else SYNC_STATE_NONE. */
    protected int getSyncStateInternal(int syncState) {
        if (syncState >= 0 && syncState < 31 && (mSyncStateFlags & (1 << syncState)) != 0) {
            return syncState;
        }
        return SYNC_STATE_NONE;
    }
}
