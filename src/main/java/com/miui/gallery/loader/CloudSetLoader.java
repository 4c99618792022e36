package com.miui.gallery.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.gallery.model.BaseCloudDataSet;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.model.CursorDataSet;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.util.PhotoPageIntent;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Loads the gallery's media that the photo page was opened on: the query of the list it came from (the uri,
 * selection, arguments and order of {@link PhotoPageIntent}), so that the page holds the same items in the same
 * order, and the position to open at. Written from its subclasses (OneFaceCloudSetLoader, WidgetSetLoader),
 * which change the query's parts or the set it makes ({@link #wrapDataSet}). The set is loaded again when the
 * media change (a delete, a rename).
 */
public class CloudSetLoader extends BaseLoader {
    private static final String TAG = "CloudSetLoader";

    protected Uri mUri;
    protected int mInitPos;
    protected String mSelection;
    protected String[] mSelectionArgs;
    protected String mOrderBy;
    protected long mAlbumId;
    protected String mAlbumName;
    protected boolean mUnfoldBurst;
    /** Opened from the trash: the items are the trash's. */
    protected final boolean mFromTrash;
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };
    private boolean mObserving;

    public CloudSetLoader(Context context, Uri uri, Bundle data) {
        super(context);
        mUri = uri;
        mInitPos = data.getInt(PhotoPageIntent.EXTRA_PHOTO_INIT_POSITION, 0);
        mSelection = data.getString(PhotoPageIntent.EXTRA_PHOTO_SELECTION);
        mSelectionArgs = data.getStringArray(PhotoPageIntent.EXTRA_PHOTO_SELECTION_ARGS);
        mOrderBy = data.getString(PhotoPageIntent.EXTRA_PHOTO_ORDER_BY);
        mAlbumId = data.getLong(PhotoPageIntent.EXTRA_ALBUM_ID, -1);
        mAlbumName = data.getString(PhotoPageIntent.EXTRA_ALBUM_NAME);
        mUnfoldBurst = data.getBoolean(PhotoPageIntent.EXTRA_UNFOLD_BURST, false);
        mFromTrash = EnterTypeUtils.isFromTrash(EnterTypeUtils.getEnterFrom(data));
    }

    public String getTAG() {
        return TAG;
    }

    public Uri getUri() {
        return mUri != null ? mUri : GalleryContract.Media.URI;
    }

    public String[] getProjection() {
        // A set that folds bursts reads each row's burst group too.
        return mUnfoldBurst ? BaseCloudDataSet.PROJECTION : BaseCloudDataSet.PROJECTION_WITH_BURST;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public String getOrder() {
        return TextUtils.isEmpty(mOrderBy) ? "mixedDateTime DESC, _id DESC" : mOrderBy;
    }

    public CursorDataSet wrapDataSet(Cursor cursor) {
        CloudDataSet dataSet = new CloudDataSet(cursor, mInitPos, mAlbumId, mAlbumName);
        dataSet.setFromTrash(mFromTrash);
        return dataSet;
    }

    @Override
    public CursorDataSet loadInBackground() {
        Cursor cursor;
        try {
            cursor = getContext().getContentResolver().query(getUri(), getProjection(), getSelection(),
                    getSelectionArgs(), getOrder());
        } catch (RuntimeException e) {
            DefaultLogger.e(getTAG(), "query %s failed: %s", getUri(), e.getMessage());
            return null;
        }
        if (cursor == null) {
            return null;
        }
        cursor.getCount();
        CursorDataSet dataSet = wrapDataSet(cursor);
        if (!mUnfoldBurst) {
            dataSet.foldBurstItems();
        }
        return dataSet;
    }

    @Override
    protected void onStartLoading() {
        if (!mObserving) {
            getContext().getContentResolver().registerContentObserver(GalleryContract.AUTHORITY_URI, true, mObserver);
            mObserving = true;
        }
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (mObserving) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserving = false;
        }
    }

    /** The media of a list of the gallery, each a {@link CloudItem}; the trash's when opened from the trash. */
    public static class CloudDataSet extends BaseCloudDataSet {
        private boolean mFromTrash;

        public CloudDataSet(Cursor cursor, int initPos, long albumId, String albumName) {
            super(cursor, initPos, albumId, albumName);
        }

        public void setFromTrash(boolean fromTrash) {
            mFromTrash = fromTrash;
        }

        @Override
        protected void bindItem(BaseDataItem item, int position) {
            super.bindItem(item, position);
            if (item instanceof CloudItem) {
                ((CloudItem) item).setInTrash(mFromTrash);
            }
        }
    }
}
