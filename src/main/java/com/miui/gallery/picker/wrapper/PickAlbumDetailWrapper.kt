/*
 * Hosts the picker's album detail page around an embedded PickAlbumDetailFragment. onCreate copies
 * the album attributes from the arguments into fields, and onViewInflated later finds the child
 * fragment and pushes those fields into it. The title, decor and theme depend on the view model's
 * pick action, mFromType and pickAlbumType. In the pick-album flow, back goes to a new
 * GalleryPageWrapper instead of the default back handling.
 */
package com.miui.gallery.picker.wrapper

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.miui.gallery.R
import com.miui.gallery.picker.PickAlbumDetailFragment
import com.miui.gallery.picker.decor.BackDecor
import com.miui.gallery.picker.decor.Decor
import com.miui.gallery.picker.decor.ExitDecor
import com.miui.gallery.picker.helper.PickTrackUtil
import com.miui.gallery.util.LiveDataBus

open class PickAlbumDetailWrapper : PickAlbumDetailBaseWrapper {
    var albumId: Long = 0
    var albumName: String? = null
    var localPath: String? = null
    var serverId: String? = null
    var isOtherSharedAlbum = false
    var isScreenShots = false
    var isScreenRecorder = false
    var uri: Uri? = null
    var extraSelection: String? = null
    var customSelection: String? = null
    var mediaIds: String? = null

    /**
     * The bundle becomes the fragment arguments, which onCreate reads to fill the album fields.
     */
    constructor(bundle: Bundle?, uri: Uri?) : this() {
        arguments = bundle
        this.uri = uri
    }

    constructor() : super()

    open override fun getLayoutRes(): Int {
        return R.layout.fragment_pick_album_detail_wrapper
    }

    override fun updateMainTitle() {
        // In the PICK_ALBUM flow, albumName is overwritten with a selection title formatted from
        // mBaseLine and mCapacity, with mCapacity choosing the plural form, so the album name from
        // the arguments is not shown.
        if (TextUtils.equals(mViewModel.pickAction, "com.hyper.gallery.action.PICK_ALBUM")) {
            albumName = resources.getQuantityString(R.plurals.picker_title_selection_format_multiple_os2, mViewModel.mCapacity, mViewModel.mBaseLine, mViewModel.mCapacity)
            mDecor.setPickerTitle(albumName)
        } else if (mViewModel.mFromType == 1014) {
            albumName = resources.getQuantityString(R.plurals.photo_picker_title_format, mViewModel.mCapacity, mViewModel.mCapacity)
            mDecor.setPickerTitle(albumName)
        } else if (!TextUtils.isEmpty(albumName)) {
            mDecor.setPickerTitle(albumName)
        }
    }

    override fun onBackPressed() {
        // Unless the arguments carry "fragmentation_state_save_result", back in the PICK_ALBUM
        // flow replaces this page in fragment_container with a new GalleryPageWrapper under this
        // fragment's tag, sliding in from the left; commitAllowingStateLoss lets it commit even
        // after state is saved.
        if (TextUtils.equals(mViewModel.pickAction, "com.hyper.gallery.action.PICK_ALBUM") && (arguments == null || !arguments!!.containsKey("fragmentation_state_save_result"))) {
            val transaction = mActivity.supportFragmentManager.beginTransaction()
            val wrapper = GalleryPageWrapper()
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
            transaction.replace(R.id.fragment_container, wrapper, tag)
            transaction.commitAllowingStateLoss()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are filled before super.onCreate so that anything it triggers sees them.
        // Missing keys give defaults: null strings, a 0 id and false flags.
        if (arguments != null) {
            albumName = arguments!!.getString("album_name")
            albumId = arguments!!.getLong("album_id")
            localPath = arguments!!.getString("album_local_path")
            serverId = arguments!!.getString("album_server_id")
            isOtherSharedAlbum = arguments!!.getBoolean("other_share_album")
            isScreenShots = arguments!!.getBoolean("screenshot_album")
            isScreenRecorder = arguments!!.getBoolean("screenrecorder_album")
            extraSelection = arguments!!.getString("photo_selection")
            customSelection = arguments!!.getString("custom_selection")
        }
        super.onCreate(savedInstanceState)
        // A smart album (a place, a tag) hands its media ids on the "media_ids" channel.
        if (mIsAiAlbum) {
            // The as? cast gives null when the channel holds no String.
            mediaIds = LiveDataBus.get().with("media_ids").value as? String
        }
        // Only an explicit album_id of -1 finishes the page; a missing key yields 0 and the page
        // stays.
        if (albumId == -1L) {
            finish()
        }
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        PickTrackUtil.trackPickView(activity, mViewModel)
        // All three references point to the same fragment found at R.id.album_detail; the cast
        // throws if it is absent or of another type.
        mAlbumDetailImpl = supportFragmentManager.findFragmentById(R.id.album_detail) as PickAlbumDetailFragment
        mISelectAllDecor = supportFragmentManager.findFragmentById(R.id.album_detail) as PickAlbumDetailFragment
        mShowSortMenuListener = supportFragmentManager.findFragmentById(R.id.album_detail) as PickAlbumDetailFragment

        // The child fragment is looked up only after inflation, so its listener and album
        // attributes are set here rather than in onCreate.
        mISelectAllDecor.setItemStateListener(mItemStateListener)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setAlbumId(albumId)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setAlbumLocalPath(localPath)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setIsCameraAlbum(serverId)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setIsOtherSharedAlbum(isOtherSharedAlbum)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setIsScreenshotAlbum(isScreenShots)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setIsScreenRecorderAlbum(isScreenRecorder)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setExtraSelection(extraSelection)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setCustomSelection(customSelection)
        (mAlbumDetailImpl as PickAlbumDetailFragment).setMediaIds(mediaIds)
    }

    override fun onCreateDecor(): Decor {
        // BackDecor is used only when mFromType is not 1014 and pickAlbumType is 101; otherwise
        // ExitDecor is used with its done button hidden.
        return if (mViewModel.mFromType != 1014 && mViewModel.pickAlbumType == 101) {
            BackDecor(this)
        } else {
            ExitDecor(this).apply {
                setHideDone(true)
            }
        }
    }

    override fun getThemeRes(): Int {
        // This repeats the decor condition so the theme matches the chosen decor.
        return if (mViewModel.mFromType != 1014 && mViewModel.pickAlbumType == 101)
            R.style.GalleryTheme_Picker_BackDecor
        else
            R.style.GalleryTheme_Picker_ExitDecor
    }
}
