/*
 * Holds one place or tag album as a plain bean. mapping copies a SuggestionData into it and
 * derives a file URI for the cover, and the setters allow later overrides. Equality and hashing
 * use a fixed subset of the fields.
 */
package com.miui.gallery.ui.album.aialbum.viewbean;

import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.model.dto.SuggestionData;
import com.miui.gallery.provider.GalleryContract;

import java.util.Objects;

/**
 * A place or tag album of the AI album pages, mapped from its suggestion: title, media, cover and the URI that
 * opens it.
 */
public class LocationAndTagsAlbumItemViewBean {
    private String mAlbumName;
    private String mMediaIds;
    private String mCoverPath;
    private Uri mCoverUri;
    private String mIntentActionURI;
    private String mExtraData;

    public void mapping(SuggestionData data) {
        // A null suggestion leaves every field as it was.
        if (data == null) {
            return;
        }
        mAlbumName = data.getTitle();
        mMediaIds = data.getMediaIds();
        mCoverPath = data.getCoverPath();
        mCoverUri = TextUtils.isEmpty(mCoverPath) ? null : Uri.parse("file://" + mCoverPath);
        mIntentActionURI = data.getIntentActionURI();
        mExtraData = data.getExtraData();
    }

    /** The page of all the albums of this kind. */
    public Uri getMoreActionUri() {
        // The same constant is returned for every bean, whatever its data.
        return GalleryContract.Search.URI_LOCATION_LIST_PAGE;
    }

    public String getTitle() {
        // Returns the same field as getAlbumName.
        return mAlbumName;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public String getMediaIds() {
        return mMediaIds;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public Uri getCoverUri() {
        return mCoverUri;
    }

    public void setCoverUri(Uri coverUri) {
        mCoverUri = coverUri;
        if (coverUri != null && "file".equals(coverUri.getScheme())) {
            mCoverPath = coverUri.getPath();
        }
    }

    public String getIntentActionURI() {
        return mIntentActionURI;
    }

    public void setIntentActionURI(String intentActionURI) {
        mIntentActionURI = intentActionURI;
    }

    public String getExtraData() {
        return mExtraData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LocationAndTagsAlbumItemViewBean that = (LocationAndTagsAlbumItemViewBean) o;
        // The media ids and the cover URI take no part in equality. hashCode uses the same four
        // fields, so equal beans hash alike.
        return Objects.equals(mAlbumName, that.mAlbumName) && Objects.equals(mCoverPath, that.mCoverPath)
                && Objects.equals(mIntentActionURI, that.mIntentActionURI)
                && Objects.equals(mExtraData, that.mExtraData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAlbumName, mCoverPath, mIntentActionURI, mExtraData);
    }
}
