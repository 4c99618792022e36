/*
 * Controls audio effects (the DolbyAudioEffect and MiSound effects, the platform Spatializer and a
 * few system properties) for subclasses that decide which effect is active. Each effect object is
 * created lazily, and dropped after a failed call so that the next call builds a fresh one.
 * Spatial audio switching mutes the music stream and posts delayed messages to a main-looper
 * handler, which does the switch and later unmutes; mSettingLock guards that mute state. A
 * broadcast receiver tracks the last connected output device and stores it in a global setting,
 * and updateDeviceEffect reads that setting back to apply the effect chosen per device. Callers
 * must call release() to unregister the receiver and free the effects.
 */
package android.media.audiofx.presenter;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.Spatializer;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiSound;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax.DolbySpatializerHelper;
import com.zalsalin.dax.DsTuning;

import java.util.List;
import java.util.Map;

public abstract class BaseEffectPresenter {

    private static final String TAG = BaseEffectPresenter.class.getName();

    public static final String ACTION_EFFECT_CHANGE = "miui.intent.action.ACTION_AUDIO_EFFECT_CHANGED";
    public static final String ACTION_EFFECT_REFRESH = "miui.intent.action.ACTION_AUDIO_EFFECT_REFRESH";
    public static final String ACTION_3D_SURROUND_STATE_CHANGED = "com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED";
    public static final String KEY_DOLBY_AVAILABLE = "dolby_available";
    public static final String KEY_DOLBY_ACTIVE = "dolby_active";
    public static final String KEY_MISOUND_AVAILABLE = "misound_available";
    public static final String KEY_MISOUND_ACTIVE = "misound_active";
    public static final String KEY_SURROUND_AVAILABLE = "surround_available";
    public static final String KEY_SURROUND_ACTIVE = "surround_active";
    public static final String KEY_SPATIAL_AVAILABLE = "spatial_available";
    public static final String KEY_SPATIAL_ACTIVE = "spatial_active";
    public static final String KEY_NONE_AVAILABLE = "none_available";
    public static final String KEY_BUNDLE = "bundle";
    public static final String KEY_BLUETOOTH_DEVICE = "bluetooth_device";
    public static final String KEY_WIRED_HEADSET_DEVICE = "wiredHeadset_device";
    public static final String KEY_USB_DEVICE = "usb_device";
    public static final String KEY_SPEAKER_DEVICE = "speaker";
    public static final int KEY_DOLBY_PROFILE_DYNAMIC = 0;
    public static final int KEY_DOLBY_PROFILE_MOVIE = 1;
    public static final String KEY_MI_3D_SURROUND_EFFECT_ENABLE = "persist.vendor.audio.3dsurround.enable";

    private static final int MSG_SWITCH_SPATIAL_AUDIO = 1;
    private static final int MSG_END_MUSIC_MUTE = 2;

    /**
     * Guards mMutedInternal and the mute, switch and unmute sequence, which runs on both caller
     * threads and the handler thread.
     */
    private Object mSettingLock = new Object();
    /**
     * True only while this class itself has muted STREAM_MUSIC, so a mute the user set is never
     * undone by the delayed unmute.
     */
    private boolean mMutedInternal;

    protected Context mContext;

    protected AudioManager mAudioManager;

    protected boolean mIsDolbySupported;
    protected boolean mIsMisoundSupported;
    protected boolean mIsSurroundSupported;
    protected boolean mIsSpatialSupported;
    protected boolean mIsAudioEnhancerSupported;
    /**
     * When set, notifyEffectChanged skips its broadcast.
     */
    protected boolean mIsPauseFresh;

    protected Spatializer mSpatializer;

    private DolbyAudioEffect mDolbyAudio;
    private MiSound mMiSound;
    private DolbySpatializerHelper mDolbySpatializerHelper;


    private H mHandler;

    protected String mPackageName;

    /**
     * Reuses the cached effect unless it is null or has lost control, in which case a new
     * DolbyAudioEffect(0, 0) replaces it; setters null the field on failure so they land here.
     */
    private DolbyAudioEffect getDolbyAudioInstanceSafely() {
        if (mDolbyAudio == null || !mDolbyAudio.hasControl()) {
            mDolbyAudio = new DolbyAudioEffect(0, 0);
        }
        return mDolbyAudio;
    }

    /**
     * Returns null when no Spatializer was obtained, because the helper is only built when one
     * exists.
     */
    private DolbySpatializerHelper getDolbySpatializerHelperSafely() {
        if (mDolbySpatializerHelper == null && mSpatializer != null) {
            mDolbySpatializerHelper = new DolbySpatializerHelper(mSpatializer);
        }
        return mDolbySpatializerHelper;
    }

    /**
     * Turning the effect off is allowed whenever it is supported, but turning it on is refused
     * when the current output device cannot take effects.
     */
    protected void setDolbyDsSafely(boolean enable) {
        if (!mIsDolbySupported) {
            return;
        }
        // For example, with media routed to HDMI while ADSP spatial is supported,
        // isDolbyAvailable() is false, so enable=true returns here without touching the effect.
        if (enable && !isDolbyAvailable()) {
            Log.d(TAG, "setDolbyDsSafely !isDolbyAvailable");
            return;
        }
        try {
            getDolbyAudioInstanceSafely().setDsOn(enable);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDolbyDsSafely error");
            // Dropping the instance makes getDolbyAudioInstanceSafely() create a new one on the
            // next call instead of reusing a broken handle.
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setDolbyTuningDeviceSafely(int port, String deviceId) {
        Log.d(TAG, "setDolbyTuningDeviceSafely port " + port + " device " + deviceId + " mIsDolbySupported " + mIsDolbySupported);
        if (!mIsDolbySupported) {
            return;
        }
        try {
            getDolbyAudioInstanceSafely().setSelectedTuningDevice(port, deviceId);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDolbyTuningDevice error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setDolbyProfileSafely(int profile) {
        Log.d(TAG, "setDolbyProfileSafely profile " + profile + " mIsDolbySupported " + mIsDolbySupported);
        if (!mIsDolbySupported) {
            return;
        }
        try {
            getDolbyAudioInstanceSafely().setProfile(profile);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setProfile error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setMiSoundProfileSafely(int profile) {
        Log.d(TAG, "setMiSoundProfileSafely profile " + profile + " mIsMisoundSupported " + mIsMisoundSupported);
        if (!mIsMisoundSupported) {
            return;
        }
        try {
            getMiSoundInstanceSafely().setSuperEffectProfile(profile);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setMiSoundProfile error");
            mMiSound = null;
            e.printStackTrace();
        }
    }

    /**
     * Same lazy rule as the DolbyAudioEffect getter: it rebuilds when the field is null or the
     * effect no longer has control.
     */
    private MiSound getMiSoundInstanceSafely() {
        if (mMiSound == null || !mMiSound.hasControl()) {
            mMiSound = new MiSound(0, 0);
        }

        return mMiSound;
    }

    /**
     * Like setDolbyDsSafely, only enabling is checked against the routed device, so disabling
     * always reaches the effect when MiSound is supported.
     */
    protected void setMiSoundEnableSafely(boolean enable) {
        if (!mIsMisoundSupported) {
            return;
        }
        if (enable && !isMiSoundAvailable()) {
            Log.d(TAG, "setMiSoundEnableSafely !isMiSoundAvailable");
            return;
        }
        try {
            getMiSoundInstanceSafely().setEnabled(enable);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setMisoundEnableSafely error");
            mMiSound = null;
            e.printStackTrace();
        }
    }

    protected void setMi3DActiveSafely(boolean active) {
        if (!mIsMisoundSupported) {
            return;
        }
        try {
            // The effect takes an int, so the flag is passed as 1 for active and 0 for inactive.
            getMiSoundInstanceSafely().set3dSurround(active ? 1 : 0);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setMi3DActive error");
            mMiSound = null;
            e.printStackTrace();
        }
    }

    /**
     * Registers mHeadsetReceiver here, so every instance must later call release() to unregister
     * it.
     */
    public BaseEffectPresenter(Context context) {
        mContext = context;

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mIsDolbySupported = EffectUtils.isSupportDolby();
        // MiSound is treated as supported on every device, unlike the other effects, which are
        // probed.
        mIsMisoundSupported = true;
        mIsSurroundSupported = EffectUtils.isSupportSurround();
        mSpatializer = mAudioManager.getSpatializer();
        // Spatial audio and surround are exclusive: spatial counts as supported only when surround
        // is not, and the Spatializer reports an immersive level above zero.
        mIsSpatialSupported = !mIsSurroundSupported && mSpatializer.getImmersiveAudioLevel() > 0;
        mIsAudioEnhancerSupported = EffectUtils.isSupportAudioEnhancer();
        // Delayed mute and switch messages run on the main looper, whichever thread calls the
        // setters.
        mHandler = new H(context.getMainLooper());

        mPackageName = mContext.getPackageName();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED);
        // Headset plug events and A2DP or LE Audio connection changes all feed
        // mLastConnectedDevice.
        mContext.registerReceiver(mHeadsetReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Gives true without checking routing when ADSP spatial is not supported; otherwise it looks
     * at the first device chosen for media music playback.
     */
    protected boolean isEffetAvailableForDevice() {
        if (!EffectUtils.isSupportADSPSpatial()) {
            return true;
        }
        boolean isAvailable = true;
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        List<AudioDeviceAttributes> devices = mAudioManager.getDevicesForAttributes(attributes);
        // When routing returns null or an empty list, the device is assumed to be the built-in
        // speaker, which counts as available.
        int deviceType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        if (devices != null && !devices.isEmpty()) {
            deviceType = devices.get(0).getType();
        }
        // Only the HDMI family blocks effects; every other device type leaves isAvailable true.
        switch(deviceType) {
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_HDMI_EARC:
                isAvailable = false;
                break;
        }
        Log.d(TAG, "isEffetAvailableForDevice " + isAvailable + ",type " + deviceType);
        return isAvailable;
    }

    public boolean isSupportDolby() {
        return mIsDolbySupported;
    }

    public boolean isDolbyAvailable() {
        return mIsDolbySupported && isEffetAvailableForDevice();
    }

    /**
     * Reports false before touching the effect when the effect is unsupported or the routed device
     * blocks effects.
     */
    public boolean isDolbyActive() {
        if (!mIsDolbySupported || !isEffetAvailableForDevice()) {
            return false;
        }
        boolean active;
        // Any RuntimeException here falls back to a system property, and the cached instance is
        // kept rather than cleared.
        try {
            active = getDolbyAudioInstanceSafely().getDsOn();
        } catch (RuntimeException e) {
            Log.d(TAG, "[TF-EFFECT] isDolbyActive error, get dolby status according to prop");
            e.printStackTrace();
            active = SystemProperties.getBoolean("persist.vendor.audio.misound.disable", true);
        }
        return mIsDolbySupported && active;
    }

    public abstract boolean isSpatialAudioActive();

    public abstract boolean isNoneActive();

    /**
     *  Switches the Dolby profile to movie when active, to dynamic otherwise
     */
    public void setDolbyMovieActiveSafely(boolean active) {
        if (!mIsDolbySupported) {
            return;
        }
        try {
            // The literals 1 and 0 match KEY_DOLBY_PROFILE_MOVIE and KEY_DOLBY_PROFILE_DYNAMIC.
            getDolbyAudioInstanceSafely().setProfile(active ? 1 : 0);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDolbyMovieActive error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public boolean isSupportMiSound() {
        return mIsMisoundSupported;
    }

    /**
     * Depends only on the routed device, not on mIsMisoundSupported, since MiSound is always
     * marked supported.
     */
    public boolean isMiSoundAvailable() {
        return isEffetAvailableForDevice();
    }

    public boolean isMiSoundActive() {
        if (!mIsMisoundSupported || !isEffetAvailableForDevice()) {
            return false;
        }
        boolean active;
        try {
            active = getMiSoundInstanceSafely().getEnabled();
        } catch (RuntimeException e) {
            Log.d(TAG, "[TF-EFFECT] isMiSoundActive error, get misound status according to prop");
            e.printStackTrace();
            active = !SystemProperties.getBoolean("persist.vendor.audio.misound.disable", true);
        }
        return mIsMisoundSupported && active;
    }


    public boolean isSupportSurround() {
        return mIsSurroundSupported;
    }

    public abstract boolean isSurroundActive();

    public void setNoSpatialFlag(boolean enable) {
        // Unlike the other MiSound setters, this has no support check and no catch, so any
        // exception from the effect reaches the caller.
        getMiSoundInstanceSafely().setNoSpatialFlag(enable);
    }

    public boolean isSupportNone() {
        return true;
    }

    public boolean isSupportSpatialAudio() {
        return mIsSpatialSupported;
    }

    public abstract boolean isSpatialAudioAvailable();

    public abstract boolean isSurroundAvailable();

    public abstract boolean isNoneAvailable();

    public abstract void setEffectDeactivate();

    public abstract void setSurroundActive(boolean active);

    public abstract void setDolbyActive();

    public abstract void setMiSoundActive();

    public abstract void setSpatialAudioActive(boolean active);

    /**
     * Stores the codec type as a decimal string in a system property, and any failure to set it is
     * only logged.
     */
    public void onBtCodecChange(int codecType) {
        try {
            SystemProperties.set("persist.sys.audio.BTCodec", Integer.toString(codecType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onDeviceChange();

    /**
     * The broadcast goes to all users so that listeners in every profile refresh their effect
     * state.
     */
    public void notifyEffectChanged() {
        Log.d(TAG, "notifyEffectChanged");
        if (mIsPauseFresh) {
            Log.d(TAG, "pause notifyEffectChanged");
            return;
        }
        Intent intent = new Intent(ACTION_EFFECT_CHANGE);
        mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    /**
     * Any pending spatial switch is carried out at once with its requested value, so a request is
     * not lost when the handler is torn down.
     */
    public void release() {
        Log.d(TAG, "release");
        if (mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO, true)) {
            mHandler.removeMessages(MSG_SWITCH_SPATIAL_AUDIO);
           setSpatialAudioActiveLocked(true);
        } else if (mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO, false)) {
            mHandler.removeMessages(MSG_SWITCH_SPATIAL_AUDIO);
            setSpatialAudioActiveLocked(false);
        }
        // A pending unmute is run now so the music stream is not left muted after release; this
        // must come before mAudioManager is cleared, since muteMusicStream uses it.
        if (mHandler.hasMessages(MSG_END_MUSIC_MUTE)) {
            mHandler.removeMessages(MSG_END_MUSIC_MUTE);
            muteMusicStream(false);
        }

        if (mDolbyAudio != null) {
            mDolbyAudio.release();
            mDolbyAudio = null;
        }
        if (mMiSound != null) {
            mMiSound.release();
            mMiSound = null;
        }
        mAudioManager = null;

        // The null check keeps a second release() from unregistering the receiver twice, because
        // the first call clears mContext.
        if (mContext != null) {
            mContext.unregisterReceiver(mHeadsetReceiver);
            mContext = null;
        }

    }

    /**
     * Switching is deferred: music is muted, the switch runs after 100 ms, and
     * setSpatialAudioActiveLocked posts the unmute 200 ms after that, so audio is silent for about
     * 300 ms around the change.
     */
    void setSpatialAudioActiveAsync(boolean active) {
        // hasMessages matches msg.obj by identity; autoboxing a boolean always yields the shared
        // Boolean.TRUE or Boolean.FALSE, so the same value queued earlier is found.
        if (mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO, active)) {
            Log.d(TAG, "setSpatialAudioActiveAsync(), mHandler already has MSG_SWITCH_SPATIAL_AUDIO, active: " + active);
            return;
        }

        // A queued switch to the opposite value skips this shortcut and falls through to replace
        // that message below.
        if (!mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO) && isSpatialAudioActive() == active) {
            Log.d(TAG, "setSpatialAudioActiveAsync(), SpatialAudio was already: " + active);
            notifyEffectChanged();
            return;
        }

        synchronized (mSettingLock) {
            boolean alreadyMuted = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
            Log.d(TAG, "setSpatialAudioActiveAsync(), alreadyMuted : " + alreadyMuted + ", mutedInternal : " + mMutedInternal);
            // Music is muted when it is audible, or when the mute is already ours; a mute set by
            // the user (muted but not internal) is left alone, so it is never later unmuted.
            if (!alreadyMuted || mMutedInternal) {
                // Cancelling a pending unmute keeps an earlier switch's unmute from cutting this
                // new mute short.
                mHandler.removeMessages(MSG_END_MUSIC_MUTE);
                muteMusicStream(true);
            }

            // Only one switch request stays queued; the latest value wins.
            mHandler.removeMessages(MSG_SWITCH_SPATIAL_AUDIO);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_SPATIAL_AUDIO, active), 100);
        }
    }

    /**
     * Runs on the handler thread, or directly from release(), and calls the Spatializer only when
     * the state actually changes, so no broadcast is sent for a no-op.
     */
    private void setSpatialAudioActiveLocked(boolean active) {
        synchronized (mSettingLock) {
            boolean wasActive = isSpatialAudioActive();
            Log.d(TAG, "setSpatialAudioActiveLocked(), wasActive : " + wasActive + ", active : " + active + ", from: " + mPackageName);

            if (wasActive != active) {
                mSpatializer.setEnabled(active);
                notifyEffectChanged();
            }

            // The unmute is scheduled only when this class did the muting, which leaves a user's
            // own mute in place.
            if (mMutedInternal) {
                // unmute music
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_END_MUSIC_MUTE), 200);
            }
        }
    }

    /**
     * Does nothing unless spatial audio is supported; on failure the helper is dropped so the next
     * call builds a new one from mSpatializer.
     */
    public void setGeqBandGainsForDolbySpatializer(int[] gains) {
        if (!mIsSpatialSupported) {
            return;
        }
        try {
            getDolbySpatializerHelperSafely().setGeqBandGains(gains);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setGeqBandGainsForDolbySpatializer error");
            mDolbySpatializerHelper = null;
            e.printStackTrace();
        }
    }

    /**
     * Both flags are needed, since the enhancer controls are DolbyAudioEffect calls.
     */
    public boolean isSupportAudioEnhancer() {
        return mIsAudioEnhancerSupported && mIsDolbySupported;
    }

    public void setDialogEnhancerEnabled(boolean enable) {
        if (!mIsAudioEnhancerSupported || !mIsDolbySupported) {
            return;
        }
        try {
            Log.d(TAG, "setDialogEnhancerEnabled: " + enable);
            getDolbyAudioInstanceSafely().setDialogEnhancerEnabled(enable);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDialogEnhancerEnabled error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    /**
     * Catches any RuntimeException, wider than most setters here, and then discards the cached
     * effect.
     */
    public void setDsoListenerDistance(int distance) {
        if (!mIsDolbySupported) {
            return;
        }
        try {
            getDolbyAudioInstanceSafely().setDsoListenerDistance(distance);
        } catch (RuntimeException e) {
            Log.d(TAG, "[TF-EFFECT] setDsoListenerDistance error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setDsoEnable(boolean enable) {
        if (!mIsDolbySupported) {
            return;
        }
        try {
            getDolbyAudioInstanceSafely().setDsoSteeringEnable(enable);
        } catch (RuntimeException e) {
            Log.d(TAG, "[TF-EFFECT] setDsoEnable error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    /**
     * Only writes a persistent property and broadcasts the change; no effect object is called
     * here.
     */
    public void setDsoActive(boolean active) {
        Log.d(TAG, "setDsoActive: " + active);
        SystemProperties.set("persist.sys.audio.dso.enable", active ? "1" : "0");
        notifyEffectChanged();
    }

    public void setDialogEnhancerAmount(int amount) {
        if (!mIsAudioEnhancerSupported || !mIsDolbySupported) {
            return;
        }
        try {
            Log.d(TAG, "setDialogEnhancerAmount: " + amount);
            getDolbyAudioInstanceSafely().setDialogEnhancerAmount(amount);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDialogEnhancerAmount error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setHeadphoneVirtualizerEnabled(boolean enable) {
        if (!mIsAudioEnhancerSupported || !mIsDolbySupported) {
            return;
        }
        try {
            Log.d(TAG, "setHeadphoneVirtualizerEnabled: " + enable);
            getDolbyAudioInstanceSafely().setHeadphoneVirtualizerEnabled(enable);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setHeadphoneVirtualizerEnabled error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setStereoWideningAmount(int amount, int port) {
        if (!mIsAudioEnhancerSupported || !mIsDolbySupported) {
            return;
        }
        try {
            Log.d(TAG, "setStereoWideningAmount: " + amount + " port: " + port);
            getDolbyAudioInstanceSafely().setStereoWideningAmount(amount, port);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setStereoWideningAmount error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    /**
     * Sets the internal flag together with the stream mute under the lock, so the flag always
     * matches what this class last asked for.
     */
    private void muteMusicStream(boolean mute) {
        synchronized (mSettingLock) {
            Log.d(TAG, "muteMusicStream mute internal : " + mute);
            mMutedInternal = mute;
            // Flags of 0 mean the change shows no UI and plays no sound.
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        }
    }

    /**
     * Runs the two deferred steps on the main looper: the spatial switch with its boxed Boolean
     * target, and the end of the internal music mute.
     */
    private class H extends Handler {

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_SPATIAL_AUDIO:
                    setSpatialAudioActiveLocked((Boolean) msg.obj);
                    break;
                case MSG_END_MUSIC_MUTE:
                    muteMusicStream(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a readable status line; any exception while reading clears the cached effect and
     * returns a fixed error string instead.
     */
    public String getDolbyCurrentParams() {
        int profile = -1;
        String deviceId = "null";
        int port = -1;
        if (!mIsDolbySupported) {
            return "mIsDolbySupported: " + mIsDolbySupported;
        }
        try {
            profile = getDolbyAudioInstanceSafely().getProfile();
            port = getDolbyCurrentPortForDevice();
            // The tuning device is read for the port picked from the current output, so the string
            // shows which tuning is in force.
            deviceId = getDolbyAudioInstanceSafely().getSelectedTuningDevice(port);
        } catch(Exception e) {
            Log.d(TAG, "[TF-EFFECT] getDolbyCurrentParams error!");
            mDolbyAudio = null;
            e.printStackTrace();
            return "getDolbyCurrentParams error!";
        }
        return "profile: " + profile + ", port: " + port + ", deviceId: " + deviceId;
    }

    /**
     * Priority is Bluetooth, then wired headset, then USB, falling back to the internal speaker;
     * for example, with Bluetooth and a wired headset both on, the Bluetooth port is returned.
     */
    private int getDolbyCurrentPortForDevice() {
        int port = DsTuning.internal_speaker.toInt();
        if (EffectUtils.isBluetoothSetOn()) {
            port = DsTuning.bluetooth.toInt();
        } else if (EffectUtils.isWiredHeadsetOn()) {
            port = DsTuning.headphone.toInt();
        } else if (EffectUtils.isUsbHeadsetOn()) {
            port = DsTuning.usb.toInt();
        }
        return port;
    }

    /**
     * Holds one of the KEY_*_DEVICE strings; it is written by the receiver and overwritten from
     * the global setting in updateDeviceEffect, where it can become null.
     */
    public String mLastConnectedDevice = KEY_SPEAKER_DEVICE;

    /**
     * Takes a map from device key to effect name, looks up the entry for the last device stored in
     * the global setting, and applies it.
     */
    public void updateDeviceEffect(Map<String, String> deviceEffectMap) {
        mLastConnectedDevice = Settings.Global.getString(mContext.getContentResolver(), "last_device");
        Log.d(TAG, "updateDeviceEffect " + deviceEffectMap.toString() + ", mLastConnectedDevice= " + mLastConnectedDevice);
        // When the setting is missing, or holds a value outside the four device keys, nothing is
        // applied.
        if (mLastConnectedDevice != null) {
            switch (mLastConnectedDevice) {
                case KEY_BLUETOOTH_DEVICE:
                    handleDeviceEffect(deviceEffectMap, KEY_BLUETOOTH_DEVICE);
                    break;
                case KEY_WIRED_HEADSET_DEVICE:
                    handleDeviceEffect(deviceEffectMap, KEY_WIRED_HEADSET_DEVICE);
                    break;
                case KEY_SPEAKER_DEVICE:
                    handleDeviceEffect(deviceEffectMap, KEY_SPEAKER_DEVICE);
                    break;
                case KEY_USB_DEVICE:
                    handleDeviceEffect(deviceEffectMap, KEY_USB_DEVICE);
                    break;
            }
        }

    }

    /**
     * A missing entry defaults to setDolbyActive(); an unknown value such as "spatial" matches no
     * case and changes nothing.
     */
    private void handleDeviceEffect(Map<String, String> deviceEffectMap, String targetDevice) {
        String value = deviceEffectMap.get(targetDevice);
        Log.d(TAG, "handleDeviceEffect, value=" + value + ", targetDevice=" + targetDevice);
        if (value != null) {
            switch (value) {
                case "dolby":
                    setDolbyActive();
                    break;
                case "misound":
                    setMiSoundActive();
                    break;
                case "none":
                    setEffectDeactivate();
                    break;
            }
        } else {
            Log.d(TAG, "value is null, set default to Dolby");
            setDolbyActive();
        }
    }

    /**
     * Wired headset wins over USB, and the speaker is the fallback when neither is plugged in.
     */
    private String determineWiredAudioDevice() {
        if (EffectUtils.isWiredHeadsetOn()) {
            return KEY_WIRED_HEADSET_DEVICE;
        } else if (EffectUtils.isUsbHeadsetOn()) {
            return KEY_USB_DEVICE;
        } else {
            return KEY_SPEAKER_DEVICE;
        }
    }

    /**
     * On a Bluetooth disconnect the device falls back to whatever wired output is present, or to
     * the speaker.
     */
    private void updateBluetoothDeviceState(boolean isConnected) {
        if (isConnected) {
            mLastConnectedDevice = KEY_BLUETOOTH_DEVICE;
        } else {
            mLastConnectedDevice = determineWiredAudioDevice();
        }
    }

    /**
     * Keeps mLastConnectedDevice current and writes it to the global "last_device" setting after
     * each event, which is where updateDeviceEffect reads it.
     */
    public final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive, action=" + action);

            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                int state = intent.getIntExtra("state", -1);
                // A missing state extra gives -1 and is treated the same as an unplug.
                if (state == 1) {
                    mLastConnectedDevice = determineWiredAudioDevice();
                } else {
                    // These literals equal KEY_BLUETOOTH_DEVICE and KEY_SPEAKER_DEVICE, so the
                    // value stays within the keys updateDeviceEffect switches on.
                    mLastConnectedDevice = EffectUtils.isBluetoothSetOn() ? "bluetooth_device" : "speaker";
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing state counts as disconnected, and only STATE_CONNECTED marks Bluetooth
                // as the device; intermediate states such as connecting fall back to wired or
                // speaker.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                updateBluetoothDeviceState(state == BluetoothProfile.STATE_CONNECTED);
            } else if (BluetoothLeAudio.ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                updateBluetoothDeviceState(state == BluetoothProfile.STATE_CONNECTED);
            }

            // The setting is written for every received action, so it always mirrors the field
            // after an event.
            Settings.Global.putString(
                context.getContentResolver(),
                "last_device",
                mLastConnectedDevice
            );
        }
    };
}
