package com.miui.gallery.ui.photoPage.menufilter.extra;

/**
 * What the opener of the photo page allows beyond the item's own rules ({@link ExtraFilter}): renaming, the
 * operations' bit mask (a clear bit turns its items off), copying, and the locked-screen secret start.
 */
public class ExtraParams {
    private boolean mPhotoRenameAble = true;
    private long mOperationMask = -1L;
    private boolean mSupportCopy = true;
    private boolean mStartWhenLockedAndSecret;

    public boolean isPhotoRenameAble() {
        return mPhotoRenameAble;
    }

    public void setPhotoRenameAble(boolean photoRenameAble) {
        mPhotoRenameAble = photoRenameAble;
    }

    public long getOperationMask() {
        return mOperationMask;
    }

    public void setOperationMask(long operationMask) {
        mOperationMask = operationMask;
    }

    public boolean isSupportCopy() {
        return mSupportCopy;
    }

    public void setSupportCopy(boolean supportCopy) {
        mSupportCopy = supportCopy;
    }

    public boolean isStartWhenLockedAndSecret() {
        return mStartWhenLockedAndSecret;
    }

    public void setStartWhenLockedAndSecret(boolean startWhenLockedAndSecret) {
        mStartWhenLockedAndSecret = startWhenLockedAndSecret;
    }
}
