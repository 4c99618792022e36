/*
 * Collects file paths and passes them in batches to MediaStoreUtils.makeValid on a background
 * pool. One shared instance queues paths under its own lock, and a main-looper message with what 1
 * triggers the delayed flush. Each flush snapshots and clears the queue, so a queued path goes out
 * in one batch.
 */
package com.miui.gallery.provider.cloudmanager.handleFile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class RecoverCacheManager {
    public List<String> mRecoverPathList;
    public Handler mHandler;

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    public static final class RecoverCacheManagerHolder{
        public static final RecoverCacheManager S_INSTANCE = new RecoverCacheManager();
    }

    public static RecoverCacheManager getInstance(){
        return RecoverCacheManagerHolder.S_INSTANCE;
    }

    public RecoverCacheManager(){
        this.mRecoverPathList = new ArrayList<>(100);
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        notifyMediaStoreBatch();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    // Paths are flushed to the media store once 100 are queued, or 3 seconds after the last one was added.
    public synchronized void recoverPath(String path){
        this.mRecoverPathList.add(path);
        // A flush empties the list, so the count toward 100 starts over.
        if (this.mRecoverPathList.size() == 100){
            notifyMediaStoreBatch();
            return;
        }else {
            // Dropping the pending message before posting again restarts the 3-second wait.
            this.mHandler.removeMessages(1);
            this.mHandler.sendEmptyMessageDelayed(1,3000L);
        }
    }

    public final synchronized void notifyMediaStoreBatch(){
        // The pool task gets its own copy, so the shared list can be cleared and refilled at once.
        List<String> list = new ArrayList<>(this.mRecoverPathList);
        this.mRecoverPathList.clear();
        ThreadManager.getMiscPool().submit(context -> {
            MediaStoreUtils.makeValid(GalleryApp.sGetAndroidContext(),list);
            return null;
        });
    }
}
