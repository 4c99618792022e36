package com.miui.gallery.gallerywidget.ui.editor.contract;

import com.miui.gallery.R;

/**
 * value (1 to 6) is the stored key. EditorParam stores 0 for a null position, and 0 maps to no
 * constant.
 */
public enum IWidgetEditorContract$WidgetTextPositionEnum {
    TOP(1, R.drawable.pic_widget_editor_text_position_top, R.string.pic_widget_editor_text_position_top),
    BOTTOM(2, R.drawable.pic_widget_editor_text_position_bottom, R.string.pic_widget_editor_text_position_bottom),
    LEFT_TOP(3, R.drawable.pic_widget_editor_text_position_left_top, R.string.pic_widget_editor_text_position_left_top),
    RIGHT_TOP(4, R.drawable.pic_widget_editor_text_position_right_top, R.string.pic_widget_editor_text_position_right_top),
    LEFT_BOTTOM(5, R.drawable.pic_widget_editor_text_position_left_bottom, R.string.pic_widget_editor_text_position_left_bottom),
    RIGHT_BOTTOM(6, R.drawable.pic_widget_editor_text_position_right_bottom, R.string.pic_widget_editor_text_position_right_bottom),
    ;

    public final int value;

    /**
     * Drawable resource for this position. description holds its string resource.
     */
    public final int mDrawableResId;

    public final int description;

    IWidgetEditorContract$WidgetTextPositionEnum(int value, int drawableResId, int description) {
        this.value = value;
        mDrawableResId = drawableResId;
        this.description = description;
    }

    public int getDescription() {
        return description;
    }

    /**
     * Returns null for unknown values, including 0.
     */
    public static IWidgetEditorContract$WidgetTextPositionEnum fromValue(int value) {
        for (IWidgetEditorContract$WidgetTextPositionEnum widgetTextPositionEnum : IWidgetEditorContract$WidgetTextPositionEnum.values()) {
            if (widgetTextPositionEnum.value == value) {
                return widgetTextPositionEnum;
            }
        }
        return null;
    }

    /**
     * New widgets get TOP through ImageEntity.setDefaultEditorParam.
     */
    public static IWidgetEditorContract$WidgetTextPositionEnum getDefault() {
        return TOP;
    }
}
