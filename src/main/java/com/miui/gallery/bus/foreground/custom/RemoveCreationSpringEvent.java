/*
 * Custom foreground event without fields; receivers act on its class alone.
 */
package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

public class RemoveCreationSpringEvent extends BaseCustomForegroundEvent {
}
