package com.miui.gallery.cloud.adapter;

import android.content.Context;

/**
 * A sync step that maps the server's collections (journeys, pinned items) onto the local collections: it runs
 * only when the sync's reasons name collection mapping.
 */
public abstract class AbsCloudCollectionMappingAdapter extends AbstractSyncAdapter {
    public AbsCloudCollectionMappingAdapter(Context context) {
        super(context);
    }
}
