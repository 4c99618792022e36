/*
 * Loads the creation records stored locally for one image token and publishes them, converted to
 * Creation items, through creationRecord. updateRecord posts the query result from the IO
 * dispatcher, then pollRecord queries again and passes each row with status 0 to
 * AiCreateQueryManager.startPolling. When polling reports a response, the list is queried and
 * posted again, but only if the current list still belongs to the same image token.
 */
package com.miui.gallery.ai.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.ext.launch
import com.miui.gallery.ai.utils.AiCreateQueryManager
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AiCreationRecordViewModel : BaseViewModel() {

    companion object

    /**
     * Holds the list for the most recently requested image, and holds null when the query returns
     * null.
     */
    private val _record = MutableLiveData<List<Creation>?>()
    val creationRecord: LiveData<List<Creation>?> = _record

    fun updateRecord(image: AiImage) {
        launch({
            withContext(Dispatchers.IO) {
                // postValue is needed here because this block runs on the IO dispatcher rather
                // than the main thread.
                _record.postValue(queryCreationByImageToken(image)?.let { convertResultToList(image, it) })
            }
        })
        // Polling starts in its own coroutine and does not wait for the query above to finish.
        pollRecord(image)
    }

    private fun queryCreationByImageToken(image: AiImage): MutableList<CreationRecord>? {
        val selection = String.format(
            " %s = ? ",
            "image_token"
        )
        // Sorting by _id descending puts the newest row first, so index 0 in convertResultToList
        // is the newest record.
        return GalleryEntityManager.getInstance().query(
            CreationRecord::class.java,
            selection,
            arrayOf(image.aiImageToken),
            "_id DESC",
            null
        )
    }

    private fun convertResultToList(
        image: AiImage,
        response: MutableList<CreationRecord>
    ): MutableList<Creation> {
        val list = mutableListOf<Creation>()
        for (i in response.indices) {
            var recordList : List<AiCreationResult> = mutableListOf()
            // A blank extraInfo keeps the empty result list and skips JSON parsing.
            if (response[i].extraInfo.isNotBlank()) {
                // Image results are sorted ascending by fileNo, so fileNos 3, 1, 2 become 1, 2, 3.
                recordList = GsonUtils.safefromJson(response[i].extraInfo.toString(), AiCreationList::class.java
                ).imageInfo.sortedBy { it.fileNo }
            }


            val id = response[i].creationId

            val themeId = response[i].themeId
            val themeInfo = response[i].themeInfo
            val themeTag = response[i].themeTag
            // Every theme built here gets an empty cover image.
            val coverImg = ""
            val theme = Theme(themeId, themeInfo, themeTag, coverImg)

            val themeType = response[i].themeType

            // The first argument is the row's position in query order, not its database id.
            list.add(Creation(i, id, image, theme, themeType, recordList))
        }

        return list
    }

    private fun pollRecord(image: AiImage) {
        launch({
            withContext(Dispatchers.IO) {
                updateCreatingItems(image)
            }
        })
    }

    private fun updateCreatingItems(image: AiImage) {
        // sync
        runBlocking {
            async {
                queryCreationByImageToken(image)?.filter { it.status == 0 }
                    ?.let { items ->
                        items.forEach { item ->
                            val aiCreationList: AiCreationList? =
                                AiCreateQueryManager.convertToAiCreationList(mutableListOf(item))
                            // This is null when conversion returns null, and that case falls
                            // through to INDEX_ALL.
                            val isCompleted: Boolean? =
                                aiCreationList?.imageInfo?.any { it.state == AiCreationPreViewViewModel.STATE_SUCCESS }
                            AiCreateQueryManager.startPolling(
                                item.creationId,
                                false,
                                Theme(
                                    item.themeId,
                                    item.themeInfo,
                                    item.themeTag,
                                    ""
                                ),
                                if (isCompleted == true) {
                                    // INDEX_INVALID is chosen when at least one image in this
                                    // record already has STATE_SUCCESS, and INDEX_ALL otherwise.
                                    AiCreateQueryManager.INDEX_INVALID
                                } else {
                                    AiCreateQueryManager.INDEX_ALL
                                },
                                {

                                },
                                { response ->
                                    _record.value.let { records ->
                                        if (!records.isNullOrEmpty() &&
                                            records[0].aiImage.aiImageToken == image.aiImageToken
                                        ) {
                                            // The re-query reads the whole table for this token
                                            // again, so finished and unfinished records are both
                                            // refreshed.
                                            _record.postValue(queryCreationByImageToken(image)?.let {
                                                convertResultToList(image, it)
                                            })
                                        }
                                    }
                                },
                                {
                                }
                            )
                        }
                    }
            }
        }
    }
}
