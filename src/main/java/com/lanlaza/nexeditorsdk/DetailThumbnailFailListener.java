/*
 * Turns a failed thumbnail task into one callback on the detail-thumbnail listener. The callback
 * reports either a user cancel or a failure, with a null bitmap and zero index, count and
 * timestamp.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

/**
 * Task failure listener adapter
 * Reports a user cancel or a failure to the nexClip.OnGetVideoClipDetailThumbnailsListener.
 */
class DetailThumbnailFailListener implements Task.OnFailListener {
    final nexClip.OnGetVideoClipDetailThumbnailsListener listener;
    final nexClip clip;

    DetailThumbnailFailListener(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError error) {
        Log.d("detailThumbTest", "onFail : " + error.getMessage());

        // The error is compared by reference to the editor's cancel code. Any other error object
        // is reported as kEvent_Fail.
        if( error == NexEditor.ErrorCode.GETCLIPINFO_USER_CANCEL )
            listener.onGetDetailThumbnailResult(
                    nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_UserCancel,
                    null, 0, 0, 0);
        else
            listener.onGetDetailThumbnailResult(
                    nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Fail,
                    null, 0, 0, 0);
    }
}
