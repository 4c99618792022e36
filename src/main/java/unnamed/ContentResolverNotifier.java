package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tells a ContentResolver's observers of changes to many URIs at once. The type is the ContentResolver's notify
 * flag (4 insert, 8 update, 16 delete); for each type at most the set number of URIs go out in one notification,
 * more go out in several.
 */
public class ContentResolverNotifier {
    private final ContentResolver mContentResolver;
    private final SparseIntArray mMaxPendingNotify = new SparseIntArray();

    public ContentResolverNotifier(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    public void setMaxPendingNotify(int type, int max) {
        mMaxPendingNotify.put(type, max);
    }

    public void notify(int type, Collection<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        int max = mMaxPendingNotify.get(type, Integer.MAX_VALUE);
        List<Uri> pending = new ArrayList<>();
        for (Uri uri : uris) {
            pending.add(uri);
            if (pending.size() >= max) {
                mContentResolver.notifyChange(pending, null, type);
                pending = new ArrayList<>();
            }
        }
        if (!pending.isEmpty()) {
            mContentResolver.notifyChange(pending, null, type);
        }
    }
}
