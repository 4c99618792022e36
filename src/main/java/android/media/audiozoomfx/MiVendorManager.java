/*
 * Drives an audio-zoom recording backend by storing settings, creating a MiwnsAudio object and a
 * session-bound MiwnsAudioEffect, and pushing key=value strings to AudioManager.setParameters. The
 * expected order is initAudioVendor, then createAudioObject, then createAudioEffects with a
 * session id, then prepare, and finally releaseAudioEffect. setAudioFocus and setAudioZoomLevel
 * can then steer the focus and view regions and the zoom level during recording. Most state is in
 * static fields, so every instance shares the same audio object, effect, session set and settings.
 * Several interface methods are empty or return fixed values.
 */
package android.media.audiozoomfx;

import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.media.AudioManager;
import android.media.AudioParaManger;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.miwnsaudio.lib.MiwnsAudio;
import com.android.miwnsaudio.lib.MiwnsAudioEffect;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MiVendorManager implements AudioVendorManager {

    /**
     * Keys of the region parameters. Each value is formatted as four comma-separated integers:
     * left-up x, left-up y, right-bottom x, right-bottom y.
     */
    private static final String AUDIOROOM_PARAMETER_FOCUS_REGION = "focus_region";
    private static final String AUDIOROOM_PARAMETER_VIEW_REGION = "view_region";
    private static final String AUDIOROOM_PARAMETER_SENSOR_ANGLE_RANGE = "sensor_angle_range";

    /**
     * Lower and upper clamp bounds for getGain's logarithmic mapping.
     */
    private static final double GAIN_MIN = 2.0f;   //for mi
    private static final double GAIN_MAX = 5.0f;   //for mi
    private static final int MAX_VISUAL = 6;
    private static final double GAIN_FOR_SELFIE = 5.0f;
    private static final double GAIN_DEFALUT = 2.0f;
    /**
     * Same rectangles that setAudioFocus writes literally when it clears the focus region and
     * resets the view region.
     */
    private static final String FOCUS_REGION_DEFAULT = "0,0,0,0";
    private static final String VIEW_REGION_DEFAULT = "0,0,1080,1920";

    private static final int WINDNS_DEFAULT = 0;
    private static final int SENCE_DEFAULT = 1;
    private static final int SHOT_DEFAULT = 1;

    private static final String TAG = "MiVendorManager";
    /**
     * Static, so set by whichever instance last called initAudioVendor or createMiwns, and read by
     * all instances.
     */
    private static AudioManager mAudioManager = null;
    private static Set<Integer> mMiWnseffectSessionId;
    private static MiwnsAudioEffect mMiwnsEffect = null;
    private static MiwnsAudio mMiwnsAudio = null;
    private static String AudioZoom_Device;
    /**
     * Replaced by the array passed to initAudioVendor, which is then held by reference. Index 1 is
     * compared against EXIST and MI to pick the active provider when mIsUnite is 1.
     */
    public int[] mCurrentAudioConfig = new int[]{0, 0, 0, 0, 0, 0};
    /**
     * Starting values only. initAudioVendor overwrites all of these except mZoomFrameType, which
     * setAudioFocus maintains.
     */
    private static int mVendor = 1;
    private static int mRecType = 1;
    private static int mIsUnite = 1;
    private static int mSence = 1;
    private static int mShot = 1;
    private static int mWndNoise = 0;
    private static int mMaxVisual = 10;
    private static int mZoomFrameType = 0;
    /**
     * Vendor codes compared with mVendor, or with mCurrentAudioConfig[1] in unite mode.
     */
    private static final int NONE = 0;
    private static final int FORTE = 1;
    private static final int NOKIA = 2;
    private static final int MI = 3;
    private static final int EXIST = 1;
    private WeakReference<AudioRecord> mAudioRecorderRef;
    private WeakReference<MediaRecorder> mMediaRecorderRef;
    /**
     * zoomtype values accepted by setAudioFocus. The last one handled is kept in mZoomFrameType.
     */
    private static final int AUTO_ZOOM_FRAME = 0;
    private static final int ACTIVE_ZOOM_FRAME = 1;
    private static final int FACE_ZOOM_FRAME = 2;
    private static final int CLICK_ZOOM_FRAME = 3;

    /**
     * Bound to the main looper, so delayed region resets run on the main thread whichever thread
     * calls setAudioFocus.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public MiVendorManager() {
        Log.d(TAG, "create MiVendorManager.");
    }

    // Maps the view angle logarithmically onto the range [GAIN_MIN, GAIN_MAX].
    private double getGain(double viewAngle) {
        // The mMaxVisual <= 1 guard keeps the divisor log10(mMaxVisual) positive. The mapping runs
        // only when mVendor is FORTE; any other vendor gets 0. Example with mMaxVisual 10: an
        // angle of 5 gives 0.699*3+2, about 4.10. An angle of 20 gives about 5.90, clamped to 5.
        // An angle of 0.5 gives a negative value, clamped to 2.
        if (viewAngle <= 0f || mMaxVisual <= 1) {
            return GAIN_MIN;
        }
        double gain = 0;

        if (mVendor == FORTE) {
            Log.d(TAG, "getGain for " + "MI.");
            gain = Math.log10(viewAngle) / Math.log10(mMaxVisual)
                    * (GAIN_MAX - GAIN_MIN) + GAIN_MIN;
            if (gain < GAIN_MIN) {
                gain = GAIN_MIN;
            } else if (gain > GAIN_MAX) {
                gain = GAIN_MAX;
            }
        }

        return gain;
    }

    /**
     * Inclusive range check: true when min <= num <= max.
     */
    private boolean isCropIn(double num, double min, double max) {
        if (num >= min && num <= max) {
            return true;
        }
        return false;
    }

    private boolean isCropIn(int num, int min, int max) {
        if (num >= min && num <= max) {
            return true;
        }
        return false;
    }

    /**
     * Ranges are enforced only for FORTE in non-unite mode, or in unite mode when
     * mCurrentAudioConfig[1] equals EXIST (both constants are 1). In every other case it returns
     * true without checking. Example: a sence of 0 or 5, or a recType of 4, fails.
     */
    private boolean checkParamters() {
        Log.d(TAG, "checkParamters " + " CurrentFunProvider: " + mCurrentAudioConfig[1]);

        if ((mIsUnite == 0 && mVendor == FORTE) || (mIsUnite == 1 && mCurrentAudioConfig[1] == EXIST)) {
            if (!isCropIn(mWndNoise, 0, 1)) {
                return false;
            }
            if (!isCropIn(mRecType, 0, 3)) {
                return false;
            }
            if (!isCropIn(mShot, 0, 1)) {
                return false;
            }
            if (!isCropIn(mSence, 1, 4)) {
                return false;
            }
        }
        Log.d(TAG, "checkParamters return true");
        return true;
    }

    public boolean initAudioVendor(int recType, int shot, int sence, double gain, double focusAzimuth,
                                   double focusElevation, double focusWidth, double focusHeight,
                                   boolean isWndNoiseEnable, int viewAngle, int[] audioconfig, int IsUnite, int Vendor,
                                   AudioManager audioManager, WeakReference<MediaRecorder> tempRecorderRef) {
        // Fields are assigned before validation, so they keep the new values even when the check
        // fails. gain and the focus angles are accepted but not stored.
        mIsUnite = IsUnite;

        mVendor = Vendor;

        mAudioManager = audioManager;

        mMaxVisual = viewAngle;

        mCurrentAudioConfig = audioconfig;

        // Each init starts an empty session set, which drops any ids recorded by earlier
        // creatMiwnsEffect calls.
        mMiWnseffectSessionId = new HashSet<Integer>();

        // init mMediaRecorderRef
        mMediaRecorderRef = tempRecorderRef;

        mRecType = recType;
        mWndNoise = (isWndNoiseEnable == true ? 1 : 0);
        mShot = shot;
        mSence = sence;


        boolean paramterstatus = checkParamters();
        if (!paramterstatus) {
            Log.e(TAG, "checkParamters() " + "is error.");
        }
        return paramterstatus;
    }

    /**
     * If create throws, the assignment is skipped, so mMiwnsAudio keeps whatever value it had
     * before.
     */
    public boolean createMiwns() {
        Log.d(TAG, "createMiwns " + "enter.");
        try {
            mMiwnsAudio = MiwnsAudio.create();
            Log.d(TAG, "createMiwns: mMiwnsAudio.");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "createMiwns error: " + e);
            return false;
        }
    }

    public boolean createAudioObject() {
        Log.d(TAG, "createAudioObject " + " CurrentFunProvider: " + mCurrentAudioConfig[1]);
        return createMiwns();
    }

    /**
     * Needs a prior successful createMiwns, since mMiwnsAudio is dereferenced below. A duplicate
     * session id returns false. Only the most recent effect is held in mMiwnsEffect; the one it
     * replaces is released.
     */
    public boolean creatMiwnsEffect(int sessionId) {
        Log.d(TAG, "creatMiwnsEffect for " + "XIAOMI.");
        if (!mMiWnseffectSessionId.contains(sessionId)) {
            Log.d(TAG, "Creating Miwns effect, " + "mMiwnsEffect session ID: " + sessionId);

            // At most one effect lives at a time. The old one is disabled before release, and the
            // set is cleared so it holds only the new session id afterwards.
            if (mMiwnsEffect != null) {
                mMiwnsEffect.setEnabled(false);
                mMiwnsEffect.release();
                mMiWnseffectSessionId.clear();
            }
            // 根据sessionid创建miwns音频特效
            mMiwnsEffect = MiwnsAudioEffect.create(sessionId);
            // Throws if createMiwns has not succeeded, because mMiwnsAudio is read here and again
            // when the effect is linked below.
            Log.d(TAG, "Creating Miwns effect, " + "mMiwnsAudio session ID: " + mMiwnsAudio.getSessionId());

            if (mMiwnsEffect == null) {
                Log.e(TAG, "Creating Miwns effect " + "failed !");
                return false;
            }

            // 设置mMiwnsAudio的sessionid给特效
            mMiwnsEffect.setMiwnsSessionId(mMiwnsAudio.getSessionId());

            // 开启mMiwnsEffect特效
            int ret = mMiwnsEffect.setEnabled(true);
            // A nonzero return from setEnabled(true) is a failure. The half-built effect is
            // released and nulled so no later call uses it.
            if (ret != 0) {
                Log.e(TAG, "Error when creating Miwns effect: " + ret);
                mMiwnsEffect.release();
                mMiwnsEffect = null;
                return false;
            }
            // The id is recorded only after the effect is enabled, so a failed attempt can be
            // retried with the same session id.
            mMiWnseffectSessionId.add(sessionId);
        } else {
            Log.e(TAG, "Miwns effect already created" + ", not double create in the case of the same sessionId: " + sessionId);
            return false;
        }

        return true;
    }

    public boolean createAudioEffects(int sessionId) {
        Log.d(TAG, "createAudioEffects " + " CurrentFunProvider: " + mCurrentAudioConfig[1]);

        return creatMiwnsEffect(sessionId);
    }

    /**
     * The argument is ignored. The call only triggers setEffect on the shared audio object, which
     * must already exist.
     */
    public void setMiwnsEffect(long mListenerProgress) {

        Log.d(TAG, "setMiwnsEffect for " + "XIAOMI.");
        // 开启mMiwnsAudio特效
        mMiwnsAudio.setEffect();
    }

    public void prepare() {
        Log.d(TAG, "prepare " + "CurrentFunProvider: " + mCurrentAudioConfig[1]);
        // Runs only for the MI vendor, either directly or through the unite config. Example with
        // recType 1 and wind noise off: the string is
        // "SetAudioCustomScene=audioMiwns@shot@/recType@1/wnd_ns@0/".
        if ((mIsUnite == 0 && mVendor == MI) || (mIsUnite == 1 && mCurrentAudioConfig[1] == MI)) {
            String parameterStr = "SetAudioCustomScene" + "=" + "audioMiwns" + "@shot@/recType@" + mRecType + "/wnd_ns@" + mWndNoise + "/";
            mAudioManager.setParameters(parameterStr);

            if (null != mMediaRecorderRef) {
                Log.d(TAG, "mMiwnsAudio.getSessionIdMediaRecorderParameter(): " + mMiwnsAudio.getSessionIdMediaRecorderParameter() + " for mediarecord. mMiwnsAudio.getSessionId: " + mMiwnsAudio.getSessionId());

                // Packs 4 into bits 8 and up and ORs in the session id. Example: session 5 gives
                // 1024|5 = 1029. The value is only logged.
                int channels = 0;
                channels |= (4 << 8);
                channels |= mMiwnsAudio.getSessionId();
                Log.d(TAG, "Channels: " + channels);
            }
            Log.d(TAG, "mMiwnsAudio.prepare for " + "XIAOMI.");
        }
    }

    public void releaseMiwnsEffect() {
        Log.d(TAG, "releaseMiwnsEffect for " + "XIAOMI.");
        // Cancels queued AUTO resets so none fires after release. mHandler stays usable afterwards.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Recorder references and the session set are dropped only when an effect exists. The
        // effect is disabled before it is released, matching the order in creatMiwnsEffect.
        if (mMiwnsEffect != null) {
            if (mMediaRecorderRef != null) {
                mMediaRecorderRef.clear();
                mMediaRecorderRef = null;
            }
            if (mAudioRecorderRef != null) {
                mAudioRecorderRef.clear();
                mAudioRecorderRef = null;
            }
            mMiWnseffectSessionId.clear();

            mMiwnsEffect.setEnabled(false);

            // 释放特效MiwnsEffect
            mMiwnsEffect.release();
            mMiwnsEffect = null;
            Log.d(TAG, "Miwns effect released()");
        } else {
            Log.e(TAG, "Miwns effect is already null.");

        }

        // 释放音频 Miwns Audio
        if (mMiwnsAudio != null) {
            // Released independently of the effect, so a second call only logs and skips both
            // objects.
            mMiwnsAudio.release();
            mMiwnsAudio = null;
            Log.d(TAG, "Miwns audio released()");
        }

    }

    public void releaseAudioEffect() {
        Log.d(TAG, "releaseAudioEffect " + " CurrentFunProvider: " + mCurrentAudioConfig[1]);

        releaseMiwnsEffect();

    }

    public void setAudioZoomLevel(double factor) {
        Log.d(TAG, "setAudioZoomLevel: " + factor);

        DecimalFormat df_dot1 = new DecimalFormat("0.0");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        df_dot1.setDecimalFormatSymbols(dfs);

        String temp = "AURISYS_SET_PARAM,DSP,RECORD,FV_SPH,KEY_VALUE" + "," +
                "audioZoom" + "," + "ZoomLv" + "@" + df_dot1.format(factor) + "/" + "=SET";

        mAudioManager.setParameters(temp);
    }

    public int setAudioFocus(double azimuth, double elevation, double width,
                             double hight, int left_up_x, int left_up_y, int right_bottom_x,
                             int right_bottom_y, int zoomtype, int funcTag) {


        // funcTag 0 targets the focus region and funcTag 1 the view region. Any other tag does
        // nothing. Every path returns 0.
        if (funcTag == 0) {
            // -1 writes the given rectangle directly and leaves mZoomFrameType and pending resets
            // untouched. Example: (100,200,300,400) sends "focus_region=100,200,300,400".
            if (zoomtype == -1) {
                String temp = AUDIOROOM_PARAMETER_FOCUS_REGION + '='
                        + left_up_x + ',' + left_up_y + ',' + right_bottom_x + ',' + right_bottom_y;
                mAudioManager.setParameters(temp);
                Log.v(TAG, "setFocusRegion: " + temp);
                return 0;
            }
            switch (zoomtype) {
                case AUTO_ZOOM_FRAME:
                    mZoomFrameType = AUTO_ZOOM_FRAME;
                    // Cancelling first means repeated AUTO calls restart the 3000 ms timer instead
                    // of stacking resets. When the timer fires, the focus region becomes 0,0,0,0
                    // and the view region 0,0,1080,1920.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(() -> {
                        try {
                            String temp = AUDIOROOM_PARAMETER_FOCUS_REGION + '=' + 0 + ',' + 0 + ',' + 0 + ',' + 0;
                            mAudioManager.setParameters(temp);
                            Log.v(TAG, "setFocusRegion: " + temp + "for zoomtype: " + zoomtype);

                            String temp1 = AUDIOROOM_PARAMETER_VIEW_REGION + '=' + 0 + ',' + 0 + ',' + 1080 + ',' + 1920;
                            mAudioManager.setParameters(temp1);
                            Log.v(TAG, "setViewRegion: " + temp1 + "for zoomtype: " + zoomtype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 3000);
                    break;
                case ACTIVE_ZOOM_FRAME:
                    // Once a click has selected a region, active-frame updates are ignored until
                    // an AUTO or FACE call changes mZoomFrameType.
                    if (mZoomFrameType == CLICK_ZOOM_FRAME) {
                        break;
                    }
                    mZoomFrameType = ACTIVE_ZOOM_FRAME;
                    mHandler.removeCallbacksAndMessages(null);
                    try {
                        String temp = AUDIOROOM_PARAMETER_FOCUS_REGION + '='
                                + left_up_x + ',' + left_up_y + ',' + right_bottom_x + ',' + right_bottom_y;
                        mAudioManager.setParameters(temp);
                        Log.v(TAG, "setFocusRegion: " + temp + "for zoomtype: " + zoomtype);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case FACE_ZOOM_FRAME:
                    // Only records the mode. Any pending AUTO reset is not cancelled and still
                    // fires.
                    mZoomFrameType = FACE_ZOOM_FRAME;
                    break;
                case CLICK_ZOOM_FRAME:
                    mZoomFrameType = CLICK_ZOOM_FRAME;
                    // Cancels a pending AUTO reset before clearing the focus region, so the
                    // delayed task cannot run afterwards.
                    mHandler.removeCallbacksAndMessages(null);
                    try {
                        String temp = AUDIOROOM_PARAMETER_FOCUS_REGION + '=' + 0 + ',' + 0 + ',' + 0 + ',' + 0;
                        mAudioManager.setParameters(temp);
                        Log.v(TAG, "setFocusRegion: " + temp + "for zoomtype: " + zoomtype);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return 0;
        } else if (funcTag == 1) {
            if (zoomtype == -1) {
                String temp = AUDIOROOM_PARAMETER_VIEW_REGION + '='
                        + left_up_x + ',' + left_up_y + ',' + right_bottom_x + ',' + right_bottom_y;
                mAudioManager.setParameters(temp);
                Log.v(TAG, "setViewRegion: " + temp);
                return 0;
            }
            switch (zoomtype) {
                case AUTO_ZOOM_FRAME:
                    mZoomFrameType = AUTO_ZOOM_FRAME;
                    mHandler.removeCallbacksAndMessages(null);
                    // The task is the same as for funcTag 0, so it resets the focus region as well
                    // as the view region.
                    mHandler.postDelayed(() -> {
                        try {
                            String temp = AUDIOROOM_PARAMETER_FOCUS_REGION + '=' + 0 + ',' + 0 + ',' + 0 + ',' + 0;
                            mAudioManager.setParameters(temp);
                            Log.v(TAG, "setFocusRegion: " + temp + "for zoomtype: " + zoomtype);

                            String temp1 = AUDIOROOM_PARAMETER_VIEW_REGION + '=' + 0 + ',' + 0 + ',' + 1080 + ',' + 1920;
                            mAudioManager.setParameters(temp1);
                            Log.v(TAG, "setViewRegion: " + temp1 + "for zoomtype: " + zoomtype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 3000);
                    break;
                case ACTIVE_ZOOM_FRAME:
                    // Same click lock as the focus branch, checked against the shared
                    // mZoomFrameType.
                    if (mZoomFrameType == CLICK_ZOOM_FRAME) {
                        break;
                    }
                    mZoomFrameType = ACTIVE_ZOOM_FRAME;
                    mHandler.removeCallbacksAndMessages(null);
                    try {
                        String temp = AUDIOROOM_PARAMETER_VIEW_REGION + '='
                                + left_up_x + ',' + left_up_y + ',' + right_bottom_x + ',' + right_bottom_y;
                        mAudioManager.setParameters(temp);
                        Log.v(TAG, "setViewRegion: " + temp + "for zoomtype: " + zoomtype);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case FACE_ZOOM_FRAME:
                    mZoomFrameType = FACE_ZOOM_FRAME;
                    break;
                case CLICK_ZOOM_FRAME:
                    mZoomFrameType = CLICK_ZOOM_FRAME;
                    mHandler.removeCallbacksAndMessages(null);
                    try {
                        // For the view region, CLICK restores the full 1080x1920 rectangle instead
                        // of zeroing it.
                        String temp = AUDIOROOM_PARAMETER_VIEW_REGION + '=' + 0 + ',' + 0 + ',' + 1080 + ',' + 1920;
                        mAudioManager.setParameters(temp);
                        Log.v(TAG, "setViewRegion: " + temp + "for zoomtype: " + zoomtype);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return 0;
        }
        return 0;
    }

    /**
     * These setters do nothing for this vendor. Their arguments are not stored or sent.
     */
    public void setRecordType(int recType) {

    }

    public void setUserGain(double factor) {

    }

    public void setAudioZoom(int beamindex, boolean audio_zoom) {

    }

    public void setUserMode(boolean ugc) {

    }

    /**
     * Always returns -1 and sends no sensor_angle_range parameter.
     */
    public int setSensorAngleRange(int angle) {
        return -1;
    }

    /**
     * Both listener overloads return false without creating an audio object. Only the no-argument
     * createAudioObject creates one.
     */
    public boolean createAudioObject(AudioParaManger.EventListener eventListener) {
        return false;
    }

    public boolean createAudioObject(AudioParaManger.EventListener eventListener,
                                     AudioParaManger.TuneListener tunelistener) {
        return false;
    }

    /**
     * Always reports zero latency.
     */
    public float getAudioLatency() {
        float latency = 0.0f;
        return latency;
    }

    /**
     * Wind-noise state is taken only from initAudioVendor and applied in prepare. This call
     * changes nothing.
     */
    public void setAudioWindNoise(boolean windNoiseStatus) {

    }


}
