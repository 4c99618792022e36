package us.renbenix.edit.sdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * How an effect is shown: its icon, its colour and its names by locale.
 */
public class PGEftDispInfo {
    /** Whether the GPU is fast enough for the full-quality commands (PGEditCoreAPI.checkEnableHighPerformance). */
    public static boolean enableHighPerformance;

    public String eft_key;
    public String icon;
    public String color;
    public Map<String, PGLanguageInfo> language = new HashMap<>();
}
