/*
 * Reports a finished detail-thumbnail task to the listener as kEvent_Completed. It passes no
 * bitmap and zero for the other fields, so listeners tell it apart from per-bitmap results by the
 * event code.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

/**
 * Task completion listener adapter
 * Reports completion to the nexClip.OnGetVideoClipDetailThumbnailsListener.
 */
class DetailThumbnailTaskListener implements Task.OnTaskEventListener {
    final nexClip.OnGetVideoClipDetailThumbnailsListener listener;
    final nexClip clip;

    DetailThumbnailTaskListener(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        Log.d("detailThumbTest", "onComplete");
        listener.onGetDetailThumbnailResult(
                nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Completed,
                null, 0, 0, 0);
    }
}
