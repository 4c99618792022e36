package com.miui.gallery.picker.albumdetail

import android.database.Cursor
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickViewModel

/**
 * A picker page whose items are cursor rows: it turns a row into a pick item and picks or removes
 * items through the shared view model.
 */
interface IPickAlbumDetail {
    fun genPickItemFromCursor(cursor: Cursor): BasePickItem = PickViewModel.genPickItem(cursor)

    /**
     * The items of the burst group that the row stands for; empty for a row that is a single item
     * (the check listeners then toggle the row alone).
     */
    fun getBurstGroupPickItems(cursor: Cursor, viewModel: PickViewModel): List<BasePickItem> = emptyList()

    fun pick(viewModel: PickViewModel, item: BasePickItem): Boolean = viewModel.pick(item)

    fun pick(viewModel: PickViewModel, items: List<BasePickItem>): Boolean = viewModel.pick(items)

    fun remove(viewModel: PickViewModel, item: BasePickItem): Boolean = viewModel.remove(item)

    fun remove(viewModel: PickViewModel, items: List<BasePickItem>): Boolean = viewModel.remove(items)
}
