/*
 * Holds timeline flags. updateTimeLine always requests a list reload, and also marks clip time as
 * updated when isClipTime is false.
 */
package com.lanlaza.nexeditorsdk;

class TimelineState {
    protected int mEffectLoad2Engin;
    protected boolean mClipTimeUpdated = true;
    protected boolean mNeedLoadList = true;

    void updateTimeLine(boolean isClipTime) {
        this.mNeedLoadList = true;
        if (!isClipTime) {
            this.mClipTimeUpdated = true;
        }
    }

    /**
     * Returns true only when the load value changes: setting 1 when it is 0 gives true, and
     * setting 1 again gives false.
     */
    boolean setEffectLoad(int load) {
        if (this.mEffectLoad2Engin == load) {
            return false;
        }
        this.mEffectLoad2Engin = load;
        return true;
    }
}
