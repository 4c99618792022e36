package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

/**
 * 共享相册内容有更新
 */
public class ShareAlbumReloadEvent extends BaseCustomForegroundEvent {

}
