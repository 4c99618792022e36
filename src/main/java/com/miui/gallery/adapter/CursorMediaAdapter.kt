/*
 * Gives a sync-state media adapter a Cursor data source by forwarding item ids, items, the count
 * and cursor swaps to a private CursorAdapterDelegate. That delegate is created lazily, without
 * synchronization, on first access.
 */
package com.miui.gallery.adapter

import android.content.Context
import android.database.Cursor

abstract class CursorMediaAdapter @JvmOverloads constructor(
    context: Context,
    scene: SyncStateDisplay.DisplayScene = SyncStateDisplay.DisplayScene.SCENE_NONE,
    syncStateFlags: Int = 7
) : BaseMediaSyncStateAdapter<Cursor, Cursor>(context, scene, syncStateFlags), ICursorAdapter {

    private val adapterDelegate: CursorAdapterDelegate by lazy(LazyThreadSafetyMode.NONE) {
        CursorAdapterDelegate(this)
    }

    override fun getItemId(position: Int): Long = adapterDelegate.getItemId(position)

    /**
     * The non-null assertion turns a null item from the delegate into an exception.
     */
    override fun getItem(position: Int): Cursor = adapterDelegate.getItem(position)!!

    override fun getItemCount(): Int = adapterDelegate.getItemCount()

    override fun swapCursor(newCursor: Cursor?): Cursor? = adapterDelegate.swapCursor(newCursor)

    override fun getCursor(): Cursor? = adapterDelegate.getCursor()

}
