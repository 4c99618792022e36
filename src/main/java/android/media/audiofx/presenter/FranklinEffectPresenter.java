/*
 * Presents the selectable sound effects (the setDolbyDsSafely effect, MiSound, 3D surround,
 * spatial audio and none) and keeps spatial audio in step with the selected effect. Switching to
 * an effect turns the other one off. Spatial audio is then restored when it is available and the
 * last saved spatial choice was on, and the chosen effect is recorded in the effect_implementer
 * global setting. Spatial availability also depends on the Bluetooth codec: a list of blocked
 * codec codes is built at construction from a vendor property and compared with the current codec
 * property. setEffectDeactivate raises mIsDdactivating so that turning spatial off there keeps the
 * saved choice.
 */
package android.media.audiofx.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiEffectUtils;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FranklinEffectPresenter extends BaseEffectPresenter {
    public static final String TAG = FranklinEffectPresenter.class.getName();
    /**
     * Codes of codecs that block spatial audio. The field is static, so it is shared by all
     * instances and rebuilt by each constructor.
     */
    private static List<Integer> mUnSupportCodecforSpatial;
    /**
     * True only inside setEffectDeactivate, where it stops setSpatialAudioActive from saving false
     * as the last spatial status.
     */
    private boolean mIsDdactivating;
    /**
     * Set once at construction from the a2dp_offload_disable parameter. When true, spatial is not
     * offered over Bluetooth at all.
     */
    private boolean mA2dpOffloadDisable = false;
    private static final String KEY_CODEC = "Bt_codec";
    /**
     * Default codec code when persist.sys.audio.BTCodec is unset; 0 matches the SBC entry below.
     */
    private static final int VALUE = 0;
    /**
     * Maps the codec names used in the vendor property to the numeric codes compared with
     * persist.sys.audio.BTCodec.
     */
    protected static final Map<String, Integer> BLUETOOTH_CODEC_MAP = new HashMap<String, Integer>() {
        {
            put("INVALID", 1000000);
            put("SBC", 0);
            put("AAC", 1);
            put("APTX", 2);
            put("APTX_HD", 3);
            put("LDAC", 4);
            put("LC3", 5);
            put("OPUS", 6);
            put("APTX_ADAPTIVE", 7);
            put("APTX_TWSP", 8);
            put("LHDCV1", 14);
            put("LHDCV2", 12);
            put("LHDCV3", 13);
            put("LHDCV5", 19);
        }
    };

    public FranklinEffectPresenter(Context context) {
        super(context);
        mUnSupportCodecforSpatial = getUnSupportCodecforSpatial();
        // Any reply containing "true" counts. The parameter is checked only here, so later changes
        // are not seen by this instance.
        if (mAudioManager.getParameters("a2dp_offload_disable").contains("true")) {
            mA2dpOffloadDisable = true;
        }
    }

    /**
     * Follows the same order as setMiSoundActive. While mIsPauseFresh is held, the other effect is
     * turned off before this one is turned on, spatial is restored, and effect_implementer is
     * written before notifying.
     */
    @Override
    public void setDolbyActive() {
        Log.d(TAG, "setDolbyActive");
        if (!mIsDolbySupported) {
            Log.w(TAG, "setDolbyActive Unsupported Device");
            return;
        }
        mIsPauseFresh = true;
        setMiSoundEnableSafely(false);
        setDolbyDsSafely(true);
        boolean lastSpatialStatus = MiEffectUtils.getLastSpatialStatus(mContext);
        Log.d(TAG, "isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus " + lastSpatialStatus);
        // Spatial is restored only when both conditions hold. For example, a saved true with a
        // Bluetooth codec in the blocked list leaves spatial off while the saved status stays
        // true.
        if (isSpatialAudioAvailable() && lastSpatialStatus) {
            setSpatialAudioActive(true);
        }
        Settings.Global.putString(mContext.getContentResolver(), "effect_implementer", "dolby");
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public void setMiSoundActive() {
        Log.d(TAG, "setMiSoundActive");
        if (!mIsMisoundSupported) {
            Log.w(TAG, "setMiSoundActive Unsupported Device");
            return;
        }

        mIsPauseFresh = true;
        setDolbyDsSafely(false);

        setMiSoundEnableSafely(true);
        // Writing 0 marks that an effect rather than none is selected; setEffectDeactivate writes
        // 1.
        Settings.Global.putInt(mContext.getContentResolver(), "last_select_effect_none", 0);
        boolean lastSpatialStatus = MiEffectUtils.getLastSpatialStatus(mContext);
        Log.d(TAG, "isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus " + lastSpatialStatus);
        if (isSpatialAudioAvailable() && lastSpatialStatus) {
            setSpatialAudioActive(true);
        }
        Settings.Global.putString(mContext.getContentResolver(), "effect_implementer", "misound");
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public boolean isSurroundAvailable() {
        if (!mIsSurroundSupported)  {
            Log.w(TAG, "isSurroundAvailable Unsupported Device");
            return false;
        }
        boolean isDolbyActive = isDolbyActive();
        boolean isMiSoundActive = isMiSoundActive();
        Log.d(TAG, "isSurroundAvailable: isDolbyActive" + isDolbyActive + " isMiSoundActive " + isMiSoundActive);
        return isDolbyActive || isMiSoundActive;
    }

    @Override
    public boolean isSurroundActive() {
        if (!mIsSurroundSupported)  {
            Log.w(TAG, "isSurroundActive Unsupported Device");
            return false;
        }
        boolean isActive = MiEffectUtils.get3dSurroundStatus();
        Log.d(TAG, "isSurroundActive: " + isActive);
        return isActive;
    }

    @Override
    public void setSurroundActive(boolean active) {
        Log.d(TAG, "setSurroundActive: " + active);
        if (!mIsSurroundSupported) {
            Log.w(TAG, "setSurroundActive Unsupported Device");
            return;
        }
        // A request for the current state returns early, so no broadcast or notification is sent.
        if (isSurroundActive() == active) {
            return;
        }
        setMi3DActiveSafely(active);

        Intent intent=new Intent();
        intent.setAction("com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED");
        intent.putExtra("state", active);
        mContext.sendBroadcast(intent);
        notifyEffectChanged();
    }

    @Override
    public boolean isSpatialAudioAvailable() {
        boolean isDolbyActive, isMiSoundActive, isSupportCodecforSpatial;
        if (!mIsSpatialSupported) {
            Log.w(TAG, "isSpatialAudioAvailable Unsupported Device");
            return false;
        }
        // With A2DP offload disabled, Bluetooth output rules spatial out before any effect or
        // codec check.
        if (mA2dpOffloadDisable && EffectUtils.isBluetoothSetOn()) {
            Log.d(TAG, "isSpatialAudioAvailable mA2dpOffloadDisable && isBluetoothSetOn");
            return false;
        }

        isDolbyActive = isDolbyActive();
        isMiSoundActive = isMiSoundActive();
        // The codec code matters only on Bluetooth; other outputs pass the codec check. For
        // example, a blocked list of [4, 2] with BTCodec 4 gives false even with an effect on.
        int value = SystemProperties.getInt("persist.sys.audio.BTCodec", VALUE);
        if (EffectUtils.isBluetoothSetOn()) {
            isSupportCodecforSpatial = isSupportCodecforSpatial(value);
        } else {
            isSupportCodecforSpatial = true;
        }

        Log.d(TAG, "isSpatialAudioAvailable: isDolbyActive" + isDolbyActive + " isMiSoundActive " + isMiSoundActive + " isSupportCodecforSpatial " + isSupportCodecforSpatial);
        return (isDolbyActive || isMiSoundActive) && isSupportCodecforSpatial;
    }

    @Override
    public boolean isSpatialAudioActive() {
        if (!mIsSpatialSupported) {
            Log.w(TAG, "isSpatialAudioActive Unsupported Device");
            return false;
        }
        boolean isActive = mSpatializer.isEnabled();
        Log.d(TAG, "isSpatialAudioActive: " + isActive);
        return mSpatializer.isEnabled();
    }

    @Override
    public void setSpatialAudioActive(boolean active) {
        Log.d(TAG, "setSpatialAudioActive: " + active);
        if (!mIsSpatialSupported) {
            Log.w(TAG, "setSpatialAudioActive Unsupported Device");
            return;
        }
        // The change goes through the base-class async helper. The saved status is updated in
        // every case except during deactivation.
        setSpatialAudioActiveAsync(active);

        if (!mIsDdactivating) {
            MiEffectUtils.setLastSpatialStatus(mContext, active);
        }
    }

    @Override
    public boolean isNoneAvailable() {
        // None is offered only while a headset is on; onDeviceChange falls back to MiSound when it
        // is not.
        return EffectUtils.isHeadSetOn(mContext);
    }

    @Override
    public boolean isNoneActive() {
        return  !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
    }

    @Override
    public void setEffectDeactivate() {
        Log.d(TAG, "setEffectDeactivate");
        // Raising mIsDdactivating before setSpatialAudioActive(false) keeps the saved spatial
        // choice, so a later setDolbyActive or setMiSoundActive can restore it. The flag is
        // lowered right after notifying.
        mIsDdactivating = true;

        setDolbyDsSafely(false);
        setMiSoundEnableSafely(false);
        setSurroundActive(false);
        setSpatialAudioActive(false);
        notifyEffectChanged();
        mIsDdactivating = false;
        Settings.Global.putInt(mContext.getContentResolver(), "last_select_effect_none", 1);
    }

    /**
     * Applies the per-device effect map first. With no headset and no effect on, it then selects
     * MiSound, since none is not offered there; otherwise listeners are only notified.
     */
    @Override
    public void onDeviceChange() {
        Map<String, String> deviceEffect = EffectUtils.getEffectForDevice();
        Log.d(TAG, "onDeviceChange: " + deviceEffect.toString());
        updateDeviceEffect(deviceEffect);

        if (EffectUtils.isHeadSetOn(mContext)) {
            notifyEffectChanged();
        } else {
            if (isDolbyActive() || isMiSoundActive()) {
                notifyEffectChanged();
            } else {
                setMiSoundActive();
            }
        }
    }

    /**
     * Splits the vendor property on ';' and keeps the codes of known names, skipping unknown ones.
     * For example, "LDAC;APTX;FOO" gives [4, 2].
     */
    private List<Integer> getUnSupportCodecforSpatial() {
        String value = SystemProperties.get("ro.vendor.audio.BTCodec.unsupport.spatial");
        Log.d(TAG, "getUnSupportCodecforSpatial unSupportCodec: " + value);
        List<Integer> values = new ArrayList<>();
        String[] stringValues = value.split(";");
        for(String codecName : stringValues) {
            Integer codecValue = BLUETOOTH_CODEC_MAP.get(codecName);
            if (codecValue != null) {
                values.add(codecValue);
            }
        }
        return values;
    }

    /**
     * True unless the code is in the list built at construction.
     */
    public boolean isSupportCodecforSpatial(int value) {
        return !mUnSupportCodecforSpatial.contains(value);
    }
}
