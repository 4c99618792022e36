/*
 * Keeps per-album new-user and new-image flags in a CacheData keyed by album id, and skips default
 * cloud groups everywhere. The update methods create an entry the first time an id is seen. They
 * return whether the stored flag changed, so callers can decide whether to notify anyone. The
 * queries treat a missing entry or a zero flag as nothing new. Reload control and the global check
 * go straight to CacheData, whose listener is fixed at construction.
 */
package com.miui.gallery.cloud;

final class CloudNewFlagCache {
    private final CacheData mCache;

    public CloudNewFlagCache(CacheData.Listener listener) {
        this.mCache = new CacheData(listener);
    }

    /**
     * Returns true when a new entry is inserted or the stored user flag differs. For example,
     * stored 5 with newFlag 5 gives false, while newFlag 0 gives true and clears the flag.
     */
    public boolean updateNewUserFlag(String id, long newFlag) {
        boolean changed = false;
        if (CloudSingleMediaSet.isDefaultCloudGroup(id)) {
            changed = false;
        } else {
            AlbumNewFlag data = this.mCache.findData(id);
            if (data == null) {
                data = new AlbumNewFlag();
                data.newUserFlag = newFlag;
                this.mCache.insertData(id, data);
                changed = true;
            } else if (data.newUserFlag != newFlag) {
                data.newUserFlag = newFlag;
                changed = true;
            }
        }
        return changed;
    }

    public boolean updateNewImageFlag(String id, long newFlag) {
        boolean changed = false;
        if (CloudSingleMediaSet.isDefaultCloudGroup(id)) {
            changed = false;
        } else {
            AlbumNewFlag data = this.mCache.findData(id);
            if (data == null) {
                data = new AlbumNewFlag();
                data.newImageFlag = newFlag;
                this.mCache.insertData(id, data);
                changed = true;
            } else if (!CloudUtils.NewImageFlag.isSameFlagIndicator(data.newImageFlag, newFlag)) {
                data.newImageFlag = newFlag;
                changed = true;
            }
        }
        return changed;
    }

    public boolean hasNewUser(String albumId) {
        boolean hasNew = false;
        if (!CloudSingleMediaSet.isDefaultCloudGroup(albumId)) {
            AlbumNewFlag data = this.mCache.findData(albumId);
            // A missing entry counts as no new user, and any non-zero flag, negative included,
            // counts as new.
            if (!(data == null || data.newUserFlag == 0)) {
                hasNew = true;
            }
        }
        return hasNew;
    }

    public boolean hasNewUserOrImage(String albumId) {
        boolean hasNew = false;
        if (!CloudSingleMediaSet.isDefaultCloudGroup(albumId)) {
            AlbumNewFlag data = this.mCache.findData(albumId);
            // True when either flag is non-zero.
            if (!(data == null || (data.newImageFlag == 0 && data.newUserFlag == 0))) {
                hasNew = true;
            }
        }
        return hasNew;
    }

    /**
     * Takes no album id, so no default-group check is made here; the answer comes entirely from
     * CacheData.hasNewFlag.
     */
    public boolean hasNewUserOrImage() {
        return this.mCache.hasNewFlag();
    }

    public void enableReload(boolean enabled) {
        this.mCache.enableReload(enabled);
    }

    public void forceReload(boolean cloudSyncable) {
        this.mCache.forceReload(cloudSyncable);
    }
}
