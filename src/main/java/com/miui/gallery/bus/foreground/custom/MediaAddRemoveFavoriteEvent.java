/*
 * Custom foreground event naming one media by long id, with a flag that is true for an add and
 * false otherwise; both values are final, set once by the constructor.
 */
package com.miui.gallery.bus.foreground.custom;

import com.miui.gallery.bus.event.foreground.custom.BaseCustomForegroundEvent;

public class MediaAddRemoveFavoriteEvent extends BaseCustomForegroundEvent {
	public final long mediaId;
	/**
	 * {@code true} for add to favorite, otherwise {@code false}.
	 */
	public final boolean isAddFavorite;

	public MediaAddRemoveFavoriteEvent(long mediaId, boolean isAddFavorite) {
		this.mediaId = mediaId;
		this.isAddFavorite = isAddFavorite;
	}

	public long getMediaId() {
		return mediaId;
	}

	public boolean isAddFavorite() {
		return isAddFavorite;
	}
}
