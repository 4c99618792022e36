/*
 * Describes a haptic effect and flattens it into an int array that travels in a Parcel. There are
 * four ways to build one: the builder (create() plus addPrimitive and addParameter),
 * create(String, float) for a JSON event and curve list, create(String) for HE JSON, and
 * create(int[]) for already serialized data. The system property read into vhapticVersion picks
 * both the parsing path in create(String) and the array layout in encapsulate(). writeToParcel
 * writes a token, the encapsulate() array, mLoop and mInterval. CREATOR reads them back through
 * the array constructor, so a received instance holds only the flat array. scale() and resolve()
 * change globalIntensity, so they must run before encapsulate() to reach the output.
 */
package android.os;

import android.annotation.FloatRange;
import android.annotation.NonNull;
import android.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicEffect extends CombinedVibration implements Parcelable {
    public static final String TAG = "DynamicEffect";
    private static final boolean DEBUG = true;

    private static final int VERSION_MIHAPTIC = 0;
    private static final int VERSION_VHAPTIC = 1;
    private static final int PARCEL_TOKEN_DYNAMIC = 5;

    public static final int INTENSITY = 0;
    public static final int SHARPNESS = 1;
    private static final int CONTINUOUS = 1;
    private static final int TRANSIENT = 0;

    /**
     * VERSION_MIHAPTIC for builder and create(String, float) instances, VERSION_VHAPTIC for those
     * built by create(String) or create(int[]); encapsulate() writes it into the output and uses
     * it to pick a layout.
     */
    public int version;
    public ArrayList<PrimitiveEffect> mEffects;
    public ArrayList<Curve> mGlobalCurve;
    /**
     * mLoop and mInterval are only set by the array constructor and are written to the parcel
     * after the array, in the order CREATOR reads them.
     */
    public int mLoop = 0;
    public int mInterval = 0;
    /**
     * globalIntensity starts at 100 and globalSharpness at 50; both go into the header of every
     * encapsulated array, and scale() and resolve() rewrite globalIntensity.
     */
    public int globalIntensity = 100;
    public int globalSharpness = 50;

    private static final String EVENT_KEY_EVENT = "Event";

    private static final String EVENT_KEY_DURATION = "Duration";
    private static final String EVENT_KEY_RELATIVE_TIME = "RelativeTime";
    private static final String EVENT_KEY_HE_PARAMETERS = "Parameters";
    private static final String EVENT_KEY_HE_TYPE = "Type";
    private static final String EVENT_KEY_HE_INTENSITY = "Intensity";
    private static final String EVENT_KEY_HE_FREQUENCY = "Frequency";
    private static final String EVENT_KEY_HE_CURVE = "Curve";
    private static final String EVENT_KEY_HE_CURVE_POINT_TIME = "Time";
    private static final String HE_VERSION_KEY = "Version";
    private static final String HE_META_DATA_KEY = "Metadata";

    private static final String EVENT_TYPE_HE_CONTINUOUS_NAME = "continuous";
    private static final String EVENT_TYPE_HE_TRANSIENT_NAME = "transient";

    private static final String PATTERN_KEY_PATTERN = "Pattern";
    private static final String PATTERN_KEY_EVENT_VIB_ID = "Index";
    private static final String PATTERN_KEY_PATTERN_LIST = "PatternList";
    private static final String PATTERN_KEY_PATTERN_ABS_TIME = "AbsoluteTime";

    /**
     * Limits checked by the HE parsers: event relative time up to 50000, continuous duration up to
     * 5000, and 4 to 16 curve points and at most 16 events per pattern, all inclusive.
     */
    private static final int MAX_PATERN_LAST_TIME = 50000;
    private static final int MAX_PATERN_EVENT_LAST_TIME = 5000;
    private static final int MAX_POINT_COUNT = 16;
    private static final int MAX_EVENT_COUNT = 16;
    /**
     * Type codes stored in each HE event's mType, chosen by the event's "Type" string.
     */
    private static final int TRANSIENT_EVENT = 0x1001;
    private static final int CONTINUOUS_EVENT = 0x1000;

    private static final int MAX_INTENSITY = 100;
    private static final int MAX_FREQ = 100;

    /**
     * Read once when the class loads, defaulting to "1.0"; only "1.0" and "2.0" lead to a parsing
     * branch in create(String) or a layout in encapsulate().
     */
    private static String vhapticVersion = SystemProperties.get("sys.haptic.dynamiceffect.richtap.version", "1.0");

    /**
     * patternHeInfo holds the serialized HE data from create(String) or create(int[]);
     * encapsulated holds either the array received from a parcel or the last legacy-layout array
     * built by encapsulate().
     */
    private int[] patternHeInfo = null;
    private int[] encapsulated = null;
    /**
     * Shared across instances so that each HE serialization in this process gets a new sequence
     * number.
     */
    private static AtomicInteger mSeq = new AtomicInteger();

    public String toString()
    {
        return TAG;
    }

    /**
     * Starts with empty effect and curve lists, which every builder and parser path fills; the
     * array constructor below leaves both lists null.
     */
    private DynamicEffect(int version) {
        this.version = version;
        this.mEffects = new ArrayList<PrimitiveEffect>();
        this.mGlobalCurve = new ArrayList<Curve>();
    }

    /**
     * Used by CREATOR: it keeps the received array as is, and because mEffects stays null,
     * encapsulate() returns that array unchanged.
     */
    public DynamicEffect(int[] encapsulated, int loop, int interval)
    {
        this.encapsulated = encapsulated;
        this.mLoop = loop;
        this.mInterval = interval;
    }

    /**
     * Scales intensity and sharpness by 100 and uses duration -1 to mark a transient; the relative
     * time stays 0 until addPrimitive sets it.
     */
    public static @NonNull PrimitiveEffect createTransient(@FloatRange(from=0.0f,to=100f) float intensity,
                                                    @FloatRange(from=0.0f,to=100f)float sharpness) {
        return new PrimitiveEffect(TRANSIENT, 0, (int) (intensity * 100), (int) (sharpness * 100), -1);
    }

    /**
     * Intensity and sharpness are scaled by 100 and the duration in seconds is turned into
     * milliseconds, so createContinuous(0.5, 0.3, 2.0) stores 50, 30 and 2000.
     */
    public static @NonNull PrimitiveEffect createContinuous(@FloatRange(from=0.0f,to=100f) float intensity,
                                                     @FloatRange(from=0.0f,to=100f)float sharpness,
                                                     @FloatRange(from=0.0f,to=5.0f)float duration) {
        return new PrimitiveEffect(CONTINUOUS, 0, (int) (intensity * 100), (int) (sharpness * 100), (int) (duration * 1000));
    }

    /**
     * A null effect is logged and skipped, which lets parser results be passed straight in.
     */
    public @NonNull DynamicEffect addPrimitive(float time, PrimitiveEffect effect) {
        if (effect == null) {
            Log.d(TAG, String.format("fail to add Primitive, time : %f", time));
            return this;
        }
        // Seconds are turned into truncated milliseconds, so 0.25 becomes 250, and any earlier
        // relative time on the same object is overwritten.
        effect.mRelativeTime = (int) (time * 1000);
        this.mEffects.add(effect);
        return this;
    }

    /**
     * A null parameter, for example from a failed parseParameter, is logged and ignored; otherwise
     * its curve becomes a global curve starting at time milliseconds.
     */
    public @NonNull DynamicEffect addParameter(float time, Parameter param) {
        if (param == null) {
            Log.d(TAG, String.format("fail to add global parameter, time : %f", time));
            return this;
        }
        param.mCurve.mRelativeTime = (int) (time * 1000);
        this.mGlobalCurve.add(param.mCurve);
        return this;
    }

    /**
     * values must have at least as many entries as timings, or indexing throws; extra values are
     * ignored. With timings {0, 0.1} and values {0, 0.8}, the curve holds times 0 and 100 ms and
     * values 0 and 80.
     */
    public @NonNull static Parameter createParameter(int type, @NonNull float[] timings, @NonNull float[] values) {
        ArrayList<Integer> timingsInt = new ArrayList<Integer>();
        ArrayList<Integer> valuesInt = new ArrayList<Integer>();

        for (int i = 0; i < timings.length; i++) {
            timingsInt.add((int) (timings[i] * 1000));
            valuesInt.add((int) (values[i] * 100));
        }
        Curve curve = new DynamicEffect.Curve(type, 0, timingsInt, valuesInt);
        return new Parameter(curve);
    }

    /**
     * Returns an empty builder-style effect in the legacy version, ready for addPrimitive and
     * addParameter.
     */
    public static @NonNull DynamicEffect create() {
        return new DynamicEffect(VERSION_MIHAPTIC);
    }

    public void clear() {
        this.mEffects.clear();
        this.mGlobalCurve.clear();
    }

    /**
     * Both bounds are inclusive, so between(16, 0, MAX_EVENT_COUNT) passes and 17 fails.
     */
    private static boolean between(int value, int min, int max) {
        return (value >= min && value <= max);
    }

    /**
     * Turns one "Event" object into a primitive; parameters it does not recognise are ignored, and
     * missing ones stay 0, except sustained, which stays -1.
     */
    private static PrimitiveEffect parsePrimitive(JSONObject event) {
        PrimitiveEffect ret = null;
        String eventType;
        float intensity = 0;
        float sharpness = 0;
        float attackTime = 0;
        float decayTime = 0;
        float releaseTime = 0;
        float sustained = -1;

        try {
            eventType = event.getString("EventType");

            JSONArray parameters = event.getJSONArray("EventParameters");
            for (int j = 0; j < parameters.length(); j++) {
                JSONObject parameter = parameters.getJSONObject(j);
                String parameterId = parameter.getString("ParameterID");
                float value = (float) parameter.getDouble("ParameterValue");
                if ("HapticIntensity".equals(parameterId)) {
                    intensity = value;
                } else if ("HapticSharpness".equals(parameterId)) {
                    sharpness = value;
                } else if ("AttackTime".equals(parameterId)) {
                    attackTime = value;
                } else if ("DecayTime".equals(parameterId)) {
                    decayTime = value;
                } else if ("ReleaseTime".equals(parameterId)) {
                    releaseTime = value;
                } else if ("Sustained".equals(parameterId)) {
                    sustained = value;
                }
            }

            // sustained decides the envelope: above 0 it adds an attack, hold and release
            // intensity curve over duration plus release; between -1 and 0 it adds an attack and
            // decay curve; left at -1 it adds no curve. With duration 1.0, attack 0.1, release
            // 0.2, sustained 1 and intensity 0.8, the effect lasts 1200 ms with points 0, 100,
            // 1000 and 1200 ms at 0, 80, 80 and 0.
            if (eventType.equals("HapticContinuous")) {
                float duration = (float) event.getDouble("EventDuration");
                if (sustained > 0) {
                    float sustainedDuration = duration + releaseTime;
                    ret = DynamicEffect.createContinuous(intensity, sharpness, sustainedDuration);
                    DynamicEffect.Parameter param = DynamicEffect.createParameter(DynamicEffect.INTENSITY,
                            new float[]{0, attackTime, duration, duration + releaseTime}, new float[]{0, intensity, intensity, 0});
                    // This is PrimitiveEffect.addParameter, so the envelope goes into the
                    // primitive's own curves, not into the global ones.
                    ret.addParameter(param);
                } else if (sustained > -1) {
                    ret = DynamicEffect.createContinuous(intensity, sharpness, duration);
                    DynamicEffect.Parameter param = DynamicEffect.createParameter(DynamicEffect.INTENSITY,
                            new float[]{0, attackTime, decayTime}, new float[]{0, intensity, 0});
                    ret.addParameter(param);
                } else {
                    ret = DynamicEffect.createContinuous(intensity, sharpness, duration);
                }
            } else if (eventType.equals("HapticTransient")) {
                ret = DynamicEffect.createTransient(intensity, sharpness);
            }
        } catch (Exception e) {
            Log.d(TAG, "parse json fail");
            return ret;
        }

        return ret;
    }

    /**
     * Only the intensity and sharpness control IDs give a Parameter; any other ID, or any JSON
     * error, returns null, which addParameter ignores.
     */
    private static Parameter parseParameter(JSONObject curve) {
        try {
            String id = curve.getString("ParameterID");
            JSONArray points = curve.getJSONArray("ParameterCurveControlPoints");
            float[] timings = new float[points.length()];
            float[] values = new float[points.length()];
            for (int i = 0; i < points.length(); i++) {
                timings[i] = (float) points.getJSONObject(i).getDouble("Time");
                values[i] = (float) points.getJSONObject(i).getDouble("ParameterValue");
            }

            if ("HapticIntensityControl".equals(id)) {
                return DynamicEffect.createParameter(DynamicEffect.INTENSITY, timings, values);
            } else if ("HapticSharpnessControl".equals(id)) {
                return DynamicEffect.createParameter(DynamicEffect.SHARPNESS, timings, values);
            }

        } catch (Exception e) {
            Log.e(TAG, "parse json fail");
            return null;
        }

        return null;
    }

    /**
     * The input is a JSON array whose entries hold either an "Event" or a "ParameterCurve", each
     * with a "Time" in seconds; entries with neither are skipped, and any parse error returns null
     * instead of a partial effect.
     */
    public static @Nullable DynamicEffect create(String value, float intensity) {
        try {
            DynamicEffect ret = new DynamicEffect(VERSION_MIHAPTIC);
            JSONArray patterns = new JSONArray(value);
            for (int i = 0; i < patterns.length(); i++) {
                JSONObject pattern = patterns.getJSONObject(i);

                if (pattern.has("Event")) {
                    float time = (float) pattern.getJSONObject("Event").getDouble("Time");
                    ret.addPrimitive(time, parsePrimitive(pattern.getJSONObject("Event")));

                } else if (pattern.has("ParameterCurve")) {
                    float time = (float) pattern.getJSONObject("ParameterCurve").getDouble("Time");
                    ret.addParameter(time, parseParameter(pattern.getJSONObject("ParameterCurve")));
                }
            }
            // A global intensity curve with a single point at time 0 is always appended last, with
            // the intensity scaled by 100, so 1.0 gives a value of 100.
            ret.addParameter(0, DynamicEffect.createParameter(DynamicEffect.INTENSITY, new float[]{0}, new float[]{intensity}));
            return ret;
        } catch (Exception ex) {
            Log.e(TAG, "parse json array error");
            return null;
        }
    }

    /**
     * Lays out a four-int header (version, pid, seq, pattern count) and then each pattern's data
     * in list order. The array size comes from the lengths the patterns report, so each generated
     * block must be exactly that long for the copies to fit.
     */
    private static int[] generateSerializationDataHe(int version,
                                                     int pid,
                                                     int seq,
                                                     Pattern[] patternList) {
        int totalLen = 0;
        int offset = 4;

        for (Pattern patternTmp : patternList) {
            totalLen += patternTmp.getPatternDataLen();
        }

        int[] data = new int[offset + totalLen];
        Arrays.fill(data, 0);

        data[0] = version;
        data[1] = pid;
        data[2] = seq;
        data[3] = patternList.length;

        int ind = 0;
        for (Pattern patternTmp : patternList) {
            // Each pattern is told its position in the list, starting from 0.
            int[] patternData = patternTmp.generateSerializationPatternData(ind);

            int patternLen = patternData.length;
            System.arraycopy(patternData, 0, data, offset, patternLen);
            offset += patternLen;
            ind++;
        }

        return data;
    }

    /**
     * Parses HE version 1 JSON, a single "Pattern" event list, into one pattern at relative time
     * 0. Each rule failure is logged and returns null, and any JSON exception also returns null.
     */
    private static int[] getSerializationDataHe_1_0(String pattern,
                                                    int pid,
                                                    int seq) {
        try {
            JSONObject jsonObject = new JSONObject(pattern);

            JSONArray eventArray = jsonObject.getJSONArray(PATTERN_KEY_PATTERN);

            Pattern[] patternList = new Pattern[1];
            Pattern pattern0 = new Pattern();

            pattern0.mRelativeTime = 0;
            int eventNum = eventArray.length();
            pattern0.mEvent = new Event[eventNum];
            // The event array is sized before this check, so a count above 16 is rejected only
            // after the allocation.
            if (!between(eventNum, 0, MAX_EVENT_COUNT)) {
                Log.e(TAG, "Bad event num in pattern: " + 0);
                return null;
            }
            int eventTimeLast = 0;
            for (int j = 0; j < eventNum; j++) {
                JSONObject paramTemp= eventArray.getJSONObject(j);

                JSONObject eventTemp = paramTemp.getJSONObject(EVENT_KEY_EVENT);

                int eventTypeTmp;

                String name = eventTemp.getString(EVENT_KEY_HE_TYPE);

                if (TextUtils.equals(EVENT_TYPE_HE_CONTINUOUS_NAME, name)) {
                    eventTypeTmp = CONTINUOUS_EVENT;
                    pattern0.mEvent[j] = new ContinuousEvent();
                } else if (TextUtils.equals(EVENT_TYPE_HE_TRANSIENT_NAME, name)) {
                    eventTypeTmp = TRANSIENT_EVENT;
                    pattern0.mEvent[j] = new TransientEvent();
                } else {
                    Log.e(TAG, "Bad event type in pattern:" + 0
                            + " in event:" + j);
                    return null;
                }

                // Version 1 has no per-event index, so every event gets vibrator id 0.
                pattern0.mEvent[j].mVibId = (byte) 0;

                if (!eventTemp.has(EVENT_KEY_RELATIVE_TIME)) {
                    Log.e(TAG, "Bad event relative time in pattern:" + 0
                            + " in event:" + j);
                    return null;
                }

                int eventTime = eventTemp.getInt(EVENT_KEY_RELATIVE_TIME);
                // Event times may repeat but must not decrease: 100 followed by 100 passes, 100
                // followed by 90 fails.
                if (j > 0 && eventTime < eventTimeLast) {
                    Log.e(TAG, "Bad event relative time in pattern:" + 0
                            + " in event:" + j);
                    return null;
                }
                eventTimeLast = eventTime;
                if (!between(eventTimeLast, 0, MAX_PATERN_LAST_TIME)) {
                    Log.e(TAG, "Bad event relative time in pattern:" + 0
                            + " in event:" + j);
                    Log.e(TAG, "relativeTime must between 0 and 50000");
                    return null;
                }

                JSONObject parametersObject = eventTemp.getJSONObject(EVENT_KEY_HE_PARAMETERS);
                int eventIntensityTmp = parametersObject.getInt(EVENT_KEY_HE_INTENSITY);
                int eventFrequencyTmp = parametersObject.getInt(EVENT_KEY_HE_FREQUENCY);
                // Event-level intensity and frequency accept -50 through 150 inclusive here,
                // unlike the 0 to 100 range the legacy parser in create(String) enforces.
                if (!between(eventIntensityTmp, -50, 150) ||
                        !between(eventFrequencyTmp, -50, 150)) {
                    Log.e(TAG, "Bad intensity or frequency in pattern:" + 0
                            + " in event:" + j);
                    return null;
                }

                pattern0.mEvent[j].mType = eventTypeTmp;
                pattern0.mEvent[j].mRelativeTime = eventTimeLast;
                pattern0.mEvent[j].mIntensity = eventIntensityTmp;
                pattern0.mEvent[j].mFreq = eventFrequencyTmp;

                if (CONTINUOUS_EVENT == eventTypeTmp) {
                    int eventDurationTmp = eventTemp.getInt(EVENT_KEY_DURATION);
                    if (!between(eventDurationTmp,
                            0, MAX_PATERN_EVENT_LAST_TIME)) {
                        Log.e(TAG, "Bad duration in pattern:" + 0
                                + " in event:" + j);
                        Log.e(TAG, "duration must be less than 5000");
                        return null;
                    }
                    pattern0.mEvent[j].mDuration = eventDurationTmp;

                    JSONArray curve = parametersObject.getJSONArray(EVENT_KEY_HE_CURVE);
                    ((ContinuousEvent)(pattern0.mEvent[j])).mPointNum =
                            (byte) curve.length();

                    // The count was already stored as a byte before this check, so the check is
                    // the one that keeps the count between 4 and 16.
                    if (!between(curve.length(), 4, MAX_POINT_COUNT)) {
                        Log.e(TAG, "Bad point num in pattern:" + 0
                                + " in event:" + j);
                        return null;
                    }
                    Point[] pointArray = new Point[curve.length()];
                    int pointTimeLast = -1;
                    int pointTimeEndTmp = 0;
                    for (int k = 0; k < curve.length(); k++) {
                        JSONObject curveObject = curve.getJSONObject(k);
                        pointArray[k] = new Point();
                        int pointTimeTmp = curveObject.getInt(EVENT_KEY_HE_CURVE_POINT_TIME);
                        // Point intensities are JSON fractions scaled by 100 and truncated, so 0.5
                        // becomes 50; point frequencies are stored as given.
                        int pointIntensityTmp  = (int)(curveObject.getDouble(EVENT_KEY_HE_INTENSITY) * 100);
                        int pointFreqTmp  = curveObject.getInt(EVENT_KEY_HE_FREQUENCY);
                        if (k == 0) {
                            if (pointTimeTmp != 0) {
                                Log.e(TAG, "Bad point start time in pattern:" + 0
                                        + " in event:" + j);
                                return null;
                            }
                        } else {
                            if (pointTimeTmp < pointTimeLast) {
                                Log.e(TAG, "Bad point time in pattern:" + 0
                                        + " in event:" + j + " in point:" + k);
                                return null;
                            }
                        }
                        pointTimeLast = pointTimeTmp;

                        pointArray[k].mTime = pointTimeTmp;
                        pointArray[k].mIntensity = pointIntensityTmp;
                        pointArray[k].mFreq = pointFreqTmp;
                        pointTimeEndTmp = pointTimeTmp;
                    }
                    // The last point must land exactly on the event's duration: a 200 ms event
                    // needs its final point at Time 200.
                    if (pointTimeEndTmp != eventDurationTmp) {
                        Log.e(TAG, "Bad point end time in pattern:" + 0
                                + " in event:" + j);
                        return null;
                    }
                    ((ContinuousEvent)(pattern0.mEvent[j])).mPoint = pointArray;
                }
            }

            patternList[0] = pattern0;

            // The header version written is 2 for both HE input versions.
            return generateSerializationDataHe(2, pid, seq, patternList);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parses HE version 2 JSON, a "PatternList" whose entries each carry an AbsoluteTime and an
     * event list, checking the same per-event rules as the version 1 parser and also the order of
     * the patterns.
     */
    private static int[] getSerializationDataHe_2_0(String pattern,
                                                    int pid,
                                                    int seq) {
        try {
            // durationLast tracks the latest event end seen in earlier patterns: RelativeTime plus
            // Duration for continuous events, and RelativeTime alone for transient ones.
            int durationLast = 0;
            JSONObject jsonObject = new JSONObject(pattern);

            JSONArray patternArray = jsonObject.getJSONArray(PATTERN_KEY_PATTERN_LIST);

            int patternNum = patternArray.length();
            Pattern[] patternList = new Pattern[patternNum];
            for (int i = 0; i < patternNum; i++) {
                Pattern pattern0 = new Pattern();
                JSONObject paramTemp= patternArray.getJSONObject(i);

                int relativeTime = paramTemp.getInt(PATTERN_KEY_PATTERN_ABS_TIME);
                pattern0.mRelativeTime = relativeTime;
                // A pattern may not start before that end. If pattern 0 has a continuous event at
                // 100 lasting 200, durationLast is 300, so pattern 1 is rejected at AbsoluteTime
                // 250 and accepted at 300.
                if (i > 0 && relativeTime < durationLast) {
                    Log.e(TAG, "Bad pattern relative time in pattern:" + i);
                    return null;
                }
                JSONArray eventArray = paramTemp.getJSONArray(PATTERN_KEY_PATTERN);

                int eventNum = eventArray.length();
                pattern0.mEvent = new Event[eventNum];
                if (!between(eventNum, 0, MAX_EVENT_COUNT)) {
                    Log.e(TAG, "Bad event num in pattern:" + i);
                    return null;
                }
                int eventTimeLast = 0;
                for (int j = 0; j < eventNum; j++) {
                    JSONObject paramTemp2 = eventArray.getJSONObject(j);

                    JSONObject eventTemp = paramTemp2.getJSONObject(EVENT_KEY_EVENT);

                    int eventTypeTmp;

                    String name = eventTemp.getString(EVENT_KEY_HE_TYPE);

                    if (TextUtils.equals(EVENT_TYPE_HE_CONTINUOUS_NAME, name)) {
                        eventTypeTmp = CONTINUOUS_EVENT;
                        pattern0.mEvent[j] = new ContinuousEvent();
                    } else if (TextUtils.equals(EVENT_TYPE_HE_TRANSIENT_NAME, name)) {
                        eventTypeTmp = TRANSIENT_EVENT;
                        pattern0.mEvent[j] = new TransientEvent();
                    } else {
                        Log.e(TAG, "Bad event type in pattern:" + i
                                + " in event:" + j);
                        return null;
                    }

                    // Unlike version 1, each event's vibrator id comes from its "Index" field,
                    // truncated to a byte.
                    pattern0.mEvent[j].mVibId = (byte) eventTemp.getInt(PATTERN_KEY_EVENT_VIB_ID);

                    if (!eventTemp.has(EVENT_KEY_RELATIVE_TIME)) {
                        Log.e(TAG, "Bad event relative time in pattern:" + i
                                + " in event:" + j);
                        return null;
                    }
                    int eventTime = eventTemp.getInt(EVENT_KEY_RELATIVE_TIME);
                    if (j > 0 && eventTime < eventTimeLast) {
                        Log.e(TAG, "Bad event relative time in pattern:" + i
                                + " in event:" + j);
                        return null;
                    }
                    eventTimeLast = eventTime;
                    if (!between(eventTimeLast, 0, MAX_PATERN_LAST_TIME)) {
                        Log.e(TAG, "Bad event relative time in pattern:" + i
                                + " in event:" + j);
                        Log.e(TAG, "relativeTime must between 0 and 50000");
                        return null;
                    }

                    JSONObject parametersObject = eventTemp.getJSONObject(EVENT_KEY_HE_PARAMETERS);
                    int eventIntensityTmp = parametersObject.getInt(EVENT_KEY_HE_INTENSITY);
                    int eventFrequencyTmp = parametersObject.getInt(EVENT_KEY_HE_FREQUENCY);
                    if (!between(eventIntensityTmp, -50, 150) ||
                            !between(eventFrequencyTmp, -50, 150)) {
                        Log.e(TAG, "Bad intensity or frequency in pattern:" + i
                                + " in event:" + j);
                        return null;
                    }

                    pattern0.mEvent[j].mType = eventTypeTmp;
                    pattern0.mEvent[j].mRelativeTime = eventTimeLast;
                    pattern0.mEvent[j].mIntensity = eventIntensityTmp;
                    pattern0.mEvent[j].mFreq = eventFrequencyTmp;

                    if (CONTINUOUS_EVENT == eventTypeTmp) {
                        int eventDurationTmp = eventTemp.getInt(EVENT_KEY_DURATION);
                        if (!between(eventDurationTmp, 0, MAX_PATERN_EVENT_LAST_TIME)) {
                            Log.e(TAG, "Bad duration in pattern:" + i
                                    + " in event:" + j);
                            Log.e(TAG, "duration must be less than 5000");
                            return null;
                        }
                        pattern0.mEvent[j].mDuration = eventDurationTmp;

                        // Updated as soon as the duration passes its check, before the curve is
                        // validated; the point checks below follow the same rules as in version 1.
                        if (durationLast < eventTimeLast + eventDurationTmp) {
                            durationLast = eventTimeLast + eventDurationTmp;
                        }
                        JSONArray curve = parametersObject.getJSONArray(EVENT_KEY_HE_CURVE);
                        ((ContinuousEvent) (pattern0.mEvent[j])).mPointNum = (byte) curve.length();

                        if (!between(curve.length(), 4, MAX_POINT_COUNT)) {
                            Log.e(TAG, "Bad point num in pattern:" + i
                                    + " in event:" + j);
                            return null;
                        }
                        Point[] pointArray = new Point[curve.length()];
                        int pointTimeLast = -1;
                        int pointTimeEndTmp = 0;
                        for (int k = 0; k < curve.length(); k++) {
                            JSONObject curveObject = curve.getJSONObject(k);
                            pointArray[k] = new Point();
                            int pointTimeTmp = curveObject.getInt(EVENT_KEY_HE_CURVE_POINT_TIME);
                            int pointIntensityTmp = (int) (curveObject.getDouble(EVENT_KEY_HE_INTENSITY) * 100);
                            int pointFreqTmp = curveObject.getInt(EVENT_KEY_HE_FREQUENCY);
                            if (k == 0) {
                                if (pointTimeTmp != 0) {
                                    Log.e(TAG, "Bad point start time in pattern:" + i
                                            + " in event:" + j);
                                    return null;
                                }
                            } else {
                                if (pointTimeTmp < pointTimeLast) {
                                    Log.e(TAG, "Bad point time in pattern:" + i
                                            + " in event:" + j + " in point:" + k);
                                    return null;
                                }
                            }
                            pointTimeLast = pointTimeTmp;

                            pointArray[k].mTime = pointTimeTmp;
                            pointArray[k].mIntensity = pointIntensityTmp;
                            pointArray[k].mFreq = pointFreqTmp;
                            pointTimeEndTmp = pointTimeTmp;
                        }
                        if (pointTimeEndTmp != eventDurationTmp) {
                            Log.e(TAG, "Bad point end time in pattern:" + i
                                    + " in event:" + j);
                            return null;
                        }
                        ((ContinuousEvent) (pattern0.mEvent[j])).mPoint = pointArray;
                    } else  if (TRANSIENT_EVENT == eventTypeTmp) {
                        if (durationLast < eventTimeLast) {
                            durationLast = eventTimeLast;
                        }
                    }
                }
                patternList[i] = pattern0;
            }

            return generateSerializationDataHe(2, pid, seq, patternList);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The system property picks the path. Under "1.0" the JSON becomes legacy primitives in
     * mEffects. Under "2.0" it becomes serialized HE data in patternHeInfo. Under any other value
     * an empty effect is returned.
     */
    public static @Nullable DynamicEffect create(String value) {
        DynamicEffect ret = new DynamicEffect(VERSION_VHAPTIC);
        if ("1.0".equals(vhapticVersion)) {
            Log.d("PatternHeImpl", "vhapticVersion is 1");
            try {
                JSONObject jsonObj = new JSONObject(value);

                JSONObject metaData = jsonObj.getJSONObject(HE_META_DATA_KEY);
                int he_version = metaData.getInt(HE_VERSION_KEY);
                // Rejection here, like the other checks in this branch, returns the effect as
                // built so far rather than null, so callers can get an effect with fewer
                // primitives or none.
                if (he_version == 2) {
                    Log.e("PatternHeImpl", "vhapticVersion is 1, not support heversion 2");
                    return ret;
                }
                JSONArray jsonArray = jsonObj.getJSONArray("Pattern");
                int numOfPattern = jsonArray.length();

                PrimitiveEffect effect = null;
                for (int i = 0; i < numOfPattern; i++) {
                    JSONObject pattern = jsonArray.getJSONObject(i);
                    JSONObject event = pattern.getJSONObject("Event");

                    String type = event.getString("Type");
                    int typeCode;
                    if ("continuous".equals(type)) {
                        typeCode = 1;
                    } else if ("transient".equals(type)) {
                        typeCode = 0;
                    } else {
                        Log.e("PatternHeImpl", "haven't get type value");
                        return ret;
                    }
                    int relativeTime;

                    // A missing RelativeTime defaults to 400 ms per event index, so the third
                    // event (i = 2) starts at 800.
                    if (!event.has("RelativeTime")) {
                        Log.e("PatternHeImpl", "event:" + i +" don't have relativeTime parameters,set default:" + (i * 400));
                        relativeTime = i * 400;
                    } else {
                        relativeTime = event.getInt("RelativeTime");
                    }

                    if (!between(relativeTime, 0, 50000)) {
                        Log.e("PatternHeImpl", "relativeTime must between 0 and 50000");
                        return ret;
                    }

                    JSONObject parameters = event.getJSONObject("Parameters");
                    int intensity = parameters.getInt("Intensity");
                    int frequency = parameters.getInt("Frequency");
                    if (!between(intensity, 0, 100) || !between(frequency, 0, 100)) {
                        Log.e("PatternHeImpl", "intensity or frequency must between 0 and 100");
                        return ret;
                    }
                    if (1 == typeCode) {
                        int duration;

                        if (!event.has("Duration")) {
                            Log.e("PatternHeImpl", "event:" + i +" don't have duration parameters,set default:0");
                            duration = 0;
                        } else {
                            duration = event.getInt("Duration");
                        }

                        if (!between(duration, 0, 5000)) {
                            Log.e("PatternHeImpl", "duration must be less than 5000");
                            return ret;
                        }


                        // The HE frequency is stored in the sharpness slot of the primitive.
                        effect = new PrimitiveEffect(1, relativeTime, intensity, frequency, duration);
                        JSONArray jsonArray1 = parameters.getJSONArray("Curve");
                        ArrayList<Integer> intensityTimings = new ArrayList();
                        ArrayList<Integer> intensityValues = new ArrayList();
                        ArrayList<Integer> freqTimings = new ArrayList();
                        ArrayList<Integer> freqValues = new ArrayList();
                        // Points are split by key: a point with "Intensity" joins the intensity
                        // curve, with the value scaled by 100; a point with "Frequency" joins the
                        // frequency curve; a point with both joins both.
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject object = jsonArray1.getJSONObject(j);
                            int timing = object.getInt("Time");
                            if (object.has("Intensity")) {
                                intensityTimings.add(timing);
                                intensityValues.add((int) (object.getDouble("Intensity") * 100));
                            }
                            if (object.has("Frequency")) {
                                freqTimings.add(timing);
                                freqValues.add(object.getInt("Frequency"));
                            }
                        }

                        // Both curves are always attached, even when one has no points; types 0
                        // and 1 match the INTENSITY and SHARPNESS constants.
                        effect.addParameter(new Parameter(new Curve(0, 0, intensityTimings, intensityValues)));
                        effect.addParameter(new Parameter(new Curve(1, 0, freqTimings, freqValues)));

                    } else if (typeCode == 0){
                        effect = new PrimitiveEffect(0, relativeTime, intensity, frequency, -1);
                    }
                    ret.mEffects.add(effect);
                }
            } catch (Exception e) {
                // A JSON error stops parsing but keeps the primitives already added.
                e.printStackTrace();
            }

            return ret;
        } else if ("2.0".equals(vhapticVersion)) {
            Log.d("PatternHeImpl", "vhapticVersion is 2");
            try {
                JSONObject jsonObject = new JSONObject(value);

                JSONObject metaData = jsonObject.getJSONObject(HE_META_DATA_KEY);
                int he_version = metaData.getInt(HE_VERSION_KEY);

                // seq comes from the process-wide counter and pid from the calling process; both
                // go into the HE header.
                int seq = mSeq.getAndIncrement();
                int pid = Process.myPid();

                if (he_version == 1) {
                    ret.patternHeInfo = getSerializationDataHe_1_0(value, pid, seq);
                } else if (he_version == 2) {
                    ret.patternHeInfo = getSerializationDataHe_2_0(value, pid, seq);
                } else {
                    Log.e("PatternHeImpl", "HEVersion not support! " + he_version);
                }

                // An unsupported HE version or a failed check both leave patternHeInfo null and
                // make this method return null, while an exception is only logged and returns the
                // effect with null patternHeInfo.
                if (ret.patternHeInfo == null) {
                    Log.e("PatternHeImpl", "get serialization he data failed! " + he_version);
                    return null;
                }
                if (DEBUG) {
                    for (int i = 0; i < ret.patternHeInfo.length; i++) {
                        Log.d(TAG, "patternHeInfo is " + i + " " + ret.patternHeInfo[i]);
                    }
                }

            } catch (Exception e) {
                Log.e("PatternHeImpl", "create dynamic effect failed");
            }
            return ret;
        }
        return ret;
    }

    /**
     * This is a dedicated interface only for game vibration effects
     */
    public static @Nullable DynamicEffect create(int[] patternData) {
        // Null or empty input returns null. Otherwise the array is kept unchecked as
        // patternHeInfo, but only when the property is "2.0"; any other property value also
        // returns null.
        if (patternData == null || patternData.length == 0) {
            Log.e(TAG, "Invalid patternData: empty or null array");
            return null;
        }

        if ("2.0".equals(vhapticVersion)) {
            Log.d("PatternHeImpl", "vhapticVersion is 2");
            DynamicEffect ret = new DynamicEffect(VERSION_VHAPTIC);
            ret.patternHeInfo = patternData;
            return ret;
        } else {
            Log.e(TAG, "This is a dedicated interface only for game vibration effects");
        }

        return null;
    }

    /**
     * Every duration query returns -1, whatever the content.
     */
    public long getDuration() { return -1; }
    
    public long getDuration(@NonNull SparseArray<VibratorInfo> vibratorInfo) { return -1; }
    public void validate() { }

    public boolean hasVendorEffects() { return false; }

    @Override
    public boolean equals(Object obj) {
        // Returns false whenever this instance has no effect list, which is the case for every
        // instance made by the array constructor; otherwise effects, global curves and HE data
        // must all match.
        if (!(obj instanceof DynamicEffect)) {
            return false;
        }

        DynamicEffect cobj = (DynamicEffect) obj;
        if (this.mEffects == null) {
            return false;
        }

        return this.mEffects.equals(cobj.mEffects) && this.mGlobalCurve.equals(cobj.mGlobalCurve)
                && Arrays.equals(this.patternHeInfo, cobj.patternHeInfo);
    }

    @Override
    public int hashCode() {
        // Only the effect list feeds the hash, and an instance without one hashes to 0.
        return this.mEffects == null ? 0 : this.mEffects.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds the flat array that writeToParcel sends. An instance rebuilt from a parcel returns
     * its stored array untouched. Other instances get a new layout chosen by the property and the
     * version.
     */
    public int[] encapsulate() {
        if (encapsulated != null && mEffects == null)
            return encapsulated;
        // HE layout: total length, version, global intensity, global sharpness, then patternHeInfo
        // copied unchanged, so 20 HE ints give a 24-int array whose first entry is 24.
        if ("2.0".equals(vhapticVersion) && VERSION_VHAPTIC == version) {
            if (patternHeInfo == null) {
                Log.e(TAG, "encapsulate failed, patternHeInfo is null");
                return null;
            }
            int[] encapsulate;
            encapsulate = new int[4 + patternHeInfo.length];
            encapsulate[0] = encapsulate.length;
            encapsulate[1] = version;
            encapsulate[2] = globalIntensity;
            encapsulate[3] = globalSharpness;

            System.arraycopy(patternHeInfo, 0, encapsulate, 4, patternHeInfo.length);
            return encapsulate;
        } else if ("1.0".equals(vhapticVersion) ||
                ("2.0".equals(vhapticVersion) && VERSION_MIHAPTIC == version)) {
            // Legacy layout: version, global intensity and sharpness, then the global curves, then
            // the effects, each with their own curves; a curve is written as type, relative time,
            // point count and then time and value pairs.
            ArrayList<Integer> encapsulate = new ArrayList<>();
            encapsulate.add(version);
            encapsulate.add(globalIntensity);
            encapsulate.add(globalSharpness);
            encapsulate.add(mGlobalCurve.size());
            for (Curve curve : mGlobalCurve) {
                encapsulate.add(curve.mType);
                encapsulate.add(curve.mRelativeTime);
                encapsulate.add(curve.mTimings.size());
                for (int i = 0; i < curve.mTimings.size(); ++i) {
                    encapsulate.add(curve.mTimings.get(i));
                    encapsulate.add(curve.mValues.get(i));
                }
            }
            encapsulate.add(mEffects.size());
            for (PrimitiveEffect effect : mEffects) {
                encapsulate.add(effect.mType);
                encapsulate.add(effect.mRelativeTime);
                encapsulate.add(effect.mIntensity);
                encapsulate.add(effect.mSharpness);
                encapsulate.add(effect.mDuration);

                encapsulate.add(effect.mCurves.size());

                for (Curve curve : effect.mCurves) {
                    encapsulate.add(curve.mType);
                    encapsulate.add(curve.mRelativeTime);
                    encapsulate.add(curve.mTimings.size());
                    for (int i = 0; i < curve.mTimings.size(); ++i) {
                        encapsulate.add(curve.mTimings.get(i));
                        encapsulate.add(curve.mValues.get(i));
                    }
                }
            }
            // The total length is added at the front afterwards, so it counts itself. For
            // create(String, 1.0) with no events the list holds 10 ints, version 0, 100, 50, one
            // curve (0, 0, 1, 0, 100) and 0 effects, so 11 is inserted and the array has 11
            // entries.
            encapsulate.add(0, encapsulate.size() + 1);
            encapsulated = new int[encapsulate.size()];
            // This array is cached in encapsulated, but because mEffects is not null, the next
            // call builds it again, so later builder or scale changes are picked up.
            encapsulated = encapsulate.stream().mapToInt(i -> i).toArray();
            return encapsulated;
        }
        return null;
    }

    /**
     * PARCEL_TOKEN_DYNAMIC goes first so CREATOR can skip it; the array, loop and interval then
     * follow in the order CREATOR reads them.
     */
    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        out.writeInt(PARCEL_TOKEN_DYNAMIC);
        out.writeIntArray(encapsulate());
        out.writeInt(mLoop);
        out.writeInt(mInterval);
    }

    public static final @android.annotation.NonNull Parcelable.Creator<DynamicEffect> CREATOR = new Parcelable.Creator<DynamicEffect>() {
        @Override
        public DynamicEffect createFromParcel(Parcel in) {
            // Discards the token written first by writeToParcel.
            in.readInt();
            return new DynamicEffect(in.createIntArray(), in.readInt(), in.readInt());
        }

        @Override
        public DynamicEffect[] newArray(int size) {
            return new DynamicEffect[size];
        }
    };

    /**
     * Changes this instance in place and truncates the result, so the default 100 scaled by 0.55
     * becomes 55; only an encapsulate() that runs afterwards sees the change.
     */
    public @NonNull DynamicEffect scale(float scaleFactor) {
        DynamicEffect effect = this;
        globalIntensity = (int) (globalIntensity * scaleFactor);
        return effect;
    }

    /**
     * Sets the global intensity to the given amplitude directly, in place, rather than scaling it.
     */
    public @NonNull DynamicEffect resolve(int defaultAmplitude) {
        DynamicEffect effect = this;
        globalIntensity = defaultAmplitude;
        return effect;
    }

    /**
     * Reports every vibrator id as supported.
     */
    @Override
    public boolean hasVibrator(int vibratorId) {
        return true;
    }

    @Override
    public CombinedVibration adapt(VibratorAdapter adapter) {
        return null;
    }

    @Override
    public String toDebugString() {
        return null;
    }

    @Override
    public <ParamT> CombinedVibration transform(VibrationEffect.Transformation<ParamT> transformation, ParamT param) {
        return null;
    }

    /**
     * One legacy event: type (0 transient, 1 continuous), start time in ms, values scaled by 100,
     * duration in ms or -1, and the curves attached to it.
     */
    public static class PrimitiveEffect {
        public int mType;
        public int mRelativeTime;
        public List<Curve> mCurves = new ArrayList<Curve>();
        public int mIntensity;
        public int mSharpness;
        public int mDuration;

        PrimitiveEffect() {}

        PrimitiveEffect(int type, int relativeTime, int intensity, int sharpness, int duration) {
            this();
            mType = type;
            mRelativeTime = relativeTime;
            mIntensity = intensity;
            mSharpness = sharpness;
            mDuration = duration;
        }

        /**
         * Adds the parameter's curve object itself, so later changes to that Curve show up here
         * too.
         */
        public @NonNull PrimitiveEffect addParameter(Parameter param) {
            PrimitiveEffect effect = this;
            effect.mCurves.add(param.mCurve);
            return effect;
        }

        /**
         * Compares only intensity, sharpness, duration and curves, so two effects differing in
         * type or start time compare equal; obj is cast without a type check.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            PrimitiveEffect cobj = (PrimitiveEffect) obj;
            return this.mIntensity == cobj.mIntensity
                    && this.mSharpness == cobj.mSharpness
                    && this.mDuration == cobj.mDuration
                    && this.mCurves.equals(cobj.mCurves);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mIntensity, mSharpness, mDuration, mCurves);
        }
    }

    /**
     * Wraps one Curve so it can go either to the global curves through DynamicEffect.addParameter
     * or to a primitive through PrimitiveEffect.addParameter.
     */
    public static class Parameter {
        public Curve mCurve;
        public Parameter(Curve curve){
            mCurve = curve;
        }
    }

    /**
     * A parameter curve: type (0 intensity, 1 sharpness or frequency), start time in ms, and
     * parallel lists of point times in ms and values, read pairwise by encapsulate().
     */
    public static class Curve {
        public int mType;
        public int mRelativeTime;
        public ArrayList<Integer> mTimings;
        public ArrayList<Integer> mValues;

        /**
         * mRelativeTime is left out, so the same curve placed at different start times compares
         * equal; equals and hashCode use the same three fields.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            Curve cobj = (Curve) obj;
            return this.mType == cobj.mType
                    && this.mTimings.equals(cobj.mTimings)
                    && this.mValues.equals(cobj.mValues);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mType, mTimings, mValues);
        }

        /**
         * Stores the given lists without copying them, so the caller's lists and this curve share
         * changes.
         */
        public Curve(int type, int relativeTime, ArrayList<Integer> timings, ArrayList<Integer> values){
            mType = type;
            mRelativeTime = relativeTime;
            mTimings = timings;
            mValues = values;
        }
    }
}
