/*
 * Builds, once per process, a map from each shortcut function name to the trigger actions that can
 * invoke it, grouped by display type. It parses two XML resources from the "android.miui" package
 * and keeps only what this device supports. The extra config is parsed first and the default
 * second, both into the same insertion-ordered map. A function present in both takes the default
 * entry, as long as that entry keeps an action, but stays in its earlier position. Each
 * FunctionInfo is gated by region and by currentFunctionHasSupport, and each nested action by
 * currentActionHasSupport, both of which probe MiInputShortcutFeature.
 */
package miui.hardware.input.shortcut;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Slog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import miui.hardware.input.InputFeature;
import miui.os.Build;

import org.xmlpull.v1.XmlPullParser;

public class ShortcutFunctionManager {
    private static final String TAG = "ShortcutFunctionManager";
    private static final String DEFAULT_CONFIG_NAME = "shortcut_function_map";
    private static final String EXTRA_CONFIG_NAME = "shortcut_function_extra_map";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance, including the parsed map.
     */
    private static volatile ShortcutFunctionManager sShortcutFunctionManager;

    /**
     * Read once at class load. It is matched against a FunctionInfo's regions list and hides the
     * payment and scanner launches in the "in" region.
     */
    public static final String CURRENT_DEVICE_REGION = SystemProperties.get("ro.miui.build.region", "CN");

    private static final String TAG_SHORTCUT_ACTION = "action";
    private static final String TAG_SHORTCUT_INFO = "FunctionInfo";

    private static final String ATTRIBUTE_FUNCTION = "function";
    private static final String ATTRIBUTE_REGION_TYPE = "regionType";
    private static final String ATTRIBUTE_REGIONS = "regions";
    private static final String ATTRIBUTE_TYPE = "type";

    private static final String ATTRIBUTE_TYPE_GESTURE_SHORTCUT_SHOW_FOR_FUNCTION = "gesture_shortcut_show_for_function";
    private static final String ATTRIBUTE_TYPE_GESTURE_SHORTCUT_SHOW_FOR_ACTION = "gesture_shortcut_show_for_action";
    private static final String ATTRIBUTE_TYPE_KEY_SHORTCUT_SHOW_FOR_FUNCTION = "key_shortcut_show_for_action";
    private static final String ATTRIBUTE_TYPE_OTHER_SHORTCUT_SHOW_FOR_FUNCTION = "other_shortcut_show_for_function";

    /* Holds all the shortcut functions the current system supports */
    private final Map<String, Map<String, List<String>>> mAllSupportShortcutInfoMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Application context taken at construction and reused for every package, settings and
     * resource lookup in later parses.
     */
    private final Context mContext;

    /**
     * Parsing runs inside the constructor, so the first getInstance call pays for it, and every
     * support probe runs on that calling thread.
     */
    private ShortcutFunctionManager() {
        mContext = ActivityThread.currentApplication();
        initAllFunctionConfig();
    }

    public static ShortcutFunctionManager getInstance() {
        if (sShortcutFunctionManager == null) {
            synchronized (ShortcutFunctionManager.class) {
                if (sShortcutFunctionManager == null) {
                    sShortcutFunctionManager = new ShortcutFunctionManager();
                }
            }
        }
        return sShortcutFunctionManager;
    }

    private void initAllFunctionConfig() {
        // Load the extra config before the default one
        initFunctionConfig(EXTRA_CONFIG_NAME);
        initFunctionConfig(DEFAULT_CONFIG_NAME);
    }

    /**
     * A FunctionInfo start tag opens a fresh per-type action map and records whether the function
     * is legal. Each action inside it is filed under its type attribute when supported. The
     * FunctionInfo end tag commits the map only if some type list is non-empty. An exception stops
     * the parse but leaves everything committed before it in the map.
     */
    private void initFunctionConfig(String configType) {
        try (XmlResourceParser xmlParser = getXmlResourceParser(configType)) {
            // An unknown resource name gives a null parser, and this config is skipped. Otherwise
            // try-with-resources closes the parser.
            if (xmlParser == null) {
                Slog.d(TAG, "int function fail,configType=" + configType);
                return;
            }
            int eventType = xmlParser.getEventType();
            // State for the FunctionInfo currently open. It is reset at that element's end tag.
            boolean currentFunctionIsLegal = false;
            String currentFunction = null;
            Map<String, List<String>> currentActionMapForAllType = null;
            List<String> currentActionList = null;
            // Parse xml file format
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String nodeName = xmlParser.getName();
                        if (TAG_SHORTCUT_INFO.equals(nodeName)) {
                            currentFunctionIsLegal = currentFunctionIsLegal(xmlParser);
                            currentFunction = xmlParser.getAttributeValue(null, ATTRIBUTE_FUNCTION);
                            currentActionMapForAllType = new LinkedHashMap<String, List<String>>();
                        } else if (TAG_SHORTCUT_ACTION.equals(nodeName)) {
                            // This break only leaves the switch, so next() still advances past the
                            // skipped action.
                            if (!currentFunctionIsLegal) {
                                break;
                            }
                            String type = xmlParser.getAttributeValue(null, ATTRIBUTE_TYPE);
                            // A repeated type reuses its list. For example, a function with two
                            // actions of one type and one of another gets two keys, holding two
                            // entries and one entry.
                            if (currentFunction != null && !currentActionMapForAllType.containsKey(type)) {
                                currentActionList = new ArrayList<String>();
                                currentActionMapForAllType.put(type, currentActionList);
                            } else if (currentFunction != null) {
                                currentActionList = currentActionMapForAllType.get(type);
                            }
                            // nextText consumes the element text and stops on its end tag, so the
                            // next() below steps past it without reaching the END_TAG case.
                            String action = xmlParser.nextText();
                            // An unsupported action is dropped, but its type key was already
                            // added, so a type can remain with an empty list.
                            if (currentActionList != null && currentActionHasSupport(action, type, currentFunction)) {
                                currentActionList.add(action);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag = xmlParser.getName();
                        if (TAG_SHORTCUT_INFO.equals(tag) && currentFunction != null && currentFunctionIsLegal) {
                            if (currentActionMapForAllType != null) {
                                List<String> currentActionListAllType = new ArrayList<>();
                                currentActionMapForAllType.forEach((type,actionListForType) -> {
                                    // The combined list only decides whether to commit and feeds
                                    // the log. The stored map still keeps any empty type lists.
                                    if (actionListForType.size() > 0) {
                                        currentActionListAllType.addAll(actionListForType);
                                    }
                                });
                                if (!currentActionListAllType.isEmpty()) {
                                    Slog.d(TAG, "init config,function=" + currentFunction + ", supportActions=" + currentActionListAllType);
                                    // Replaces any entry the extra config stored for the same
                                    // function name.
                                    mAllSupportShortcutInfoMap.put(currentFunction, currentActionMapForAllType);
                                }
                            }
                            // With currentFunction null, any action met before the next
                            // FunctionInfo leaves currentActionList null and is not added.
                            currentFunction = null;
                            currentActionMapForAllType = null;
                            currentActionList = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Slog.e(TAG, "init default fail," + e.getMessage());
        }
    }

    public Map<String, Map<String, List<String>>> getAllSupportShortcutInfoMap() {
        // Returns the live synchronized map, so callers observe later reinitialisations.
        return mAllSupportShortcutInfoMap;
    }

    public Map<String, Map<String, List<String>>> getAllSupportShortcutInfoMap(boolean needReinit) {
        if (needReinit) {
            reinitAllSupportShortcutInfoMap();
        }
        return mAllSupportShortcutInfoMap;
    }

    /**
     * Clears, then reparses on the calling thread. Readers in between can see an empty or partly
     * filled map.
     */
    public void reinitAllSupportShortcutInfoMap() {
        mAllSupportShortcutInfoMap.clear();
        initAllFunctionConfig();
    }

    /**
     * Legal means the function passes its support probe and matches the region. A non-empty
     * regions list takes precedence over regionType; for example, regions "CN,IN" is legal only
     * where CURRENT_DEVICE_REGION is exactly one of those entries. Without a list, "cn" needs a
     * domestic build, "global" an international build, and "all" passes on both. Any other value,
     * or a missing value, is illegal.
     */
    private boolean currentFunctionIsLegal(XmlResourceParser xmlParser) {
        if (TAG_SHORTCUT_INFO.equals(xmlParser.getName())) {
            String currentShortcutFunctionValue = xmlParser.getAttributeValue(null, ATTRIBUTE_FUNCTION);
            String currentShortcutRegionType = xmlParser.getAttributeValue(null, ATTRIBUTE_REGION_TYPE);
            String currentShortcutRegions = xmlParser.getAttributeValue(null, ATTRIBUTE_REGIONS);

            if (currentFunctionHasSupport(currentShortcutFunctionValue)) {
                if (TextUtils.isEmpty(currentShortcutRegions)) {
                    return (!Build.IS_INTERNATIONAL_BUILD && "cn".equals(currentShortcutRegionType)) ||
                            ("global".equals(currentShortcutRegionType) && Build.IS_INTERNATIONAL_BUILD) ||
                            "all".equals(currentShortcutRegionType);
                } else {
                    List<String> regionList = Arrays.asList(currentShortcutRegions.split(","));
                    return regionList.contains(CURRENT_DEVICE_REGION);
                }
            }
        }
        return false;
    }

    /**
     * Current function has Support
     */
    private boolean currentFunctionHasSupport(String function) {
        // A FunctionInfo with no function name is never legal.
        if (TextUtils.isEmpty(function)) {
            return false;
        }

        // Functions the switch does not list stay supported. Only device-dependent ones are
        // probed.
        boolean allSupport = true;
        switch (function) {
            case "launch_voice_assistant":
                allSupport = MiInputShortcutFeature.supportXiaoAi(mContext);
                break;
            case "partial_screen_shot":
                allSupport = MiInputShortcutFeature.supportPartialScreenShot();
                break;
            case "launch_smarthome":
                allSupport = MiInputShortcutFeature.supportSmartHome(mContext);
                break;
            case "environment_speech_recognition":
            case "voice_control":
                allSupport = MiInputShortcutFeature.supportAccessibilityFeature();
                break;
            case "live_subtitles":
            case "live_subtitles_full_screen":
                allSupport = MiInputShortcutFeature.supportAccessibilityLiveSubtitles();
                break;
            case "dump_log":
                allSupport = Build.IS_DEVELOPMENT_VERSION;
                break;
            case "au_pay":
                allSupport = InputFeature.IS_SUPPORT_KDDI;
                break;
            case "google_pay":
                // Hidden on every device.
                allSupport = false;
                break;
            case "launch_alipay_payment_code":
            case "launch_wechat_payment_code":
            case "launch_alipay_scanner":
            case "launch_wechat_scanner":
                // These four launches are hidden only when the build region is "in".
                allSupport = !CURRENT_DEVICE_REGION.equals("in");
                break;
            case "mi_pay":
                allSupport = MiuiSettings.Key.isTSMClientInstalled(mContext);
                break;
            case "turn_on_torch":
                allSupport = Build.hasCameraFlash(mContext);
                break;
            case "hear_sound":
            case "hear_sound_subtitle":
                // Requires the accessibility flag and a live-subtitle probe that reports
                // unsupported. While the provider's answer is stable, these are offered exactly
                // when live_subtitles is not.
                allSupport = MiInputShortcutFeature.supportAccessibilityFeature() && !MiInputShortcutFeature.supportAccessibilityLiveSubtitles();
                break;
            case "launch_sound_recorder":
                allSupport = MiInputShortcutFeature.supportSoundRecord(mContext);
                break;
            case "launch_xiaoai_screen_identification":
                allSupport = InputFeature.supportXiaomiHyperXiaoAiScreenRecognition() && InputFeature.supportBlockCombinationKey();
                break;
            case "launch_calculator":
                allSupport = MiInputShortcutFeature.supportCalculator(mContext);
                break;
            case "launch_recents":
            case "show_menu":
                // The inverse of the combination-key gate used by screen identification and by the
                // power-key combination actions.
                allSupport = !InputFeature.supportBlockCombinationKey();
                break;
            default: // Just control the features which need differ between the different device
                break;
        }
        return allSupport;
    }

    /**
     * As the parser calls it, shortcutKey receives the action text, functionType the action's type
     * attribute, and functionAction the function name. Actions the switch does not list are
     * supported.
     */
    private boolean currentActionHasSupport(String shortcutKey, String functionType, String functionAction) {
        if (TextUtils.isEmpty(shortcutKey)) {
            return false;
        }

        switch (shortcutKey) {
            case "double_knock":
            case "knock_long_press_horizontal_slid":
            case "knock_gesture_v":
            case "knock_slide_shape":
            case "knock_vertical_slid":
                return MiInputShortcutFeature.supportKnockFeature(mContext);
            case "back_double_tap":
            case "back_triple_tap":
                return MiInputShortcutFeature.supportBackTapSensorFeature(mContext);
            case "fingerprint_double_tap":
                return MiInputShortcutFeature.supportFingerPrintDoubleTap();
            case "double_click_volume_down":
                // If the function is launching the camera, hide it when camera street mode is supported
                boolean isLaunchCameraAndShowFunction = "launch_camera".equals(functionAction) &&
                        ATTRIBUTE_TYPE_GESTURE_SHORTCUT_SHOW_FOR_FUNCTION.equals(functionType);
                // For example, launch_camera under the gesture-for-function type on a street-mode
                // device gives false. Any other function or type gives true.
                return !isLaunchCameraAndShowFunction || !InputFeature.supportCameraStreetMode();
            case "long_press_home_key":
                // Offered on domestic builds only.
                return !Build.IS_INTERNATIONAL_BUILD;
            case "key_combination_power_back":
            case "key_combination_power_home":
            case "key_combination_power_menu":
                return !InputFeature.supportBlockCombinationKey();
            default:
                break;
        }
        return true;
    }

    private XmlResourceParser getXmlResourceParser(String configType) {
        XmlResourceParser parser = null;
        // Resolves the XML resource by name in the "android.miui" package. Zero means no such
        // resource, and null is returned.
        int configId = mContext.getResources().getIdentifier(configType, "xml", "android.miui");
        if (configId != 0) {
            parser = mContext.getResources().getXml(configId);
        }
        return parser;
    }
}
