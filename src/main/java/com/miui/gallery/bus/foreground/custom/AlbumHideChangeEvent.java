/*
 * Custom foreground event carrying a string set and a hide flag in final fields; the set is kept
 * by reference, not copied.
 */
package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

import java.util.Set;

public class AlbumHideChangeEvent extends BaseCustomForegroundEvent {
	public final Set<String> mediaSha1s;
	public final boolean isHide;

	public AlbumHideChangeEvent(Set<String> mediaSha1s, boolean isHide) {
		this.mediaSha1s = mediaSha1s;
		this.isHide = isHide;
	}

	public Set<String> getMediaSha1s() {
		return mediaSha1s;
	}

	public boolean isHide() {
		return isHide;
	}
}
