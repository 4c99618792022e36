/*
 * Abstract base for child items in the featured view. Subclasses supply the album identity, cover
 * and item type, while this class holds shared display fields with chainable setters. Equality and
 * hashing use id, images, title and subTitle; coverUri is left out of equals, hashCode and
 * toString.
 */
package com.miui.gallery.ui.featured.base;

import android.net.Uri;

import com.miui.gallery.ui.featured.type.MultiItemType;

import java.util.List;
import java.util.Objects;

public abstract class BaseChildItemData {
    public List<Uri> coverUri;
    public long id;
    public List<String> images;
    public String title;
    public String subTitle;

    public abstract String getAlbumId();

    public abstract String getAlbumName();

    public abstract String getServerId();

    public abstract String getAlbumCoverPath();

    public abstract long getAlbumCoverId();

    public abstract MultiItemType getItemType();

    public List<Uri> getCoverUri() {
        return coverUri;
    }

    /**
     * Unlike the other setters, this returns nothing, so it cannot be chained.
     */
    public void setCoverUri(List<Uri> coverUri) {
        this.coverUri = coverUri;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns this as the base type, so chaining from a subclass needs a cast to reach subclass
     * methods.
     */
    public BaseChildItemData setId(long id) {
        this.id = id;
        return this;
    }

    public List<String> getImages() {
        return images;
    }

    public BaseChildItemData setImages(List<String> images) {
        this.images = images;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BaseChildItemData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public BaseChildItemData setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    @Override
    public String toString() {
        return "BaseChildItemData{" +
                "id=" + id +
                ", images=" + images +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseChildItemData)) return false;
        BaseChildItemData that = (BaseChildItemData) o;
        // Images are compared by their toString text, with null taken as an empty string; for
        // example, two items with id 5, images [a] and the same title and subtitle are equal even
        // if their cover URIs differ.
        return id == that.id &&
                Objects.equals(images == null ? "" : images.toString(),
                        that.images == null ? "" : that.images.toString()) &&
                Objects.equals(title, that.title) &&
                Objects.equals(subTitle, that.subTitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, images, title, subTitle);
    }
}
