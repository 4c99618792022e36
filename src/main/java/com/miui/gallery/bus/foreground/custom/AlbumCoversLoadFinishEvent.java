/*
 * Custom foreground event with no fields; its class alone signals.
 */
package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

public class AlbumCoversLoadFinishEvent extends BaseCustomForegroundEvent {
}
