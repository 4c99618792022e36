package com.miui.gallery.gallerywidget.ui.editor.contract;

/**
 * value is the stored key and starts at 1. EditorParam stores 0 for no font, and 0 matches no
 * constant.
 */
public enum IWidgetEditorContract$WidgetFontTypeEnum {

    Misans_Bold(1, "Aa", "mipro-heavy"),

    LogoSC_Unbounded_Sans(2,"Aa","miclock-dela-gothic-one"),

    Qinghe(3, "Aa", "miclock-qinghe-75w");

    public final int value;
    //展示用的名字
    public final String displayName;
    //真实的字体文件名字
    public final String fontType;

    IWidgetEditorContract$WidgetFontTypeEnum(int value, String displayName, String fontType) {
        this.value = value;
        this.displayName = displayName;
        this.fontType = fontType;
    }

    /**
     * Linear scan. Unknown values, including 0, return null.
     */
    public static IWidgetEditorContract$WidgetFontTypeEnum fromValue(int value) {
        for (IWidgetEditorContract$WidgetFontTypeEnum widgetFontTypeEnum : IWidgetEditorContract$WidgetFontTypeEnum.values()) {
            if (widgetFontTypeEnum.value == value) {
                return widgetFontTypeEnum;
            }
        }
        return null;
    }

    public static IWidgetEditorContract$WidgetFontTypeEnum getDefault() {
        return Misans_Bold;
    }
}
