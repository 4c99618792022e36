/*
 * Builds the picker home page media query and passes its results to the LoaderCallback. When the
 * registered lifecycle reaches onCreate, it takes the CacheLiveData of a PickHomePageViewMode
 * scoped to the owner, sets its URI, selection and arguments, and observes it. Each change goes to
 * onLoaderFinished; removeObserver and close use that same live data, so both need onCreate to
 * have run first.
 */
package com.miui.gallery.picker.parameterprovider

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.miui.gallery.adapter.AlbumDetailAdapter
import com.miui.gallery.picker.PickHomePageViewMode
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.CacheLiveData
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.UriUtil

class PickHomePageProvider<T>(val pickViewModel: PickViewModel,val owner:T,val limitSize:Int,loaderCallback: LoaderCallback) : PickDataProvider(loaderCallback) where T : LifecycleOwner,T : ViewModelStoreOwner  {

    companion object {
        const val DefaultGroupBy = "7"
    }


    private lateinit var viewmodel:ViewModel
    private lateinit var liveData: CacheLiveData<MediaCacheItem, IRecord>

    /**
     * Kept as one field so removeObserver can detach the same instance that observe registered.
     */
    private val callback:(Any?)->Unit = {
        loaderCallback.onLoaderFinished(it)
    }

    private fun configHomeMediaLoader() {
        // A positive limitSize, such as 50, appends that limit to the URI; zero or a negative
        // value queries without a limit.
        if (limitSize > 0) {
            val uri =
                UriUtil.appendMediaLimit(getUri(), limitSize)
            liveData.setUri(uri)
        } else {
            liveData.setUri(getUri())
        }
        val selection = getSelection()
        val selectionArgs = getSelectionArgs()
        liveData.setSelection(selection)
        liveData.setSelectionArgs(selectionArgs)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // this.owner is the ViewModelStoreOwner, while the parameter owner is only the lifecycle
        // used for observing.
        viewmodel = ViewModelProvider(this.owner).get(PickHomePageViewMode::class.java)
        liveData = (viewmodel as PickHomePageViewMode).liveData
        // Configured before observe so the first delivery already uses this query.
        configHomeMediaLoader()
        liveData.observe(owner, callback)
    }

    override fun getUri():Uri{
        val builder: Uri.Builder = GalleryContract.Media.URI.buildUpon()
        builder.appendQueryParameter("generate_headers","true")
        builder.appendQueryParameter("remove_processing_items", "true")
        builder.appendQueryParameter("media_group_by", DefaultGroupBy)
        // Passes the view model's camera entry decision as "true" or "false".
        builder.appendQueryParameter("param_show_camera_entry",pickViewModel.isFinalShowCameraEntry().toString())
        return builder.build()

    }

    override fun getSelection():String{
        val builder = StringBuilder()
        builder.append(AlbumDetailAdapter.getAllPhotosSelection())
        // Media type 2 adds no serverType clause; for types 0 and 1 the placeholder is bound by
        // getSelectionArgs.
        if (pickViewModel.mMediaType != 2) {
            builder.append(" AND ")
            builder.append("serverType").append(" =? ")
        }
        if (StringUtils.isValid(pickViewModel.mFilterMimeTypes)) {
            builder.append(" AND ")
            builder.append(
                getFilterSelectionWithMimeType(
                    pickViewModel.mFilterMimeTypes
                )
            )
        }
        return builder.toString()
    }

    override fun getSelectionArgs():Array<String>?{
        // Type 0 binds "1" and type 1 binds "2" to the serverType placeholder; other types bind
        // nothing.
        when (pickViewModel.mMediaType) {
            0 -> {
                return arrayOf("1")
            }
            1 -> {
                return arrayOf("2")
            }
            else ->{
                return null
            }
        }
    }

    override fun getSortOrder(): String {
        return "alias_sort_time DESC "
    }

    override fun removeObserver() {
        liveData.removeObserver(callback)
    }

    override fun close() {
        liveData.close()
    }

}
