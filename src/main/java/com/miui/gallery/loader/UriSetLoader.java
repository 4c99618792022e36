package com.miui.gallery.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.model.UriItem;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.InputStream;

/**
 * Loads the one item that another app hands the photo page (an ACTION_VIEW of a file:// or content:// uri): a
 * {@link UriItem} with the file's path when it has one, its name, size and mime type, and the gallery's media id
 * as its key where the gallery holds that file. A uri that names nothing that can be read gives an empty set, which
 * the page shows as its error state.
 */
public class UriSetLoader extends BaseLoader {
    private static final String TAG = "UriSetLoader";
    private final Uri mUri;
    private final String mMimeType;

    public UriSetLoader(Context context, Uri uri, String mimeType) {
        super(context);
        mUri = uri;
        mMimeType = mimeType;
    }

    @Override
    public BaseDataSet loadInBackground() {
        return new UriDataSet(readItem());
    }

    private UriItem readItem() {
        if (mUri == null) {
            return null;
        }
        UriItem item = new UriItem();
        String mimeType = mMimeType;
        if (ContentResolver.SCHEME_FILE.equals(mUri.getScheme())) {
            File file = mUri.getPath() != null ? new File(mUri.getPath()) : null;
            if (file == null || !file.isFile()) {
                DefaultLogger.w(TAG, "no file at %s", mUri);
                return null;
            }
            item.setFilePath(file.getAbsolutePath()).setTitle(file.getName()).setSize(file.length())
                    .setCreateTime(file.lastModified());
        } else if (ContentResolver.SCHEME_CONTENT.equals(mUri.getScheme())) {
            ContentResolver resolver = getContext().getContentResolver();
            try (Cursor cursor = resolver.query(mUri, null, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    DefaultLogger.w(TAG, "no row at %s", mUri);
                    return null;
                }
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int size = cursor.getColumnIndex(OpenableColumns.SIZE);
                String path = data >= 0 ? cursor.getString(data) : null;
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    item.setFilePath(path);
                }
                item.setTitle(name >= 0 ? cursor.getString(name) : mUri.getLastPathSegment());
                if (size >= 0) {
                    item.setSize(cursor.getLong(size));
                }
            } catch (RuntimeException e) {
                DefaultLogger.w(TAG, "query %s failed: %s", mUri, e.getMessage());
                return null;
            }
            if (TextUtils.isEmpty(item.getOriginalPath())) {
                try (InputStream in = resolver.openInputStream(mUri)) {
                    if (in == null) {
                        return null;
                    }
                } catch (Exception e) {
                    DefaultLogger.w(TAG, "can't open %s: %s", mUri, e.getMessage());
                    return null;
                }
            }
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = resolver.getType(mUri);
            }
        } else {
            return null;
        }
        if (TextUtils.isEmpty(mimeType)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(mUri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension != null ? extension.toLowerCase() : null);
        }
        item.setMimeType(mimeType);
        item.setUri(mUri);
        if (!TextUtils.isEmpty(item.getOriginalPath())) {
            item.setKey(galleryMediaId(item.getOriginalPath()));
        }
        return item;
    }

    /** The gallery's media id of the file at the path, 0 where the gallery doesn't hold it. */
    private long galleryMediaId(String path) {
        try (Cursor cursor = getContext().getContentResolver().query(GalleryContract.Media.URI, new String[]{"_id"},
                "localFile = ? COLLATE NOCASE", new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** The one item of another app's uri, or none. */
    public static class UriDataSet extends BaseDataSet {
        private final UriItem mItem;

        public UriDataSet(UriItem item) {
            mItem = item;
        }

        @Override
        public int getCount() {
            return mItem != null ? 1 : 0;
        }

        @Override
        protected BaseDataItem createItem(int position) {
            return mItem;
        }

        @Override
        protected void bindItem(BaseDataItem item, int position) {
        }
    }
}
