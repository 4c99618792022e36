/*
 * Receives a finished video-thumbnail task result for a clip, stores it on the clip, and tells the
 * caller that loading succeeded.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.kinemaster.mediainfo.VideoThumbnails;

class ClipThumbnailResultHandler implements ResultTask.OnResultAvailableListener {
    final nexClip clip;
    final nexClip.OnLoadVideoClipThumbnailListener thumbnailListener;

    ClipThumbnailResultHandler(nexClip clip, nexClip.OnLoadVideoClipThumbnailListener thumbnailListener) {
        this.clip = clip;
        this.thumbnailListener = thumbnailListener;
    }

    @Override
    public void onResultAvailable(ResultTask task, Task.Event event, Object data) {
        // The raw data is cast to VideoThumbnails, so any other type throws ClassCastException,
        // while null passes the cast and is stored as is.
        handleThumbnailResult(task, event, (VideoThumbnails) data);
    }

    public void handleThumbnailResult(ResultTask<VideoThumbnails> result, Task.Event event, VideoThumbnails resultData) {
        // Clip state is updated before the listener runs, so the callback already sees the new
        // thumbnails and a cleared loading flag.
        clip.m_gettingThumbnails = false;
        clip.mThumbnails = resultData;
        // The listener is optional, and the event it gets is always kEvent_Ok.
        if (thumbnailListener != null)
            thumbnailListener.onLoadThumbnailResult(nexClip.OnLoadVideoClipThumbnailListener.kEvent_Ok);
    }
}
