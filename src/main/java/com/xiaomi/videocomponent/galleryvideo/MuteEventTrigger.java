/*
 * Contract for turning audio mute on and off.
 */
package com.xiaomi.videocomponent.galleryvideo;

/**
 * 静音事件触发
 */
public interface MuteEventTrigger {
    void openMute();

    void closeMute();
}
