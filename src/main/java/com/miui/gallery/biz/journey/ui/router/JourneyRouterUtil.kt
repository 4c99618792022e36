/*
 * Opens the journey collection list and detail screens. The list page opens only from a
 * NavigatorActivity, through FragmentJumpUtil with an empty extras bundle; any other context just
 * logs an error. The detail page branches on whether the context is in a pick flow: picking routes
 * a collection-detail picker wrapper built from a bundle, otherwise IntentUtil opens the page with
 * the tapped view.
 */
package com.miui.gallery.biz.journey.ui.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.biz.journey.ui.list.JourneyCollectionListActivity
import com.miui.gallery.biz.journey.ui.list.JourneyCollectionListFragment
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.picker.helper.routeWrapperFromActivity
import com.miui.gallery.picker.wrapper.PickMediaCollectionDetailWrapper
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.IntentUtil
import miuix.navigator.app.NavigatorActivity

object JourneyRouterUtil {

    /**
     * 行程集合列表页路由
     */
    fun launchCollectionListPage(context: Context) {
        if (context is NavigatorActivity) {
            val intent = Intent(context, JourneyCollectionListActivity::class.java)
            val extras = Bundle()
            // The same context is passed twice, once as Context and once cast to Activity; the
            // cast relies on the NavigatorActivity check above.
            FragmentJumpUtil.navigateByAutoNavInfo(
                4000, intent, extras,
                JourneyCollectionListFragment::class.java, context, context as Activity
            )
        } else {
            DefaultLogger.e(
                "JourneyRouterUtil",
                "launchJourneyCollectionListPage fail => context is not NavigatorActivity"
            )
        }
    }

    /**
     * 行程集合详情页路由
     * @param context 上下文
     * @param journeyCollectionLocalId 行程集合Id
     */
    fun launchJourneyCollectionDetailPage(
        context: Context,
        journeyCollectionLocalId: String,
        view: View
    ) {
        // In pick mode the collection id goes under "album_group_id" and the type value 3 under
        // "extra_pick_collection_type". The context must then be a FragmentActivity, or the cast
        // below throws ClassCastException.
        if (context.isFromPick()) {
            val bundle = Bundle()
            bundle.putString("album_group_id", journeyCollectionLocalId)
            bundle.putInt("extra_pick_collection_type", 3)
            routeWrapperFromActivity(
                context as FragmentActivity,
                PickMediaCollectionDetailWrapper(bundle),
                PickMediaCollectionDetailWrapper.TAG
            )
        } else {
            // Outside pick mode, the view is passed on together with the id.
            IntentUtil.goToJourneyDetailPage(context, journeyCollectionLocalId, view)
        }
    }
}
