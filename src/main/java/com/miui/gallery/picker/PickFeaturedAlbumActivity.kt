/*
 * Hosts the featured-album picker and, depending on the launch intent, listens for a request to
 * close itself. When extra_from_type is 1015 the listener also records whether a dispatching
 * activity must close. When close_on_multi_drag_start is set, the listener only cancels. The
 * helper is registered in onCreate and unregistered in onDestroy, and a pending flag then triggers
 * a local finish broadcast.
 */
package com.miui.gallery.picker

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miui.gallery.gallerywidget.common.WidgetRelatedPageActionHelper
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.wrapper.PickerFeaturedAlbumWrapper
import com.miui.gallery.util.logger.DefaultLogger

class PickFeaturedAlbumActivity: PickerActivity() {
    private var mWidgetRelatedPageActionHelper: WidgetRelatedPageActionHelper? = null
    /**
     * Set only by the listener built for from-type 1015; onDestroy reads it and clears it.
     */
    private var needNotifyFinishDispatchActivity = false
    private var TAG: String = "PickFeaturedAlbumActivity"
    override fun createFragment(): BaseWrapperPickerFragment {
        return PickerFeaturedAlbumWrapper()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // Defaults to -1 when the extra is absent, so only an explicit 1015 takes the first
        // branch.
        val fromType = intent.getIntExtra("extra_from_type", -1)
        if (fromType == 1015) {
            setBottomSheetAnimationInterruptible(true)
            setNavigationBarsBottom(0)
            mWidgetRelatedPageActionHelper =
                WidgetRelatedPageActionHelper onWidgetRelatedPageActionReceive@{ needFinishDispatchActivity ->
                    DefaultLogger.i(
                        TAG,
                        "receive close page action on widget picker, need chain close[%s]",
                        needFinishDispatchActivity
                    )
                    // Stored rather than acted on here, so the finish broadcast is sent only from
                    // onDestroy.
                    needNotifyFinishDispatchActivity = needFinishDispatchActivity
                    setResult(
                        RESULT_CANCELED
                    )
                    dismissModal()
                }
            translucentBehavior()
        } else {
            // Reached only when from-type is not 1015; without this extra the helper stays null
            // and nothing is registered.
            if (intent.getBooleanExtra("close_on_multi_drag_start", false)) {
                setBottomSheetAnimationInterruptible(true)
                DefaultLogger.w(TAG, "the caller expects register multiDragStart broadcast")
                mWidgetRelatedPageActionHelper =
                    WidgetRelatedPageActionHelper onWidgetRelatedPageActionReceive@{
                        DefaultLogger.w(TAG, "receive close page action on MULTI_DRAG_START")
                        setResult(
                            RESULT_CANCELED
                        )
                        dismissModal()
                    }
            }
        }
        // Registers whichever listener was built; when neither branch set one, the field is null
        // and no call is made.
        mWidgetRelatedPageActionHelper?.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters with the same activity passed to register in onCreate, then drops the
        // reference.
        if (mWidgetRelatedPageActionHelper != null) {
            mWidgetRelatedPageActionHelper?.unregister(this)
            mWidgetRelatedPageActionHelper = null
        }
        if (needNotifyFinishDispatchActivity) {
            DefaultLogger.i(TAG, "onDestroy: sendBroadcastToFinishWidgetCustomDispatchActivity.")
            // Cleared before sending, so each set flag yields one broadcast.
            needNotifyFinishDispatchActivity = false
            sendBroadcastToFinishWidgetCustomDispatchActivity()
        }
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered in this app process for
     * that action get it.
     */
    private fun sendBroadcastToFinishWidgetCustomDispatchActivity() {
        val localBroadcastManager: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(this)
        localBroadcastManager.sendBroadcast(
            Intent("com.miui.gallery.action.FINISH_DISPATCH_FROM_PICKER")
        )
    }
}
