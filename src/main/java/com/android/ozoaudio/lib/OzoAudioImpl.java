/*
 * Wraps a binder service that configures and drives an audio processing session, in two phases.
 * The factory methods look up the service, get a session id, register this object as the session
 * callback and fetch a codec proxy. Before prepare(), every control call and data request is
 * appended to the semicolon-separated string mInitConfiguration. prepare() sends that string to
 * the service once and sets mInitialized, after which the same control calls go straight to the
 * codec proxy as "key=value" strings. Events from the service arrive in onData, which parses
 * space-separated numbers and passes them to the EventListener.
 */
package com.android.ozoaudio.lib;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.ozoaudio.notify.IOzoCb;
import com.android.ozoaudio.notify.IOzoCodec;
import com.android.ozoaudio.notify.IOzoNotify;
import com.android.ozoaudio.notify.IOzoTuneCb;

import java.io.IOException;
import java.util.ArrayList;

import miuix.hybrid.R;

/**
 * Extends IOzoCb.Stub so that the service, through setCallback in prepareCallback, can deliver
 * events to onData on this object.
 */
public class OzoAudioImpl extends IOzoCb.Stub implements OzoAudio {
    /**
     * Feature keys passed to setValue; for example setValue(FEAT_AGC, FEAT_AGC_AUTOMODE) before
     * prepare appends "control=agc=auto;" to the init string, and after prepare it sends
     * "agc=auto" to the codec proxy.
     */
    public static final String FEAT_AGCUSERGAIN = "agc-usergain";
    private static final String FEAT_FOCUS = "focus";
    private static final String FEAT_FOCUSAZIMUTH = "focus-azimuth";
    private static final String FEAT_FOCUSELEVATION = "focus-elevation";
    private static final String FEAT_FOCUSWIDTH = "focus-width";
    private static final String FEAT_FOCUSHEIGHT = "focus-height";
    public static final String FEAT_AGC = "agc";
    public static final String FEAT_AGC_USERMODE = "user";
    public static final String FEAT_AGC_AUTOMODE = "auto";
    /**
     * Number of zoom beam controls built by the constructor; getZoomControl accepts only indices 0
     * and 1.
     */
    private static final int MAX_ZOOM_BEAMS = 2;
    private static final String TAG = "OzoAudio";
    /**
     * Fetched per session in prepareCallback; after prepare, every runtime parameter goes through
     * this proxy.
     */
    private IOzoCodec mCodecProxy;
    /**
     * Assigned only by serviceSetup; every service call below dereferences it, so serviceSetup
     * must run first, as the factories and getFeaturePermissions ensure.
     */
    private IOzoNotify mService;
    /**
     * Created by enableTune during prepare when a TuneListener is present; while non-null, a
     * second enableTune is refused.
     */
    private OzoTune mTune;
    private int mSessionId;
    private AudioZoom mZoom[];
    private AudioWindscreen mWnr;
    private AGC mAgc;
    private AudioNoiseReduction mNs;
    private AudioCustomProcessing mCustomProc;
    /**
     * Stays null until requestProcessingData is called with bit 0x20, so getASTControl returns
     * null before that.
     */
    private AudioSourceTracking mAST;
    private EventListener mEventListener = null;
    private TuneListener mTuneListener = null;
    private boolean mOzoEffect = false;
    /**
     * Accumulates configuration fragments, each ending in ";". For example, setInitParameters("u",
     * 2) followed by requestProcessingData(1) gives
     * "mode=ozoaudio;device=u;input-channels=2;notification=wnr;". prepare sends it.
     */
    private String mInitConfiguration = "";
    /**
     * Set by setInitParameters; setMonoOutput refuses to run until then.
     */
    private boolean mUUIDAvailable = false;
    /**
     * Only prepare assigns this; it decides whether setValue appends to the init string or sends
     * to the codec proxy.
     */
    private boolean mInitialized = false;

    /**
     * Creates all control objects up front but no service connection, so instances come only from
     * the factories, which call serviceSetup before any service use.
     */
    private OzoAudioImpl()
    {
        mZoom = new AudioZoomImpl[MAX_ZOOM_BEAMS];
        for (int i = 0; i < MAX_ZOOM_BEAMS; i++) {
            mZoom[i] = new AudioZoomImpl(i);
        }
        mWnr = new AudioWindscreenImpl();
        mAgc = new AGCImpl();
        mNs = new AudioNoiseReductionImpl();
        mCustomProc = new AudioCustomProcessingImpl();
    }

    /**
     * Routes one setting by phase. Before prepare it appends "control=key=value;" and returns
     * true. After prepare it sends "key=value" to the codec proxy, and any exception from that
     * call is logged and reported as false.
     */
    private boolean setValue(String key, String value) {
        if (mInitialized == false) {
            return setControlInitParameter(key, value);
        } else {
            try {
                return setRuntimeControlParameter(key, value);
            } catch (Exception e) {
                Log.e(TAG, String.format("setValue (%s,%s) failed: ", key, value), e);
                return false;
            }
        }
    }

    /**
     * Each bit of dataFlags appends one "notification=" entry, checked in the order 1, 2, 4, 8,
     * 0x10, 0x20. For example, 0x21 appends "notification=wnr;" and then "notification=ast;". The
     * whole call is refused once processing is initialized.
     */
    @Override
    public boolean requestProcessingData(long dataFlags) {
        if (mInitialized == true) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }
        if (((1 & dataFlags) > 0) && (!setNotificationParameter("wnr"))) {
            Log.e(TAG, "Unable to enable data request for WIND");
            return false;
        }
        if (((2 & dataFlags) > 0) && (!setNotificationParameter("audiolevels"))) {
            Log.e(TAG, "Unable to enable data request for LEVELS");
            return false;
        }
        if (((4 & dataFlags) > 0) && (!setNotificationParameter("micblocking"))) {
            Log.e(TAG, "Unable to enable data request for MICBLOCKING");
            return false;
        }
        if (((8 & dataFlags) > 0) && (!setNotificationParameter("audioframing"))) {
            Log.e(TAG, "Unable to enable data request for FRAMING");
            return false;
        }
        if (((0x10 & dataFlags) > 0) && (!setNotificationParameter("zoom"))) {
            Log.e(TAG, "Unable to enable data request for ZOOM");
            return false;
        }
        // The tracking bit also creates the tracking control, and a second request with this bit
        // is rejected because mAST is then already set.
        if (((0x20 & dataFlags) > 0)) {
            if (mAST != null) {
                Log.e(TAG, "Audio source tracking already enabled");
                return false;
            }
            mAST = new AudioSourceTrackingImpl();
            if (!setNotificationParameter("ast")) {
                Log.e(TAG, "Unable to enable data request for SOURCETRACKING");
                return false;
            }
        }
        return true;
    }

    /**
     * Out-of-range indices, negative ones included, give null rather than an exception.
     */
    public AudioZoom getZoomControl(int zoomBeamIndex) {
        if (zoomBeamIndex >= 0 && zoomBeamIndex < MAX_ZOOM_BEAMS) {
            return mZoom[zoomBeamIndex];
        } else {
            return null;
        }
    }

    @Override
    public AudioWindscreen getWindscreenControl() {
        return mWnr;
    }

    public AGC getAGCControl() {
        return mAgc;
    }

    @Override
    public AudioNoiseReduction getNoiseReductionControl() {
        return mNs;
    }

    @Override
    public AudioCustomProcessing getCustomProcessingControl() {
        return mCustomProc;
    }

    public AudioSourceTracking getASTControl() {
        return mAST;
    }

    /**
     * Asks the service about each feature with PERMISSIONS_QUERY_KEY, then sends
     * PERMISSIONS_RELEASE_KEY. A feature counts as permitted only when the reply equals "true".
     */
    @Override
    public Permissions getPermissions() {
        Permissions perms = new Permissions(
                getPermission(OzoAudioQueryParams.AUDIOZOOM_PERM),
                getPermission(OzoAudioQueryParams.WINDSCREEN_PERM),
                getPermission(OzoAudioQueryParams.AUDIOFRAMING_PERM),
                getPermission(OzoAudioQueryParams.MICBLOCKING_PERM),
                getPermission(OzoAudioQueryParams.AMBIENTNOISE_PERM),
                getPermission(OzoAudioQueryParams.INTELLIGENTNOISE_PERM),
                getPermission(OzoAudioQueryParams.AI_INTELLIGENTNOISE_PERM),
                getPermission(OzoAudioQueryParams.CUSTOMPROC_PERM),
                getPermission(OzoAudioQueryParams.AUDIOSOURCETRACKING_PERM),
                getPermission(OzoAudioQueryParams.LEVELINDICATION_PERM),
                getPermission(OzoAudioQueryParams.TUNE_PERM));

        // A failure of the release query is ignored, so the permissions already gathered are still
        // returned.
        try {
            mService.doQuery(OzoAudioQueryParams.PERMISSIONS_RELEASE_KEY, "");
        } catch (Exception e) {
            // ignore
        }
        return perms;
    }

    /**
     * A thrown exception, or any reply other than exactly "true", makes the feature count as not
     * permitted.
     */
    private boolean getPermission(String permission) {
        try {
            return mService
                    .doQuery(OzoAudioQueryParams.PERMISSIONS_QUERY_KEY, permission)
                    .equals("true");
        } catch (Exception e) {
            Log.e(TAG, "getPermission failed: ", e);
            return false;
        }
    }

    @Override
    public void setEffect() {
        mOzoEffect = true;
    }

    @Override
    public int getSessionId() {
        return mSessionId;
    }

    /**
     * Builds the recorder parameter from the current id; session 42 gives "ozo-session-id=42".
     */
    @Override
    public String getSessionIdMediaRecorderParameter() {
        return "ozo-session-id=" + getSessionId();
    }

    /**
     * Resets the current session on the service first. Only if that succeeds does it switch to the
     * new id, register the callback and fetch a new codec proxy. mInitialized and
     * mInitConfiguration are left as they are.
     */
    @Override
    public boolean setSessionId(int sessionId) {
        boolean ret = release();
        if (ret) {
            try {
                mSessionId = sessionId;
                prepareCallback();
            } catch (Exception e) {
                ret = false;
                Log.e(TAG, "setSessionId() failed: ", e);
            }
        }
        return ret;
    }

    // Service management
    private OzoAudioImpl serviceSetup() throws RemoteException {
        mService =
                IOzoNotify.Stub.asInterface(
                        ServiceManager.waitForDeclaredService(
                                "com.android.ozoaudio.notify.IOzoNotify/default"));
        Log.d(TAG, "Setup done");
        return this;
    }

    /**
     * Registers this object for the session before fetching that session's codec proxy; both
     * depend on mSessionId already being set.
     */
    private void prepareCallback() throws RemoteException {
        mService.setCallback(mSessionId, this);
        mCodecProxy = mService.getCodecProxy(mSessionId);
        Log.d(TAG, "Ozo session id: " + mSessionId);
    }

    /**
     * The order matters: the service must be set up before createId is called, and the id must
     * exist before prepareCallback registers for it.
     */
    private void setListener(EventListener eventlistener) throws RemoteException {
        serviceSetup();
        mEventListener = eventlistener;
        mSessionId = mService.createId();
        prepareCallback();
    }

    /**
     * Same sequence as above, and also stores the tune listener, whose presence later makes
     * prepare call enableTune.
     */
    private void setListener(EventListener eventlistener, TuneListener tlistener)
            throws RemoteException {
        serviceSetup();
        mEventListener = eventlistener;
        mTuneListener = tlistener;
        mSessionId = mService.createId();
        prepareCallback();
    }

    /**
     * Event ids that onData compares against the event argument; AST_NUM_OBJECT_CATEGORIES sets
     * how many value pairs each tracked source carries.
     */
    private static final class OzoAudioEventParams {
        public static final int EVENT_ID_WNR = R.plurals.abbrev_a_hour_ago;
        public static final int EVENT_ID_AUDIOLEVELS =
                R.plurals.abbrev_in_less_than_one_minute;
        public static final int EVENT_ID_MICBLOCKING = R.plurals.abbrev_in_num_minutes;
        public static final int EVENT_ID_FRAMING = R.plurals.abbrev_half_hour_ago;
        public static final int EVENT_ID_ZOOM = R.plurals.abbrev_less_than_one_minute_ago;
        public static final int EVENT_ID_FRAMING_SECTOR = R.plurals.abbrev_in_a_hour;
        public static final int EVENT_ID_AST = R.plurals.abbrev_num_minutes_ago;
        public static final int AST_NUM_OBJECT_CATEGORIES = 8;
    }

    /**
     * The permission strings are sent as the query argument, and the two int keys choose between
     * querying and releasing in doQuery.
     */
    private static final class OzoAudioQueryParams {
        public static final String AUDIOZOOM_PERM = "2";
        public static final String WINDSCREEN_PERM = "0";
        public static final String AUDIOFRAMING_PERM = "1";
        public static final String INTELLIGENTNOISE_PERM = "6";
        public static final String AMBIENTNOISE_PERM = "5";
        public static final String MICBLOCKING_PERM = "7";
        public static final String AI_INTELLIGENTNOISE_PERM = "12";
        public static final String CUSTOMPROC_PERM = "9";
        public static final String AUDIOSOURCETRACKING_PERM = "11";
        public static final String LEVELINDICATION_PERM = "10";
        public static final String TUNE_PERM = "8";
        public static final int PERMISSIONS_QUERY_KEY = 0;
        public static final int PERMISSIONS_RELEASE_KEY = 1;
    }

    /**
     * Called by the service through IOzoCb. Events are dropped when no listener is set. Values are
     * split on single spaces and parsed, so a malformed value throws out of this method. For
     * example, an audio-levels value "12 34" calls onAudioLevel(12, 34).
     */
    public void onData(int event, String value) {
        if (mEventListener != null) {
            if (event == OzoAudioEventParams.EVENT_ID_WNR) {
                mEventListener.onWindLevel(Integer.parseInt(value));
            } else if (event == OzoAudioEventParams.EVENT_ID_AUDIOLEVELS) {
                String[] levels = value.split(" ");
                mEventListener.onAudioLevel(
                        Integer.parseInt(levels[0]),
                        Integer.parseInt(levels[1]));
            } else if (event == OzoAudioEventParams.EVENT_ID_MICBLOCKING) {
                String[] result = value.split(" ");
                mEventListener.onMicBlocking(
                        Integer.parseInt(result[0]),
                        Integer.parseInt(result[1]));
            } else if (event == OzoAudioEventParams.EVENT_ID_FRAMING) {
                String[] result = value.split(" ");
                mEventListener.onAudioFraming(
                        Integer.parseInt(result[0]),
                        Integer.parseInt(result[1]),
                        Integer.parseInt(result[2]),
                        Integer.parseInt(result[3]));
            } else if (event == OzoAudioEventParams.EVENT_ID_FRAMING_SECTOR) {
                String[] result = value.split(" ");
                mEventListener.onAudioFramingSectors(
                        Integer.parseInt(result[0]),
                        Integer.parseInt(result[1]),
                        Integer.parseInt(result[2]),
                        Integer.parseInt(result[3]),
                        Integer.parseInt(result[4]));
            } else if (event == OzoAudioEventParams.EVENT_ID_ZOOM) {
                String[] result = value.split(" ");
                mEventListener.onAudioZoom(
                        new AudioZoomData(
                                Integer.parseInt(result[0]),
                                Double.parseDouble(result[1]),
                                Double.parseDouble(result[2]),
                                Double.parseDouble(result[3])));
            } else if (event == OzoAudioEventParams.EVENT_ID_AST) {
                // Layout: a source count, then for each source 7 scalar fields followed by 8 pairs
                // of integers. One source therefore takes 23 tokens; with count 2 the string has 1
                // + 46 = 47 tokens.
                String[] result = value.split(" ");
                int numSources = Integer.parseInt(result[0]);
                TrackerSource[] sources = new TrackerSource[numSources];
                // Each source has 7 fields followed by two values per object category
                int offset = 1;
                for (int i = 0; i < numSources; i++) {
                    // The category pairs for this source start right after its 7 scalar fields, at
                    // offset + 7; for the first source that is index 8.
                    ArrayList<ArrayList<Integer>> objectCategories =
                            createObjectCategories(result, offset + 7);
                    sources[i] =
                            new TrackerSource(
                                    Integer.parseInt(result[offset]),
                                    Integer.parseInt(result[offset + 1]),
                                    Double.parseDouble(result[offset + 2]),
                                    Double.parseDouble(result[offset + 3]),
                                    Integer.parseInt(result[offset + 4]),
                                    Integer.parseInt(result[offset + 5]),
                                    Integer.parseInt(result[offset + 6]),
                                    objectCategories);
                    // Steps past one whole source, 7 + 2 * 8 = 23 tokens, so the second source
                    // starts at offset 24.
                    offset += 7 + 2 * OzoAudioEventParams.AST_NUM_OBJECT_CATEGORIES;
                }
                mEventListener.onAudioSourceTracking(sources);
            } else {
                Log.w(TAG, "onData() unknown event: " + event + " " + value);
            }
        }
    }

    // returns one list of two values per object category, read from the given offset
    private ArrayList<ArrayList<Integer>> createObjectCategories(String[] categories, int offset) {
        ArrayList<ArrayList<Integer>> objectCategories =
                new ArrayList<>(OzoAudioEventParams.AST_NUM_OBJECT_CATEGORIES);
        int index = offset;
        for (int i = 0; i < OzoAudioEventParams.AST_NUM_OBJECT_CATEGORIES; i++) {
            ArrayList<Integer> category = new ArrayList<Integer>();
            category.add(Integer.parseInt(categories[index++]));
            category.add(Integer.parseInt(categories[index++]));
            objectCategories.add(category);
        }
        return objectCategories;
    }

    /**
     * Appends rather than replaces, so calling it twice leaves two "mode=ozoaudio;" sections in
     * the init string; for example uuid "u" with 2 channels adds
     * "mode=ozoaudio;device=u;input-channels=2;".
     */
    public void setInitParameters(String uuid, int inputChannels) {
        mUUIDAvailable = true;
        mInitConfiguration += "mode=ozoaudio;"
                + "device=" + uuid + ";"
                + "input-channels=" + inputChannels + ";";
    }

    /**
     * Requires setInitParameters to have run first, and adds "mode=ls;" after whatever is already
     * in the string.
     */
    public boolean setMonoOutput() {
        if (!mUUIDAvailable) {
            Log.e(TAG, "setMonoOutput(): Device UUID missing: ");
            return false;
        }
        mInitConfiguration += "mode=ls;";
        return true;
    }

    /**
     * The mask is written in decimal, so 3 adds "channelmask=3;". The string is only sent by
     * prepare, so this matters only before it.
     */
    public void setEffectChannelMask(long channelMask) {
        mInitConfiguration += "channelmask=" + channelMask + ";" ;
    }

    /**
     * For example, key "wnr" with value "on" appends "control=wnr=on;".
     */
    private boolean setControlInitParameter(String key, String value) {
        if (mInitialized == true) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }
        String cmd = "control=";
        cmd += key;
        cmd += "=";
        cmd += value;
        cmd += ";";
        mInitConfiguration += cmd;
        return true;
    }

    /**
     * For example, key "zoom" appends "notification=zoom;".
     */
    private boolean setNotificationParameter(String key) {
        if (mInitialized) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }

        String cmd = "notification=";
        cmd += key;
        cmd += ";";
        mInitConfiguration += cmd;
        return true;
    }

    /**
     * Sends a bare "key=value" with no prefix and no trailing semicolon, for example
     * "ns-gain=40.0". A RemoteException propagates to setValue, which catches it.
     */
    private boolean setRuntimeControlParameter(String key, String value)
            throws RemoteException {
        if (mInitialized == false) {
            Log.e(TAG, "Ozo processing not initialized, invalid call");
            return false;
        } else {
            String cmd = "";
            cmd += key;
            cmd += "=";
            cmd += value;
            mCodecProxy.setParameter(cmd);
        }
        return true;
    }

    // IOzoTuneCb, tune listener callback class
    private class OzoTune extends IOzoTuneCb.Stub {
        OzoTune() throws IOException {
            Log.d(TAG, "OzoTune() create.");
        }

        public synchronized String getInterfaceHash() throws RemoteException {
            return "tune-hash";
        }

        public int getInterfaceVersion() {
            return 1;
        }

        public void onTuneData(byte[] recordData) {
            Log.d(TAG, "onTuneData() " + recordData.length + " bytes");
            if (mTuneListener != null) {
                mTuneListener.onTuneAudioData(recordData);
            }
        }

        public void onTuneCtrl(byte[] ctrlData) {
            Log.d(TAG, "onTuneCtrl() " + ctrlData.length + " bytes");
            if (mTuneListener != null) {
                mTuneListener.onTuneCtrlData(ctrlData);
            }
        }
    }

    /**
     * Allowed only before processing is initialized, and only once; the OzoTune constructor
     * declares IOException, so creation sits inside the try.
     */
    private boolean enableTune() {
        try {
            if (mInitialized == true) {
                Log.e(TAG, "Ozo processing already initialized, invalid call");
                return false;
            }
            if (mTune != null) {
                Log.e(TAG, "Tune already enabled");
                return false;
            }
            mTune = new OzoTune();
        } catch (Exception e) {
            Log.e(TAG, "enableTune() failed: ", e);
            return false;
        }
        return true;
    }

    /**
     * Enables tune first when a tune listener exists; if that fails, the configuration is not
     * sent. mInitialized takes the service's answer, so a false reply keeps the object in the init
     * phase.
     */
    public boolean prepare() throws RemoteException {
        if (mInitialized == true) {
            Log.e(TAG, "Ozo processing already initialized, invalid call");
            return false;
        }
        if (mTuneListener != null) {
            if (!enableTune()) {
                return false;
            }
        }
        mInitialized = mService.setOzoConfiguration(mSessionId, mInitConfiguration);
        return mInitialized;
    }

    @Override
    public boolean release() {
        try {
            mService.reset(mSessionId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "release() failed: ", e);
            return false;
        }
    }

    public synchronized String getInterfaceHash() throws RemoteException {
        return "hash";
    }

    public int getInterfaceVersion() {
        return 1;
    }

    /**
     * Builds the instance and connects it to the service; a RemoteException from setup, createId
     * or callback registration propagates to the caller.
     */
    public static OzoAudio create(OzoAudio.EventListener eventlistener) throws RemoteException {
        Log.d(TAG, "OzoAudio create(eventlistener).");
        OzoAudioImpl oai = new OzoAudioImpl();
        oai.setListener(eventlistener);
        return oai;
    }

    public static OzoAudio create(
            OzoAudio.EventListener eventlistener, OzoAudio.TuneListener tlistener)
            throws RemoteException {
        Log.d(TAG, "OzoAudio create(eventlistener, tunelistener).");
        OzoAudioImpl oai = new OzoAudioImpl();
        oai.setListener(eventlistener, tlistener);
        return oai;
    }

    /**
     * The temporary instance has no session and never registers a callback; getPermissions needs
     * only mService.
     */
    public static OzoAudio.Permissions getFeaturePermissions() throws RemoteException {
        // A temporary instance is used only for querying permissions
        // on service level.
        return new OzoAudioImpl().serviceSetup().getPermissions();
    }

    /**
     * Each beam puts its index in front of the payload. For example, beam 1 with setAzimuth(30)
     * sends "1,30.000000" under "focus-azimuth", which before prepare becomes
     * "control=focus-azimuth=1,30.000000;".
     */
    private class AudioZoomImpl implements AudioZoom {
        private int mBeamIndex;

        private AudioZoomImpl(int beamIndex) {
            mBeamIndex = beamIndex;
        }

        public boolean enable() {
            String payload = String.format("%d,%s", mBeamIndex, "on");
            boolean res = setValue(FEAT_FOCUS, payload);
            return res;
        }

        public boolean disable() {
            String payload = String.format("%d,%s", mBeamIndex, "off");
            boolean res = setValue(FEAT_FOCUS, payload);
            return res;
        }

        /**
         * The gain must lie in 0 to 5 inclusive (validateGain); out-of-range values are logged and
         * nothing is sent.
         */
        public boolean setZoom(double gain) {
            if (!DataValidator.validateGain(gain)) {
                return false;
            }
            String payload = String.format("%d,%f", mBeamIndex, gain);
            boolean res = setValue("zoom", payload);
            return res;
        }

        public boolean setAzimuth(double azimuth) {
            if (!DataValidator.validateAzimuth(azimuth)) {
                return false;
            }
            String payload = String.format("%d,%f", mBeamIndex, azimuth);
            boolean res = setValue(FEAT_FOCUSAZIMUTH, payload);
            return res;
        }

        public boolean setElevation(double elevation) {
            if (!DataValidator.validateElevation(elevation)) {
                return false;
            }
            String payload = String.format("%d,%f", mBeamIndex, elevation);
            boolean res = setValue(FEAT_FOCUSELEVATION, payload);
            return res;
        }

        public boolean setWidth(double width) {
            if (!DataValidator.validateWidth(width)) {
                return false;
            }
            String payload = String.format("%d,%f", mBeamIndex, width);
            boolean res = setValue(FEAT_FOCUSWIDTH, payload);
            return res;
        }

        public boolean setHeight(double height) {
            if (!DataValidator.validateHeight(height)) {
                return false;
            }
            String payload = String.format("%d,%f", mBeamIndex, height);
            boolean res = setValue(FEAT_FOCUSHEIGHT, payload);
            return res;
        }
    }

    private class AudioWindscreenImpl implements AudioWindscreen {
        public boolean enable() {
            boolean res = setValue("wnr", "on");
            return res;
        }

        public boolean disable() {
            boolean res = setValue("wnr", "off");
            return res;
        }
    }

    /**
     * Starts in auto mode, so setUserGain is refused until setUserMode succeeds. setAutoMode sets
     * the flag only on success and setUserMode clears it only on success; a failed call leaves the
     * mode unchanged.
     */
    private class AGCImpl implements AGC {
        private boolean mIsAutoMode = false;

        AGCImpl() {
            mIsAutoMode = true;
        }

        public boolean setAutoMode() {
            boolean res = setValue(FEAT_AGC, FEAT_AGC_AUTOMODE);
            mIsAutoMode |= res;
            return res;
        }

        public boolean setUserMode() {
            boolean res = setValue(FEAT_AGC, FEAT_AGC_USERMODE);
            mIsAutoMode &= !res;
            return res;
        }

        /**
         * The gain is formatted with "%f", so 3.5 is sent as "3.500000".
         */
        public boolean setUserGain(double gain) {
            boolean res = false;
            if (!mIsAutoMode) {
                res = setValue(FEAT_AGCUSERGAIN, String.format("%f", gain));
            } else {
                Log.e(TAG, "Unable to set user gain in AGC auto mode");
            }
            return res;
        }
    }

    /**
     * mNoiseReduction holds only the literals "off", "on" or "smart", and the checks below compare
     * it by reference, so it must keep being assigned from those literals. mGain is remembered so
     * that enable can send it again.
     */
    private class AudioNoiseReductionImpl implements AudioNoiseReduction {
        private String mNoiseReduction = "off";
        private double mGain = 0.0;

        /**
         * Only chooses the mode that enable will send; nothing is sent here. It is accepted only
         * while the mode is "off", and disable does not reset the mode.
         */
        public boolean setDefault(boolean intelligent) {
            if (mNoiseReduction != "off") {
                Log.e(TAG, "Default noise suppression already set to " + mNoiseReduction);
                return false;
            }
            mNoiseReduction = intelligent ? "smart" : "on";
            return true;
        }

        /**
         * With no default chosen, it switches to "on". In smart mode it sends the stored gain
         * again after the mode; for example, setDefault(true) and setGain(40) make enable send
         * ns=smart and then ns-gain=40.0.
         */
        public boolean enable() {
            if (mNoiseReduction == "off") {
                mNoiseReduction = "on";
            }
            boolean res = setValue("ns", mNoiseReduction);
            if (res && mNoiseReduction == "smart") {
                res = setGain(mGain);
            }
            return res;
        }

        public boolean disable() {
            boolean res = setValue("ns", "off");
            return res;
        }

        /**
         * Allowed only in smart mode, with a gain of 0 to 100 inclusive. The gain is stored before
         * sending, so a failed send still changes what enable sends later.
         */
        public boolean setGain(double gain) {
            if (mNoiseReduction != "smart") {
                Log.e(TAG, "Intelligent noise reduction not enabled. Current mode is " + mNoiseReduction);
                return false;
            }
            if (gain < 0.0 || gain > 100.0) {
                Log.e(TAG, "Invalid noise suppression gain (range is 0-100): " + gain);
                return false;
            }
            mGain = gain;
            return setValue("ns-gain", Double.toString(mGain));
        }
    }

    /**
     * Sends the "custom" setting as on or off through setValue, so the phase rules above apply.
     */
    private class AudioCustomProcessingImpl implements AudioCustomProcessing {
        public boolean enable() {
            boolean res = setValue("custom", "on");
            return res;
        }

        public boolean disable() {
            boolean res = setValue("custom", "off");
            return res;
        }
    }

    /**
     * Every method validates its arguments where there are any, then goes through setValue.
     * Actions without an argument send "-" as the value.
     */
    private class AudioSourceTrackingImpl implements AudioSourceTracking {
        public boolean enable() {
            boolean res = setValue("ast-mode", "auto");
            return res;
        }

        public boolean disable() {
            boolean res = setValue("ast-mode", "off");
            return res;
        }

        public boolean startTracking(int id) {
            boolean res = setValue("ast-focus-start", Integer.toString(id));
            return res;
        }

        public boolean stopTracking() {
            boolean res = setValue("ast-focus-stop", "-");
            return res;
        }

        public boolean setGain(double gain) {
            if (!DataValidator.validateGain(gain)) {
                return false;
            }
            boolean res = setValue("ast-focus-autogain", Double.toString(gain));
            return res;
        }

        /**
         * Each component must lie in [-1, 1] and the squared length must not exceed 1; for
         * example, (0.8, 0.6, 0.1) gives 1.01 and is rejected.
         */
        public boolean setDeviceOrientation(double x, double y, double z) {
            if (!DataValidator.validateOrientation(x, y, z)) {
                return false;
            }
            String payload = String.format("%f,%f,%f", x, y, z);
            boolean res = setValue("ast-device-orientation", payload);
            return res;
        }

        public boolean setWidth(double width) {
            if (!DataValidator.validateWidth(width)) {
                return false;
            }
            boolean res = setValue("ast-focus-width", Double.toString(width));
            return res;
        }

        public boolean setHeight(double height) {
            if (!DataValidator.validateHeight(height)) {
                return false;
            }
            boolean res = setValue("ast-focus-height", Double.toString(height));
            return res;
        }

        public boolean setMaxSources(int maxSources) {
            if (!DataValidator.validateMaxSources(maxSources)) {
                return false;
            }
            boolean res = setValue("ast-max-sources", Integer.toString(maxSources));
            return res;
        }

        public boolean setCreationSensitivity(double sensitivity) {
            if (!DataValidator.validateCreationSensitivity(sensitivity)) {
                return false;
            }
            boolean res = setValue("ast-creation-sensitivity", Double.toString(sensitivity));
            return res;
        }

        public boolean setRemovalDelay(double delay) {
            if (!DataValidator.validateRemovalDelay(delay)) {
                return false;
            }
            boolean res = setValue("ast-removal-delay", Double.toString(delay));
            return res;
        }

        public boolean setDeactivationDelay(double delay) {
            if (!DataValidator.validateDeactivationDelay(delay)) {
                return false;
            }
            boolean res = setValue("ast-deactivation-delay", Double.toString(delay));
            return res;
        }

        public boolean setSourceStability(double stability) {
            if (!DataValidator.validateSourceStability(stability)) {
                return false;
            }
            boolean res = setValue("ast-source-stability", Double.toString(stability));
            return res;
        }

        public boolean setNoiseTolerance(double tolerance) {
            if (!DataValidator.validateNoiseTolerance(tolerance)) {
                return false;
            }
            boolean res = setValue("ast-noise-tolerance", Double.toString(tolerance));
            return res;
        }

        public boolean resetSources() {
            boolean res = setValue("ast-reset-sources", "-");
            return res;
        }

        public boolean createSource(double azi, double ele, double conf) {
            if (!DataValidator.validateSource(azi, ele, conf)) {
                return false;
            }
            String payload = String.format("%f,%f,%f", azi, ele, conf);
            boolean res = setValue("ast-create-source", payload);
            return res;
        }

        public boolean removeSource(int id) {
            boolean res = setValue("ast-remove-source", Integer.toString(id));
            return res;
        }

        public boolean visualUpdateReady() {
            boolean res = setValue("ast-visual-start", "-");
            return res;
        }

        /**
         * Only azimuth and elevation are checked; the id and confidence are formatted as given,
         * for example "3,10.000000,5.000000,80.000000".
         */
        public boolean visualUpdate(VisualData data) {
            if (!DataValidator.validateAzimuth(data.azimuth) ||
                    !DataValidator.validateElevation(data.elevation)) {
                return false;
            }
            String payload = String.format(
                    "%d,%f,%f,%f",
                    data.id,
                    data.azimuth,
                    data.elevation,
                    data.confidence);
            boolean res = setValue("ast-visual-update", payload);
            return res;
        }
    }

    /**
     * All ranges are inclusive at both ends; a value outside them is logged and the check returns
     * false.
     */
    private static final class DataValidator {
        /**
         * Shared by zoom gain and tracking autogain; both accept 0 to 5, and the log text names
         * zoom in either case.
         */
        public static boolean validateGain(double gain) {
            if (gain < 0.0 || gain > 5.0) {
                Log.e(TAG, "Invalid zoom gain " + gain);
                return false;
            }
            return true;
        }

        /**
         * Accepts -180 to 180 inclusive; used for zoom azimuth, visual updates and created
         * sources.
         */
        public static boolean validateAzimuth(double azimuth) {
            if (azimuth < -180.0 || azimuth > 180.0) {
                Log.e(TAG, "Invalid focus azimuth " + azimuth);
                return false;
            }
            return true;
        }

        public static boolean validateElevation(double elevation) {
            if (elevation < -90.0 || elevation > 90.0) {
                Log.e(TAG, "Invalid focus elevation " + elevation);
                return false;
            }
            return true;
        }

        public static boolean validateWidth(double width) {
            if (width < 0.0 || width > 360.0) {
                Log.e(TAG, "Invalid focus width " + width);
                return false;
            }
            return true;
        }

        public static boolean validateHeight(double height) {
            if (height < 0.0 || height > 180.0) {
                Log.e(TAG, "Invalid focus height " + height);
                return false;
            }
            return true;
        }

        /**
         * Checks every condition and logs each failure instead of stopping at the first one, so a
         * single call can log several problems.
         */
        public static boolean validateOrientation(double x, double y, double z) {
            boolean res = true;
            if (x < -1.0 || x > 1.0) {
                Log.e(TAG, "Invalid device orientation x " + x);
                res = false;
            }
            if (y < -1.0 || y > 1.0) {
                Log.e(TAG, "Invalid device orientation y " + y);
                res = false;
            }
            if (z < -1.0 || z > 1.0) {
                Log.e(TAG, "Invalid device orientation z " + z);
                res = false;
            }
            if (x * x + y * y + z * z > 1.0) {
                Log.e(TAG, "Invalid orientation x^2+y^2+z^2 > 1.0");
                res = false;
            }
            return res;
        }

        /**
         * Accepts 1 to 100; zero is rejected.
         */
        public static boolean validateMaxSources(int maxSources) {
            if (maxSources < 1 || maxSources > 100) {
                Log.e(TAG, "Invalid max sources " + maxSources);
                return false;
            }
            return true;
        }

        public static boolean validateCreationSensitivity(double sensitivity) {
            if (sensitivity < -5.0 || sensitivity > 5.0) {
                Log.e(TAG, "Invalid source creation sensitivity " + sensitivity);
                return false;
            }
            return true;
        }

        /**
         * Only a lower bound is checked, so any delay of 0 or more is accepted.
         */
        public static boolean validateRemovalDelay(double delay) {
            if (delay < 0.0) {
                Log.e(TAG, "Invalid source removal delay " + delay);
                return false;
            }
            return true;
        }

        public static boolean validateDeactivationDelay(double delay) {
            if (delay < 0.0) {
                Log.e(TAG, "Invalid source deactivation delay " + delay);
                return false;
            }
            return true;
        }

        public static boolean validateSourceStability(double stability) {
            if (stability < -5.0 || stability > 5.0) {
                Log.e(TAG, "Invalid source stability " + stability);
                return false;
            }
            return true;
        }

        public static boolean validateNoiseTolerance(double tolerance) {
            if (tolerance < -5.0 || tolerance > 5.0) {
                Log.e(TAG, "Invalid source noise tolerance " + tolerance);
                return false;
            }
            return true;
        }

        /**
         * The && skips the elevation check, and its log, when azimuth already fails. Confidence
         * must lie in 0 to 100 and is always checked.
         */
        public static boolean validateSource(double azimuth, double elevation, double confidence) {
            boolean res = validateAzimuth(azimuth) && validateElevation(elevation);
            if (confidence < 0.0 || confidence > 100.0) {
                Log.e(TAG, "Invalid source direction confidence " + confidence);
                res = false;
            }
            return res;
        }
    }
}
