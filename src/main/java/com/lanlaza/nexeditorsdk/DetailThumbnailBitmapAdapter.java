/*
 * Forwards each bitmap from the media-info thumbnail callback to the clip's detail-thumbnail
 * listener as a kEvent_Ok result. Before forwarding, it logs the bitmap's size and pixel config,
 * or logs that the bitmap is null.
 */
package com.lanlaza.nexeditorsdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.BitmapThumbnailListener;

/**
 * Adapter implements BitmapThumbnailListener to convert to the nexClip.OnGetVideoClipDetailThumbnailsListener callback.
 * Each thumbnail is forwarded to
 * {@link nexClip.OnGetVideoClipDetailThumbnailsListener#onGetDetailThumbnailResult(int, android.graphics.Bitmap, int, int, int)}
 */
class DetailThumbnailBitmapAdapter implements BitmapThumbnailListener {
    final nexClip.OnGetVideoClipDetailThumbnailsListener listener;
    final nexClip clip;

    DetailThumbnailBitmapAdapter(nexClip clip, nexClip.OnGetVideoClipDetailThumbnailsListener listener) {
        this.clip = clip;
        this.listener = listener;
    }

    @Override
    public void processThumbnail(Bitmap bm, int index, int totalCount, int timestamp) {
        if ( bm == null ) {
            Log.d("detailThumbTest", "processThumbnail : bm=null index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        } else {
            Log.d("detailThumbTest", "processThumbnail : bm=["+bm.getWidth()+"x"+bm.getHeight()+" cfg="+bm.getConfig().name()+"] index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        }
        // A null bitmap is still reported as kEvent_Ok, so the listener has to handle a null
        // bitmap. The index, totalCount and timestamp values are passed through unchanged.
        listener.onGetDetailThumbnailResult(
                nexClip.OnGetVideoClipDetailThumbnailsListener.kEvent_Ok,
                bm, index, totalCount, timestamp);
    }
}
