/*
 * Forwards each Y-only thumbnail buffer to the clip's IDR Y-only listener as a kEvent_Ok result.
 * Before forwarding, it replaces the decoder's timestamp with a matching entry from the supplied
 * seek table. The position of the last match is kept between calls so that each search resumes
 * past it.
 */
package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.kminternal.kinemaster.mediainfo.YOnlyThumbnailListener;

/**
 * Adapter implements YOnlyThumbnailListener to convert to the nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener callback.
 * Each thumbnail is forwarded to
 * {@link nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener#onGetVideoClipIDR2YOnlyThumbnailsResult(int, byte[], int, int, int)}
 */
class SeekTableThumbnailAdapter implements YOnlyThumbnailListener {
    final nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener;
    final nexClip clip;
    final int [] seekTable;
    /**
     * Start position for the next seek table search. It keeps its value across processThumbnail
     * calls and begins at zero.
     */
    private int lastIndex;

    SeekTableThumbnailAdapter(nexClip clip, int[] seekTable, nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener listener) {
        this.clip = clip;
        this.seekTable = seekTable;
        this.listener = listener;
        lastIndex = 0;
    }

    @Override
    public void processThumbnail(byte[] data, int index, int totalCount, int timestamp) {
        if ( data == null ) {
            Log.d("YonlyThumbTest", "processThumbnail : Y=null index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        } else {
            Log.d("YonlyThumbTest", "processThumbnail : Y=["+data.length+"] index=" + index + " totalCount=" + totalCount + " timestamp=" + timestamp);
        }


        // Snap the reported timestamp to the nearest seek table entry, searching from the last match onward
        int tmpIndex = clip.getIndexSeekTabNearTimeStamp(seekTable, lastIndex, timestamp);
        // If no seek table entry is found, the raw decoder timestamp is reported instead.
        int curr_time = timestamp;

        // A negative result means no match. Any non-negative result is used directly as an index
        // into seekTable.
        if( tmpIndex >= 0 ) {
            Log.d("YonlyThumbTest", "processThumbnail : timestamp =" + timestamp + ", seektable=" + seekTable[tmpIndex] + ", lastIndex=" + lastIndex + ", index=" + tmpIndex);
            curr_time = seekTable[tmpIndex];
            // Moving past the entry just used keeps the next thumbnail from snapping to it again.
            // For example, with table {0, 1000, 2000} and timestamp 1020, a match at index 1
            // reports 1000 and the next search starts at 2000.
            lastIndex = tmpIndex + 1;
        } else
            Log.d("YonlyThumbTest", "processThumbnail : timestamp =" + timestamp + ", lastIndex=" + lastIndex);


        // Only the timestamp is replaced. The data, index and totalCount values pass through, and
        // null data is still sent as kEvent_Ok.
        listener.onGetVideoClipIDR2YOnlyThumbnailsResult(
                nexClip.OnGetVideoClipIDR2YOnlyThumbnailsListener.kEvent_Ok,
                data, index, totalCount, curr_time
        );
    }
}
