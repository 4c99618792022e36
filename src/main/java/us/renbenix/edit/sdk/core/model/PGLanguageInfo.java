package us.renbenix.edit.sdk.core.model;

/**
 * The name and description of an effect or package in one locale (such as "zh-rCN" or "en-US").
 */
public class PGLanguageInfo {
    public String locale;
    public String name;
    public String desc;
}
