package com.miui.gallery.gallerywidget.ui.editor.contract;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.common.CustomWidgetUtil;
import com.miui.gallery.glide.util.DefaultLogger;

/**
 * Text color palette for the widget. EditorParam stores the ordinal, so reordering or inserting
 * constants changes which color saved widgets show. New colors belong at the end.
 */
public enum IWidgetEditorContract$WidgetFontColorEnum {
    // 白色
    FONT_COLOR_0("#FFFFFF", R.string.desc_gallery_widget_editor_font_color_white),
    // 蓝色
    FONT_COLOR_1("#5772FF", R.string.desc_gallery_widget_editor_font_color_blue),
    // 薰衣草色
    FONT_COLOR_2("#969BFF", R.string.desc_gallery_widget_editor_font_color_lavender),
    // 淡蓝色
    FONT_COLOR_3("#99BCFF", R.string.desc_gallery_widget_editor_font_color_light_blue),
    // 淡青色
    FONT_COLOR_4("#99EEFF", R.string.desc_gallery_widget_editor_font_color_light_cyan),
    // 紫色
    FONT_COLOR_5("#C780FF", R.string.desc_gallery_widget_editor_font_color_purple),
    // 浅紫色
    FONT_COLOR_6("#FF80D4", R.string.desc_gallery_widget_editor_font_color_lilac),
    // 红色
    FONT_COLOR_7("#FF5757", R.string.desc_gallery_widget_editor_font_color_red),
    // 橙色
    FONT_COLOR_8("#FF8957", R.string.desc_gallery_widget_editor_font_color_orange),
    // 黄色
    FONT_COLOR_9("#FFEA82", R.string.desc_gallery_widget_editor_font_color_yellow),
    // 淡绿色
    FONT_COLOR_10("#CBFF89", R.string.desc_gallery_widget_editor_font_color_light_green),
    // 绿色
    FONT_COLOR_11("#80FF8B", R.string.desc_gallery_widget_editor_font_color_green),
    // 灰色
    FONT_COLOR_12("#C2C2C2", R.string.desc_gallery_widget_editor_font_color_gray),
    // 黑色
    FONT_COLOR_13("#505050", R.string.desc_gallery_widget_editor_font_color_black);

    public final String fontColorStr;
    public final int fontColor;
    public final float hslLightness;
    public final int description;

    IWidgetEditorContract$WidgetFontColorEnum(String fontColorStr, int description) {
        this.fontColorStr = fontColorStr;
        // This runs during enum initialization, so a malformed hex literal makes Color.parseColor
        // throw and the whole enum fails to load.
        this.fontColor = Color.parseColor(fontColorStr);
        float[] hslColor = new float[3];
        // Lightness is cached per color, e.g. #FFFFFF gives 1.0 and #505050 about 0.31 (0x50 = 80,
        // 80/255).
        ColorUtils.colorToHSL(fontColor, hslColor);
        // Lightness分量为[0, 1]取值
        this.hslLightness = hslColor[2];
        this.description = description;
    }

    /**
     * Returns null for an ordinal outside the constant range (0..13 here) instead of throwing.
     */
    public static IWidgetEditorContract$WidgetFontColorEnum fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            return null;
        }
        return values()[ordinal];
    }

    public static IWidgetEditorContract$WidgetFontColorEnum getDefault() {
        return FONT_COLOR_0;
    }

    public int getColorByHSLLightness(float hslLightness) {
        // An out-of-range lightness is logged, and the unmodified palette color is returned.
        if (hslLightness < 0 || hslLightness > 1) {
            DefaultLogger.e("IWidgetEditorContract", "getColorByHSLLightness error => invalidate lightness %s", hslLightness);
            return fontColor;
        }
        return CustomWidgetUtil.getColorByHSLLightness(fontColor, hslLightness);
    }
}
