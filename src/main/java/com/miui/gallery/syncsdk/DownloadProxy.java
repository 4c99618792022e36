/*
 * Offers asynchronous download operations on DownloadItems by converting them to RequestCloudItems
 * and forwarding them to UpDownloadManager. Every public operation is submitted to one
 * single-thread executor, so operations run one at a time in submission order, and both listener
 * maps are read and written only from that thread. Listener registration wraps each caller
 * listener in an adapter that turns every RequestCloudItem back into a DownloadItem. The adapter
 * is kept in a map so that a later remove can unregister the same object. Status queries answer
 * through a callback that runs on the executor thread.
 */
package com.miui.gallery.syncsdk;

import com.google.common.collect.Maps;
import com.miui.gallery.cloud.DownloadCloudBase;
import com.miui.gallery.cloud.RequestCloudItem;
import com.miui.gallery.cloud.RequestItemExecutor;
import com.miui.gallery.cloud.UpDownloadManager;
import com.miui.gallery.data.DBImage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadProxy {
    /**
     * The HashMaps below depend on this single worker thread, since every read and write of them
     * happens inside a submitted task.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Keyed by a priority and caller-listener pair, and holds the adapter registered with that
     * priority's UpDownloadManager so it can be found for removal.
     */
    private Map<DownloadStatusChangedListenerEntry, RequestItemExecutor.OnItemChangedListener>
            mSyncStatusChangedListenerMap = Maps.newHashMap();
    /**
     * Maps each caller progress listener to the adapter registered with DownloadCloudBase; lookups
     * use the listener's own equals and hashCode.
     */
    private Map<ProgressListener, DownloadCloudBase.OnMoreDataLoadedListener>
            mProgressListenerMap = Maps.newHashMap();

    DownloadProxy() {
    }

    /**
     * Converting the items runs on the worker thread, since it queries the database per item;
     * items with no matching row are dropped before dispatch, and the flags are passed through
     * unchanged.
     */
    public void dispatchList(final List<DownloadItem> downloadItems, final boolean interruptExecuting, final boolean atFirst) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UpDownloadManager.dispatchList(DownloadItem.toRequestCloudItems(downloadItems), interruptExecuting, atFirst);
            }
        });
    }

    public void dispatchList(final List<DownloadItem> downloadItems, final boolean interruptExecuting) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UpDownloadManager.dispatchList(DownloadItem.toRequestCloudItems(downloadItems), interruptExecuting);
            }
        });
    }

    public void dispatchList(final List<DownloadItem> downloadItems) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UpDownloadManager.dispatchList(DownloadItem.toRequestCloudItems(downloadItems));
            }
        });
    }

    /**
     * When toRequestCloudItem returns null because the image row is gone, nothing is dispatched
     * and the caller is not told.
     */
    public void dispatch(final DownloadItem downloadItem, final boolean interruptExecuting) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RequestCloudItem requestCloudItem = downloadItem.toRequestCloudItem();
                if (requestCloudItem != null) {
                    UpDownloadManager.dispatch(requestCloudItem, interruptExecuting);
                }
            }
        });
    }

    public void dispatch(final DownloadItem downloadItem) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RequestCloudItem requestCloudItem = downloadItem.toRequestCloudItem();
                if (requestCloudItem != null) {
                    UpDownloadManager.dispatch(requestCloudItem);
                }
            }
        });
    }

    /**
     * Cancelling needs the DBImage, so an item whose row no longer exists is not cancelled; the
     * item's own priority selects the manager instance.
     */
    public void cancel(final DownloadItem downloadItem, final boolean abandon, final boolean interruptExecuting) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                DBImage dbImage = downloadItem.getDBImage();
                if (dbImage != null) {
                    UpDownloadManager.instance(downloadItem.mPriority).cancel(
                            dbImage, downloadItem.mPriority, abandon, interruptExecuting);
                }
            }
        });
    }

    /**
     * Acts on the whole queue of the given priority without any database lookup.
     */
    public void cancel(final int priority, final boolean abandon, final boolean interruptExecuting) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UpDownloadManager.cancel(priority, abandon, interruptExecuting);
            }
        });
    }

    public void cancelAllPriority(final boolean abandon, final boolean interruptExecuting) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UpDownloadManager.cancelAllPriority(abandon, interruptExecuting);
            }
        });
    }

    public interface GetStatusCallBack {
        public void onStatusGotten(DownloadItem downloadItem );
    }
    /**
     * Builds a snapshot DownloadItem and hands it to the callback: the queued request when one
     * exists for this image and priority, otherwise a status computed per priority, otherwise a
     * bare item.
     */
    public void getStatus(final DownloadItem downloadItem, final GetStatusCallBack callBack) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RequestCloudItem requestCloudItem = null;
                DBImage dbImage = downloadItem.getDBImage();
                if (dbImage != null) {
                    requestCloudItem = UpDownloadManager.instance(downloadItem.mPriority)
                            .find(dbImage, downloadItem.mPriority);
                }
                DownloadItem resultdownloadItem;
                // With no queued request and a found image, priorities 9, 8 and 11 get a status
                // from the manager, wrapped in a fresh RequestCloudItem so that the DownloadItem
                // constructor can read it. For example, priority 8 uses getOriginStatusAll, while
                // priority 10, or a missing image, gives a plain item with STATUS_NONE.
                if (requestCloudItem == null) {
                    if(dbImage != null) {
                        // Priorities 9 and 8 report the origin status, 11 the thumbnail status
                        if (downloadItem.mPriority == 9 || downloadItem.mPriority == 8) {
                            int status = UpDownloadManager.instance(downloadItem.mPriority).getOriginStatusAll(dbImage, downloadItem.mPriority);
                            RequestCloudItem requestItem = new RequestCloudItem(downloadItem.mPriority, dbImage);
                            requestItem.setStatus(status);
                            resultdownloadItem = new DownloadItem(requestItem);

                        } else if (downloadItem.mPriority == 11) {
                            int status = UpDownloadManager.instance(downloadItem.mPriority).getThumbnailStatusAll(dbImage, downloadItem.mPriority);
                            RequestCloudItem requestItem = new RequestCloudItem(downloadItem.mPriority, dbImage);
                            requestItem.setStatus(status);
                            resultdownloadItem = new DownloadItem(requestItem);
                        } else {
                            resultdownloadItem = new DownloadItem(downloadItem.mUserUri, downloadItem.mPriority);
                        }
                    }else {
                        resultdownloadItem = new DownloadItem(downloadItem.mUserUri, downloadItem.mPriority);
                    }
                } else {
                    resultdownloadItem = new DownloadItem(requestCloudItem);
                }
                // The callback runs on the executor thread, so a slow callback delays every
                // operation queued after it.
                callBack.onStatusGotten(resultdownloadItem);
            }
        });
    }

    public interface DownloadStatusChangedListener {
        void onAddItem(DownloadItem downloadItem);

        void onRemoveItem(DownloadItem downloadItem);
    }

    /**
     * Key that pairs a priority with a caller listener, so one listener can be registered under
     * several priorities independently.
     */
    private static class DownloadStatusChangedListenerEntry {
        private final int mPriority;
        private final DownloadStatusChangedListener mListener;

        private DownloadStatusChangedListenerEntry(int priority, DownloadStatusChangedListener l) {
            mPriority = priority;
            mListener = l;
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj || (obj instanceof DownloadStatusChangedListenerEntry
                    && mPriority == ((DownloadStatusChangedListenerEntry) obj).mPriority
                    && mListener == ((DownloadStatusChangedListenerEntry) obj).mListener);
        }

        @Override
        public int hashCode() {
            // Mixes priority and listener hash; for priority 2 and listener hash h, this gives
            // (527 + 2) * 31 + h = 16399 + h.
            return (31 * 17 + mPriority) * 31 + mListener.hashCode();
        }
    }

    public void addDownloadStatusChangedListener(final int priority, final DownloadStatusChangedListener l) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Each callback wraps the RequestCloudItem in a new DownloadItem before passing it
                // to the caller, on whichever thread the manager invokes it.
                RequestItemExecutor.OnItemChangedListener wrapper = new RequestItemExecutor.OnItemChangedListener() {
                    @Override
                    public void onAddItem(RequestCloudItem requestItem) {
                        DownloadItem downloadItem = new DownloadItem(requestItem);
                        l.onAddItem(downloadItem);
                    }

                    @Override
                    public void onRemoveItem(RequestCloudItem requestItem) {
                        DownloadItem downloadItem = new DownloadItem(requestItem);
                        l.onRemoveItem(downloadItem);
                    }
                };
                // Adding the same priority and listener pair again replaces the map entry. The
                // earlier wrapper is unregistered, so only the newest one stays registered.
                RequestItemExecutor.OnItemChangedListener previous =
                        mSyncStatusChangedListenerMap.put(new DownloadStatusChangedListenerEntry(priority, l), wrapper);
                if (previous != null) {
                    UpDownloadManager.instance(priority).removeOnItemChangedListener(previous);
                }
                UpDownloadManager.instance(priority).addOnItemChangedListener(wrapper);
            }
        });
    }

    public void removeDownloadStatusChangedListener(final int priority, final DownloadStatusChangedListener l) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // The wrapper is found through an equal key; for a pair that was never added the
                // result is null and is passed on as it is.
                RequestItemExecutor.OnItemChangedListener wrapper =
                        mSyncStatusChangedListenerMap.remove(new DownloadStatusChangedListenerEntry(priority, l));
                UpDownloadManager.instance(priority).removeOnItemChangedListener(wrapper);
            }
        });
    }

    public interface ProgressListener {
        void onProgress(DownloadItem downloadItem);
    }

    public void addProgressListener(final ProgressListener l) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Progress listeners have no priority, so the caller listener alone is the key,
                // and the adapter converts each item DownloadCloudBase reports as having loaded
                // more data.
                DownloadCloudBase.OnMoreDataLoadedListener wrapper = new DownloadCloudBase.OnMoreDataLoadedListener() {
                    @Override
                    public void onMoreDataLoaded(RequestCloudItem requestItem) {
                        DownloadItem downloadItem = new DownloadItem(requestItem);
                        l.onProgress(downloadItem);
                    }
                };
                mProgressListenerMap.put(l, wrapper);
                DownloadCloudBase.addOnMoreDataLoadedListener(wrapper);
            }
        });
    }

    public void removeProgressListener(final ProgressListener l) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Unregistering needs the same wrapper object that was added, which is why it is
                // kept in the map.
                DownloadCloudBase.OnMoreDataLoadedListener wrapper = mProgressListenerMap.remove(l);
                DownloadCloudBase.removeOnMoreDataLoadedListener(wrapper);
            }
        });
    }
}
