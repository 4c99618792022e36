/*
 * Shows an introduction sheet with a cover image, text and two buttons, and fits its layout to the
 * device. The layout is chosen for a fold inner screen, for NC mode, or for other devices; on
 * devices that are not pads it also forces portrait. onInflateView finds the views, runs
 * initialView and wires both buttons. Each button dismisses and removes the hosting bottom sheet,
 * restores any orientation saved in mOrientation, and turns off the collection guide preference.
 * initialView runs again on every configuration change, and setBottomSheetModal must be called
 * before either button can close the sheet.
 */
package com.miui.gallery.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import com.miui.gallery.R
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.ui.bottomsheet.CustomBottomSheetModel
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.ResourceUtils
import miuix.appcompat.app.Fragment

class PinnedIntroductionFragment : Fragment() {
    companion object {
        val TAG = "PinnedIntroductionFragment"
    }

    /**
     * These view references stay null until onInflateView finds them; configView and
     * setBottomSheetModal skip their work while they are null.
     */
    var mRootView: View? = null
    var mCoverView: ImageView? = null
    var mScrollView: ScrollView? = null
    var mPositiveButton: Button? = null
    var mNegativeButton: Button? = null
    var mButtonContainer: LinearLayout? = null
    var mTextViewContainer: LinearLayout? = null
    /**
     * Runs only from the positive button, and before the sheet is dismissed.
     */
    private var onClickListener: (() -> Unit)? = null
    /**
     * The sheet that hosts this fragment; while it is unset, the buttons cannot dismiss or remove
     * anything.
     */
    private var mBottomSheetModal: CustomBottomSheetModel? = null
    /**
     * The orientation the activity requested before portrait was forced. Null means portrait was
     * never forced, so the buttons leave the orientation alone.
     */
    var mOrientation: Int? = null

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The `!!` throws if no inflater is given; the view is not attached here because the host
        // adds it.
        mRootView = inflater!!.inflate(R.layout.pinned_introduction_layout, container, false)
        mRootView?.let {
            mCoverView = it.findViewById(R.id.pinned_cover)
            mScrollView = it.findViewById(R.id.scroll_view)
            mPositiveButton = it.findViewById(R.id.confirm_button)
            mNegativeButton = it.findViewById(R.id.cancel_button)
            mButtonContainer = it.findViewById(R.id.button_container)
            mTextViewContainer = it.findViewById(R.id.text_container)
        }
        // Runs after the lookups above because configView writes into those views.
        initialView()
        mPositiveButton?.setOnClickListener {
            onClickListener?.invoke()
            mBottomSheetModal?.dismiss()
            mBottomSheetModal?.removeFragment()
            // Puts back the orientation that initialView replaced with portrait, so the activity
            // is not left locked once the sheet closes.
            mOrientation?.let {
                activity?.let { activity ->
                    activity.requestedOrientation = it
                }
            }
            // Both buttons clear this flag, so closing the guide either way stops it from being
            // shown again.
            GalleryPreferences.Guide.setShouldShowCollectionGuide(false)
        }
        mNegativeButton?.setOnClickListener {
            mBottomSheetModal?.dismiss()
            mBottomSheetModal?.removeFragment()
            mOrientation?.let {
                activity?.let { activity ->
                    activity.requestedOrientation = it
                }
            }
            GalleryPreferences.Guide.setShouldShowCollectionGuide(false)
        }
        return mRootView!!
    }

    fun setOnClickListener(listener: (() -> Unit)) {
        onClickListener = listener
    }

    fun setBottomSheetModal(bottomSheetModal: CustomBottomSheetModel) {
        mBottomSheetModal = bottomSheetModal
        // The post waits until after layout, so the sheet view has a measured height for the
        // ScrollView to copy. If this runs before onInflateView, mScrollView is null and nothing
        // is resized.
        mScrollView?.post {
            mScrollView!!.layoutParams.height = bottomSheetModal.bottomSheetView.height
        }
    }

    fun initialView() {
        // The fold check comes first, so a fold inner screen never reaches the NC or default
        // branches.
        if (BaseBuildUtil.isFoldInternalScreen()) {
            configView(R.drawable.pinned_introduction_cover_fold,
                R.dimen.pinned_introduction_cover_height_fold_or_pad,
                R.dimen.pinned_introduction_button_margin_left_right)
        } else if (FragmentJumpUtil.isNCMode(activity)) {
            configView(R.drawable.pinned_introduction_cover_pad,
                R.dimen.pinned_introduction_cover_height_fold_or_pad,
                R.dimen.pinned_introduction_button_margin_left_right_pad)
        } else {
            if (!BaseBuildUtil.isPad() && !BaseBuildUtil.isFoldInternalScreen()) {
                // Only the first call saves the orientation. After a rotation, a second call would
                // otherwise overwrite the saved value with PORTRAIT, and the buttons could not
                // restore the original.
                if (mOrientation == null) {
                    mOrientation = activity?.requestedOrientation
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
            configView(R.drawable.pinned_introduction_cover,
                R.dimen.pinned_introduction_cover_height,
                R.dimen.pinned_introduction_button_margin_left_right)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Picks the layout again for the new configuration, for example when a fold switches
        // screens.
        initialView()
    }

    /**
     * @param coverResId 封面资源
     * @param heightId 封面高度
     * @param marginLeftRightResId 左右间距
     */
    fun configView(
        @DrawableRes
        coverResId: Int,
        @DimenRes
        heightId: Int,
        @DimenRes
        marginLeftRightResId: Int,
    ) {
        // The text container's top margin is set to the cover height, so the text starts below the
        // cover; a height of 300 px gives a top margin of 300.
        mCoverView?.apply {
            setImageDrawable(ResourceUtils.getDrawable(requireActivity(), coverResId))
            val height = ResourceUtils.getDimentionPixelsSize(heightId)
            layoutParams.height = height
            // This cast assumes the container sits in a parent whose layout params support
            // margins; anything else throws ClassCastException.
            mTextViewContainer?.layoutParams?.let {
                (it as ViewGroup.MarginLayoutParams).topMargin = height
            }
        }
        // The same horizontal margin goes to both the text and the button containers, so their
        // edges line up.
        val marginLeftRight = ResourceUtils.getDimentionPixelsSize(marginLeftRightResId)
        mTextViewContainer?.layoutParams?.let {
            (it as ViewGroup.MarginLayoutParams).marginEnd = marginLeftRight
            it.marginStart = marginLeftRight
        }

        mButtonContainer?.layoutParams?.let {
            (it as ViewGroup.MarginLayoutParams).marginEnd = marginLeftRight
            it.marginStart = marginLeftRight
        }
    }
}
