package com.miui.gallery.card.model;

/**
 * A media item of a card's slide show and of the media handed to the editor: where its file is (a uri or path),
 * its key (its sha1) and its row id.
 */
public abstract class BaseMedia {

    public abstract String getUri();

    public abstract String getKey();

    public abstract long getItemId();
}
