/*
 * Turns a failed IDR2YOnly thumbnail task into a listener callback and tells a user cancel apart
 * from every other failure.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class YOnlyThumbnailFailListener implements Task.OnFailListener {
    final nexClip clip;
    final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener thumbnailsListener;

    YOnlyThumbnailFailListener(nexClip clip, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener thumbnailsListener) {
        this.clip = clip;
        this.thumbnailsListener = thumbnailsListener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError error) {
        Log.d("YonlyThumbTest", "onFail : " + error.getMessage());
        // The error is compared by reference with the GETCLIPINFO_USER_CANCEL constant. Only that
        // exact object gives kEvent_UserCancel, and any other error code reports kEvent_Fail.
        if (error == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL) {
            // As in the completion case, no data comes with the result: the data argument is null
            // and the three numeric arguments are 0.
            thumbnailsListener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_UserCancel, null, 0, 0, 0);
        } else {
            thumbnailsListener.onGetVideoClipIDR2YOnlyThumbnailsResult(nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Fail, null, 0, 0, 0);
        }

    }
}
