package com.miui.gallery.model.datalayer.repository.album.common;

import android.os.Bundle;

/**
 * What an album query adds to its query flags: a selection on the album rows (their columns and
 * {@code photoCount}), its arguments and extras.
 */
public class QueryParam {
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final Bundle mExtra;

    private QueryParam(Builder builder) {
        mSelection = builder.mSelection;
        mSelectionArgs = builder.mSelectionArgs;
        mExtra = builder.mExtra;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public Bundle getExtra() {
        return mExtra;
    }

    public static class Builder {
        private String mSelection;
        private String[] mSelectionArgs;
        private Bundle mExtra;

        public Builder selection(String selection, String[] selectionArgs) {
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            return this;
        }

        public Builder extra(Bundle extra) {
            mExtra = extra;
            return this;
        }

        public QueryParam build() {
            return new QueryParam(this);
        }
    }
}
