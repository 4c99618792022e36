/*
 * Drives vendor audio zoom and focus effects for one MediaRecorder or AudioRecord through a shared
 * EffectUtils that holds the recorder reference, vendor id, unite flag, AudioManager and the
 * current config array. A constructor fills those fields, then init picks a vendor manager by the
 * provider id in CurrentAudioConfig[1] and hands it every setup value. The later methods either
 * forward to that manager or branch on the same provider id. init is the only place here that
 * assigns mVendorManager, so every call that uses the manager depends on init having passed its
 * support check.
 */
package android.media;

import android.content.Context;
import android.media.audiozoomfx.AudioVendorManagerFactory;
import android.media.audiozoomfx.EffectUtils;
import android.util.Log;

import com.android.ozoaudio.lib.OzoAudio;

import java.lang.ref.WeakReference;

public class AudioParaManger {
    /**
     * Shared state for the whole object: the constructors, init and the setters all read or write
     * fields on this one instance instead of keeping their own copies.
     */
    EffectUtils effectUtils;
    private static final String TAG = "AudioParaManger";
    /**
     * Used only by start to report the daily recording use, keyed by vendor, wind noise flag and
     * record type.
     */
    private MQSUtils mMQSUtils;
    public static final int NONE = 0;

    /**
     * @param rec: define video record or audio record
     */
    public AudioParaManger(MediaRecorder rec, Context context) {
        Log.d(TAG, "create AudioParaManger for MediaRecorder.");
        effectUtils = new EffectUtils();
        // A WeakReference lets the recorder be garbage-collected even while this object still
        // holds it.
        effectUtils.mMediaRecorderRef = new WeakReference<MediaRecorder>(rec);

        // Vendor and unite flags are read once, at construction. Later code compares mVendor with
        // 1 or 2 and mIsUnite with 1.
        effectUtils.mVendor = effectUtils.getVendorAudioEffect();
        effectUtils.mIsUnite = effectUtils.getUniteAudioEffect();
        effectUtils.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMQSUtils = new MQSUtils(context);

        // The scheme config is loaded only in unite mode, the same mode in which init calls
        // getCurrentFunConfig. It is done here so it is in place before init runs.
        if (effectUtils.mIsUnite == 1) {
            effectUtils.loadAudioSchemeConfig();
        }
    }

    public AudioParaManger(AudioRecord aRec, Context context) {
        Log.d(TAG, " create AudioParaManger for AudioRecord.");
        effectUtils = new EffectUtils();
        // Same steps as the MediaRecorder constructor, except the recorder is stored in
        // mAudioRecorderRef.
        effectUtils.mAudioRecorderRef = new WeakReference<AudioRecord>(aRec);

        effectUtils.mVendor = effectUtils.getVendorAudioEffect();
        effectUtils.mIsUnite = effectUtils.getUniteAudioEffect();
        effectUtils.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMQSUtils = new MQSUtils(context);

        if (effectUtils.mIsUnite == 1) {
            effectUtils.loadAudioSchemeConfig();
        }
    }

    /**
     * @param mLevel: 0--6
     */
    public void setMaxSupportLevel(int mLevel) {
        Log.d(TAG, "setMaxSupportLevel: " + mLevel);
        // Clamps only for vendors 1 and 2; other vendors leave mMaxVisual unchanged. For example,
        // 9 is stored as 6 and 4 is stored as 4. There is no lower bound, so a negative level is
        // stored as given.
        if ((effectUtils.mVendor == 1) || (effectUtils.mVendor == 2)) {
            if (mLevel < 6) {
                effectUtils.mMaxVisual = mLevel;
            } else {
                effectUtils.mMaxVisual = 6;
            }
        }
    }

    public boolean init(int recType, int shot, int sence, double level, double azi, double ele,
            double width, double height, boolean wnd_ns) {
        Log.d(TAG, "init:  recType/@" + recType + " shot/@" + shot + " sence/@" + sence
                + " wnd_ns/@" + wnd_ns);
        Log.d(TAG, "init:  level/@" + level + " azi/@" + azi + " ele/@" + ele + " width/@" + width
                + " height/@" + height);

        // An unsupported vendor returns false before any field is set, including mVendorManager.
        if (!effectUtils.isAudioZoomSupport(effectUtils.mVendor))
            return false;
        effectUtils.mRecType = recType;
        // Stored as 1 or 0 because the config lookup and the usage report in start both take an
        // int.
        effectUtils.mWndNoise = (wnd_ns == true) ? 1 : 0;

        // Fills CurrentAudioConfig in one of three ways. Unite mode lets getCurrentFunConfig write
        // into the array. Vendor 2 without unite sets slot 0 to recType and slot 1 to provider 2.
        // Any other case leaves the array as it already was.
        if (effectUtils.mIsUnite == 1) {
            effectUtils.getCurrentFunConfig(effectUtils.mRecType, effectUtils.mWndNoise,
                    effectUtils.CurrentAudioConfig);
        } else if (effectUtils.mVendor == 2) {
            effectUtils.CurrentAudioConfig[0] = recType;
            effectUtils.CurrentAudioConfig[1] = 2;
        }

        // CurrentAudioConfig[1] holds the provider id
        effectUtils.mVendorManager =
                AudioVendorManagerFactory.getVendorManager(effectUtils.CurrentAudioConfig[1]);

        // mMaxVisual is passed here, so setMaxSupportLevel must be called before init for its
        // value to reach the vendor. The result of the vendor's init becomes the return value.
        boolean paramterstatus = effectUtils.mVendorManager.initAudioVendor(recType, shot, sence,
                level, azi, ele, width, height, wnd_ns, effectUtils.mMaxVisual,
                effectUtils.CurrentAudioConfig, effectUtils.mIsUnite, effectUtils.mVendor,
                effectUtils.mAudioManager, effectUtils.mMediaRecorderRef);

        return paramterstatus;
    }

    /**
     * onAudioLevel has an empty default, so an implementer only has to supply onMicBlocking.
     */
    public interface EventListener {
        void onMicBlocking(int chan, int blocked);

        default void onAudioLevel(int type, int level) {}
    }

    /**
     * Extends the OzoAudio listener with callbacks that carry raw tuning audio and control bytes.
     */
    public interface TuneListener extends OzoAudio.TuneListener {
        void onTuneAudioData(byte[] tuneaudiodata);

        void onTuneCtrlData(byte[] tunecontroldata);
    }

    public void createAudioObject(EventListener eventListener) {
        // Branches on the provider id: 2 gets the listener, 3 and 4 take the no-argument call, 1
        // only logs, and any other id does nothing.
        if (effectUtils.CurrentAudioConfig[1] == 2) {
            effectUtils.mVendorManager.createAudioObject(eventListener);
        } else if (effectUtils.CurrentAudioConfig[1] == 3) {
            effectUtils.mVendorManager.createAudioObject();
        } else if (effectUtils.CurrentAudioConfig[1] == 1) {
            Log.d(TAG, "FORTE debug no need this");
        } else if (effectUtils.CurrentAudioConfig[1] == 4) {
            effectUtils.mVendorManager.createAudioObject();
        }
    }

    /**
     * Same branching as the single-listener overload, except provider 2 also receives the tune
     * listener.
     */
    public void createAudioObject(EventListener eventListener, TuneListener tunelistener) {
        if (effectUtils.CurrentAudioConfig[1] == 2) {
            effectUtils.mVendorManager.createAudioObject(eventListener, tunelistener);
        } else if (effectUtils.CurrentAudioConfig[1] == 3) {
            effectUtils.mVendorManager.createAudioObject();
        } else if (effectUtils.CurrentAudioConfig[1] == 1) {
            Log.d(TAG, "FORTE debug no need this");
        } else if (effectUtils.CurrentAudioConfig[1] == 4) {
            effectUtils.mVendorManager.createAudioObject();
        }
    }

    public boolean createAudioEffects(int audioSession) {
        // Forwards to the manager with no provider check, unlike creatOzoEffect, which acts only
        // for provider 2.
        return effectUtils.mVendorManager.createAudioEffects(audioSession);
    }

    public void releaseAudioEffect() {
        effectUtils.mVendorManager.releaseAudioEffect();
    }

    /**
     * Acts only when the provider id is 2; every other provider makes this a no-op.
     */
    public void createOzo(EventListener eventListener) {
        if (effectUtils.CurrentAudioConfig[1] == 2) {
            effectUtils.mVendorManager.createAudioObject(eventListener);
        }
    }

    public void createOzo(EventListener eventListener, TuneListener tunelistener) {
        if (effectUtils.CurrentAudioConfig[1] == 2) {
            effectUtils.mVendorManager.createAudioObject(eventListener, tunelistener);
        }
    }

    public boolean creatOzoEffect(int audioSession) {
        // Any provider other than 2 returns false without calling the manager.
        if (effectUtils.CurrentAudioConfig[1] == 2) {
            return effectUtils.mVendorManager.createAudioEffects(audioSession);
        }
        return false;
    }

    public void releaseOzoEffect() {
        if (effectUtils.CurrentAudioConfig[1] == 2) {
            effectUtils.mVendorManager.releaseAudioEffect();
        }
    }

    public void prepare() {
        // Any exception from the vendor's prepare is logged and swallowed, so the caller gets no
        // sign that prepare failed.
        try {
            effectUtils.mVendorManager.prepare();
        } catch (Exception e) {
            Log.e(TAG, "prepare error: " + e);
        }
    }

    public int[] getAudioConfig() {
        // The log reads slots 0 through 5 (function, provider, channel mask, channel index mask,
        // mode, bit width), so the array must have at least six entries. The array returned is the
        // one held in effectUtils, so writes to it by the caller change the shared config.
        Log.d(
                TAG,
                "getAudioConfig CurrentAudioConfig fun: "
                        + effectUtils.CurrentAudioConfig[0]
                        + " provider: "
                        + effectUtils.CurrentAudioConfig[1]
                        + " chmask: "
                        + Integer.toHexString(effectUtils.CurrentAudioConfig[2])
                        + " chindexmask: "
                        + Integer.toHexString(effectUtils.CurrentAudioConfig[3])
                        + " mode: "
                        + effectUtils.CurrentAudioConfig[4]
                        + " bit: "
                        + effectUtils.CurrentAudioConfig[5]);
        return effectUtils.CurrentAudioConfig;
    }

    public float getAudioLatency() {
        float nLatencyTimesMs = effectUtils.mVendorManager.getAudioLatency();
        Log.d(TAG, "getAudioLatency nLatencyTimesMs: " + nLatencyTimesMs);
        return nLatencyTimesMs;
    }

    public void start() {
        Log.d(TAG, "start");
        // start only sends the usage report and does not call the vendor manager. A failed report
        // is logged and recording goes on.
        try {
            mMQSUtils.reportCameraRecordDailyUse(
                    effectUtils.mVendor, effectUtils.mWndNoise, effectUtils.mRecType);
        } catch (Exception e) {
            Log.e(TAG, "start error: " + e);
        }
    }

    public void setRecordType(int recType /* recording type */) {
        effectUtils.mVendorManager.setRecordType(recType);
    }

    public void setAudioWindNoise(boolean Wnd_ns) {
        effectUtils.mVendorManager.setAudioWindNoise(Wnd_ns);
    }

    /** set app user type: UGC(amateur user) or PGC(professional user) */
    public void setUserMode(boolean isUgcType) {
        effectUtils.mVendorManager.setUserMode(isUgcType);
    }

    public void setUserGain(double gain) {
        effectUtils.mVendorManager.setUserGain(gain);
    }

    /** enable or disable audio focus */
    public void setAudioZoom(int audioZoomSource, boolean bAudioZoom) {
        effectUtils.mVendorManager.setAudioZoom(audioZoomSource, bAudioZoom);
    }

    public void setAudioZoomLevel(double audiozoomlevel) {
        effectUtils.mVendorManager.setAudioZoomLevel(audiozoomlevel);
    }

    public void setAudioFocusAzimuth(double azimuth, int audioZoomSource) {
        // setAudioFocus takes azimuth, elevation, width, height, four region coordinates, a source
        // or speaker id, and a tag. Only the slot picked by the tag carries a value here; the rest
        // are zero.
        final int azimuth_tag = 0;
        effectUtils.mVendorManager.setAudioFocus(
                azimuth,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                audioZoomSource,
                azimuth_tag); // 0 means set audio_azimuth
    }

    public void setAudioFocusElevation(double elevation, int audioZoomSource) {
        final int elevation_tag = 1;
        effectUtils.mVendorManager.setAudioFocus(
                0,
                elevation,
                0,
                0,
                0,
                0,
                0,
                0,
                audioZoomSource,
                elevation_tag); // 1 means set audio_elevation
    }

    public void setAudioFocusWidth(double width) {
        // Width and height take no zoom source, so -1 is passed in that slot, while azimuth and
        // elevation pass the caller's source.
        final int audioZoomSource = -1;
        final int width_tag = 2;
        effectUtils.mVendorManager.setAudioFocus(
                0,
                0,
                width,
                0,
                0,
                0,
                0,
                0,
                audioZoomSource,
                width_tag); // 2 means set audio_azimuth_width
    }

    public void setAudioFocusHeight(double height) {
        final int audioZoomsource = -1;
        final int height_tag = 3;
        effectUtils.mVendorManager.setAudioFocus(
                0,
                0,
                0,
                height,
                0,
                0,
                0,
                0,
                audioZoomsource,
                height_tag); // 3 means set audio_elevation_height
    }

    /**
     * These single-argument overloads do nothing. Only the overloads that take audioZoomSource
     * reach the vendor.
     */
    public void setAudioFocusAzimuth(double azimuth) {}

    public void setAudioFocusElevation(double elevation) {}

    public int setFocusRegion(int left_up_x, int left_up_y, int right_bottom_x, int right_bottom_y)
    {
        // A region is sent in the four coordinate slots with -1 as the source, and tag 0 selects
        // the focus sector. The manager's int result is returned as is.
        final int audioZoomSource = -1;
        final int sector_tag = 0;
        return effectUtils.mVendorManager.setAudioFocus(
                0,
                0,
                0,
                0,
                left_up_x,
                left_up_y,
                right_bottom_x,
                right_bottom_y,
                audioZoomSource,
                sector_tag); // 0 means set audio_sector
    }

    public int setViewRegion(int left_up_x, int left_up_y, int right_bottom_x, int right_bottom_y)
    {
        // Same layout as setFocusRegion, but tag 1 marks the rectangle as the view region.
        final int audioZoomSource = -1;
        final int view_tag = 1;
        return effectUtils.mVendorManager.setAudioFocus(
                0,
                0,
                0,
                0,
                left_up_x,
                left_up_y,
                right_bottom_x,
                right_bottom_y,
                audioZoomSource,
                view_tag); // 1 means set the view region
    }

    public int setFocusRegion(
            int left_up_x, int left_up_y, int right_bottom_x, int right_bottom_y, int speakerId) {
        // The caller's speakerId fills the slot where the four-argument overload passes -1.
        final int sector_tag = 0;
        return effectUtils.mVendorManager.setAudioFocus(
                0,
                0,
                0,
                0,
                left_up_x,
                left_up_y,
                right_bottom_x,
                right_bottom_y,
                speakerId,
                sector_tag);
    }

    public int setViewRegion(int left_up_x, int left_up_y, int right_bottom_x, int right_bottom_y,
     int speakerId) {
        // View-region form of the speaker overload: tag 1, with speakerId in the source slot.
        final int view_tag = 1;
        return effectUtils.mVendorManager.setAudioFocus(
                0,
                0,
                0,
                0,
                left_up_x,
                left_up_y,
                right_bottom_x,
                right_bottom_y,
                speakerId,
                view_tag);
    }

    public int setSensorAngleRange(int angle) {
        // Passes the angle straight to the vendor manager and returns its int result.
        return effectUtils.mVendorManager.setSensorAngleRange(angle);
    }
}
