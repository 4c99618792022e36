package com.xiaomi.videocomponent.videoview;

/**
 * Empty interface with no methods declared.
 */
public interface IVideoView$OnVideoLoadingListener {
}
