/*
 * Holds the widget editor's fixed choices as enums that tie a stored int or ordinal to a colour,
 * font file, drawable and string resource, plus a Gson-bound holder for offered random texts. Font
 * colours parse their hex string once at class load and cache the colour's HSL lightness, so
 * callers can ask for the same hue at another lightness. Font types and text positions are looked
 * up by their own value field through a linear scan, while colours are looked up by ordinal; every
 * lookup returns null on an unknown key rather than the default.
 */
package com.miui.gallery.gallerywidget.ui.editor.contract;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.common.CustomWidgetUtil;
import com.miui.gallery.glide.util.DefaultLogger;

import java.util.ArrayList;

/**
 * The widget editor's choices: text colours, fonts and positions, and the random texts that it offers.
 */
public interface IWidgetEditorContract {
    /**
     * fromOrdinal resolves colours by declaration position, so reordering or inserting constants
     * changes which colour a given ordinal yields.
     */
    enum WidgetFontColorEnum {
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

        WidgetFontColorEnum(String fontColorStr, int description) {
            this.fontColorStr = fontColorStr;
            // Color.parseColor throws on a malformed string, and here that would fail
            // initialisation of the whole enum.
            this.fontColor = Color.parseColor(fontColorStr);
            float[] hslColor = new float[3];
            // colorToHSL fills hue, saturation and lightness in that order; for #505050 lightness
            // is (0x50 + 0x50) / 2 / 255, about 0.314, and for #FFFFFF it is 1.
            ColorUtils.colorToHSL(fontColor, hslColor);
            // Lightness分量为[0, 1]取值
            this.hslLightness = hslColor[2];
            this.description = description;
        }

        public static WidgetFontColorEnum fromOrdinal(int ordinal) {
            // An out-of-range ordinal, such as 14 with fourteen constants or any negative value,
            // yields null instead of throwing, so callers must check it.
            if (ordinal < 0 || ordinal >= values().length) {
                return null;
            }
            return values()[ordinal];
        }

        public static WidgetFontColorEnum getDefault() {
            return FONT_COLOR_0;
        }

        public int getColorByHSLLightness(float hslLightness) {
            // Both bounds are inclusive, so 0 and 1 reach CustomWidgetUtil; anything outside is
            // logged and the unmodified colour is returned.
            if (hslLightness < 0 || hslLightness > 1) {
                DefaultLogger.e("IWidgetEditorContract", "getColorByHSLLightness error => invalidate lightness %s", hslLightness);
                return fontColor;
            }
            return CustomWidgetUtil.getColorByHSLLightness(fontColor, hslLightness);
        }
    }

    enum WidgetFontTypeEnum {

        Misans_Bold(1, "Aa", "mipro-heavy"),

        LogoSC_Unbounded_Sans(2,"Aa","miclock-dela-gothic-one"),

        Qinghe(3, "Aa", "miclock-qinghe-75w");

        /**
         * value is the font's own identifier, separate from its ordinal, and is what fromValue
         * matches.
         */
        public final int value;
        //展示用的名字
        public final String displayName;
        //真实的字体文件名字
        public final String fontType;

        WidgetFontTypeEnum(int value, String displayName, String fontType) {
            this.value = value;
            this.displayName = displayName;
            this.fontType = fontType;
        }

        public static WidgetFontTypeEnum fromValue(int value) {
            // An unmatched value, for example 0, falls through to null rather than to getDefault.
            for (WidgetFontTypeEnum widgetFontTypeEnum : WidgetFontTypeEnum.values()) {
                if (widgetFontTypeEnum.value == value) {
                    return widgetFontTypeEnum;
                }
            }
            return null;
        }

        public static WidgetFontTypeEnum getDefault() {
            return Misans_Bold;
        }
    }

    enum WidgetTextPositionEnum {
        TOP(1, R.drawable.pic_widget_editor_text_position_top, R.string.pic_widget_editor_text_position_top),
        BOTTOM(2, R.drawable.pic_widget_editor_text_position_bottom, R.string.pic_widget_editor_text_position_bottom),
        LEFT_TOP(3, R.drawable.pic_widget_editor_text_position_left_top, R.string.pic_widget_editor_text_position_left_top),
        RIGHT_TOP(4, R.drawable.pic_widget_editor_text_position_right_top, R.string.pic_widget_editor_text_position_right_top),
        LEFT_BOTTOM(5, R.drawable.pic_widget_editor_text_position_left_bottom, R.string.pic_widget_editor_text_position_left_bottom),
        RIGHT_BOTTOM(6, R.drawable.pic_widget_editor_text_position_right_bottom, R.string.pic_widget_editor_text_position_right_bottom),
        ;

        /**
         * Values run 1 to 6 and identify the position independently of declaration order.
         */
        public final int value;

        public final int mDrawableResId;

        public final int description;

        WidgetTextPositionEnum(int value, int drawableResId, int description) {
            this.value = value;
            mDrawableResId = drawableResId;
            this.description = description;
        }

        public int getDescription() {
            return description;
        }

        /**
         * Any value outside 1 to 6 returns null, so callers needing a position must fall back to
         * getDefault themselves.
         */
        public static WidgetTextPositionEnum fromValue(int value) {
            for (WidgetTextPositionEnum widgetTextPositionEnum : WidgetTextPositionEnum.values()) {
                if (widgetTextPositionEnum.value == value) {
                    return widgetTextPositionEnum;
                }
            }
            return null;
        }

        public static WidgetTextPositionEnum getDefault() {
            return TOP;
        }
    }

    class WidgetRandomText {

        /**
         * Gson fills these fields from the JSON keys region and textList; an absent key leaves the
         * field null, so getTextList may return null.
         */
        @SerializedName("region")
        private String mRegion;

        @SerializedName("textList")
        private ArrayList<String> mTextList;

        public ArrayList<String> getTextList() {
            return mTextList;
        }

        /**
         * Calling equals on the literal makes a null region give false; the match is exact and
         * case-sensitive, so "CN" is not a match.
         */
        public boolean isRegionCn() {
            return "cn".equals(mRegion);
        }
    }
}
