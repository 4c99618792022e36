/*
 * Adapts audio-zoom requests to a vendor audio library and to key=value strings sent through
 * AudioManager.setParameters. createAudioObject builds the LvacfsAudio object, createAudioEffects
 * attaches one LvacfsAudioEffect to a recording session and links it to that object's session id,
 * and releaseAudioEffect tears both down again. initAudioVendor stores and range-checks the
 * recording settings, and prepare, setAudioZoomLevel, setAudioFocus and setSensorAngleRange read
 * that saved state, above all lAudioManager, so initAudioVendor must run first. setAudioFocus
 * remembers the last framing type and uses a main-looper Handler to post a delayed reset of the
 * focus and view regions.
 */
package android.media.audiozoomfx;

import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.media.AudioManager;
import android.media.AudioParaManger;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.lvacfsaudio.lib.LvacfsAudio;
import com.android.lvacfsaudio.lib.LvacfsAudioEffect;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Lvacfs Vendor implement class
 * @hide
 */
public class LvacfsVendorManager implements AudioVendorManager {
    private static final String TAG = "LvacfsVendorManager";
    public  static final int NONE = 0;
    public  static final int FORTE = 1;
    public  static final int NOKIA = 2;
    public  static final int MI  = 3;
    /**
     * Only LVACFS is compared in this class, against lVendor and lCurrentAudioConfig[1], to decide
     * whether the range checks and the sensor-angle command apply.
     */
    public  static final int LVACFS  = 4;

    public  static final int EXIST   = 1;

    // Framing type defined
    private static final int AUTO_ZOOM_FRAME = 0;
    /**
     * These values match the zoomtype argument of setAudioFocus; a zoomtype of -1 skips them and
     * sends the caller's rectangle directly, while any other value sends nothing.
     */
    private static final int ACTIVE_ZOOM_FRAME = 1;
    private static final int FACE_ZOOM_FRAME = 2;
    private static final int CLICK_ZOOM_FRAME = 3;

    /**
     * Each key is sent as "key=value"; the two region keys take four comma-separated numbers, the
     * left-up corner followed by the right-bottom corner.
     */
    public static final  String AUDIOROOM_PARAMETER_FOCUS_REGION = "focus_region";
    public static final  String AUDIOROOM_PARAMETER_VIEW_REGION = "view_region";
    public static final  String AUDIOROOM_PARAMETER_SENSOR_ANGLE_RANGE = "sensor_angle_range";

    /**
     * Same text as the focus reset sent by setAudioFocus, which builds its strings inline instead
     * of reading these constants.
     */
    public static final  String FOCUS_REGION_DEFAULT = "0,0,0,0";
    public static final  String VIEW_REGION_DEFAULT = "0,0,1080,1920";

    private static String AudioZoom_Device;
    /**
     * Bound to the main looper, so delayed resets run on the main thread;
     * removeCallbacksAndMessages(null) drops any reset still pending.
     */
    Handler lHandler = new Handler(Looper.getMainLooper());

    private LvacfsAudio mLvacfsAudio;
    private LvacfsAudioEffect mLvacfsAudioEffect;
    /**
     * Holds at most one id, because it is cleared whenever the effect is replaced or released.
     */
    private Set<Integer> mLvacfsAudioEffectSessionId;

    private static final double GAIN_MIN = 2.0;
    private static final double GAIN_MAX = 5.0;
    private static final double GAIN_DEFALUT = 2.0;
    private static final double GAIN_FOR_SELFIE = 5.0;

    private static final int SENCE_DEFAULT = 1;
    private static final int SHOT_DEFAULT = 1;
    private static final int WINDNS_DEFAULT = 0;
    private static final int MAX_VISUAL = 6;

    /**
     * Static, so every instance shares these two values and the last initAudioVendor call decides
     * them for all.
     */
    private static int lIsUnite;
    private static int lVendor;

    // Define the AudioManager object to send information
    private AudioManager lAudioManager;

    // The following parameters are saved to control the latest
    // state.
    int lWnd_ns = 0;
    int lRecType = 1;  // default value
    int lShot = 1;     // default value
    int lSence = 1;    // default value
    /**
     * Last framing type seen by setAudioFocus; it starts as the auto type and decides whether
     * later active frames are ignored.
     */
    int lZoomFrameType = 0;

    int lMaxVisual = 10;

    /**
     * Index 1 is read as the current provider id; initAudioVendor replaces this reference with the
     * caller's array, so later changes the caller makes to that array are seen here.
     */
    public int[] lCurrentAudioConfig = {0,0,0,0,0,0};

    public LvacfsVendorManager() {
        Log.d(TAG, "create LvacfsVendorManager.");
        mLvacfsAudioEffectSessionId = new HashSet<Integer>();
    }

    /**
     * Returns false instead of throwing when LvacfsAudio.create fails, so callers only get a
     * boolean.
     */
    private boolean createLvacfs() {
        Log.d(TAG, "createLvacfs enter.");
        try {
            mLvacfsAudio = LvacfsAudio.create();
            Log.d(TAG, "createLvacfs: mLvacfsAudio.");
            return true;
         } catch (Exception e) {
            Log.e(TAG, "createLvacfs error: " + e);
            return false;
         }
    }

    @Override
    public boolean createAudioObject() {
        Log.d(TAG, "createAudioObject  CurrentFunProvider: " + lCurrentAudioConfig[1]);
        return createLvacfs();
    }

    /**
     * Needs mLvacfsAudio to be set by createAudioObject first, since its session id is read. A
     * repeated session id is refused, while a new one replaces the old effect; e.g. 5 gives true,
     * 5 again gives false, and 7 releases the effect for 5 and leaves the set holding only 7.
     */
    private boolean creatLvacfsAudioEffect(int sessionId) {
        Log.d(TAG, "creatLvacfsAudioEffect for XIAOMI.");
        if (!mLvacfsAudioEffectSessionId.contains(sessionId)) {
            Log.d(TAG, "Creating Lvacfs effect, " +
                "mLvacfsAudioEffect session ID: " + sessionId);

            // Disables and releases the previous effect before creating one for the new session,
            // so only one effect is alive at a time.
            if (mLvacfsAudioEffect != null) {
                mLvacfsAudioEffect.setEnabled(false);
                mLvacfsAudioEffect.release();
                mLvacfsAudioEffectSessionId.clear();
            }
            mLvacfsAudioEffect = LvacfsAudioEffect.create(sessionId);
            Log.d(TAG, "Creating Lvacfs effect, " +
                "mLvacfsAudio session ID: " + mLvacfsAudio.getSessionId());
            if (mLvacfsAudioEffect == null) {
                Log.e(TAG, "Creating Lvacfs effect failed !");
                return false;
            }
            // Ties the recording-session effect to the library object's own session.
            mLvacfsAudioEffect.setLvacfsSessionId(mLvacfsAudio.getSessionId());
            int ret = mLvacfsAudioEffect.setEnabled(true);
            // A nonzero result counts as failure; the effect is released and the id is not
            // recorded, so the same session can be tried again.
            if (ret != 0) {
                Log.e(TAG, "Error when creating Lvacfs effect: " + ret);
                mLvacfsAudioEffect.release();
                mLvacfsAudioEffect = null;
                return false;
            }

            mLvacfsAudioEffectSessionId.add(sessionId);

            return true;
        } else {
            Log.e(TAG, "Lvacfs effect already created, " +
                "not double create in the case of the same sessionId: " + sessionId);
            return false;
        }
    }

    @Override
    public boolean createAudioEffects(int sessionId) {
        Log.d(TAG, "createAudioEffects  CurrentFunProvider: " +
            lCurrentAudioConfig[1]+", FORTE debug no need this.");

        return creatLvacfsAudioEffect(sessionId);
    }

    public void setLvacfsAudioEffect(long channelMask) {
        Log.d(TAG, "setLvacfsAudioEffect for Lvacfs.");

        // The channelMask argument is not used; mLvacfsAudio must already exist.
        mLvacfsAudio.setEffect();
    }
    private void releaseLvacfsAudioEffect() {
        Log.d(TAG, "releaseLvacfsAudioEffect for Lvacfs.");
        if (lHandler !=null) {
            // Cancels any pending auto-framing reset. The handler stays usable afterwards.
            lHandler.removeCallbacksAndMessages(null);
        }
        // The id set is cleared together with the effect, so a later createAudioEffects for the
        // same session is no longer refused.
        if (mLvacfsAudioEffect != null) {
            mLvacfsAudioEffectSessionId.clear();
            mLvacfsAudioEffect.setEnabled(false);
            mLvacfsAudioEffect.release();
            mLvacfsAudioEffect = null;
        } else {
             Log.e(TAG, "Lvacfs effect is already null.");
        }
        // After this, createAudioObject must run again before createAudioEffects, which reads the
        // library object's session id.
        if (mLvacfsAudio != null) {
            mLvacfsAudio.release();
            mLvacfsAudio = null;
            Log.d(TAG, "Lvacfs audio released()");
        }
    }

    @Override
    public void releaseAudioEffect() {
        Log.d(TAG, "releaseLvacfsAudioEffect");
        releaseLvacfsAudioEffect();
    }

    @Override
    public boolean initAudioVendor(int recType,     int shot, int sence, double level, double azi,
                                   double ele,         double width,    double height, boolean wnd_ns,
                                   int maxVisual,      int[] CurrentAudioConfig,  int isUnite, int vendor,
                                   AudioManager audioManager, WeakReference<MediaRecorder> mediaRecorderRef) {

        //For XIAOMI only focus on record type, shot/view and sense.
        lIsUnite = isUnite;
        lVendor = vendor;
        lMaxVisual = maxVisual;
        // prepare, setAudioZoomLevel, setAudioFocus and setSensorAngleRange all send through this
        // manager.
        lAudioManager = audioManager;
        lCurrentAudioConfig = CurrentAudioConfig;
        lRecType = recType;
        lShot    = shot;
        lSence   = sence;
        lWnd_ns  = wnd_ns ? 1 : 0 ;

        // The values above stay stored even when the check fails; only the result tells the
        // caller.
        boolean paramterstatus = checkParamters();
        if (paramterstatus == false) {
            Log.e(TAG, "Lvacfs checkParamters() is error.");
        }

        return paramterstatus;
    }

    private boolean checkParamters() {
        Log.d(TAG, "Lvacfs checkParamters  CurrentFunProvider: " + lCurrentAudioConfig[1]);

        // Checks apply only when not unified with vendor LVACFS, or unified with provider LVACFS;
        // any other combination returns true unchecked. E.g. isUnite 1, provider 4, sence 0 gives
        // false, while isUnite 2 gives true.
        if ((lIsUnite == 0 && lVendor == LVACFS) ||
           (lIsUnite == 1 && lCurrentAudioConfig[1] == LVACFS)) {

            // Check parameters legality
            if (!isCropIn(lRecType, 0, 3)) {
                return false;
            }

            if (!isCropIn(lShot, 0, 1)) {
                return false;
            }

            if (!isCropIn(lSence, 1, 4)) {
                return false;
            }

            if (!isCropIn(lWnd_ns, 0, 1)) {
                return false;
            }
        }

        Log.d(TAG, "Lvacfs checkParamters return true");
        return  true;
    }

    // Check the parameters range
    private boolean isCropIn(int num, int min, int max) {
        // Both bounds are inclusive: (3, 0, 3) is true and (4, 0, 3) is false.
        return (num >= min && num <= max);
    }

    @Override
    public void prepare() {
        Log.d(TAG, "Lvacfs prepare CurrentFunProvider: " + lCurrentAudioConfig[1]);

        // With shot 1, scene 1, recType 1 and wnd_ns 0 this builds
        // "SetAudioCustomScene=audioZoom@shot@1/scene@1/recType@1/wnd_ns@0/".
        String parameter = "SetAudioCustomScene=audioZoom@shot@" + lShot +
                            "/scene@" + lSence +
                            "/recType@" + lRecType +
                            "/wnd_ns@" + lWnd_ns + "/";

        lAudioManager.setParameters(parameter);
    }

    @Override
    public void setAudioZoomLevel(double level) {
        Log.d(TAG, "Lvacfs setAudioZoomLevel: " + level);

        DecimalFormat df = new DecimalFormat("0.0");
        // Pins the decimal separator to '.', so the device locale cannot turn 3.0 into "3,0"
        // inside the parameter string.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);

        String parameter = "AURISYS_SET_PARAM,DSP,RECORD,FV_SPH,KEY_VALUE,"
            + "audioZoom,ZoomLv@" + df.format(level) + "/=SET";
        lAudioManager.setParameters(parameter);
    }

    @Override
    public void setRecordType(int recType) {
    }

    @Override
    public void setUserMode(boolean ugc) {
    }

    @Override
    public int setAudioFocus(double azimuth, double elevation, double width, double hight, int left_up_x, int left_up_y, int right_bottom_x, int right_bottom_y,
            int zoomtype, int funcTag) {

        // funcTag 0 targets the focus region, 1 the view region, and any other tag sends nothing;
        // the angle and size arguments are not used.
        if (funcTag == 0) {
            if (zoomtype == -1) {
                // E.g. corners (100,200) and (300,400) send "focus_region=100,200,300,400".
                String parameter = AUDIOROOM_PARAMETER_FOCUS_REGION + "=" + left_up_x + "," + left_up_y + "," + right_bottom_x + "," + right_bottom_y;
                lAudioManager.setParameters(parameter);
                Log.v(TAG, "setFocusRegion: " + parameter);
            } else {
                switch (zoomtype) {
                case AUTO_ZOOM_FRAME :
                    lZoomFrameType = AUTO_ZOOM_FRAME;
                    // Cancels any earlier pending reset, then after 3000 ms clears the focus
                    // region to zeros and sets the view to 0,0,1080,1920; an active or click frame
                    // within those 3 seconds cancels it.
                    lHandler.removeCallbacksAndMessages(null);
                    lHandler.postDelayed(()->{
                        try {
                            String parameter = AUDIOROOM_PARAMETER_FOCUS_REGION + "=" + 0 + "," + 0 + "," + 0 + "," + 0;
                            lAudioManager.setParameters(parameter);
                            Log.v(TAG, "setFocusRegion: " + parameter + "for zoomtype: " + zoomtype);
                            parameter = AUDIOROOM_PARAMETER_VIEW_REGION + "=" + 0 + "," + 0 + "," + 1080 + "," + 1920;
                            lAudioManager.setParameters(parameter);
                            Log.v(TAG, "setViewRegion: " + parameter + "for zoomtype: " + zoomtype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 3000);
                    break;
                case ACTIVE_ZOOM_FRAME :
                    // While the last type is click, active frames are dropped without cancelling
                    // anything; only an auto or face call ends that state.
                    if(lZoomFrameType==CLICK_ZOOM_FRAME){
                        break;
                    }
                    lZoomFrameType = ACTIVE_ZOOM_FRAME;
                    lHandler.removeCallbacksAndMessages(null);
                    try {
                        String parameter = AUDIOROOM_PARAMETER_FOCUS_REGION + "=" + left_up_x + "," + left_up_y + "," + right_bottom_x + "," + right_bottom_y;
                        lAudioManager.setParameters(parameter);
                        Log.v(TAG, "setFocusRegion: " + parameter + "for zoomtype: " + zoomtype);
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    break;
                case FACE_ZOOM_FRAME :
                    // Only records the type; nothing is sent and a pending reset is left in place.
                    lZoomFrameType = FACE_ZOOM_FRAME;
                    break;
                case CLICK_ZOOM_FRAME :
                    lZoomFrameType = CLICK_ZOOM_FRAME;
                    lHandler.removeCallbacksAndMessages(null);
                    try {
                        // Clears the focus region at once instead of waiting for the delayed
                        // reset.
                        String parameter = AUDIOROOM_PARAMETER_FOCUS_REGION + "=" + 0 + "," + 0 + "," + 0 + "," + 0;
                        lAudioManager.setParameters(parameter);
                        Log.v(TAG, "setFocusRegion: " + parameter + "for zoomtype: " + zoomtype);
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    break;
                }
            }
        } else if (funcTag == 1) {
             if (zoomtype == -1) {
                 // Same shape as the focus branch but sends the view region, e.g.
                 // "view_region=0,0,1080,1920".
                 String parameter = AUDIOROOM_PARAMETER_VIEW_REGION + "=" + left_up_x + "," + left_up_y + "," + right_bottom_x + "," + right_bottom_y;
                 lAudioManager.setParameters(parameter);
                 Log.v(TAG, "setViewRegion: " + parameter);

              } else {
                  switch (zoomtype) {
                  case AUTO_ZOOM_FRAME :
                      lZoomFrameType = AUTO_ZOOM_FRAME;
                      lHandler.removeCallbacksAndMessages(null);
                      // This reset clears the focus region as well as restoring the view, exactly
                      // as in the focus branch.
                      lHandler.postDelayed(()->{
                         try {
                             String parameter = AUDIOROOM_PARAMETER_FOCUS_REGION + "=" + 0 + "," + 0 + "," + 0 + "," + 0;
                             lAudioManager.setParameters(parameter);
                             Log.v(TAG, "setFocusRegion: " + parameter + "for zoomtype: " + zoomtype);
                             parameter = AUDIOROOM_PARAMETER_VIEW_REGION + "=" + 0 + "," + 0 + "," + 1080 + "," + 1920;
                             lAudioManager.setParameters(parameter);
                             Log.v(TAG, "setViewRegion: " + parameter+ "for zoomtype: " + zoomtype);
                         } catch (Exception e) {
                            e.printStackTrace();
                         }
                      }, 3000);
                      break;
                  case ACTIVE_ZOOM_FRAME :
                      // Same click guard as the focus branch, checked against the shared
                      // lZoomFrameType.
                      if(lZoomFrameType==CLICK_ZOOM_FRAME){
                          break;
                      }
                      lZoomFrameType = ACTIVE_ZOOM_FRAME;
                      lHandler.removeCallbacksAndMessages(null);
                      try {
                          String parameter = AUDIOROOM_PARAMETER_VIEW_REGION + "=" + left_up_x + "," + left_up_y + "," + right_bottom_x + "," + right_bottom_y;
                          lAudioManager.setParameters(parameter);
                          Log.v(TAG, "setViewRegion: " + parameter+ "for zoomtype: " + zoomtype);
                      } catch (Exception e) {
                         e.printStackTrace();
                      }
                      break;
                  case FACE_ZOOM_FRAME :
                      lZoomFrameType = FACE_ZOOM_FRAME;
                      break;
                  case CLICK_ZOOM_FRAME :
                      lZoomFrameType = CLICK_ZOOM_FRAME;
                      lHandler.removeCallbacksAndMessages(null);
                      try {
                          // In this branch a click restores the full view 0,0,1080,1920 rather
                          // than zeros.
                          String parameter = AUDIOROOM_PARAMETER_VIEW_REGION + "=" + 0 + "," + 0 + "," + 1080 + "," + 1920;
                          lAudioManager.setParameters(parameter);
                          Log.v(TAG, "setViewRegion: " + parameter+ "for zoomtype: " + zoomtype);
                      } catch (Exception e) {
                         e.printStackTrace();
                      }
                      break;
                  }
              }
        }

        // The result is 0 on every path, including unknown tags or types.
        return 0;
    }
    @Override
    public void setUserGain(double level) {
    }

    @Override
    public void setAudioZoom(int beamindex , boolean audio_zoom) {
    }

    @Override
    public void setAudioWindNoise(boolean wnd_ns) {
    }

    @Override
    public boolean createAudioObject(AudioParaManger.EventListener eventListener) {
        // No listener-based object is created; callers get false.
        return false;
    }

    @Override
    public boolean createAudioObject(AudioParaManger.EventListener eventListener, AudioParaManger.TuneListener tunelistener) {
        return false;
    }

    @Override
    public float getAudioLatency() {
        return 0f ;
    }

    @Override
    public int setSensorAngleRange(int angle) {
        // Gated on lVendor alone, unlike checkParamters, which also looks at unified mode; angle
        // 90 sends "sensor_angle_range=90", and before any initAudioVendor lVendor is 0, so the
        // result is -1.
        if (lVendor == LVACFS) {
            String parameter = AUDIOROOM_PARAMETER_SENSOR_ANGLE_RANGE + "=" + angle;
            lAudioManager.setParameters(parameter);
            Log.v(TAG, "setSensorAngleRange: " + parameter);
            return 0;
        } else {
            Log.e(TAG, "setSensorAngleRange: unsupported usage");
            return -1;
        }
    }
}
