package com.miui.gallery.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The name of a media object in the old data model: a "/"-separated string such as
 * "/com.miui.gallery.cloud.provider/owner/image/item/12" (written from its callers). Paths are interned: the same
 * string always gives the same Path, which keeps a weak link to the object made for it, so that the data manager
 * makes each object once.
 */
public class Path {
    private static final Path sRoot = new Path(null, "ROOT");

    private final Path mParent;
    private final String mSegment;
    private final HashMap<String, Path> mChildren = new HashMap<>();
    private WeakReference<MediaObject> mObject;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    public static Path fromString(String s) {
        Path current = sRoot;
        for (String segment : split(s)) {
            current = current.getChild(segment);
        }
        return current;
    }

    public Path getChild(String segment) {
        synchronized (Path.class) {
            Path child = mChildren.get(segment);
            if (child == null) {
                child = new Path(this, segment);
                mChildren.put(segment, child);
            }
            return child;
        }
    }

    public Path getChild(long segment) {
        return getChild(String.valueOf(segment));
    }

    public Path getParent() {
        synchronized (Path.class) {
            return mParent;
        }
    }

    /** The last segment. */
    public String getSuffix() {
        return mSegment;
    }

    public String[] split() {
        synchronized (Path.class) {
            int n = 0;
            for (Path p = this; p != sRoot; p = p.mParent) {
                n++;
            }
            String[] segments = new String[n];
            int i = n - 1;
            for (Path p = this; p != sRoot; p = p.mParent) {
                segments[i--] = p.mSegment;
            }
            return segments;
        }
    }

    /** The segments of a path string; a leading "/" is required. */
    public static String[] split(String s) {
        int n = s.length();
        if (n == 0) {
            return new String[0];
        }
        if (s.charAt(0) != '/') {
            throw new RuntimeException("malformed path:" + s);
        }
        List<String> segments = new ArrayList<>();
        int i = 1;
        while (i < n) {
            int j = s.indexOf('/', i);
            if (j < 0) {
                j = n;
            }
            segments.add(s.substring(i, j));
            i = j + 1;
        }
        return segments.toArray(new String[0]);
    }

    public MediaObject getObject() {
        synchronized (Path.class) {
            return mObject == null ? null : mObject.get();
        }
    }

    public void setObject(MediaObject object) {
        synchronized (Path.class) {
            mObject = new WeakReference<>(object);
        }
    }

    public void clearObject() {
        synchronized (Path.class) {
            mObject = null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String segment : split()) {
            sb.append('/').append(segment);
        }
        return sb.toString();
    }
}
