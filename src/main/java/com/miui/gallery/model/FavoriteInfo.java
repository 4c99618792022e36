/*
 * Serializable holder of a single flag saying whether an item is marked favorite; the flag starts
 * false.
 */
package com.miui.gallery.model;

import java.io.Serializable;

public class FavoriteInfo implements Serializable {
    private boolean mIsFavorite;

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }
}
