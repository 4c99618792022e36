/*
 * Gives callers one process-wide entry point for querying and switching sound effects, delegating
 * each request to a platform-specific presenter chosen once when the instance is built. String
 * effect names are mapped by switch to the matching presenter method. Switching the dolby, misound
 * or none effect also records the chosen effect for the last used output device: the current
 * per-device map is read from a system property, the entry for that device is replaced, and the
 * whole map is written back. release tears down the presenter and clears the shared instance, so
 * the next getInstance builds a fresh one.
 */
package android.media.audiofx;

import android.content.Context;
import android.media.audiofx.presenter.ADSPSpatialPresenter;
import android.media.audiofx.presenter.BaseEffectPresenter;
import android.media.audiofx.presenter.FranklinEffectPresenter;
import android.media.audiofx.presenter.MTKEffectPresenter;
import android.media.audiofx.presenter.QcomEffectPresenter;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioEffectCenter {
    private static final String TAG = AudioEffectCenter.class.getName();

    public static final String EFFECT_DOLBY = "dolby";
    public static final String EFFECT_MISOUND = "misound";
    public static final String EFFECT_SURROUND = "surround";
    public static final String EFFECT_SPATIAL_AUDIO = "spatial";
    public static final String EFFECT_NONE = "none";

    public static final String KEY_BLUETOOTH_DEVICE = "bluetooth_device";
    public static final String KEY_WIRED_HEADSET_DEVICE = "wiredHeadset_device";
    public static final String KEY_USB_DEVICE = "usb_device";
    public static final String KEY_SPEAKER_DEVICE = "speaker";

    protected Context mContext;
    private String lastConnectedDevice = null;
    /**
     * Holds the last read value of the last-select-none setting; only refreshed when dolby is
     * switched off.
     */
    private int isLastEffectNone;
    private BaseEffectPresenter mPresenter;
    /**
     * Shared instance; volatile so the unsynchronized first check in getInstance sees a fully
     * published object.
     */
    private volatile static AudioEffectCenter mCenter;

    private AudioEffectCenter() {
    }

    /**
     * The checks run in priority order: ADSP spatial support wins over any platform match, then
     * qcom, MTK and the last platform. If none matches, the presenter stays null and the error is
     * only logged.
     */
    private AudioEffectCenter(Context context) {
        Log.d(TAG, "Create AudioEffectCenter ");
        mContext = context;
        //create presenter
        if(EffectUtils.isSupportADSPSpatial()) {
            mPresenter = new ADSPSpatialPresenter(context);
        } else if (EffectUtils.isQcomPlatform()) {
            mPresenter = new QcomEffectPresenter(context);
        } else if (EffectUtils.isMTKPlatform()) {
            mPresenter = new MTKEffectPresenter(context);
        }else if (EffectUtils.isFranklinPlatform()) {
            mPresenter = new FranklinEffectPresenter(context);
        }
        else {
            Log.e(TAG, "Unsupported Device");
        }
    }


    /**
     * Double-checked locking that also rebuilds the instance whenever its presenter is null, as
     * after release or when no platform matched, so a center without a presenter is not kept.
     * While a usable instance exists, the passed context is ignored.
     */
    public static AudioEffectCenter getInstance(Context c) {
        if (mCenter == null || mCenter.mPresenter == null) {
            synchronized (AudioEffectCenter.class) {
                if ((mCenter == null) || (mCenter.mPresenter == null)) {
                    mCenter = new AudioEffectCenter(c);
                }
            }
        }
        return mCenter;
    }

    /**
     * Builds the list in a fixed order (dolby, misound, surround, spatial, none), keeping each
     * name the presenter reports as supported.
     */
    public List<String> getSupportedAudioEffects() {
        List<String> supportedEffectList = new ArrayList<>();
        if (isEffectSupported(EFFECT_DOLBY)) {
            supportedEffectList.add(EFFECT_DOLBY);
        }
        if (isEffectSupported(EFFECT_MISOUND)) {
            supportedEffectList.add(EFFECT_MISOUND);
        }
        if (isEffectSupported(EFFECT_SURROUND)) {
            supportedEffectList.add(EFFECT_SURROUND);
        }
        if (isEffectSupported(EFFECT_SPATIAL_AUDIO)) {
            supportedEffectList.add(EFFECT_SPATIAL_AUDIO);
        }
        if (isEffectSupported(EFFECT_NONE)) {
            supportedEffectList.add(EFFECT_NONE);
        }
        return supportedEffectList;
    }

    /**
     * Unknown names return false without logging, unlike the two queries below.
     */
    public boolean isEffectSupported(String effect) {
        switch (effect) {
            case EFFECT_DOLBY:
                return mPresenter.isSupportDolby();
            case EFFECT_MISOUND:
                return mPresenter.isSupportMiSound();
            case EFFECT_SURROUND:
                return mPresenter.isSupportSurround();
            case EFFECT_SPATIAL_AUDIO:
                return mPresenter.isSupportSpatialAudio();
            case EFFECT_NONE:
                return mPresenter.isSupportNone();
            default:
                return false;
        }
    }

    public boolean isEffectAvailable(String effect) {
        switch (effect) {
            case EFFECT_DOLBY:
                return mPresenter.isDolbyAvailable();
            case EFFECT_MISOUND:
                return mPresenter.isMiSoundAvailable();
            case EFFECT_SURROUND:
                return mPresenter.isSurroundAvailable();
            case EFFECT_SPATIAL_AUDIO:
                return mPresenter.isSpatialAudioAvailable();
            case EFFECT_NONE:
                return mPresenter.isNoneAvailable();
            default:
                Log.e(TAG, "Unsupported effect");
                return false;
        }
    }


    public boolean isEffectActive(String effect) {
        switch (effect) {
            case EFFECT_DOLBY:
                return mPresenter.isDolbyActive();
            case EFFECT_MISOUND:
                return mPresenter.isMiSoundActive();
            case EFFECT_SURROUND:
                return mPresenter.isSurroundActive();
            case EFFECT_SPATIAL_AUDIO:
                return mPresenter.isSpatialAudioActive();
            case EFFECT_NONE:
                return mPresenter.isNoneActive();
            default:
                Log.e(TAG, "Unsupported effect");
                return false;
        }
    }

    /**
     * Only dolby, misound and none update the per-device record; surround and spatial are passed
     * straight to the presenter and leave it untouched.
     */
    public void setEffectActive(String effect, boolean active) {
        Log.d(TAG, "setEffectActive effect "+ effect + " active " + active);
        switch (effect) {
            case EFFECT_DOLBY:
                String deviceEffect = EFFECT_MISOUND;
                if (active) {
                    mPresenter.setDolbyActive();
                } else {
                    // Switching dolby off falls back to no effect only when the setting equals 1
                    // and any headset is connected; otherwise misound is turned on. For example,
                    // setting 1 with only the speaker active turns misound on.
                    isLastEffectNone = getLastEffectNoneSettings();
                    if (isLastEffectNone == 1 && EffectUtils.isHeadSetOn(mContext)) {
                        mPresenter.setEffectDeactivate();
                    } else {
                        mPresenter.setMiSoundActive();
                    }
                }
                // The saved value depends on the setting alone, not the headset: active stores
                // dolby, setting 1 stores none, anything else stores misound. The field is read
                // here only after the branch above has refreshed it, since this branch runs only
                // when active is false.
                if (active) {
                    deviceEffect = effect;
                } else if (isLastEffectNone == 1) {
                    deviceEffect = EFFECT_NONE;
                }
                saveEffectForDevice(deviceEffect);
                break;
            case EFFECT_MISOUND:
                String miSoundDeviceEffect = EFFECT_MISOUND;
                if (active) {
                    mPresenter.setMiSoundActive();
                } else {
                    // Misound and dolby act as a pair: turning misound off turns dolby on, and
                    // dolby is then saved for the device.
                    mPresenter.setDolbyActive();
                }
                if (active) {
                    miSoundDeviceEffect = effect;
                } else {
                    miSoundDeviceEffect = EFFECT_DOLBY;
                }
                saveEffectForDevice(miSoundDeviceEffect);
                break;
            case EFFECT_SURROUND:
                mPresenter.setSurroundActive(active);
                break;
            case EFFECT_SPATIAL_AUDIO:
                mPresenter.setSpatialAudioActive(active);
                break;
            case EFFECT_NONE:
                String noneDeviceEffect = EFFECT_NONE;
                // Deactivating always saves none for the device, regardless of which effect was
                // active.
                mPresenter.setEffectDeactivate();
                saveEffectForDevice(noneDeviceEffect);
                break;
            default:
                Log.e(TAG, "Unsupported effect");
                break;
        }
    }

    public void onBtCodecChange(int codecId) {
        mPresenter.onBtCodecChange(codecId);
    }

    public void setDolbyMovieActive(boolean active) {
        mPresenter.setDolbyMovieActiveSafely(active);
    }

    public void setGeqBandGainsForDolbySpatializer(int[] bandGains) {
        mPresenter.setGeqBandGainsForDolbySpatializer(bandGains);
    }

    public boolean isSupportAudioEnhancer() {
        return mPresenter.isSupportAudioEnhancer();
    }

    public void setDialogEnhancerEnabled(boolean enable) {
        mPresenter.setDialogEnhancerEnabled(enable);
    }

    public void setDialogEnhancerAmount(int amount) {
        mPresenter.setDialogEnhancerAmount(amount);
    }

    public void setHeadphoneVirtualizerEnabled(boolean enable) {
        mPresenter.setHeadphoneVirtualizerEnabled(enable);
    }

    public void setStereoWideningAmount(int amount, int port) {
        mPresenter.setStereoWideningAmount(amount, port);
    }

    public void setSelectedTuningDevice(int port, String device) {
        Log.d(TAG, "setSelectedTuningDevice port "+ port + " device " + device);
        mPresenter.setDolbyTuningDeviceSafely(port, device);
    }

    public void setProfile(int profile) {
        Log.d(TAG, "setDolbyProfile profile "+ profile);
        mPresenter.setDolbyProfileSafely(profile);
    }

    public void setMiSoundProfile(int profile) {
        Log.d(TAG, "setMiSoundProfile profile "+ profile);
        mPresenter.setMiSoundProfileSafely(profile);
    }

    public void onDeviceChanged() {
        mPresenter.onDeviceChange();
    }

    /**
     * Clearing the static field makes the next getInstance build a new center; callers still
     * holding this object afterwards have a null presenter.
     */
    public void release(){
        if (mPresenter != null) {
            mPresenter.release();
            mPresenter = null;
        }
        mCenter = null;
    }

    /**
     * Reads the output device name from the last_device global setting, defaulting to speaker and
     * writing that default back when unset. Example: property speaker:dolby;usb_device:none, last
     * device speaker and effect misound give the map speaker=misound and usb_device=none, which is
     * written back. A device name outside the four known keys leaves the map unchanged, though it
     * is still rewritten.
     */
    public void saveEffectForDevice(String effect){
        String lastDevice = Settings.Global.getString(mContext.getContentResolver(), "last_device");
        if (lastDevice == null) {
            lastDevice = KEY_SPEAKER_DEVICE;
            Settings.Global.putString(mContext.getContentResolver(), "last_device", lastDevice);
        }
        Log.d(TAG, "saveEffectForDevice effect "+ effect + " last device : " + lastDevice);
        Map<String, String> mDeviceEffectMap = EffectUtils.getEffectForDevice();

        switch (lastDevice) {
            case KEY_BLUETOOTH_DEVICE:
                mDeviceEffectMap.put(KEY_BLUETOOTH_DEVICE,effect);
                break;
            case KEY_WIRED_HEADSET_DEVICE:
                mDeviceEffectMap.put(KEY_WIRED_HEADSET_DEVICE,effect);
                break;
            case KEY_USB_DEVICE:
                mDeviceEffectMap.put(KEY_USB_DEVICE,effect);
                break;
            case KEY_SPEAKER_DEVICE:
                mDeviceEffectMap.put(KEY_SPEAKER_DEVICE,effect);
                break;
            default:
                break;
        }
        saveEffectMapToProp(mDeviceEffectMap);
    }

    /**
     * Serializes the map as key:value pairs joined by semicolons, dropping the trailing separator;
     * an empty map stores an empty string. Pair order follows the map's iteration order, so with
     * the HashMap from EffectUtils it is not fixed.
     */
    public void saveEffectMapToProp(Map<String, String> deviceEffectMap) {
        Log.d(TAG, "saveAudioEffectMap "+ deviceEffectMap.toString());
        StringBuilder strBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : deviceEffectMap.entrySet()) {
            strBuilder.append(entry.getKey()).append(":").append(entry.getValue()).append(";");
        }
        if (strBuilder.length() > 0) {
            strBuilder.deleteCharAt(strBuilder.length() - 1);
        }
        SystemProperties.set("persist.sys.audio.effect.map", strBuilder.toString());
    }

    /**
     * Settings.Global.getInt without a default throws when the setting is absent, so a missing or
     * unparsable value reads as 0, meaning dolby off does not fall back to no effect.
     */
    private int getLastEffectNoneSettings() {
        int settingValue = 0;
        try {
            settingValue = Settings.Global.getInt(mContext.getContentResolver(), EffectUtils.LAST_SELECT_EFFECT_NONE);
        } catch (Exception e) {
            Log.e(TAG, "Failed to read last effect setting, using default", e);
            settingValue = 0;
        }
        return settingValue;
    }

    public void setDsoListenerDistance(int distance) {
        mPresenter.setDsoListenerDistance(distance);
    }
    
    public void setDsoEnable(boolean enable) {
        mPresenter.setDsoEnable(enable);
    }
    
    public void setDsoActive(boolean active) {
        mPresenter.setDsoActive(active);
    }
}
