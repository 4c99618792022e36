/*
 * Extends the timeline adapter so that it reacts when location details of the media set's groups
 * change. The listener is attached in resume and detached in pause. Each notification is moved
 * onto mMainHandler, where fresh groups are cloned and compared with the current ones. Listeners
 * then hear either a full group change or only the indexes whose location changed.
 */
package com.miui.gallery.app;

import com.miui.gallery.data.GroupLocInfoChangedListener;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.TimeLineGroupInfo;
import com.miui.gallery.data.TimeLineGroupMediaSetInterface;

import java.util.ArrayList;
import java.util.List;

public class TimeLineDataAdapter extends TimeLineDataAdapterBase {
    private TimeLineGroupMediaSetInterface mSource;
    private GroupLocInfoChangedListener mLocationListener = new GroupLocInfoChangedListener() {
        @Override
        public void onGroupLocInfoChanged(final List<Integer> locChangeGroups) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The new groups replace the old ones in every case; isGroupChanged, called
                    // with true, decides only which callback fires.
                    ArrayList<TimeLineGroupInfo> newGroups = mSource.cloneGroupInfos();
                    boolean isGroupChanged = false;
                    if (mGroupInfos.isGroupChanged(newGroups,true)) {
                        isGroupChanged = true;
                    }
                    mGroupInfos.setGroupInfos(newGroups);
                    if (isGroupChanged) {
                        // mModelListener must implement TimeLineModeListener, or this cast fails.
                        if (null != mModelListener) {
                            ((TimeLineModeListener) mModelListener).onGroupChanged();
                        }
                    } else {
                        TimeLineModeListener listener = (TimeLineModeListener) mModelListener;
                        if (null != listener) {
                            listener.onGroupLocInfoChanged(locChangeGroups);
                        }
                    }
                }
            });
        }
    };

    public TimeLineDataAdapter(GalleryActivity activity, MediaSet mediaSet) {
        super(activity, mediaSet);
        // mediaSet must implement TimeLineGroupMediaSetInterface, or construction throws.
        mSource = (TimeLineGroupMediaSetInterface) mediaSet;
    }

    @Override
    public void resume() {
        // The listener is attached before super.resume and removed after super.pause.
        mSource.addGroupLocInfoChangedListener(mLocationListener);
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
        mSource.removeGroupLocInfoChangedListener(mLocationListener);
    }
}
