package us.renbenix.edit.sdk.core.effect;

import us.renbenix.androidsdk.PGRect;

/**
 * The geometry that PGEditCoreAPI applies to the input before the effects: a crop rectangle (relative
 * 0..1, null for none) and mirroring on X and Y, sent only while mirroring is enabled.
 */
public class PGAdjust {
    private PGRect mCropRect;
    private boolean mEnableMirror;
    private boolean mMirrorX;
    private boolean mMirrorY;

    public PGRect getCropRect() {
        return mCropRect;
    }

    public void setCropRect(PGRect cropRect) {
        mCropRect = cropRect;
    }

    public boolean isEnableMirror() {
        return mEnableMirror;
    }

    public void setMirror(boolean mirrorX, boolean mirrorY) {
        mEnableMirror = true;
        mMirrorX = mirrorX;
        mMirrorY = mirrorY;
    }

    public boolean isMirrorX() {
        return mMirrorX;
    }

    public boolean isMirrorY() {
        return mMirrorY;
    }
}
