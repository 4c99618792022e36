/*
 * Acts as the single shared hub where sync code reports new users and new images per album, and
 * where UI code registers listeners and reads or clears the flags. Each report updates the
 * CloudNewFlagCache and notifies the registered listeners. Clearing a flag updates the cache and
 * also removes the persisted flag through CloudUtils. The mediator is itself the cache's reload
 * listener and forwards reload events to its listeners. Cache reloading is switched on when the
 * first listener is added and off when the last is removed.
 */
package com.miui.gallery.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.collect.Sets;

import java.util.Set;

public class CloudNewFlagMediator implements CacheData.Listener {
    private static final CloudNewFlagMediator sSingleton = new CloudNewFlagMediator();
    private final CloudNewFlagCache mCache = new CloudNewFlagCache(this);
    /**
     * Kept in a hash set, so adding the same listener twice keeps one entry and the notification
     * order is unspecified.
     */
    private final Set<OnNewFlagChangedListener> mListeners = Sets.newHashSet();

    public interface OnNewFlagChangedListener {
        void onNewFlagReloaded();

        void onNewImageAdded();

        void onOwnerAlbumNewUserAdded();
    }

    public static CloudNewFlagMediator getInstance() {
        return sSingleton;
    }

    public void handleOwnerAlbumNewUserAdded(String albumId, long newFlag) {
        if (TextUtils.isEmpty(albumId)) {
            Log.e("CloudNewMediator", "handleOwnerAlbumNewUserAdded(): albumId should not empty");
        } else if (!CloudSingleMediaSet.isDefaultCloudGroup(albumId) && this.mCache.updateNewUserFlag(albumId, newFlag)) {
            for (OnNewFlagChangedListener l : this.mListeners) {
                l.onOwnerAlbumNewUserAdded();
            }
        }
    }

    public void handleCloudSyncableChange(boolean cloudSyncable) {
        this.mCache.forceReload(cloudSyncable);
    }

    public void handleNewImageAdded(String albumId, long newFlag) {
        if (TextUtils.isEmpty(albumId)) {
            Log.e("CloudNewMediator", "handleNewImageAdded(): albumIds should not empty");
        } else if (!CloudSingleMediaSet.isDefaultCloudGroup(albumId)) {
            // The changed result is ignored here, so listeners are notified on every non-empty,
            // non-default report even when the image flag is unchanged.
            this.mCache.updateNewImageFlag(albumId, newFlag);
            for (OnNewFlagChangedListener l : this.mListeners) {
                l.onNewImageAdded();
            }
        }
    }

    @Override
    public void onNewFlagReloaded() {
        for (OnNewFlagChangedListener listener : this.mListeners) {
            listener.onNewFlagReloaded();
        }
    }

    public void addListener(OnNewFlagChangedListener l) {
        if (l != null) {
            boolean enableReload;
            // Checked before the add, so reload is enabled only on the transition from zero
            // listeners to one.
            if (this.mListeners.isEmpty()) {
                enableReload = true;
            } else {
                enableReload = false;
            }
            this.mListeners.add(l);
            if (enableReload) {
                this.mCache.enableReload(true);
            }
        }
    }

    public void removeListener(OnNewFlagChangedListener l) {
        if (l != null) {
            this.mListeners.remove(l);
            // Removing an unregistered listener while the set is empty also disables reload.
            if (this.mListeners.size() == 0) {
                this.mCache.enableReload(false);
            }
        }
    }

    public boolean hasNewUser(String albumId) {
        return this.mCache.hasNewUser(albumId);
    }

    public boolean hasNewUserOrImage(String albumId) {
        return this.mCache.hasNewUserOrImage(albumId);
    }

    public boolean hasNewUserOrImage() {
        return this.mCache.hasNewUserOrImage();
    }

    public void removeNewUserFlag(String albumId) {
        if (!CloudSingleMediaSet.isDefaultCloudGroup(albumId)) {
            // Clears the cached flag, which inserts a zero entry if none existed, then removes the
            // stored flag. Listeners are not notified.
            this.mCache.updateNewUserFlag(albumId, 0);
            CloudUtils.NewUserFlag.removeFlag(albumId);
        }
    }

    public void removeNewImageFlag(CloudSingleMediaSet mediaSet) {
        // Null sets and default groups are ignored; otherwise this delegates by album id, which
        // checks the default group again.
        if (mediaSet != null && !mediaSet.isDefaultCloudGroup()) {
            removeNewImageFlag(mediaSet.getAlbumId());
        }
    }

    public void removeNewImageFlag(String albumId) {
        if (!CloudSingleMediaSet.isDefaultCloudGroup(albumId)) {
            this.mCache.updateNewImageFlag(albumId, 0);
            CloudUtils.NewImageFlag.removeFlag(albumId);
        }
    }
}
