/*
 * Switches a screen between full-screen data, loading, empty and info states by making one view
 * from a fixed array visible and hiding the rest, inflating a ViewStub the first time its slot is
 * shown. The array must be set by initWithOutErrorAdapter before any show or margin call, or the
 * lateinit access throws. Its order fixes the indices that the show and margin methods use.
 */
package com.miui.gallery.search

import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.miui.gallery.R

/**
 * 没有重试button功能的简单Helper类
 */
class SimpleStatusHandlerHelper {
    /**
     * Slots are 0 data, 1 loading, 2 empty, 3 info; this order differs from the init parameter
     * order.
     */
    private lateinit var mFullScreenViews: Array<View>

    fun initWithOutErrorAdapter(dataView: View, fullScreenInfoView: View, fullScreenLoadingView: View, fullScreenEmptyView: View){
        Log.i(TAG, "initWithOutErrorAdapter: init")
        mFullScreenViews = arrayOf(dataView, fullScreenLoadingView, fullScreenEmptyView, fullScreenInfoView)
    }

    fun showLoadingView(){
        Log.i(TAG, "showLoadingView: index is 1")
        showViewByIndex(1)
    }

    fun showEmptyView(){
        Log.i(TAG, "showEmptyView: index is 2")
        showViewByIndex(2)
    }

    fun showInfoView(){
        Log.i(TAG, "showInfoView: index is 3")
        showViewByIndex(3)
    }

    private fun showViewByIndex(index: Int){
        mFullScreenViews.size.let {
            for (i in 0 until it){
                var view = mFullScreenViews[i]
                // Storing the inflated view back means later calls toggle the real view rather
                // than the spent stub; stubs in other slots stay uninflated and are just set GONE.
                if (index == i && view is ViewStub){
                    view = view.inflate()
                    mFullScreenViews[i] = view
                }

                view.visibility = if (index == i) View.VISIBLE else View.GONE
                // The progress and empty-tip children, when present, follow their parent's
                // visibility.
                view.findViewById<View>(R.id.progress)?.visibility = if (index == i) View.VISIBLE else View.GONE
                view.findViewById<View>(R.id.empty_tip_view)?.visibility = if (index == i) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * update empty view margin.
     */
    fun updateEmptyViewMargin(topMargin: Int){
        // The size check skips a missing slot, and params that are not margin params, including
        // null, are left untouched.
        if(2 < mFullScreenViews.size){
            val view = mFullScreenViews[2]
            val params = view.layoutParams
            if (params is ViewGroup.MarginLayoutParams){
                params.topMargin = topMargin
                view.setLayoutParams(params)
            }
        }
    }

    /**
     * update loading view margin.
     */
    fun updateLoadingViewMargin(topMargin: Int){
        if(1 < mFullScreenViews.size){
            val view = mFullScreenViews[1]
            val params = view.layoutParams
            if (params is ViewGroup.MarginLayoutParams){
                params.topMargin = topMargin
                view.setLayoutParams(params)
            }
        }
    }

    /**
     * update info view margin.
     * @param isHasGuideBar to judge if having guide bar.
     * @param config to judge screen orientation.
     */
    fun updateInfoViewMargin(isHasGuideBar: Boolean, config: Configuration) {
        if(1 < mFullScreenViews.size){
            val view = mFullScreenViews[1]
            // Reads fake_tv_view from slot 1, the loading slot; the !! throws a
            // NullPointerException if no such child is found.
            val fakeTvView = view.findViewById<View>(R.id.fake_tv_view)!!
            val params = fakeTvView.layoutParams
            if (params is ViewGroup.MarginLayoutParams){
                val normalMargin = view.context.resources.getDimensionPixelSize(R.dimen.empty_page_margin_bottom)
                // For example, a 40px dimension gives a 10px bottom margin with a guide bar or in
                // landscape, and 40px otherwise.
                if (isHasGuideBar || config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    params.bottomMargin = normalMargin / 4
                } else{
                    params.bottomMargin = normalMargin
                }
                fakeTvView.setLayoutParams(params)
            }
        }
    }

    companion object {
        private const val TAG = "SimpleStatusHandlerHelper"
    }
}
