package android.media.audiofx;

import android.os.SystemProperties;

/**
 * Stand-in for the vendor's MiSound audio effect (its DSP runs in the audio HAL, not here). The
 * on/off and 3D surround states live in the HAL properties that the effect presenters read; the
 * profile and the no-spatial flag are kept by the instance until it is released.
 */
public class MiSound {
    private static final String PROP_DISABLE = "persist.vendor.audio.misound.disable";

    private boolean mReleased;
    private int mProfile;
    private boolean mNoSpatial;

    public MiSound(int priority, int audioSession) {
    }

    public boolean hasControl() {
        return !mReleased;
    }

    public void release() {
        mReleased = true;
    }

    public boolean getEnabled() {
        return !SystemProperties.getBoolean(PROP_DISABLE, true);
    }

    public int setEnabled(boolean enabled) {
        SystemProperties.set(PROP_DISABLE, enabled ? "false" : "true");
        return AudioEffect.SUCCESS;
    }

    public void set3dSurround(int enable) {
        SystemProperties.set(MiEffectUtils.PROP_3D_SURROUND, enable == 1 ? "true" : "false");
    }

    public void setSuperEffectProfile(int profile) {
        mProfile = profile;
    }

    public void setNoSpatialFlag(boolean noSpatial) {
        mNoSpatial = noSpatial;
    }
}
