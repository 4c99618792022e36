/*
 * Keeps one process-wide mute flag behind a lazily created singleton and pushes each change to
 * registered listeners. Callers read it with isMute and change it with setVideoMute, which calls
 * every listener in registration order.
 */
package com.miui.gallery.video;

import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;

/**
 *
 * This class is a video playback configuration manager,
 * currently handling video muting.
 */
public class VideoConfigManager {
    //开启静音
    public boolean isVideoMute = true;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile VideoConfigManager INSTANCE;
    public ArrayList<onMuteStatusChangedListener> muteListeners;

    public static VideoConfigManager getInstance() {
        if (INSTANCE == null) {
            synchronized (VideoConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VideoConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    public boolean isMute() {
        return isVideoMute;
    }

    /**
     * Listeners are notified even when the value is unchanged; with none registered, only the flag
     * and the log change.
     */
    public void setVideoMute(boolean isMute) {
        isVideoMute = isMute;
        DefaultLogger.fd("VideoConfigManager", "setVideoMute: " + isMute);
        if(BaseMiscUtil.isValid(muteListeners)){
            for (onMuteStatusChangedListener l: muteListeners) {
                l.onMuteStatusChanged(isVideoMute);
            }
        }
    }

    public void addMuteListener(onMuteStatusChangedListener l){
        if(muteListeners == null){
            muteListeners = new ArrayList<>();
        }
        // A listener already present is not added again, so it gets one callback per change.
        if (muteListeners.contains(l)) return;
        muteListeners.add(l);
    }
    public void removeMuteListener(onMuteStatusChangedListener l){
        if(!BaseMiscUtil.isValid(muteListeners)) return;
        muteListeners.remove(l);
    }

    public interface onMuteStatusChangedListener{
        void onMuteStatusChanged(boolean isMute);
    }

}
