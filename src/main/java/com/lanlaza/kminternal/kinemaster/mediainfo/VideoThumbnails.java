package com.lanlaza.kminternal.kinemaster.mediainfo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** The thumbnails of a clip, in time order, with their times in ms. */
public class VideoThumbnails implements BitmapThumbnailListener {
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    private final List<Integer> mTimes = new ArrayList<>();

    @Override
    public void processThumbnail(Bitmap bm, int index, int totalCount, int timestamp) {
        if (bm != null) {
            mBitmaps.add(bm);
            mTimes.add(timestamp);
        }
    }

    public int getCount() {
        return mBitmaps.size();
    }

    public Bitmap getThumbnail(int index) {
        return mBitmaps.get(index);
    }

    public int getTime(int index) {
        return mTimes.get(index);
    }

    /** The thumbnail nearest to time; null when there is none. */
    public Bitmap getThumbnailAt(int time) {
        int best = -1;
        for (int i = 0; i < mTimes.size(); i++) {
            if (best < 0 || Math.abs(mTimes.get(i) - time) < Math.abs(mTimes.get(best) - time)) {
                best = i;
            }
        }
        return best < 0 ? null : mBitmaps.get(best);
    }
}
