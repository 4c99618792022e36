/*
 * Plays press and release animations on items of a GalleryRecyclerView from raw touch events, and
 * never consumes those events. The outer listener drops null arguments and hands each event to the
 * inner Scroller2DragHelper. On down, that helper records the touch point and finds the child view
 * under it, then asks the shared EditableListViewItemAnimHelper to animate that view on down, up
 * and cancel. It also compares later moves against the system touch slop. Call release() to free
 * the animation helper.
 */
package com.miui.gallery.pinned.listener

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewConfiguration
import com.miui.gallery.R
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.widget.editwrapper.EditableListViewItemAnimHelper
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.ItemClickSupport
import kotlin.math.abs

class PinnedAnimationManager(
    private val mRecyclerView: GalleryRecyclerView,
    val context: Context,
    isAnimation: Boolean
) :
    OnTouchListener {

    /**
     * Scroller2DragHelper's init block assigns this field while the next field is being built. It
     * is declared first so that its null initializer runs before that assignment and does not
     * overwrite it.
     */
    private var mItemAnimHelper: EditableListViewItemAnimHelper? = null
    private val mScroll2DragHelp = Scroller2DragHelper(isAnimation)
    // touch slop
    private var mTouchSlop = ViewConfiguration.get(mRecyclerView.context).scaledTouchSlop

    /**
     * ****************** Inner Classes ******************
     */

    inner class Scroller2DragHelper(isAnimation: Boolean) :
        OnTouchListener {
        var touchView: View? = null
        var isDrag = false
        /**
         * Position of the last ACTION_DOWN, which checkMoveTouchSlop measures against.
         */
        var mLastX = 0f
        var mLastY = 0f
        /**
         * Latest ACTION_MOVE position, which starts at the down point.
         */
        var mMoveTouchX = 0f
        var mMoveTouchY = 0f

        init {
            // With isAnimation set, items enlarge with an alpha change on down and narrow with
            // alpha on up; otherwise only the scale changes.
            mItemAnimHelper = if (isAnimation) {
                EditableListViewItemAnimHelper.Builder().withDownAlphaEnlargeAnim()
                    .withUpAlphaNarrowAnim().build()
            } else {
                EditableListViewItemAnimHelper.Builder().withDownEnlargeAnim()
                    .withUpNarrowAnim().build()
            }
        }

        /**
         * True when either axis has moved more than the slop from the down point. For example,
         * with a slop of 24, a down at x=100 and a move to x=125 gives 25 > 24.
         */
        fun checkMoveTouchSlop(): Boolean {
            return abs(mMoveTouchX - mLastX) > mTouchSlop || abs(mMoveTouchY - mLastY) > mTouchSlop
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            isDrag = false
            /**
             * 在选择模式时不拦截
             */
            if (context.isFromPick()) return false
            val action = event.actionMasked
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    ItemClickSupport.recoverFromTemp(mRecyclerView)
                    mLastX = event.x
                    mLastY = event.y
                    mMoveTouchX = event.x
                    mMoveTouchY = event.y
                    // Kept for the whole gesture, so up and cancel animate the same view as down.
                    // It is replaced only on the next ACTION_DOWN.
                    touchView =
                        mRecyclerView.findChildViewUnderForExternal(event.x, event.y)
                    touchView?.let {
                        if (isCard(it.id)) {
                            mItemAnimHelper?.onTouchItemView(touchView, action)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (touchView != null && !isDrag) {
                        // Posted to the view's queue instead of run inline. Unlike the down and
                        // cancel branches, this applies to any view found on down, card or not.
                        touchView?.post { mItemAnimHelper?.onTouchItemView(touchView, action) }
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    touchView?.let {
                        if (isCard(it.id)) {
                            mItemAnimHelper?.onTouchItemView(touchView, action)
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    mMoveTouchX = event.x
                    mMoveTouchY = event.y
                    if (checkMoveTouchSlop()) isDrag = true
                }
                // A second finger resets the touched view's animation state.
                MotionEvent.ACTION_POINTER_DOWN -> mItemAnimHelper?.reductionTouchView()
            }
            return false
        }

        /**
         * True for every id outside the listed header, tool, tip and title ids, including views
         * with no id.
         */
        fun isCard(id: Int): Boolean {
            return id != R.id.item_group_album_main && id != R.id.album_tool_item_main
                    && id != R.id.album_media_group_item_main && id != R.id.item_media_group_tip
                    && id != R.id.item_immutable_album_tip && id != R.id.item_user_create_album_tip
                    && id != R.id.item_third_album_tip && id != R.id.people_and_group_title
        }
    }

    /**
     * ****************** Public Methods ******************
     */
    fun release() {
        mItemAnimHelper?.release()
    }

    /**
     * The inner helper returns false, so the RecyclerView still receives every event.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return if (v != null && event != null) {
            mScroll2DragHelp.onTouch(v, event)
        } else {
            false
        }
    }

}
