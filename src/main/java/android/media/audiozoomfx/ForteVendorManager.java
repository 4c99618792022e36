/*
 * Translates camera audio-zoom settings into key=value strings and passes them to the platform
 * through AudioManager.setParameters. initAudioVendor stores the vendor mode, the shared config
 * array, the AudioManager and the recording settings, then validates them; fAudioManager is
 * assigned only there, so prepare, setAudioZoomLevel, setAudioFocus and setSensorAngleRange depend
 * on it having run. setAudioFocus writes focus or view regions and tracks the current zoom frame
 * type. In auto mode, a main-thread Handler resets both regions to their defaults after 3 s. Many
 * interface methods here do nothing and return fixed values.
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

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ForteVendorManager implements AudioVendorManager {
    private static final String TAG = "ForteVendorManager";

    /**
     * NONE and EXIST are the values used for fIsUnite. FORTE, NOKIA and MI are vendor ids,
     * compared against fVendor and fCurrentAudioConfig[1]. EXIST and FORTE share the value 1.
     */
    public  static final int    NONE                  = 0;
    public  static final int    EXIST                 = 1;
    public  static final int    FORTE                 = 1;
    public  static final int    NOKIA                 = 2;
    public  static final int    MI                    = 3;

    /**
     * Key names matching the prefixes of the strings built in setAudioFocus and
     * setSensorAngleRange.
     */
    public  static final String AUDIOROOM_PARAMETER_FOCUS_REGION      = "focus_region";
    public  static final String AUDIOROOM_PARAMETER_VIEW_REGION       = "view_region";
    public  static final String AUDIOROOM_PARAMETER_SENSOR_ANGLE_RANGE = "sensor_angle_range";

    /**
     * Static, so one value serves every instance; initAudioVendor overwrites both for all of them.
     */
    private static int  fIsUnite    = NONE;
    private static int  fVendor    = NONE;
    /**
     * Sent instead of the caller's coordinates by a click frame and by the delayed auto reset.
     */
    public  static final String FOCUS_REGION_DEFAULT  = "0,0,0,0";
    public  static final String VIEW_REGION_DEFAULT   = "0,0,1080,1920";    // 1080 is width, 1920 is height
    private static final int    WINDNS_DEFAULT        = 0;
    private static final int    SENCE_DEFAULT         = 1;
    private static final int    SHOT_DEFAULT          = 1;
    private static final int    MAX_VISUAL            = 6;

    /**
     * Clamp bounds for getGain's output range.
     */
    private static final double GAIN_MIN              = 2.0;
    private static final double GAIN_MAX              = 5.0;
    private static final double GAIN_DEFALUT          = 2.0;
    private static final double GAIN_FOR_SELFIE       = 5.0;

    /**
     * Values of setAudioFocus's zoomtype argument; zoomtype -1 is handled before these as a direct
     * region write.
     */
    private static final int    AUTO_ZOOM_FRAME        = 0;
    private static final int    ACTIVE_ZOOM_FRAME      = 1;
    private static final int    FACE_ZOOM_FRAME        = 2;
    private static final int    CLICK_ZOOM_FRAME       = 3;

    private AudioManager fAudioManager;
    /**
     * Runnables posted here run on the main thread.
     */
    Handler             fHandler    = new Handler(Looper.getMainLooper());
    /**
     * These keep their defaults until initAudioVendor overwrites them, and prepare formats them
     * into the scene string.
     */
    int                 fWnd_ns     = WINDNS_DEFAULT;
    int                 fRecType    = 1;
    int                 fShot       = SHOT_DEFAULT;
    int                 fSence      = SENCE_DEFAULT;
    /**
     * Remembers the last frame type so that active-frame requests can be ignored while a click
     * frame is in force.
     */
    int                 fZoomFrameType = AUTO_ZOOM_FRAME;

    int                 fMaxVisual  = 10;       // maxvisual > 1 because a logarithm is used to get gain
    /**
     * Holds the caller's array by reference, so later changes by the caller show up in
     * checkParamters and the logs. Index 1 is compared to FORTE, and its default 0 equals NONE.
     */
    public int[]        fCurrentAudioConfig = {0,0,0,0,0,0}; //{Beam, FunProv, mode, audiozoom,gianindb,current}

    private static String AudioZoom_Device;

    public ForteVendorManager() {
        Log.d(TAG, "create ForteVendorManager.");
    }

    // maps the logarithm of rNum over (1, maxvisual) onto the gain range (2, 5)
    private double getGain(double rNum) {
        // A positive rNum with a vendor other than FORTE skips the formula and returns this 0.0,
        // while a non-positive rNum returns 2.0.
        double gain = 0.0;
        double db_Min = GAIN_MIN; // min value

        // With fMaxVisual at 1 or below, log10(fMaxVisual) would be zero or negative, so the
        // division would blow up or invert the scale.
        if ((rNum <= 0) || (fMaxVisual <= 1)) {
            return db_Min;
        }

        if (fVendor == FORTE) {
            // for forte requirement --->Amin=2  Amax=5
            Log.d(TAG, "getGain for FORTE.");
            // With fMaxVisual 10: rNum 1 gives ratio 0 and gain 2.0, rNum 10 gives ratio 1 and
            // gain 5.0, and rNum 100 gives 8.0, clamped to 5.0. An rNum below 1 makes the
            // logarithm negative and is clamped to 2.0.
            gain = (Math.log10(rNum) / Math.log10(fMaxVisual)) * (GAIN_MAX - GAIN_MIN) + GAIN_MIN;
            if (gain < GAIN_MIN) gain = GAIN_MIN;
            if (gain > GAIN_MAX) gain = GAIN_MAX;
        }
        return gain;
    }

    /**
     * Ignores its argument; fRecType changes only through initAudioVendor.
     */
    @Override
    public void setRecordType(int recordtype) {
        return ;
    }

    /**
     * Both bounds are inclusive.
     */
    private boolean isCropIn (double num, double min, double max) {
        return (num >= min && num <= max);
    }

    private boolean isCropIn (int num, int min, int max) {
        return (num >= min && num <= max);
    }

    /**
     * Checks ranges only when the vendor is standalone FORTE or united with FORTE as the current
     * provider; otherwise it returns true unchecked. The allowed ranges are record type 0–3, shot
     * 0–1, scene 1–4 and wind noise 0–1, so a scene of 0 fails.
     */
    private boolean checkParamters(){
        Log.d(TAG, "checkParamters  CurrentFunProvider: "+fCurrentAudioConfig[1]);

        // For single use with FORTE vendor, or unite use with FORTE selected
        if ((fIsUnite == NONE && fVendor == FORTE)
                || (fIsUnite == EXIST && fCurrentAudioConfig[1] == FORTE)){
            if(!isCropIn(fRecType, 0, 3))  return false;
            if(!isCropIn(fShot, 0, 1)) return false;
            if(!isCropIn(fSence, 1, 4)) return false;
            if(!isCropIn(fWnd_ns, 0, 1)) return false;
        }

        Log.d(TAG, "checkParamters return true");
        return true;
    }

    @Override
    public boolean initAudioVendor(int rec_type,
                                   int shot,
                                   int sence,
                                   double gain,
                                   double set_aizmuth,
                                   double set_elevate,
                                   double focus_width,
                                   double focus_height,
                                   boolean wnd_ns,
                                   int maxvisual,
                                   int[] currentAudioConfig,
                                   int   isUnite,
                                   int   vendor,
                                   AudioManager am,
                                   WeakReference<MediaRecorder> recorder) {
        // The statics are assigned before checkParamters runs because that method reads them. A
        // failed check still leaves every field stored.
        fIsUnite    = isUnite;
        fVendor     = vendor;
        fMaxVisual  = maxvisual;
        fAudioManager = am;
        fCurrentAudioConfig = currentAudioConfig;

        fRecType    = rec_type;
        fShot       = shot;
        fSence      = sence;
        // Mapping the boolean to 0 or 1 means the wind-noise range check always passes here.
        fWnd_ns     = wnd_ns ? 1 : 0;

        boolean paramterstatus = checkParamters();
        if (!paramterstatus) {
            Log.e(TAG, "checkParamters() is error.");
            return paramterstatus;
        }
        return paramterstatus;
    }

    /**
     * None of the three overloads builds anything; each returns false.
     */
    @Override
    public boolean createAudioObject() {
        return false;
    }

    @Override
    public boolean createAudioObject(AudioParaManger.EventListener eventlistener) {
        return false;
    }

    @Override
    public boolean createAudioObject(AudioParaManger.EventListener eventlistener,
                                     AudioParaManger.TuneListener  tunelistener) {
        return false;
    }


    /**
     * Returns true without touching the session, so callers see success.
     */
    @Override
    public boolean createAudioEffects(int audiosession) {
        Log.d(TAG, "createAudioEffects  CurrentFunProvider: "
            +fCurrentAudioConfig[1]+", FORTE debug no need this.");
        return true;
    }

    @Override
    public void prepare() {
        Log.d(TAG, "prepare CurrentFunProvider: "
                +fCurrentAudioConfig[1]);

        // With the defaults (shot 1, scene 1, record type 1, wind noise 0) this sends
        // "SetAudioCustomScene=audioZoom@shot@1/scene@1/recType@1/wnd_ns@0/".
        String parameter="SetAudioCustomScene=audioZoom@shot@"+fShot+
                "/scene@"+fSence+"/recType@"+fRecType+"/wnd_ns@"+fWnd_ns+"/";
        fAudioManager.setParameters(parameter);
    }

    /**
     * No-op; the mode is ignored.
     */
    @Override
    public void setUserMode(boolean mode){
        return ;
    }

    @Override
    public void releaseAudioEffect() {
        Log.d(TAG, "releaseAudioEffect  CurrentFunProvider: FORTE debug no need this.");

        // Dropping the callbacks keeps a pending 3 s region reset from firing after release.
        // fHandler stays usable afterwards.
        if (fHandler != null) {
            fHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * No-op; getGain is not reached from here.
     */
    @Override
    public void setUserGain(double rNum) {
        return ;
    }

    @Override
    public void setAudioZoomLevel(double new_level) {
        double dbGain_Value = new_level;
        Log.d(TAG,"setAudioZoomLevel: "+dbGain_Value);

        // The pattern gives exactly one decimal. Forcing '.' as the separator keeps locale
        // separators such as ',' out of the parameter string, so 2.76 formats as "2.8".
        final DecimalFormat df = new DecimalFormat("0.0");
        final DecimalFormatSymbols s = new DecimalFormatSymbols(Locale.ENGLISH);
        s.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(s);

        String parameter = "AURISYS_SET_PARAM,DSP,RECORD,FV_SPH,KEY_VALUE,audioZoom,ZoomLv@"+df.format(dbGain_Value)+"/=SET";
        fAudioManager.setParameters(parameter);
    }

    /**
     * setAudioZoom, getAudioLatency and setAudioWindNoise have no effect; latency is reported as
     * 0.
     */
    @Override
    public void setAudioZoom(int position, boolean status) {
        return ;
    }

    @Override
    public float getAudioLatency() {
        return 0.0f;
    }

    @Override
    public void setAudioWindNoise(boolean stauts) {
        return ;
    }

    @Override
    public int setAudioFocus(double set_aizmuth, double set_elevate,double width,double height,int left_up_x,int left_up_y,int right_bottom_x,int right_bottom_y,int zoomtype,int funcTag) {

        if(funcTag == 0){
            if(zoomtype == -1){
                // For example, (100,200,500,800) sends "focus_region=100,200,500,800" immediately,
                // whatever the frame state.
                String parameter = "focus_region="+left_up_x+","+left_up_y+","+right_bottom_x+","+right_bottom_y;
                fAudioManager.setParameters(parameter);
                Log.v(TAG,"setFocusRegion: "+parameter);
                return 0;
            } else {
                switch (zoomtype){
                    case AUTO_ZOOM_FRAME:
                        {
                            // Cancels any pending reset and schedules a new one 3000 ms later, so
                            // repeated auto calls restart the timer. Any later call that clears
                            // the handler, such as an active or click frame or releaseAudioEffect,
                            // cancels the reset.
                            fZoomFrameType = AUTO_ZOOM_FRAME;
                            fHandler.removeCallbacksAndMessages(null);
                            fHandler.postDelayed(()-> {
                                try {
                                    String parameter = "focus_region="+FOCUS_REGION_DEFAULT;
                                    fAudioManager.setParameters(parameter);
                                    Log.v(TAG,"setFocusRegion: "+parameter+"for zoomtype: "+zoomtype);

                                    parameter = "view_region="+VIEW_REGION_DEFAULT;
                                    fAudioManager.setParameters(parameter);
                                    Log.v(TAG,"setViewRegion: "+parameter+"for zoomtype: "+zoomtype);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            },3000);
                        }
                    break;
                    case ACTIVE_ZOOM_FRAME:
                        // Ignored while a click frame is active, until an auto or face frame
                        // changes fZoomFrameType. Otherwise the pending auto reset is cancelled so
                        // it cannot overwrite this region.
                        if(fZoomFrameType == CLICK_ZOOM_FRAME){
                            break;
                        }
                        fZoomFrameType = ACTIVE_ZOOM_FRAME;
                        fHandler.removeCallbacksAndMessages(null);
                        try {
                            String parameter = "focus_region="+left_up_x+","+left_up_y+","+right_bottom_x+","+right_bottom_y;
                            fAudioManager.setParameters(parameter);
                            Log.v(TAG,"setFocusRegion: "+parameter+"for zoomtype: "+zoomtype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
                    case FACE_ZOOM_FRAME:
                        // Only records the type: nothing is sent and a pending auto reset still
                        // fires.
                        fZoomFrameType = FACE_ZOOM_FRAME;
                    break;
                    case CLICK_ZOOM_FRAME:
                        {
                            // Cancels the pending reset and clears the focus region at once, and
                            // later active frames are ignored.
                            fZoomFrameType = CLICK_ZOOM_FRAME;
                            fHandler.removeCallbacksAndMessages(null);
                            try {
                                String parameter = "focus_region="+FOCUS_REGION_DEFAULT;
                                fAudioManager.setParameters(parameter);
                                Log.v(TAG,"setFocusRegion: "+parameter+"for zoomtype: "+zoomtype);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    break;
                    default:
                    break;
                }
            }
        } else if(funcTag == 1){
            if(zoomtype == -1){
                // The view-region branch mirrors the focus branch. Its auto reset still restores
                // both regions, but active and click frames write view_region.
                String parameter ="view_region="+left_up_x+","+left_up_y+","+right_bottom_x+","+right_bottom_y;
                fAudioManager.setParameters(parameter);
                Log.v(TAG,"setViewRegion: "+parameter);
                return 0;
            } else {
                switch (zoomtype){
                    case AUTO_ZOOM_FRAME:
                        {
                            fZoomFrameType = AUTO_ZOOM_FRAME;
                            fHandler.removeCallbacksAndMessages(null);
                            fHandler.postDelayed(()-> {
                                try {
                                    String parameter = "focus_region="+FOCUS_REGION_DEFAULT;
                                    fAudioManager.setParameters(parameter);
                                    Log.v(TAG,"setFocusRegion: "+parameter+"for zoomtype: "+zoomtype);

                                    parameter = "view_region="+VIEW_REGION_DEFAULT;
                                    fAudioManager.setParameters(parameter);
                                    Log.v(TAG,"setViewRegion: "+parameter+"for zoomtype: "+zoomtype);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            },3000);
                        }
                        break;
                    case ACTIVE_ZOOM_FRAME:
                        if(fZoomFrameType == CLICK_ZOOM_FRAME){
                            break;
                        }
                        fZoomFrameType = ACTIVE_ZOOM_FRAME;
                        fHandler.removeCallbacksAndMessages(null);
                        try {
                            String parameter = "view_region="+left_up_x+","+left_up_y+","+right_bottom_x+","+right_bottom_y;
                            fAudioManager.setParameters(parameter);
                            Log.v(TAG,"setViewRegion: "+parameter+"for zoomtype: "+zoomtype);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case FACE_ZOOM_FRAME:
                        fZoomFrameType = FACE_ZOOM_FRAME;
                        break;
                    case CLICK_ZOOM_FRAME:
                        {
                            fZoomFrameType = CLICK_ZOOM_FRAME;
                            fHandler.removeCallbacksAndMessages(null);
                            try {
                                // Here a click frame restores the default full view region rather
                                // than the focus region.
                                String parameter = "view_region="+VIEW_REGION_DEFAULT;
                                fAudioManager.setParameters(parameter);
                                Log.v(TAG,"setViewRegion: "+parameter+"for zoomtype: "+zoomtype);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return 0;
    }

    @Override
    public int setSensorAngleRange(int angle_range) {
        // Depends on the static fVendor set by initAudioVendor. Any other vendor sends nothing and
        // gets -1.
        if (fVendor == FORTE) {
            String parameter = "sensor_angle_range="+angle_range;
            fAudioManager.setParameters(parameter);
            Log.v(TAG,"setSensorAngleRange: "+parameter);
            return 0;
        } else {
            Log.e(TAG, "setSensorAngleRange: unsupported usage");
            return -1;
        }
    }

}
