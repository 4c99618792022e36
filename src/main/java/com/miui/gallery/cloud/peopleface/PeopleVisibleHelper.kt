/*
 * Marks people face clusters as visible by writing localFlag 1 into FaceClusterInfo rows.
 * filterVisiblePeople runs two passes. The first makes visible every cluster that has a non-empty
 * name and a localFlag of null, 0 or -1, through updatePeopleToCreate. The second makes visible
 * clusters that still have such a localFlag and have at least four qualifying faces. Both passes
 * join cluster ids into an unquoted IN clause.
 */
package com.miui.gallery.cloud.peopleface

import android.content.ContentValues
import android.text.TextUtils
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.logger.DefaultLogger
import java.util.Locale

class PeopleVisibleHelper {

    companion object {
        private const val TAG = "PeopleVisibleHelper"

        @JvmField
        val NOT_IGNORE_FACE_CONDITION = String.format(Locale.US,
            "((localFlag IS NULL) OR (localFlag not in (%s,%s)))", 13, 2)

        /**
         * 显示人物
         */
        fun filterVisiblePeople() {
            // 需要命名的人物，正常情况都应该显示
            val readyForVisible = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter("""
            faceName IS NOT NULL AND faceName != '' AND 
            (localFlag IS NULL OR localFlag IN (0,-1))
        """)
            val namedClusterIds = readyForVisible.map { it.clusterId }
            if(namedClusterIds.isNotEmpty()) {
                DefaultLogger.w(TAG, "ready update named people size is ${namedClusterIds.size}")
                // Ids are joined without quotes, so ids 5 and 9 give clusterId IN (5,9); the
                // isNotEmpty check keeps an empty IN () from being built.
                val destWhere = String.format(Locale.US, "clusterId IN (%s)", TextUtils.join(
                    ",",
                    namedClusterIds
                ))
                updatePeopleToCreate(destWhere)
            }

            // 有效人脸数量不少于 4 张的人物需要更新为可见
            val constraints = """
                
             (localFlag IS NULL OR localFlag IN (0,-1))
          AND clusterId IN (SELECT groupId FROM FaceInfo WHERE faceId != -1 AND ((faceFlag != 4 AND faceFlag != 8 AND faceFlag != 512 ) OR (faceFlag IS NULL)) AND (faceFlag NOT IN (3,4) OR faceFlag IS NULL) group by groupId HAVING count(groupId) >= 4)
            """.trimIndent()

            val readyForUpdateToCreate = PeopleDBUtils.queryFaceClusterInfoIgnoreClusterCenter(constraints)
            if(!readyForUpdateToCreate.isNullOrEmpty()) {
                DefaultLogger.w(TAG, "ready update should shown people size is ${readyForUpdateToCreate.size}")
                val clusterIds = ArrayList(readyForUpdateToCreate.map { it.clusterId })
                val values = ContentValues()
                values.put("localFlag", 1) // 写 1 表示可见
                val dest = String.format(Locale.US, "clusterId IN (%s)", TextUtils.join(",", clusterIds))
                // The update result is only logged and nothing is returned to the caller.
                DefaultLogger.w(TAG, "update result is " + GalleryEntityManager.getInstance().update(
                    FaceClusterInfo::class.java,
                    values, dest, null))
            } else {
                DefaultLogger.w(TAG, "no people should set to visible!!!")
            }
        }

        /**
         * 更新成可见的人
         */
        fun updatePeopleToCreate(destWhere: String?) {
            val values = ContentValues()
            values.put("localFlag", 1) // 写 1 表示可见
            // destWhere is handed to update unchanged, including when it is null.
            DefaultLogger.w(TAG, "update result is " + GalleryEntityManager.getInstance().update(FaceClusterInfo::class.java, values, destWhere, null))
        }
    }
}
