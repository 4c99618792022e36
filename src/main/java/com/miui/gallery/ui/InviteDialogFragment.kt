/*
 * Shows a two-row dialog that sends the user from a share entry to either the friend invite screen
 * or the family manage screen. onCreate reads a Path from the arguments and builds an Intent from
 * forwarded extras plus that path. It launches the Intent through a result launcher, and an OK
 * result closes the host. The adapter's row order must match the position constants that pick the
 * target, and the companion functions record exposure and click analytics.
 */
package com.miui.gallery.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts

import com.miui.gallery.R
import com.miui.gallery.activity.HomePageActivity
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.share.Path
import com.miui.gallery.share.ShareAlbumDetailActivity
import com.miui.gallery.share.ShareAlbumFamilyManageActivity
import com.miui.gallery.share.ShareAlbumInviteActivity
import com.miui.gallery.share.utils.ShareAlbumContract
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.logger.logw

class InviteDialogFragment : AlertDialogFragment() {
    /**
     * Row indexes in CustomInviteDialogAdapter: row 0 holds the friend text and icon, row 1 the
     * family ones.
     */
    private var SHARE_TO_FRIEND_POS = 0
    private val SHARE_TO_FAMILY_POS = 1

    /**
     * Registered as a property initializer, so it exists before the fragment starts, as the
     * Activity Result API requires. An OK result from either target hands the host activity to
     * FragmentJumpUtil.finish.
     */
    private val requestDataLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                FragmentJumpUtil.finish(activity!!)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and above use the class-typed getParcelable, older releases the untyped call. The
        // path is null when there are no arguments or no value under argKey.
        val path: Path? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(argKey, Path::class.java)
        } else {
            arguments?.getParcelable(argKey)
        }
        if (activity != null) {
            setTitle(R.string.share_album_family_invite_sharer)
            // Cancel is tracked with hasFamily fixed to true before the dialog closes; the row
            // clicks below pass true the same way.
            setNegativeButton(R.string.cancel) { dialog: DialogInterface?, _: Int ->
                trackInviteDialogClick(
                    ShareAlbumContract.TRACK_CONTENT.CANCEL, true
                )
                dialog?.dismiss()
            }
            setAdapter(CustomInviteDialogAdapter(activity!!)) { _, pos ->
                val intent = Intent()
                // 这里把source里面所有的参数透传给下一层，同时加入内部用到的share_path、first_enter等参数
                if (arguments != null && activity is HomePageActivity) {
                    arguments?.let {
                        intent.putExtras(it)
                    }
                } else {
                    activity!!.let {
                        val oldExtras: Bundle? = it.intent.extras
                        oldExtras?.let { it1 ->
                            intent.putExtras(it1)
                        }
                    }
                }
                // Added after the copied extras, so these two keys replace any same-named values
                // in them; share_path may be null.
                intent.putExtra("share_path", path)
                intent.putExtra("first_enter", true)
                if (pos == SHARE_TO_FRIEND_POS) {
                    intent.component = ComponentName(
                        activity!!,
                        ShareAlbumInviteActivity::class.java
                    )
                    trackInviteDialogClick(
                        ShareAlbumContract.TRACK_CONTENT.INVITE_DIALOG_FRIEND, true
                    )
                } else if (pos == SHARE_TO_FAMILY_POS) {
                    intent.component = ComponentName(
                        activity!!,
                        ShareAlbumFamilyManageActivity::class.java
                    )
                    trackInviteDialogClick(
                        ShareAlbumContract.TRACK_CONTENT.INVITE_DIALOG_FAMILY, true
                    )
                } else {
                    // Positions other than 0 and 1 get no component and are only logged.
                    logw("unrecognized pos: $pos", TAG)
                }
                requestDataLauncher.launch(intent)
            }
            setCanceledOnTouchOutside(true)
        } else {
            logw("cannot get activity", TAG)
        }
    }

    /**
     * Serves the two rows from parallel arrays: texts and icons share the same position index, and
     * getCount must stay equal to both array lengths.
     */
    private class CustomInviteDialogAdapter(var mContext: Context) : BaseAdapter() {
        var texts: Array<String>
        var icons = intArrayOf(
            R.drawable.share_album_invite_friends,
            R.drawable.share_album_invite_family
        )

        init {
            texts = arrayOf(
                mContext.resources.getString(R.string.share_album_family_share_to_friend_and_family),
                mContext.resources.getString(R.string.share_album_home_share_to_home)
            )
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getItem(pos: Int): Any {
            return texts[pos]
        }

        override fun getItemId(pos: Int): Long {
            return pos.toLong()
        }

        private inner class ViewHolder(v: View) {
            var img: ImageView = v.findViewById<ImageView>(R.id.img)!!
            var text: TextView = v.findViewById<TextView>(R.id.text)!!
            fun bindData(pos: Int) {
                text.text = texts[pos]
                img.setImageResource(icons[pos])
            }
        }

        /**
         * Reuses a recycled row and its ViewHolder from the view tag, otherwise inflates the
         * layout without a parent and tags it, so the view lookups run once per row view.
         */
        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
            var v: View
            val holder: ViewHolder
            if (convertView == null) {
                v = LayoutInflater.from(mContext)
                    .inflate(R.layout.share_album_invite_dialog_custom_layout, null)
                holder = ViewHolder(v)
                v.tag = holder
            } else {
                v = convertView
                holder = convertView.tag as ViewHolder
            }
            holder.bindData(pos)
            return v
        }
    }

    companion object {
        private val TAG = "InviteDialogFragment"
        val argKey = "InviteDialogFragment_ARGS"
        /**
         * Records the dialog exposure. ref_tip depends on whether the host is
         * ShareAlbumDetailActivity, and the global params map is asserted non-null.
         */
        fun trackInviteDialogExpose(activity: Activity, hasFamily: Boolean) {
            val data = ShareAlbumHelper.getShareAlbumGlobalParams("403.96.0.1.25210")
            if (activity is ShareAlbumDetailActivity) {
                data!!["ref_tip"] = "403.84.0.1.25208"
            } else {
                data!!["ref_tip"] = "403.23.1.1.21195"
            }
            data["has_family"] = hasFamily
            TrackController.trackExpose(data)
        }

        /**
         * Records a row or cancel click. ref_tip is the same identifier the exposure record is
         * created with, and click_content carries the type of the chosen TRACK_CONTENT.
         */
        fun trackInviteDialogClick(
            content: ShareAlbumContract.TRACK_CONTENT,
            hasFamily: Boolean
        ) {
            // 403.96.0.1.25211 点击事件
            val data = ShareAlbumHelper.getShareAlbumGlobalParams("403.96.0.1.25211")
            data!!["ref_tip"] = "403.96.0.1.25210"
            data["has_family"] = hasFamily
            data["click_content"] = content.type
            TrackController.trackClick(data)
        }
    }
}
