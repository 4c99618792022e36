/*
 * Custom foreground event carrying one switch state; the field is public and non-final, so
 * receivers can change it.
 */
package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

public class CardLicenseSwitchStateEvent extends BaseCustomForegroundEvent {
	/**
	 * 开关是否打开
	 */
	public boolean open;

	public CardLicenseSwitchStateEvent(boolean open) {
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}
}
