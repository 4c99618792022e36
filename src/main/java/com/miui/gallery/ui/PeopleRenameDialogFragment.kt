/*
 * Lets the user rename a people face album or a people group album through an input dialog.
 * onCreate reads the group id, name and type from the arguments, resolves a local album id when
 * none was passed, and builds the media set that matches the type. The confirm button then
 * validates the text and renames through that media set. Results go to an
 * OnPeopleRenameDoneListener, and a separate dismiss listener hears when the fragment is
 * destroyed.
 */
package com.miui.gallery.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.miui.gallery.R
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.people.NormalPeopleGroupMediaSet
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.appcompat.app.AlertDialog

/**
 * 人脸分组相册修改相册名Fragment
 */
class PeopleRenameDialogFragment : GalleryInputDialogFragment() {
    /**
     * Zero means no local id was passed; onCreate then looks it up from the group id.
     */
    private var mAlbumId: Long = 0
    private var mServerId: String? = null
    private var mGroupId: String? = null

    /**
     * 人脸分组名字
     */
    private var mAlbumName: String? = null

    /**
     * 相册类型
     */
    var mType: Int = 0

    /**
     * 修改人脸分组名字的返回回调
     */
    var mRenameDoneListener: OnPeopleRenameDoneListener? = null

    /**
     * 编辑相册名字的点击事件，校验名字后执行重命名
     */
    protected val mConfirmListener = View.OnClickListener { v ->
        val albumName = mInputView.text.toString()
        if (!verifyAlbumName(albumName)) {
            return@OnClickListener
        }
        // Types 1 and 5 rename through the face media set on an IO coroutine, and
        // peopleAndPetRename receives the listener to report the result. Type 2 renames the group
        // on the click thread and calls the listener with false only when rename returns true.
        // Other types rename nothing.
        if (mType == 1 || mType == 5) {
            lifecycleScope.launch(Dispatchers.IO) {
                mMediaSet?.peopleAndPetRename(activity, albumName,null,mType,mRenameDoneListener)!!
            }
        } else if (mType == 2) {
            if (mGroupMediaSet?.rename(albumName)!!) {
                mRenameDoneListener?.onRenameDone(albumName, false)
            }
        }
        // The dialog is dismissed right away and does not wait for the IO rename to finish.
        mDialog.dismiss()
    }

    var mMediaSet: NormalPeopleFaceMediaSet? = null
    private var mGroupMediaSet: NormalPeopleGroupMediaSet? = null
    private var mOnDialogDismissListener: onDialogDismissListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // newInstance only puts group_id, album_name and album_type, so from there album_id
            // reads as 0 and server_id as null.
            mAlbumId = bundle.getLong("album_id")
            mServerId = bundle.getString("server_id")
            mGroupId = bundle.getString("group_id")
            mAlbumName = bundle.getString("album_name")
            mType = bundle.getInt("album_type")
            mInputView.setText(mAlbumName ?: "")
            mInputView.setSelection(mInputView.text?.length ?: 0)
            if (mAlbumId == 0L) {
                // Types 1 and 5 look up a people local id, every other type a group local id, both
                // by group id.
                mAlbumId = if (mType == 1 || mType == 5) {
                    FaceDataManager.queryPeopleLocalIdByGroupId(mGroupId)
                } else {
                    FaceDataManager.queryGroupLocalIdByGroupId(mGroupId)
                }
            }
            if (mType == 1 || mType == 5) {
                // No media set is built when the group id is null. For face albums the id is
                // parsed with toLong, which throws on non-numeric text, and the face type comes
                // from PeopleDataFactory.isPetAlbum on the album type.
                mMediaSet = mGroupId?.let {
                    NormalPeopleFaceMediaSet(
                        mAlbumId, mServerId, mAlbumName, it.toLong(),
                        PeopleAndPetUtil.getFaceType(PeopleDataFactory.isPetAlbum(mType))
                    )
                }
            } else if (mType == 2) {
                mGroupMediaSet = mGroupId?.let {
                    NormalPeopleGroupMediaSet(
                        mAlbumId,
                        mAlbumName,
                        it,
                        mServerId
                    )
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
            .setView(mCustomView)
            .setTitle(
                if (mType == 1 || mType == 5) R.string.editorial_name else R.string.edit_group_name
            )
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
        mDialog = builder.create()
        // The positive button gets no listener in the builder and gets mConfirmListener here,
        // because getButton returns it only once the dialog is shown. This keeps the default click
        // from closing the dialog before the name is checked.
        mDialog.setOnShowListener {
            mConfirmButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            mConfirmButton.isEnabled = !TextUtils.isEmpty(mInputView.text)
            mConfirmButton.setOnClickListener(mConfirmListener)
            adjustDialogInputMarginForU()
            BaseMiscUtil.showInputMethod(mInputView)
        }
        return mDialog
    }

    /**
     * @param albumName 修改过后的名字
     * @return 返回修改的人脸相册名是否合法
     */
    fun verifyAlbumName(albumName: String): Boolean {
        // 首先检查不能全是空格
        val trimmedName = albumName.trim { it <= ' ' }
        // trim with it <= ' ' also strips tabs and other control characters, so input such as
        // three spaces becomes empty and the toast shows a space.
        if (TextUtils.isEmpty(trimmedName)) {
            ToastUtils.makeText(context, context!!.getString(R.string.toast_invalid_char, ' '))
            return false
        }
        // 检查非法字符串
        for (i in albumName.indices) {
            val c = albumName[i]
            // The scan runs on the untrimmed text, so a trailing tab is still rejected. For
            // example "a/b" fails at '/', which the toast shows; carriage return, newline and tab
            // show as a space.
            if ("/\\:@*?<>\"|\r\n\t".indexOf(c) >= 0) {
                val validation =
                    if ("\r\n\t".indexOf(c) < 0) c else ' '
                ToastUtils.makeText(context, context!!.getString(R.string.toast_invalid_char, validation))
                return false
            }
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
        //记录默认相册名称
        outState.putString("card_name", mDefaultName)
        if (mDialog != null && mDialog.isShowing) {
            mDialog.dismiss()
        }
    }


    /**
     * 修改名字回调监听器
     */
    interface OnPeopleRenameDoneListener {
        fun onRenameDone(mAlbumName: String?, mCustomizeAlbumClick: Boolean)
    }

    override fun onDestroy() {
        // Fires on fragment destruction, which covers dismissal and any other path that destroys
        // the fragment.
        if (mOnDialogDismissListener != null) {
            mOnDialogDismissListener!!.onDialogDismiss()
        }
        super.onDestroy()
    }


    interface onDialogDismissListener {
        fun onDialogDismiss()
    }

    fun setOnRenameDoneListener(listener: OnPeopleRenameDoneListener?) {
        mRenameDoneListener = listener
    }

    fun setOnDialogDismissListener(onDialogDismiss: onDialogDismissListener?) {
        mOnDialogDismissListener = onDialogDismiss
    }

    companion object {
        fun newInstance(
            groupId: String?,
            mGroupName: String?,
            type: Int,
            listener: OnPeopleRenameDoneListener?
        ): PeopleRenameDialogFragment {
            val fragment = PeopleRenameDialogFragment()
            val bundle = Bundle()
            bundle.putString("group_id", groupId)
            bundle.putString("album_name", mGroupName)
            bundle.putInt("album_type", type)
            fragment.arguments = bundle
            fragment.setOnRenameDoneListener(listener)
            return fragment
        }

        /**
         * Same as the four-argument overload plus a dismiss listener. Neither listener survives
         * system recreation of the fragment, since both live only in fields.
         */
        fun newInstance(
            groupId: String?,
            name: String?,
            type: Int,
            listener: OnPeopleRenameDoneListener?,
            onDialogDismissListener: onDialogDismissListener
        ): PeopleRenameDialogFragment {
            val fragment = PeopleRenameDialogFragment()
            val bundle = Bundle()
            bundle.putString("group_id", groupId)
            bundle.putString("album_name", name)
            bundle.putInt("album_type", type)
            fragment.arguments = bundle
            fragment.setOnRenameDoneListener(listener)
            fragment.setOnDialogDismissListener(onDialogDismissListener)
            return fragment
        }
    }
}
