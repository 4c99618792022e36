/*
 * Holds the state of a screen that picks the person or pet album another one is merged into.
 * initData reads the source album from the intent and builds a loader whose callback posts the
 * candidate list into displayFolderItem. Taps post into selectPosition, and the list and position
 * are read together to get the chosen name and group id. mergePeople runs the merge on the IO
 * dispatcher and sets mergeState to true once the reported name matches the requested one.
 */
package com.miui.gallery.ui.renameface

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.model.DisplayFolderItem
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet
import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.DefaultLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PeopleFaceMergeViewModel : ViewModel() {
    /**
     * Only assigned by initData when the intent is non-null. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLoader: FolderItemsLoader
    val displayFolderItem = MutableLiveData<ArrayList<DisplayFolderItem>>()
    private var mFaceSets: NormalPeopleFaceMediaSet? = null
    val selectPosition = MutableLiveData(RecyclerView.NO_POSITION)
    val mergeState = MutableLiveData(false)
    var isMergePet = false

    fun initData(activity: Activity, intent: Intent?) {
        if (intent == null) {
            return
        }

        mFaceSets =
            intent.getParcelableExtra("merge_action_from_album", NormalPeopleFaceMediaSet::class.java)

        // face type 1 marks a pet album
        isMergePet = mFaceSets?.faceType == 1

        // Without the parcelable extra, nothing is excluded. The person being merged is left out
        // of the targets by its local id, the one that the loader compares.
        mLoader = FaceFolderItemsLoader(
            activity,
            null,
            { updateData() },
            mFaceSets?.let { longArrayOf(it.bucketId) }
        )
    }

    private fun updateData() {
        // postValue lets the loader callback run on any thread, and observers receive the list on
        // the main thread.
        displayFolderItem.postValue(mLoader.unblockGetItems())
    }

    fun onClickPosition(position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            // postValue is applied later on the main thread. So getSelectedPosition, called right
            // afterwards, may still return the previous position.
            selectPosition.postValue(position)
        }
    }

    fun getSelectedPosition(): Int? {
        return selectPosition.value
    }

    fun ensureMergePeople(activity: Activity) {
        val name: String = getSelectFoldName()
        mergePeople(activity,name)
    }

    fun mergePeople(activity: Activity, name: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                DefaultLogger.w("PeopleFaceMergeViewModel", "mergePeople: $name")

                NormalPeopleFaceMediaSet.merge(activity, mFaceSets, name, null, getSelectFoldGroupId(), object : PeopleRenameDialogFragment.OnPeopleRenameDoneListener {
                    override fun onRenameDone(newName: String?, changed: Boolean) {
                        // The merge counts as done only when the reported name equals the
                        // requested one. A null newName never matches the non-null name, so it
                        // takes the failure branch.
                        if (TextUtils.equals(name, newName)) {
                            mergeState.postValue(true)
                        } else {
                            ToastUtils.makeText(activity, R.string.operation_failed)
                        }
                    }
                })
            }
        }
    }

    fun getSelectFoldName(): String {
        val data = displayFolderItem.value
        if (data.isNullOrEmpty()) {
            return ""
        }
        val position = getSelectedPosition() ?: RecyclerView.NO_POSITION
        // With three items, both position 3 and NO_POSITION (-1) fall outside this range and give
        // an empty name.
        if (position < 0 || position >= data.size) {
            return ""
        }
        return data[position].name ?: ""
    }

    fun getSelectFoldGroupId(): Long {
        val data = displayFolderItem.value
        if (data.isNullOrEmpty()) {
            // -1L stands for no usable selection. The bounds checks are the same as in
            // getSelectFoldName.
            return -1L
        }
        val position = getSelectedPosition() ?: RecyclerView.NO_POSITION
        if (position < 0 || position >= data.size) {
            return -1L
        }
        return data[position].localGroupId.toLong()
    }

    companion object
}
