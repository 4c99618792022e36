package com.miui.gallery.sdk.download.assist;

import android.net.Uri;

import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sdk.download.IUriAdapter;
import com.miui.gallery.sdk.download.listener.DownloadListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One download: the item's uri, what is fetched (DownloadType), the adapter that finds the item's row and the
 * listener that hears the outcome. Its status moves once from OK to SUCCESS, FAIL or CANCEL, so each download is
 * reported once. Downloads of one uri share a lock, so two of them do not write the same file at once.
 */
public class DownloadItem {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CANCEL = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_SUCCESS = 3;

    private static final Map<String, ReentrantLock> sUriLocks = new HashMap<>();

    private final Uri mUri;
    private final DownloadType mType;
    private final IUriAdapter mUriAdapter;
    private final DownloadListener mListener;
    private final boolean mManual;
    private final AtomicInteger mStatus = new AtomicInteger(STATUS_OK);

    private DownloadItem(Builder builder) {
        mUri = builder.mUri;
        mType = builder.mType;
        mUriAdapter = builder.mUriAdapter;
        mListener = builder.mListener;
        mManual = builder.mManual;
    }

    /** A fresh download of the same item (a cancelled one queued again). */
    public DownloadItem(DownloadItem other) {
        mUri = other.mUri;
        mType = other.mType;
        mUriAdapter = other.mUriAdapter;
        mListener = other.mListener;
        mManual = other.mManual;
    }

    public Uri getUri() {
        return mUri;
    }

    public DownloadType getType() {
        return mType;
    }

    public IUriAdapter getUriAdapter() {
        return mUriAdapter;
    }

    /** Asked for by the user (not a background download). */
    public boolean isManual() {
        return mManual;
    }

    /** The same uri and type make the same download. */
    public String getKey() {
        return mUri + "#" + mType;
    }

    public int getStatus() {
        return mStatus.get();
    }

    public boolean compareAnsSetStatus(int expect, int update) {
        return mStatus.compareAndSet(expect, update);
    }

    public boolean isStatusOk() {
        return mStatus.get() == STATUS_OK;
    }

    public boolean isCancelled() {
        return mStatus.get() == STATUS_CANCEL;
    }

    public ReentrantLock getUriLock() {
        String key = String.valueOf(mUri);
        synchronized (sUriLocks) {
            ReentrantLock lock = sUriLocks.get(key);
            if (lock == null) {
                lock = new ReentrantLock();
                sUriLocks.put(key, lock);
            }
            return lock;
        }
    }

    public static void callbackStarted(DownloadItem item) {
        if (item != null && item.mListener != null && item.isStatusOk()) {
            item.mListener.onDownloadStarted(item.mUri, item.mType);
        }
    }

    /** Tells the listener of the file; the caller has moved the status to SUCCESS already. */
    public static void callbackSuccess(DownloadItem item, DownloadedItem downloadedItem) {
        if (item != null && item.mListener != null) {
            item.mListener.onDownloadSuccess(item.mUri, item.mType, downloadedItem);
        }
    }

    /** Fails a download that is still running, once. */
    public static void callbackError(DownloadItem item, DownloadFailReason reason) {
        if (item != null && item.compareAnsSetStatus(STATUS_OK, STATUS_FAIL) && item.mListener != null) {
            item.mListener.onDownloadFail(item.mUri, item.mType, reason);
        }
    }

    /** Cancels a download that is still running, or tells of one the command queue has just moved to CANCEL. */
    public static void callbackCancel(DownloadItem item) {
        if (item != null && (item.compareAnsSetStatus(STATUS_OK, STATUS_CANCEL) || item.isCancelled())
                && item.mListener != null) {
            item.mListener.onDownloadCancel(item.mUri, item.mType);
        }
    }

    @Override
    public String toString() {
        return "DownloadItem{" + mUri + ", " + mType + ", status=" + mStatus.get() + "}";
    }

    public static class Builder {
        private Uri mUri;
        private DownloadType mType;
        private IUriAdapter mUriAdapter;
        private DownloadListener mListener;
        private boolean mManual;

        public Builder setUri(Uri uri) {
            mUri = uri;
            return this;
        }

        public Builder setType(DownloadType type) {
            mType = type;
            return this;
        }

        public Builder setUriAdapter(IUriAdapter uriAdapter) {
            mUriAdapter = uriAdapter;
            return this;
        }

        public Builder setDownloadListener(DownloadListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setManual(boolean manual) {
            mManual = manual;
            return this;
        }

        public DownloadItem build() {
            return new DownloadItem(this);
        }
    }
}
