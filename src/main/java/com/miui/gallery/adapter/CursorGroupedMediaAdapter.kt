package com.miui.gallery.adapter

import android.content.Context
import android.database.Cursor
import com.miui.gallery.widget.recyclerview.BaseViewHolder

/**
 * Supplies a grouped media adapter with Cursor-backed data by forwarding item ids, items, the
 * count and cursor swaps to a CursorAdapterDelegate built around this adapter. The delegate is
 * created lazily on first use without synchronization.
 */
abstract class CursorGroupedMediaAdapter @JvmOverloads constructor(
    context: Context,
    scene: SyncStateDisplay.DisplayScene = SyncStateDisplay.DisplayScene.SCENE_NONE,
    syncStateFlags: Int = 7
) : BaseGroupedMediaAdapter<Cursor, Cursor, BaseViewHolder, BaseViewHolder>(context, scene, syncStateFlags), ICursorAdapter {
    val adapterDelegate: CursorAdapterDelegate by lazy(LazyThreadSafetyMode.NONE) {
        CursorAdapterDelegate(this)
    }

    override fun getItemId(position: Int): Long = adapterDelegate.getItemId(position)

    /**
     * The !! makes a null item from the delegate throw instead of returning null.
     */
    override fun getItem(position: Int): Cursor = adapterDelegate.getItem(position)!!

    override fun getItemCount(): Int = adapterDelegate.getItemCount()

    override fun swapCursor(newCursor: Cursor?): Cursor? = adapterDelegate.swapCursor(newCursor)

    override fun getCursor(): Cursor? = adapterDelegate.getCursor()
}
