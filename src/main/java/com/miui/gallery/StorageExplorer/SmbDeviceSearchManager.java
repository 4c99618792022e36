/*
 * Keeps one shared SMB device searcher alive while at least one listener is registered. register
 * creates it on demand, and unregister quits its handler thread and drops it when the last
 * listener leaves. toggleSearch replays the cached device list to the caller at once and starts a
 * search on a background handler thread unless one is running. A message with what 1000 on that
 * thread delivers the found list to every registered listener and clears the searching flag.
 */
package com.miui.gallery.StorageExplorer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmbDeviceSearchManager {
    /**
     * Null until the first register; the static toggleSearch does nothing while it is null.
     */
    private static SmbDeviceSearcher sDeviceSearcher;

    private static class SmbDeviceSearcher {
        private Handler mHandler;
        private HandlerThread mHandlerThread;
        private ArrayList<SearchDoneListener> mListeners;
        /**
         * Last device list delivered; replayed to each new toggleSearch caller.
         */
        private List<String> mDevices;
        /**
         * Set by toggleSearch before posting a search and cleared when a result message is
         * handled, so overlapping toggles start only one search.
         */
        private boolean mIsSearching;

        private SmbDeviceSearcher() {
            this.mListeners = new ArrayList();
            this.mIsSearching = false;
            this.mDevices = new ArrayList();
        }

        private void init() {
            this.mHandlerThread = new HandlerThread("FileViewHandler");
            this.mHandlerThread.start();
            // Runs on the background thread, so listeners are called there for search results.
            this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
                public void handleMessage(Message msg) {
                    Log.v("SmbDeviceSearchManager", "Handle smb device search done***");
                    switch (msg.what) {
                        case 1000:
                            Bundle bundle = msg.getData();
                            List<String> devices = new ArrayList();
                            if (bundle != null) {
                                devices = bundle.getStringArrayList("searched_smb");
                            }
                            // Passes the registered listeners, not a copy, and false to end the
                            // searching state.
                            SmbDeviceSearcher.this.notifySearchResult(devices, SmbDeviceSearcher.this.mListeners, false);
                            return;
                        default:
                            super.handleMessage(msg);
                            return;
                    }
                }
            };
        }

        /**
         * Synchronized on the searcher, like register and unregister, so the listener list does
         * not change while it is iterated.
         */
        private synchronized void notifySearchResult(List<String> devices, List<SearchDoneListener> listeners, boolean isSearching) {
            this.mDevices = devices;
            for (SearchDoneListener listener : listeners) {
                listener.onSearchDone(devices);
            }
            this.mIsSearching = isSearching;
        }

        public synchronized void toggleSearch(Context context, SearchDoneListener l) {
            if (this.mHandler == null) {
                init();
            }
            List<SearchDoneListener> listeners = new ArrayList();
            listeners.add(l);
            // Only the calling listener gets the cached list at once, on the caller's thread; the
            // current searching state is kept unchanged.
            notifySearchResult(this.mDevices, listeners, this.mIsSearching);
            if (!this.mIsSearching) {
                this.mIsSearching = true;
                this.mHandler.post(new SmbDeviceSearchRunnable(context, this.mHandler));
            }
        }

        public synchronized void quitSearch() {
            if (this.mHandlerThread != null) {
                this.mHandlerThread.quit();
            }
        }

        /**
         * Returns true when no listeners remain, which tells the manager to shut the searcher
         * down.
         */
        public synchronized boolean unregister(SearchDoneListener l) {
            this.mListeners.remove(l);
            return this.mListeners.size() <= 0;
        }

        public synchronized void register(SearchDoneListener l) {
            if (!this.mListeners.contains(l)) {
                this.mListeners.add(l);
            }
        }
    }

    public interface SearchDoneListener {
        void onSearchDone(List<String> list);
    }

    public static synchronized void toggleSearch(Context context, SearchDoneListener l) {
        if (sDeviceSearcher != null) {
            sDeviceSearcher.toggleSearch(context, l);
        }
    }

    public static synchronized void unregister(SearchDoneListener l) {
        if (sDeviceSearcher != null) {
            if (sDeviceSearcher.unregister(l)) {
                sDeviceSearcher.quitSearch();
                sDeviceSearcher = null;
            }
        }
    }

    /**
     * A listener added twice is stored once.
     */
    public static synchronized void register(SearchDoneListener l) {
        if (sDeviceSearcher == null) {
            sDeviceSearcher = new SmbDeviceSearcher();
        }
        sDeviceSearcher.register(l);
    }
}
