/*
 * Shows a guide page whose one button sends the user on to choose a photo. onCreate reads the
 * update flag and launcher tag from the arguments and tracks a page view. A button click tracks a
 * click, then either runs the launcher stored under the tag with the passed intent or opens the
 * picker gallery, and then closes the page. onDestroy removes the launcher stored under that same
 * tag.
 */
package com.miui.gallery.ai.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiJumpGuideHelper
import com.miui.gallery.ai.utils.ViewUtils
import com.miui.gallery.analytics.TrackController

class AiSelectPhotoGuideFragment : AiBaseThemeFragment() {
    /**
     * Key for the launcher held by AiJumpGuideHelper; it is used for lookup on click and for
     * removal in onDestroy.
     */
    private var mLauncherTag: String = ""

    private var isUpdateImage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comparing with true turns missing arguments (null) into false.
        isUpdateImage = arguments?.getBoolean("update_person_image", false) == true
        // orEmpty keeps the tag non-null even when the argument is absent.
        mLauncherTag = arguments?.getString("key_launcher_tag", "").orEmpty()

        val map =
            hashMapOf<String, Any>("tip" to "403.122.0.1.31477", "type" to getTrackType())
        TrackController.trackView(map)
    }

    /**
     * Gives the type label sent with both the view and click events, so both events report the
     * same mode.
     */
    private fun getTrackType() = if (isUpdateImage) "规则介绍页-更新" else "规则介绍页-新增"

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        actionBar?.apply {
            title = getString(R.string.ai_select_photo_guide_title)
        }

        return inflater.inflate(R.layout.fragment_select_photo_guide, container, false)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        val selectPhotoView = view.findViewById<View>(R.id.select_photo)
        ViewUtils.fitButtonMarginBottom(selectPhotoView)

        selectPhotoView.setOnClickListener() {

            val map = hashMapOf<String, Any>(
                "tip" to "403.122.1.1.31478",
                "element_name" to "去选择照片",
                "type" to getTrackType()
            )
            TrackController.trackClick(map)

            // Read on each click rather than cached, so it reflects the current arguments.
            val launcherIntent = arguments?.getParcelable<Intent>("key_launcher_intent")
            val launcher = AiJumpGuideHelper.getInstance().getLauncher(mLauncherTag)
            // Only when both a launcher and an intent exist; the launcher gets a new Intent built
            // from the argument, not the argument object itself.
            if (launcher != null && launcherIntent != null) {
                launcher.launch(Intent(launcherIntent))
            } else {
                // If either is missing, the picker opens instead and gets the launcher, which may
                // be null; activity!! throws if the fragment is detached.
                AiGalleryUtil.goToPickerGallery(activity!!, launcher, 25, 35, arguments?.getString("extra_picker_done_target_page_action", null), null)
            }
            // Runs after either branch, so the guide never stays open once a path is taken.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the getLauncher lookup so the helper does not keep a launcher for a closed
        // page.
        AiJumpGuideHelper.getInstance().remove(mLauncherTag)
    }

    override fun actionBarIsResizable(): Boolean = false

    companion object
}
