/*
 * Reads vendor and per-function recording settings from system properties into static int arrays
 * and assembles the set in use into CurrentAudioConfig. loadAudioSchemeConfig fills each
 * function's array through its getter, then copies field 0, the vendor id, into RecProgram at that
 * function's index. getCurrentFunConfig then picks an array by record type and wind-noise flag and
 * copies its vendor and fields 1 to 4 into CurrentAudioConfig. The arrays are static and start as
 * zeros, so loadAudioSchemeConfig must run before getCurrentFunConfig for property values to show.
 * Vendor ids 1 to 4 follow AudioVendorManagerFactory's numbering.
 */
package android.media.audiozoomfx;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemProperties;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EffectUtils {
    private final static String TAG = "AudioEffectUtils";
    /**
     * EXIST and STANDARD share the value 1 and FRONTFACINGRECORD is 0; the function constants 0 to
     * 7 double as RecProgram indexes and map_function_type keys.
     */
    public final static int EXIST = 1;
    public final static int STANDARD = 1;
    public final static int AUDIOZOOM = 2;
    public final static int SPATILSOUND = 3;
    public final static int FORWARDDIRE = 4;
    public final static int BACKDIRE = 5;
    public final static int DOUBLEDIRE = 6;
    public final static int WINDNS = 7;
    public final static int FRONTFACINGRECORD = 0;

    public int mRecType = STANDARD;


    public final static int SENCE_DEFAULT = STANDARD;
    public final static int REC_DEFAULT = 1;
    public final static int SHOT_DEFAULT = 1;

    public AudioVendorManager mVendorManager;
    public WeakReference<AudioRecord> mAudioRecorderRef;
    public WeakReference<MediaRecorder> mMediaRecorderRef;
    public AudioManager mAudioManager;
    public int mWndNoise = 0;

    public static int mVendor;
    public static int mIsUnite = 0;
    public static String mAudioZoom_Device;
    /**
     * Lookup tables used only for log text, one from vendor id to name and one from function
     * constant to name.
     */
    static Map<Integer, String> map_vendor_type = new HashMap<Integer, String>();
    static Map<Integer, String> map_function_type = new HashMap<Integer, String>();

    public final static int MAX_VISUAL = 6;

    public final static int WNDNS_DEFAULT = 0;
    public int mMaxVisual = MAX_VISUAL;

    static {
        map_vendor_type.put(0, "None");
        map_vendor_type.put(1, "Forte");
        map_vendor_type.put(2, "Nokia");
        map_vendor_type.put(3, "Mi");
        map_vendor_type.put(4, "Lvacfs");

        map_function_type.put(FRONTFACINGRECORD,"FrontFacingRecord");
        map_function_type.put(STANDARD, "Standard");
        map_function_type.put(AUDIOZOOM, "AudioZoom");
        map_function_type.put(SPATILSOUND, "SpatilSound");
        map_function_type.put(FORWARDDIRE, "ForwardDire");
        map_function_type.put(BACKDIRE, "BackDire");
        map_function_type.put(DOUBLEDIRE, "DoubleDire");
        map_function_type.put(WINDNS, "WindNs");
    }

    /**
     * Vendor ids, matching the keys of map_vendor_type.
     */
    public final static int NONE = 0;
    public final static int NOKIA = 2;
    public final static int FORTE = 1;
    public final static int MI = 3;
    public final static int LVACFS = 4;

    public final static int PCM = 1;
    public final static int STEREO = 1;
    public final static int QUAD = 3;
    public final static int TRIPLE = 2;
    public final static int COMPREES = 2;

    public final static int OZOMASK = 4;

    /**
     * One slot per function constant, holding the vendor id configured for it;
     * loadAudioSchemeConfig writes slots 0, 1, 2, 3 and 7 and leaves 4 to 6 at 0.
     */
    public  static int [] RecProgram =new int[]{0,0,0,0,0,0,0,0};

    /**
     * Per-function settings parsed from properties. Field 0 is the vendor id; by the log labels in
     * getCurrentFunConfig, fields 1 to 4 are channel mask, channel index mask, mode and bit.
     */
    public static int [] GeneralRecVideoConfig = new int[]{0,0,0,0,0,0};
    public static int [] SpatialSoundConfig = new int[]{0,0,0,0,0,0};
    public static int [] WndNsConfig = new int[]{0,0,0,0,0,0};
    public static int [] FrontFacingRecordConfig = new int[]{0,0,0,0,0,0};
    public static int [] AudioZoomConfig = new int[]{0,0,0,0,0,0};

    /**
     * Result of getCurrentFunConfig: [0] is the function, [1] the vendor, and [2] to [5] are
     * fields 1 to 4 of the chosen settings array.
     */
    public static int [] CurrentAudioConfig = new int[]{0,0,0,0,0,0};


    /*get model audioeffect type*/
    public static int getVendorAudioEffect() {
        // Re-reads the property on every call and caches it in mVendor; an unset property gives 0,
        // the None vendor.
        mVendor = SystemProperties.getInt("ro.vendor.audio.zoom.type", 0);
        return mVendor;
    }

    public static int getUniteAudioEffect() {
        // Same pattern for the unite flag, also defaulting to 0.
        mIsUnite = SystemProperties.getInt("ro.vendor.audio.unite.record.type", 0);
        return mIsUnite;
    }

    public static String getProductDevice() {
        mAudioZoom_Device = SystemProperties.get("ro.product.device", "");
        return mAudioZoom_Device;
    }

    /*get  General type configure*/
    public static int[] getGeneralType(){
        String str_generalrecvideo = SystemProperties.get("ro.vendor.audio.general.video.type", "");
        Log.d(TAG, "GeneralRecVideoType: "+str_generalrecvideo);
        // An unset property leaves the array as it was. More than six fields overflow the array. Fields not listed keep
        // earlier values, because the static array is reused and returned by reference. The same
        // holds for the getters below.
        if (str_generalrecvideo.isEmpty()) return GeneralRecVideoConfig;
        String[] strs_generalrecvideo = str_generalrecvideo.split(",");
        int len = strs_generalrecvideo.length;
        for (int i=0;i<len;i++){
            // Each field is parsed as hexadecimal, so "1,c,0,1,10" gives 1, 12, 0, 1, 16. A field
            // that is not hex, including one with spaces, throws NumberFormatException.
            GeneralRecVideoConfig[i] = Integer.parseInt(strs_generalrecvideo[i],16);
        }
        return GeneralRecVideoConfig;
    }
    /*get audio zoom type configure*/
    public static int[] getZoomType(){
        String str_audiozoom = SystemProperties.get("ro.vendor.audio.special.video.zoom.type", "");
        Log.d(TAG, "AudioZoomType: "+str_audiozoom);
        if (str_audiozoom.isEmpty()) return AudioZoomConfig;
        String[] strs_audiozoom = str_audiozoom.split(",");
        int len = strs_audiozoom.length;
        for (int i=0;i<len;i++){
            AudioZoomConfig[i] = Integer.parseInt(strs_audiozoom[i],16);
        }
        return AudioZoomConfig;
    }
    /*get windns type configure*/
    public static int[] getWndNsType(){
        // Unlike the other settings this one comes from a persist property, which can change at
        // runtime, so a later reload can pick up a new value.
        String str_wndns = SystemProperties.get("persist.vendor.audio.special.video.wnd_ns.type", "");
        Log.d(TAG, "WndNsType: "+str_wndns);
        if (str_wndns.isEmpty()) return WndNsConfig;
        String[] strs_wndns = str_wndns.split(",");
        int len = strs_wndns.length;
        for (int i=0;i<len;i++){
            WndNsConfig[i] = Integer.parseInt(strs_wndns[i],16);
        }
        return WndNsConfig;
    }
    /*get spatialsound type configure*/
    public static int[] getSpatialSoundType(){
        String str_spatialsound = SystemProperties.get("ro.vendor.audio.special.video.spatialsound.type", "");
        Log.d(TAG, "SpatialSoundType: "+str_spatialsound);
        if (str_spatialsound.isEmpty()) return SpatialSoundConfig;
        String[] strs_spatialsound = str_spatialsound.split(",");
        int len = strs_spatialsound.length;
        for (int i=0;i<len;i++){
            SpatialSoundConfig[i] = Integer.parseInt(strs_spatialsound[i],16);
        }
        return SpatialSoundConfig;
    }
    /*get front facing record type configure*/
    public static int[] getFrontFacingType(){
        String str_frontfacingRecord = SystemProperties.get("ro.vendor.audio.special.video.frontfacingrecord.type", "");
        Log.d(TAG, "FrontFacingRecordType: "+str_frontfacingRecord);
        if (str_frontfacingRecord.isEmpty()) return FrontFacingRecordConfig;
        String[] strs_frontfacingrecord = str_frontfacingRecord.split(",");
        int len = strs_frontfacingrecord.length;
        for (int i=0;i<len;i++){
            FrontFacingRecordConfig[i] = Integer.parseInt(strs_frontfacingrecord[i],16);
        }
        return  FrontFacingRecordConfig;
    }
    /*load configure*/
    public static void loadAudioSchemeConfig(){
        // Each getter refills its array in place and returns it, so these assignments keep the
        // same arrays; the properties are read again on every call of this method.
        GeneralRecVideoConfig = getGeneralType();
        WndNsConfig = getWndNsType();
        SpatialSoundConfig = getSpatialSoundType();
        FrontFacingRecordConfig = getFrontFacingType();
        GeneralRecVideoConfig = getGeneralType();
        AudioZoomConfig = getZoomType();

        // Field 0 of each settings array becomes the vendor for its function. Example: a zoom
        // property of "2,c,0,1,10" makes RecProgram[2] = 2, Nokia. Slot 1, Standard, is forced to
        // 0.
        RecProgram[0] = FrontFacingRecordConfig[0];
        RecProgram[1] = 0;
        RecProgram[2] = AudioZoomConfig[0];
        RecProgram[3] = SpatialSoundConfig[0];
        RecProgram[7] = WndNsConfig[0];
        // Logs all eight slots; a vendor value outside 0 to 4 has no map entry and prints as null.
        for(int cf = 0;cf<RecProgram.length;cf++){
            Log.d(TAG, "loadAudioSchemeConfig " +
                    " function: "+map_function_type.get(cf)+
                    "vendor: "+map_vendor_type.get(RecProgram[cf]));
        }
    }

    /*init fun and config*/
    public boolean getCurrentFunConfig(int mRecType,int mWndNoise,int[] CurrentAudioConfig){
        // The parameters hide the instance fields and the static array of the same names. The
        // cases read the parameters but write EffectUtils.CurrentAudioConfig through the class
        // name, and the final log reads the array that was passed in.
        switch (mRecType){
            case FRONTFACINGRECORD:
                Log.d(TAG, "FrontFacingRecordConfig ch:  "+FrontFacingRecordConfig[1]+" chindexmask:  "+FrontFacingRecordConfig[2]+" mode: "+FrontFacingRecordConfig[3]+" bit: "+FrontFacingRecordConfig[4]
                        +" RecProgram:  "+RecProgram[0]);
                EffectUtils.CurrentAudioConfig[0] = FRONTFACINGRECORD;
                EffectUtils.CurrentAudioConfig[1] = RecProgram[0];
                EffectUtils.CurrentAudioConfig[2] = FrontFacingRecordConfig[1];
                EffectUtils.CurrentAudioConfig[3] = FrontFacingRecordConfig[2];
                EffectUtils.CurrentAudioConfig[4] = FrontFacingRecordConfig[3];
                EffectUtils.CurrentAudioConfig[5] = FrontFacingRecordConfig[4];
                break;
            // Standard recording takes the general settings when mWndNoise is 0, and the
            // wind-noise settings, tagged WINDNS with vendor RecProgram[7], when it is 1. Any
            // other value leaves CurrentAudioConfig unchanged.
            case STANDARD:
                if(mWndNoise == 0)
                {
                    Log.d(TAG, "GeneralRecVideoConfig ch:  "+GeneralRecVideoConfig[1]+" chindexmask:  "+GeneralRecVideoConfig[2]+" mode: "+GeneralRecVideoConfig[3]+" bit: "+GeneralRecVideoConfig[4]
                            +" RecProgram: "+ RecProgram[1]);
                    EffectUtils.CurrentAudioConfig[0] = STANDARD;
                    EffectUtils.CurrentAudioConfig[1] = RecProgram[1];
                    EffectUtils.CurrentAudioConfig[2] = GeneralRecVideoConfig[1];
                    EffectUtils.CurrentAudioConfig[3] = GeneralRecVideoConfig[2];
                    EffectUtils.CurrentAudioConfig[4] = GeneralRecVideoConfig[3];
                    EffectUtils.CurrentAudioConfig[5] = GeneralRecVideoConfig[4];
                }
                else if(mWndNoise == 1)
                {
                    Log.d(TAG, "WndNsConfig ch:  "+WndNsConfig[1]+" chindexmask:  "+WndNsConfig[2]+" mode: "+WndNsConfig[3]+" bit: "+WndNsConfig[4]
                            +" RecProgram:  "+RecProgram[7]);
                    EffectUtils.CurrentAudioConfig[0] = WINDNS;
                    EffectUtils.CurrentAudioConfig[1] = RecProgram[7];
                    EffectUtils.CurrentAudioConfig[2] = WndNsConfig[1];
                    EffectUtils.CurrentAudioConfig[3] = WndNsConfig[2];
                    EffectUtils.CurrentAudioConfig[4] = WndNsConfig[3];
                    EffectUtils.CurrentAudioConfig[5] = WndNsConfig[4];
                }
                break;
            // The four directional types share the zoom settings and are all stored as AUDIOZOOM,
            // so the chosen direction is not kept in CurrentAudioConfig.
            case AUDIOZOOM:
            case FORWARDDIRE:
            case BACKDIRE:
            case DOUBLEDIRE:
                Log.d(TAG, "AudioZoomConfig chmask:  "+AudioZoomConfig[1]+" chindexmask:  "+AudioZoomConfig[2]+" mode: "+AudioZoomConfig[3]+" bit: "+AudioZoomConfig[4]
                        +" RecProgram:  "+RecProgram[2]);
                EffectUtils.CurrentAudioConfig[0] = AUDIOZOOM;
                EffectUtils.CurrentAudioConfig[1] = RecProgram[2];
                EffectUtils.CurrentAudioConfig[2] = AudioZoomConfig[1];
                EffectUtils.CurrentAudioConfig[3] = AudioZoomConfig[2];
                EffectUtils.CurrentAudioConfig[4] = AudioZoomConfig[3];
                EffectUtils.CurrentAudioConfig[5] = AudioZoomConfig[4];
                break;
            case SPATILSOUND:
                Log.d(TAG, "SpatialSoundConfig chmask:  "+SpatialSoundConfig[1]+" chindexmask:  "+SpatialSoundConfig[2]+" mode: "+SpatialSoundConfig[3]+" bit: "+SpatialSoundConfig[4]
                        +" RecProgram:  "+RecProgram[3]);
                EffectUtils.CurrentAudioConfig[0] = SPATILSOUND;
                EffectUtils.CurrentAudioConfig[1] = RecProgram[3];
                EffectUtils.CurrentAudioConfig[2] = SpatialSoundConfig[1];
                EffectUtils.CurrentAudioConfig[3] = SpatialSoundConfig[2];
                EffectUtils.CurrentAudioConfig[4] = SpatialSoundConfig[3];
                EffectUtils.CurrentAudioConfig[5] = SpatialSoundConfig[4];
                break;
            // An unknown type only logs, and CurrentAudioConfig keeps its previous contents.
            default:
                Log.d(TAG, "feature initialization error mRecType: "+mRecType+" mWndNoise: "+mWndNoise);
                break;

        }
        Log.d(TAG, "Init CurrentAudioConfig fun: "+ CurrentAudioConfig[0]+" providers: "+CurrentAudioConfig[1]+" chmask: "+CurrentAudioConfig[2]+" chindexmask: "+CurrentAudioConfig[3]+" mode: "+CurrentAudioConfig[4]+" bit: "+CurrentAudioConfig[5]);
        // Every path ends here, so the result is always true, even when nothing was written.
        return true;
    }

    /**
     * The argument is ignored: the property is re-read, which also overwrites the static mVendor.
     * Forte, Nokia and Lvacfs count as support; Mi, None and an unset property do not.
     */
    public boolean isAudioZoomSupport(int mVendor) {
        int vendor = EffectUtils.getVendorAudioEffect();
        if(vendor == EffectUtils.FORTE || vendor == EffectUtils.NOKIA || vendor == EffectUtils.LVACFS) {
            Log.d(TAG, "isAudioZoomSupport is " +  vendor);
            return true;
        }
        Log.d(TAG, "isAudioZoomSupport is false");
        return   false;
    }
}
