/*
 * Custom foreground event holding a single string name, public and mutable, which getName returns
 * unchanged.
 */
package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

public class MoreUpdatePinEvent extends BaseCustomForegroundEvent {

	public String name;

	public MoreUpdatePinEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
