/*
 * Callbacks for circulate progress: preparing with media metadata, start, failure and mirror
 * resumption.
 */
package com.miui.gallery.miplay;

import com.xiaomi.miplay.phoneclientsdk.info.MediaMetaData;

public interface MiplayCirculateStatusListener {

    void onCirculateStart();

    void onCirculateFailed();

    void onMirrorResumed();

    void onCirculatePreparing(MediaMetaData mediaMetaData);
}
