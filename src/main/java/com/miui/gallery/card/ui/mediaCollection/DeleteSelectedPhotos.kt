package com.miui.gallery.card.ui.mediaCollection

import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger

/**
 * After the people page's checked photos were deleted ([count] of them): the page reloads its media and the
 * person, and the choice mode of [listener] ends (on the main thread).
 */
fun deleteSelectedPhotos(owner: PeopleAndGroupFragment, count: Int, listener: PeopleAndGroupActionModeListener) {
    DefaultLogger.d("PeopleAndGroupFragment", "deleted $count photos")
    ThreadManager.getMainHandler().post {
        owner.viewModel.updateDataAndPostEvent()
        listener.mActionMode?.finish()
    }
}
