/*
 * Field-less custom foreground event; receivers react to its type alone.
 */
package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

public class AlbumPageGridModeChangeEvent extends BaseCustomForegroundEvent {
}
