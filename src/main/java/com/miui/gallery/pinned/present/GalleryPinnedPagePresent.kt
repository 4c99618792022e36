/*
 * Pinned page presenter that turns foreground event-bus events into calls on
 * GalleryPinnedFragment. attach() stores the view and subscribes one observer. That observer
 * covers PIN module create, update and delete events, plus share-album reload and the two "more"
 * pin events. detachView() unsubscribes the observer and clears the view. A drag callback is only
 * available between attach and detachView, while the view reference is set.
 */
package com.miui.gallery.pinned.present

import android.content.Context
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.foreground.custom.MoreAddPinEvent
import com.miui.gallery.bus.foreground.custom.MoreUpdatePinEvent
import com.miui.gallery.bus.foreground.custom.ShareAlbumReloadEvent
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.pinned.drag.PinnedDragCallBack2
import com.miui.gallery.pinned.fragment.GalleryPinnedFragment
import com.miui.gallery.pinned.view.GalleryGridPageViewInterface
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.itemdrag.RecyclerViewDragItemManager

class GalleryPinnedPagePresent(private val context: Context, private val galleryPinnedFragment: GalleryPinnedFragment) : GalleryPinnedPagePresentInterface {

    companion object {
        private const val TAG = "GalleryPinnedPagePresent"
    }

    private var mPinnedView: GalleryGridPageViewInterface? = null

    /**
     * Built once per presenter, so subscribe and unsubscribe always pass the same observer
     * instance.
     */
    private val mPinnedObserver: GalleryForegroundEventObserver = GalleryForegroundEventObserver.Builder()
        .withModule(IGalleryEventContract.Module.PIN)
        .onModuleCreate { _, moduleItemId, moduleItemType ->
            DefaultLogger.i(
                TAG,
                "onPinnedCollectionInsert moduleItemId = $moduleItemId moduleItemType =$moduleItemType"
            )
            // The !! throws a NullPointerException if an event carries a null item id; the update
            // and delete handlers do the same.
            onPinnedCollectionInsert(moduleItemId!!, moduleItemType)
        }
        .onModuleUpdate { _, moduleItemId, moduleItemType ->
            DefaultLogger.i(
                TAG,
                "onPinnedCollectionUpdate moduleItemId = $moduleItemId moduleItemType =$moduleItemType"
            )
            onPinnedCollectionUpdate(moduleItemId!!, moduleItemType)
        }
        .onModuleDelete { _, moduleItemId, moduleItemType ->
            DefaultLogger.i(
                TAG,
                "onPinnedCollectionDelete moduleItemId = $moduleItemId moduleItemType =$moduleItemType"
            )
            onPinnedCollectionDelete(moduleItemId!!, moduleItemType)
        }
        .onCustomEvent(ShareAlbumReloadEvent::class.java) {
            DefaultLogger.i(
                TAG,
                "onCustomEvent ShareAlbumReloadEvent"
            )
            onShareAlbumCacheReload()
        }
        .onCustomEvent(MoreAddPinEvent::class.java) {
            DefaultLogger.i(TAG, "onCustomEvent MoreAddPinEvent")
            // The event's name is passed on as the collection id.
            val id = it.name
            galleryPinnedFragment.onMorePinnedCollectionInsert(id)
        }
        .onCustomEvent(MoreUpdatePinEvent::class.java) {
            DefaultLogger.i(TAG, "onCustomEvent MoreUpdatePinEvent -> ${it.name}")
            val id = it.name
            galleryPinnedFragment.onMorePinnedCollectionUpdate(id)
        }
        .build()

    override fun attach(pinnedView: GalleryGridPageViewInterface) {
        DefaultLogger.d(TAG, "attach")
        mPinnedView = pinnedView
        // Events reach the fragment only after this subscription.
        GalleryEventBus.getInstance().subscribeForegroundEvent(mPinnedObserver)
    }

    override fun detachView() {
        DefaultLogger.d(TAG, "detachView")
        // After this call no further bus events reach the fragment through this presenter.
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(mPinnedObserver)
        mPinnedView = null
    }

    override fun getDragItemTouchCallback(): RecyclerViewDragItemManager.OnDragCallback? {
        // Each call builds a new PinnedDragCallBack2 around the current view. Before attach or
        // after detachView the view is null, so this returns null.
        if (mPinnedView != null) {
            return PinnedDragCallBack2(mPinnedView!!)
        }
        return null
    }

    /**
     * Insert, update and delete pass the id and type to the fragment unchanged.
     */
    fun onPinnedCollectionInsert(localCollectionId: String, collectionType: Int) {
        galleryPinnedFragment.onPinnedCollectionInsert(localCollectionId, collectionType)
    }

    fun onPinnedCollectionUpdate(localCollectionId: String, collectionType: Int) {
        galleryPinnedFragment.onPinnedCollectionUpdate(localCollectionId, collectionType)
    }

    fun onPinnedCollectionDelete(localCollectionId: String, collectionType: Int) {
        galleryPinnedFragment.onPinnedCollectionDelete(localCollectionId, collectionType)
    }

    /**
     * Triggered by ShareAlbumReloadEvent.
     */
    fun onShareAlbumCacheReload() {
        galleryPinnedFragment.onShareAlbumCacheReload()
    }


}
