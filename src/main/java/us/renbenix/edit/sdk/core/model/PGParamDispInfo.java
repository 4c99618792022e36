package us.renbenix.edit.sdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * How a parameter of an effect is shown: its icon, its colour and its names by locale.
 */
public class PGParamDispInfo {
    public String eft_key;
    public String param_key;
    public String icon;
    public String color;
    public Map<String, PGLanguageInfo> language = new HashMap<>();
}
