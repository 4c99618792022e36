/*
 * Finds the cover entry by matching each media id against the view model's coverId. If that file
 * exists, it shows the file as the slider cover on the main dispatcher. It then always passes the
 * full list to the fragment's slider update.
 */
package com.miui.gallery.card.ui.mediaCollection

import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitObserverCoroutine(val mediaList: List<PeopleAndGroupMediaCollectionInfo>, val fragment: PeopleAndGroupFragment) {
    //特殊处理封面
    suspend operator fun invoke() {
        val coverInfo = mediaList.filter {
            it.mediaId.toString() == fragment.viewModel.coverId
        }
        // Only the first match is used; no match, or a null media path, leaves mCoverStr empty.
        fragment.mCoverStr = if (coverInfo.isNotEmpty()) {
            fragment.viewModel.getMediaPath(coverInfo[0]) ?: ""
        } else {
            ""
        }
        if (FileUtil.fileExist(fragment.mCoverStr)) {
            withContext(Dispatchers.Main) {
                DefaultLogger.d("PeopleAndGroupFragment", "mCoverStr  = ${fragment.mCoverStr}")
                fragment.sliderShowView.setCover(ImagePreferInfo().apply {
                    filePath = fragment.mCoverStr
                })
            }
            // The flag is set only when the cover file existed and was handed to the slider view.
            fragment.isSetCoverStr = true
        }
        fragment.updateSliderViewData(mediaList)
    }


}
