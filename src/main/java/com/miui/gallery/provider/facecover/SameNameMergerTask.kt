/*
 * Renames local face clusters whose name duplicates a cloud cluster's name. doMerge loads named
 * clusters filtered by localFlag and splits them into cloud and local lists, stopping early if any
 * list is empty. For each local cluster whose name appears among the cloud names, it writes the
 * name from PeopleAndPetUtil.generateNewName into the faceName column. isValid returns true
 * unconditionally.
 */
package com.miui.gallery.provider.facecover

import android.content.ContentValues
import android.text.TextUtils
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.util.logger.DefaultLogger

class SameNameMergerTask : BaseMergeTask() {

    companion object {
        private const val TAG = "SameNameMergerTask"
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun doMerge() {
        val peopleList = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter(
            """
            (localFlag IS NULL OR localFlag NOT IN (32,8,-1,0))
             AND (faceName NOT NULL AND faceName != '')
        """
        )
        if (peopleList == null || peopleList.isEmpty()) {
            DefaultLogger.i(TAG, "no people")
            return
        }

        // A cluster counts as cloud when it has a serverClusterId and localFlag is not 1. The
        // local filter below is the exact complement, so each cluster lands in exactly one list.
        val cloudPeopleList: MutableList<FaceClusterInfo> = ArrayList()
        for (peopleFaceEntity in peopleList) {
            val serverClusterId = peopleFaceEntity.serverClusterId
            if (!TextUtils.isEmpty(serverClusterId) && peopleFaceEntity.localFlag != 1) {
                cloudPeopleList.add(peopleFaceEntity)
            }
        }
        if (cloudPeopleList.isEmpty()) {
            DefaultLogger.i(TAG, "no cloud people")
            return
        }
        val localPeopleList: MutableList<FaceClusterInfo> = ArrayList()
        for (peopleFaceEntity in peopleList) {
            val serverClusterId = peopleFaceEntity.serverClusterId
            if (TextUtils.isEmpty(serverClusterId) || peopleFaceEntity.localFlag == 1) {
                localPeopleList.add(peopleFaceEntity)
            }
        }
        if (localPeopleList.isEmpty()) {
            DefaultLogger.i(TAG, "no local people")
            return
        }

        // Holds every loaded name. Each generated name is appended so that later renames in the
        // same pass avoid it.
        val peopleNameList = ArrayList<String>(peopleList.size)
        for (faceClusterInfo in peopleList) {
            peopleNameList.add(faceClusterInfo.faceName)
        }
        val cloudNameList = ArrayList<String?>(cloudPeopleList.size)
        for (peopleFaceEntity in cloudPeopleList) {
            cloudNameList.add(peopleFaceEntity.faceName)
        }
        for (peopleFaceEntity in localPeopleList) {
            if (cloudNameList.contains(peopleFaceEntity.faceName)) {
                DefaultLogger.w(TAG, "has repeat name ${peopleFaceEntity.faceName}")
                val entityManager = GalleryEntityManager.getInstance()
                val contentValues = ContentValues()
                val newName = PeopleAndPetUtil.generateNewName(peopleNameList, peopleFaceEntity.getFaceName())
                newName?.let { peopleNameList.add(it) }
                contentValues.put("faceName", newName)
                // Only the database row is updated by rowId. The in-memory entity and
                // cloudNameList keep the old name.
                entityManager.update(
                    FaceClusterInfo::class.java, contentValues, "_id = " + peopleFaceEntity.rowId, null
                )
            }
        }
    }
}
