package com.xiaomi.videocomponent.videoview;

/**
 * A video view; its listener interface stands in the first commit as the decompiler's split file
 * IVideoView$OnVideoLoadingListener.java.
 */
public interface IVideoView {
    /**
     * Empty interface with no methods declared.
     */
    interface OnVideoLoadingListener {
    }
}
