/*
 * Adapts the nexClip detail-thumbnail callback to VideoEditor.OnGetVideoThumbnailListener,
 * gathering each delivered frame with its timestamp and handing the whole list over when the SDK
 * signals completion.
 */
package com.miui.gallery.video.editor;

import android.graphics.Bitmap;

import com.lanlaza.nexeditorsdk.nexClip;

import java.util.ArrayList;
import java.util.List;

public class NexOnGetVideoClipDetailThumbnailsListener extends nexClip.OnGetVideoClipDetailThumbnailsListener {
    private static final String TAG = "NexOnGetVideoClipDetailThumbnailsListener";
    private VideoEditor.OnGetVideoThumbnailListener listener;
    public NexOnGetVideoClipDetailThumbnailsListener(VideoEditor.OnGetVideoThumbnailListener listener) {
        super();
        this.listener = listener;
    }

    private List<VideoThumbnail> thumbnails;
    @Override
    public void onGetDetailThumbnailResult(int event, Bitmap bm, int index, int totalCount, int timestamp) {
        if (event == kEvent_Ok) {
            if(thumbnails == null) {
                thumbnails = new ArrayList<VideoThumbnail>(totalCount);
            }
            Bitmap temp = Bitmap.createBitmap(bm);
            thumbnails.add(new VideoThumbnail(temp, timestamp));
        } else if (event == kEvent_Completed) {
            listener.onGetVideoThumbnailCompleted(thumbnails);
        } else {
            listener.onGetVideoThumbnailCompleted(null);
        }
    }
}
