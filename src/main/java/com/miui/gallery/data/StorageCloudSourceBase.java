/*
 * Resolves gallery Paths and content Uris into media objects for a source whose routing tables
 * come from the subclass's getSourceConst. The constructor loads pathMatcherData into a
 * PathMatcher and uriMatcherData into a UriMatcher under the given authority. createMediaObject
 * sends each matched identity to a set-of-sets, set or item factory. findPathByUri turns an item
 * Uri back into a Path using uriPathData.
 */
package com.miui.gallery.data;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.Pair;

import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.common.Log;

import java.util.ArrayList;

public abstract class StorageCloudSourceBase extends MediaSource {

    private final PathMatcher mMatcher = new PathMatcher();
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private GalleryApp mApplication;

    public static class PathIdentityPair extends Pair<String, Integer> {
        public PathIdentityPair(String path, Integer identity) {
            super(path, identity);
        }

        public String getPath() {
            return first;
        }

        public int getIdentity() {
            return second.intValue();
        }
    }

    /**
     * One identity number links the lists: it picks the factory for a path, and the same number in
     * uriPathData gives the base path for a matching Uri.
     */
    public static class SourceConst {
        public ArrayList<PathIdentityPair> pathMatcherData;
        public ArrayList<PathIdentityPair> uriMatcherData;
        public ArrayList<PathIdentityPair> uriPathData;
        public String authority;
    }

    public StorageCloudSourceBase(GalleryApp context, String autority) {
        super(autority);
        mApplication = context;
        // Called during construction, so the subclass implementation runs before the subclass's
        // own field initializers.
        SourceConst sourceConst = getSourceConst();
        for (PathIdentityPair pair : sourceConst.pathMatcherData) {
            mMatcher.add(pair.getPath(), pair.getIdentity());
        }
        for (PathIdentityPair pair : sourceConst.uriMatcherData) {
            mUriMatcher.addURI(sourceConst.authority, pair.getPath(), pair.getIdentity());
        }
    }

    protected abstract SourceConst getSourceConst();

    /**
     * Linear scan that returns the first pair with that identity, or null.
     */
    private PathIdentityPair findPathByIdentity(ArrayList<PathIdentityPair> pathIdentityPairs, int identity) {
        for (PathIdentityPair pair : pathIdentityPairs) {
            if (pair.getIdentity() == identity) {
                return pair;
            }
        }
        return null;
    }

    /**
     * Default for identity 1. A subclass that registers that identity must override it, or
     * creating that object throws.
     */
    protected MediaObject createMediaSetSet(Path path) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MediaObject createMediaObject(Path path) {
        GalleryApp app = mApplication;
        MediaObject object;
        int match = mMatcher.match(path);
        // Unmatched paths fall to default with null, so they end in the bad path exception, as
        // does any factory that returns null.
        switch (match) {
            default:
                object = null;
                break;
            //album set
            case 1:
                object = createMediaSetSet(path);
                break;

            case 2:
            case 5:
            case 8:
                // The value captured by this match is passed on as uniqueHex.
                object = createMediaSet(match, path, app, mMatcher.getVar(0));
                break;

            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
                object = createMediaItem(match, path, app, mMatcher.getVar(0));
                break;
        }
        if (object == null) {
            throw new RuntimeException("bad path: " + path);
        }
        return object;
    }

    protected abstract MediaObject createMediaSet(int id, Path path, GalleryApp app, String uniqueHex);
    protected abstract MediaObject createMediaItem(int id, Path path, GalleryApp app, String uniqueHex);

    @Override
    public Path findPathByUri(Uri uri) {
        // Only the six item identities are resolved; any other match, including NO_MATCH, returns
        // null.
        final int match = mUriMatcher.match(uri);
        switch (match) {
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            {
                String op = uri.getLastPathSegment();
                PathIdentityPair pathIdentityPair = findPathByIdentity(getSourceConst().uriPathData, match);
                if (pathIdentityPair == null) {
                    Log.e("StorageCloudSourceBase", "findPathByUri() fail to find uri path for match kind: " + match);
                    return null;
                }
                // For example, a Uri whose identity maps to base path P and whose last segment is
                // 42 gives P/42.
                return Path.fromString(pathIdentityPair.getPath()).getChild(op);
            }
            default:
                return null;
        }
    }
}
