/*
 * Holds the text-overlay settings chosen in the widget editor: text and extra text, font color,
 * font type, text position, a lightness value and two blur flags. Each enum setting is kept twice,
 * as an int field and as a transient enum resolved from it. The int setters resolve the enum at
 * once, the enum setters write back the int (0 for null), and the enum getters rebuild a missing
 * enum lazily from the int. Font color is keyed by ordinal, while font type and text position use
 * the enum's value field. deepClone, equals and hashCode all cover the same fields.
 */
package com.miui.gallery.gallerywidget.ui.editor.entity;

import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract;
import com.miui.gallery.util.StringUtils;

import java.util.Objects;

public class EditorParam {

    public int fontColorEnumValue;
    /**
     * Marked transient, so serialization that honours the modifier stores only fontColorEnumValue.
     * getWidgetFontColorEnum restores this field from the int after loading.
     */
    public transient IWidgetEditorContract.WidgetFontColorEnum widgetFontColorEnum;
    // 字体枚举值
    public int fontTypeEnumValue;
    public transient IWidgetEditorContract.WidgetFontTypeEnum widgetFontTypeEnum;
    public int textPositionEnumValue;
    public transient IWidgetEditorContract.WidgetTextPositionEnum widgetTextPositionEnum;
    /**
     * Starts at the default font color's lightness rather than 0, set in the constructor.
     */
    public float fontColorHSLLightness;
    public String text;
    public String extraText;

    /**
     * 表示用户间接选择的结果，是否支持虚化
     */
    public boolean dofEnable;
    /**
     * 表示图片本身是否支持虚化
     */
    public boolean photoSupportDof;

    public EditorParam() {
        fontColorHSLLightness = IWidgetEditorContract.WidgetFontColorEnum.getDefault().hslLightness;
    }

    public float getFontColorHSLLightness() {
        return fontColorHSLLightness;
    }

    public void setFontColorHSLLightness(float fontColorHSLLightness) {
        this.fontColorHSLLightness = fontColorHSLLightness;
    }

    public void setPhotoSupportDof(boolean supportDof) {
        this.photoSupportDof = supportDof;
    }

    public boolean isPhotoSupportDof() {
        return photoSupportDof;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public int getFontColorEnumValue() {
        return fontColorEnumValue;
    }

    public void setFontColorEnumValue(int fontColorEnumValue) {
        this.fontColorEnumValue = fontColorEnumValue;
        // Keeps the int and the cached enum in step. The lookup here is by ordinal, unlike the
        // font type and text position setters, which look up by value.
        this.widgetFontColorEnum = IWidgetEditorContract.WidgetFontColorEnum.fromOrdinal(fontColorEnumValue);
    }

    public void setFontTypeEnumValue(int fontType) {
        this.fontTypeEnumValue = fontType;
        this.widgetFontTypeEnum = IWidgetEditorContract.WidgetFontTypeEnum.fromValue(fontType);
    }

    public void setTextPositionEnumValue(int textPositionEnumValue) {
        this.textPositionEnumValue = textPositionEnumValue;
        this.widgetTextPositionEnum = IWidgetEditorContract.WidgetTextPositionEnum.fromValue(textPositionEnumValue);
    }

    public boolean isDofEnable() {
        return dofEnable;
    }

    public void setDofEnable(boolean enable) {
        this.dofEnable = enable;
    }

    public boolean isValidate() {
        return !StringUtils.isEmpty(text);
    }

    public IWidgetEditorContract.WidgetFontTypeEnum getWidgetFontTypeEnum() {
        // A null cache, as after construction or deserialization, is filled from the int on first
        // read and reused after that.
        if (null == widgetFontTypeEnum) {
            widgetFontTypeEnum = IWidgetEditorContract.WidgetFontTypeEnum.fromValue(fontTypeEnumValue);
        }
        return widgetFontTypeEnum;
    }

    public void setWidgetFontTypeEnum(IWidgetEditorContract.WidgetFontTypeEnum widgetFontTypeEnum) {
        this.widgetFontTypeEnum = widgetFontTypeEnum;
        // A null enum sets the int to 0, so the next getter call resolves whatever the enum lookup
        // returns for 0 instead of returning null.
        this.fontTypeEnumValue = (widgetFontTypeEnum == null) ? 0 : widgetFontTypeEnum.value;
    }

    public IWidgetEditorContract.WidgetFontColorEnum getWidgetFontColorEnum() {
        if (null == widgetFontColorEnum) {
            widgetFontColorEnum = IWidgetEditorContract.WidgetFontColorEnum.fromOrdinal(fontColorEnumValue);
        }
        return widgetFontColorEnum;
    }

    public void setWidgetFontColorEnum(IWidgetEditorContract.WidgetFontColorEnum widgetFontColorEnum) {
        this.widgetFontColorEnum = widgetFontColorEnum;
        // Uses ordinal() to match the fromOrdinal lookup in setFontColorEnumValue and in the
        // getter.
        this.fontColorEnumValue = (widgetFontColorEnum == null) ? 0 : widgetFontColorEnum.ordinal();
    }

    public IWidgetEditorContract.WidgetTextPositionEnum getWidgetTextPositionEnum() {
        if (null == widgetTextPositionEnum) {
            widgetTextPositionEnum = IWidgetEditorContract.WidgetTextPositionEnum.fromValue(textPositionEnumValue);
        }
        return widgetTextPositionEnum;
    }

    public void setWidgetTextPositionEnum(IWidgetEditorContract.WidgetTextPositionEnum widgetTextPositionEnum) {
        this.widgetTextPositionEnum = widgetTextPositionEnum;
        this.textPositionEnumValue = (widgetTextPositionEnum == null) ? 0 : widgetTextPositionEnum.value;
    }

    /**
     * Copying references is enough for an independent copy, because every field is a primitive, an
     * immutable String or an enum constant.
     */
    public EditorParam deepClone() {
        EditorParam clone = new EditorParam();
        clone.fontColorEnumValue = fontColorEnumValue;
        clone.widgetFontColorEnum = widgetFontColorEnum;
        clone.fontTypeEnumValue = fontTypeEnumValue;
        clone.widgetFontTypeEnum = widgetFontTypeEnum;
        clone.textPositionEnumValue = textPositionEnumValue;
        clone.widgetTextPositionEnum = widgetTextPositionEnum;
        clone.dofEnable = dofEnable;
        clone.photoSupportDof = photoSupportDof;
        clone.fontColorHSLLightness = fontColorHSLLightness;
        clone.text = text;
        clone.extraText = extraText;
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof EditorParam)) return false;

        EditorParam that = (EditorParam) o;

        if (fontColorEnumValue != that.fontColorEnumValue) return false;
        if (fontTypeEnumValue != that.fontTypeEnumValue) return false;
        if (textPositionEnumValue != that.textPositionEnumValue) return false;
        if (dofEnable != that.dofEnable) return false;
        if (photoSupportDof != that.photoSupportDof) return false;
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, which agrees with
        // the boxed Float hash used in hashCode.
        if (Float.compare(fontColorHSLLightness, that.fontColorHSLLightness) != 0) return false;
        if (!Objects.equals(text, that.text)) return false;
        if (!Objects.equals(extraText, that.extraText)) return false;
        // These getter calls may fill the lazy enum caches on both objects as a side effect.
        if (getWidgetFontTypeEnum() != that.getWidgetFontTypeEnum()) return false;
        if (getWidgetFontColorEnum() != that.getWidgetFontColorEnum()) return false;
        return getWidgetTextPositionEnum() == that.getWidgetTextPositionEnum();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal instances always produce the
        // same hash.
        return Objects.hash(fontColorEnumValue, fontTypeEnumValue, textPositionEnumValue, dofEnable, photoSupportDof, fontColorHSLLightness, text, extraText, getWidgetFontTypeEnum(), getWidgetFontColorEnum(), getWidgetTextPositionEnum());
    }
}
