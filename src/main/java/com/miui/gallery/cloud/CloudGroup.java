/*
 * Wraps a CloudSingleMediaSet so it can be returned as the media set of a DBGroup.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.data.DBGroup;
import com.miui.gallery.data.MediaSet;

public class CloudGroup implements DBGroup {
    private CloudSingleMediaSet mMediaSet;

    public CloudGroup(CloudSingleMediaSet mediaSet) {
        mMediaSet = mediaSet;
    }

    @Override
    public MediaSet getMediaSet() {
        return mMediaSet;
    }
}
