/*
 * Mutable holder for a single integer flag that starts at zero.
 */
package com.xiaomi.videocomponent.galleryvideo.widget.controller.views;

public class ActivityState {
    public int curFlag = 0;

}
