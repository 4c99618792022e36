package us.renbenix.edit.sdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * How an effect package is shown: its icon, its colour and its names by locale.
 */
public class PGEftPkgDispInfo {
    public String eft_pkg_key;
    public String icon;
    public String color;
    public Map<String, PGLanguageInfo> language = new HashMap<>();
}
