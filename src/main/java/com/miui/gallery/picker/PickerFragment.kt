package com.miui.gallery.picker

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.PickViewModelFactory
import com.miui.gallery.ui.BaseMediaFragment

/**
 * The base of the picker's media grids (the preview of the picked media, a collection's media):
 * a media screen that shares the picking activity's [PickViewModel] (the pick, its limits and the
 * selection) in [mViewModel], says which media it shows (uri, selection, order) and hands the pick
 * on to the photo page it opens.
 */
abstract class PickerFragment : BaseMediaFragment() {
    lateinit var mViewModel: PickViewModel

    val viewModel: PickViewModel
        get() = mViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = context as FragmentActivity
        mViewModel = ViewModelProvider(
            activity,
            PickViewModelFactory(activity, activity.intent.extras, activity)
        )[PickViewModel::class.java]
    }

    /** The media that the grid shows. */
    abstract fun getUri(): Uri

    abstract fun getSelection(): String?

    abstract fun getSelectionArgs(): Array<String>?

    abstract fun getSortOrder(): String?

    /** Whether a burst shows as one item. */
    abstract fun supportFoldBurstItems(): Boolean

    /** Called when the pick changed, to show the new check states. */
    abstract fun onPickDataChange()

    /** The media that the photo page opened from the grid shows: the grid's own. */
    val previewUri: Uri
        get() = getUri()

    /** How many items the pick may hold. */
    val limitForPicker: Int
        get() = mViewModel.mCapacity

    /** The items picked so far, for the photo page to show as checked. */
    val pickItemsFromPicker: List<BasePickItem>
        get() = mViewModel.resultList

    /** Whether the grid's items are faces; the media grids show media. */
    open fun isPreviewFace(): Boolean = false
}
