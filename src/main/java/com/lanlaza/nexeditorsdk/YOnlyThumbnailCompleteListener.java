/*
 * Reports the end of a clip's IDR2YOnly thumbnail task to its listener as kEvent_Completed.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

class YOnlyThumbnailCompleteListener implements Task.OnTaskEventListener {
    final nexClip clip;
    final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener thumbnailsListener;

    YOnlyThumbnailCompleteListener(nexClip clip, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener thumbnailsListener) {
        this.clip = clip;
        this.thumbnailsListener = thumbnailsListener;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        Log.d("YonlyThumbTest", "onComplete");
        // No thumbnail data comes with the completion event: the data argument is null and the
        // three numeric arguments are 0.
        thumbnailsListener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Completed, null, 0, 0, 0);
    }
}
