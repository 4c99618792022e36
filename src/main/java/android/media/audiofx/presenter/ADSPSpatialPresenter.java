/*
 * Switches the ADSP sound effects between the setDolbyDsSafely effect, the MiSound effect, spatial
 * audio and none, on devices whose spatial support comes from EffectUtils.isSupportADSPSpatial.
 * Each setter first sends key=value pairs to the audio HAL through AudioManager.setParameters. It
 * then toggles effects through the base class's *Safely helpers and calls notifyEffectChanged once
 * at the end. Spatial state is not kept in a field but read from a persist system property, so
 * each query reflects that property at call time. Turning spatial on or off also re-tunes the
 * effect port for the current media output device through setDolbySurroundActive.
 */
package android.media.audiofx.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceAttributes;
import android.media.AudioDeviceInfo;
import android.media.audiofx.EffectUtils;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.zalsalin.dax.DsTuning;

import java.util.List;
import java.util.Map;

public class ADSPSpatialPresenter extends BaseEffectPresenter {
    /**
     * Tuning position IDs passed to setDolbyTuningDeviceSafely, one spatializer ID and one default
     * ID per output type. The USB spatializer ID holds the same string as the wired one, so both
     * select the same position.
     */
    public static final String ID_SPK_SPATIALIZER = "speaker_spatializer_90";
    public static final String ID_WIRED_SPATIALIZER = "headphone_spatializer";
    public static final String ID_BLUETOOTH_SPATIALIZER = "bluetooth_spatializer";
    public static final String ID_USB_SPATIALIZER = "headphone_spatializer";
    public static final String ID_SPK_DEFAULT = "default_internal_speaker";
    public static final String ID_WIRED_DEFAULT = "default_headphone";
    public static final String ID_BLUETOOTH_DEFAULT = "default_bluetooth";
    public static final String ID_USB_DEFAULT = "default_usb";
    public static final String TAG = ADSPSpatialPresenter.class.getName();

    public ADSPSpatialPresenter (Context context){
        super(context);
        mIsSpatialSupported = EffectUtils.isSupportADSPSpatial();
    }

    /**
     * Does nothing beyond a warning when mIsDolbySupported is false. Unlike setMiSoundActive, it
     * does not check isEffetAvailableForDevice.
     */
    @Override
    public void setDolbyActive() {
        Log.d(TAG, "setDolbyActive");
        if (!mIsDolbySupported) {
            Log.w(TAG, "setDolbyActive Unsupported Device");
            return;
        }
        // The parameter string grows case by case. With MiSound active it becomes
        // "dolby_effect_enable=true;effect_switch_fade=true;". If the surround property is also
        // set, a spatial_audio_active=true pair is appended, so the HAL gets every flag in one
        // call.
        String paramer = "dolby_effect_enable=true";

        if (isMiSoundActive()) {
            paramer += ";effect_switch_fade=true;";
        }

        if (isDolbySurroundActive()) {
            paramer += ";spatial_audio_active=true;";
        }
        mAudioManager.setParameters(paramer);

        // mIsPauseFresh is held true across the three toggles and cleared just before
        // notifyEffectChanged. The 3D and MiSound effects are turned off before
        // setDolbyDsSafely(true).
        mIsPauseFresh = true;
        setMi3DActiveSafely(false);
        setMiSoundEnableSafely(false);
        setDolbyDsSafely(true);
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public void setMiSoundActive() {
        Log.d(TAG, "setMiSoundActive");
        // Needs both MiSound support and isEffetAvailableForDevice; otherwise only a warning is
        // logged and nothing changes.
        if (mIsMisoundSupported && isEffetAvailableForDevice()) {
            String paramer = "dolby_effect_enable=false";
            if (isDolbyActive()) {
                paramer += ";effect_switch_fade=true;";
            }

            if (isDolbySurroundActive()) {
                paramer += ";spatial_audio_active=true;";
            }
            mAudioManager.setParameters(paramer);

            mIsPauseFresh = true;
            setDolbyDsSafely(false);
            setMiSoundEnableSafely(true);
            // Writing 0 to last_select_effect_none marks that an effect is selected;
            // setEffectDeactivate writes 1.
            Settings.Global.putInt(mContext.getContentResolver(), "last_select_effect_none", 0);
            // Re-running setSpatialAudioActive(true) after the switch re-sends the spatial
            // parameter and re-tunes the port. If isDolbyActive now reports false, it also enables
            // the Mi3D path.
            if (isSpatialAudioActive()) {
                setSpatialAudioActive(true);
            }
            mIsPauseFresh = false;
            notifyEffectChanged();
        } else {
            Log.w(TAG, "setMiSoundActive Unsupported Device");
        }
    }

    /**
     * Surround has no implementation here: both queries report false and setSurroundActive only
     * logs.
     */
    @Override
    public boolean isSurroundAvailable() {
        Log.w(TAG, "isSurroundAvailable Unsupported Device");
        return false;
    }

    @Override
    public boolean isSurroundActive() {
        Log.w(TAG, "isSurroundActive Unsupported Device");
        return false;
    }

    @Override
    public void setSurroundActive(boolean active) {
        Log.w(TAG, "setSurroundActive Unsupported Device");
    }

    /**
     * Spatial is offered only when effects are available for the device and one of the two effects
     * is on.
     */
    @Override
    public boolean isSpatialAudioAvailable() {
        boolean isDolbyActive, isMiSoundActive;
        if (!isEffetAvailableForDevice()) return false;

        isDolbyActive = isDolbyActive();
        isMiSoundActive = isMiSoundActive();

        Log.d(TAG, "isSpatialAudioAvailable: isDolbyActive" + isDolbyActive + " isMiSoundActive " + isMiSoundActive);
        return isDolbyActive || isMiSoundActive;
    }

    /**
     * Needs an effect to be on; the persist property alone is not enough.
     */
    @Override
    public boolean isSpatialAudioActive() {
        if (!isDolbyActive() && !isMiSoundActive()) {
            return false;
        }
        return isDolbySurroundActive();
    }

    /**
     * Writes game_spatializer_enable and sends the spatial_audio_active pair. When isDolbyActive
     * is false, it mirrors the state onto the Mi3D effect. The tuning port is updated in either
     * case, then the 3D surround broadcast carries the new state.
     */
    @Override
    public void setSpatialAudioActive(boolean active) {
        boolean isDolbyOn = isDolbyActive();
        Log.d(TAG, "setSpatialAudioActive: " + active + " isDolbyOn " + isDolbyOn);

        Settings.Global.putInt(mContext.getContentResolver(), "game_spatializer_enable", active ? 1 : 0);

        String paramer = "spatial_audio_active=false";
        if (active) {
            paramer = "spatial_audio_active=true";
        }
        mAudioManager.setParameters(paramer);

        if (!isDolbyOn) {
            setMi3DActiveSafely(active);
        }
        setDolbySurroundActive(active);

        Intent intent = new Intent();
        intent.setAction("com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED");
        intent.putExtra("state", active);
        mContext.sendBroadcast(intent);
        notifyEffectChanged();
    }

    /**
     * None is offered whenever a headset is on, or when effects are unavailable for the output
     * device.
     */
    @Override
    public boolean isNoneAvailable() {
        return EffectUtils.isHeadSetOn(mContext) || !isEffetAvailableForDevice();
    }

    /**
     * isSurroundActive is always false here, so this reduces to no effect on and spatial off.
     */
    @Override
    public boolean isNoneActive() {
        return !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
    }

    /**
     * Clears the HAL spatial flag only when spatial was on, then disables all three effects.
     * last_select_effect_none=1 is written after listeners are notified.
     */
    @Override
    public void setEffectDeactivate() {
        Log.d(TAG, "setEffectDeactivate");

        if (isSpatialAudioActive()) {
            String paramer = "spatial_audio_active=false";
            mAudioManager.setParameters(paramer);
        }
        setMi3DActiveSafely(false);
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(false);
        notifyEffectChanged();
        Settings.Global.putInt(mContext.getContentResolver(), "last_select_effect_none", 1);
    }

    /**
     * Reloads the per-device effect map and hands it to updateDeviceEffect; no fallback effect is
     * chosen here.
     */
    @Override
    public void onDeviceChange() {
        Map<String, String> deviceEffect = EffectUtils.getEffectForDevice();
        Log.d(TAG, "onDeviceChange: " + deviceEffect.toString());
        updateDeviceEffect(deviceEffect);
    }

    /**
     * The property is read with false as the default and is never written by this class.
     */
    private boolean isDolbySurroundActive() {
        boolean isActive = SystemProperties.getBoolean("persist.vendor.audio.dolbysurround.enable", false);
        Log.d(TAG, "isDolbySurroundActive " + isActive);
        return isActive;
    }

    // Picks the Dolby tuning port and profile for the current media output device
    private void setDolbySurroundActive(boolean active) {
        // Starts from speaker tuning and the speaker default ID. These remain when the routing
        // list is null or empty, or when the first device's type matches no case. For example, an
        // unlisted type with active=true still sends internal_speaker with
        // default_internal_speaker.
        String position = ID_SPK_DEFAULT;
        AudioAttributes attri = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        List<AudioDeviceAttributes> devDevices = mAudioManager.getDevicesForAttributes(attri);
        int deviceType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        DsTuning tuning = DsTuning.internal_speaker;
        if (devDevices != null && !devDevices.isEmpty()) {
            // Only the first routed device decides. For example, TYPE_BLUETOOTH_A2DP with
            // active=true yields bluetooth tuning and position bluetooth_spatializer.
            deviceType = devDevices.get(0).getType();
        }
        Log.d(TAG, "setDolbySurroundActive type" + deviceType);
        switch (deviceType) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                tuning = DsTuning.internal_speaker;
                position = active ? ID_SPK_SPATIALIZER : ID_SPK_DEFAULT;
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                tuning = DsTuning.headphone;
                position = active ? ID_WIRED_SPATIALIZER : ID_WIRED_DEFAULT;
                break;
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                tuning = DsTuning.usb;
                position = active ? ID_USB_SPATIALIZER : ID_USB_DEFAULT;
                break;
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                tuning = DsTuning.bluetooth;
                position = active ? ID_BLUETOOTH_SPATIALIZER: ID_BLUETOOTH_DEFAULT;
                break;
            default:
                break;
        }
        // The tuning code and the position ID are sent together in one call to the base-class
        // helper.
        setDolbyTuningDeviceSafely(tuning.toInt(), position);
    }
}
