/*
 * Font colour picker list of Integer colour values, built on SelectableAdapter; the constructor
 * sets no data. Each row gets a fresh copy of a layered border drawable, with its item_color layer
 * painted in the row's colour. The row's content description comes from the WidgetFontColorEnum
 * entry whose fontColor matches. A selection goes to the FontColorChangeListener given at
 * construction, with both the colour and its position.
 */
package com.miui.gallery.gallerywidget.ui.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract;
import com.miui.gallery.util.LinearMotorHelper;
import com.miui.gallery.util.anim.FolmeUtil;

public class CustomWidgetFontColorAdapter extends SelectableAdapter<Integer> {
    public CustomWidgetFontColorAdapter(Context context, FontColorChangeListener l) {
        super(context);
        // The selected position is turned back into its colour through getItemData before the
        // listener is told. A null listener is checked on each selection.
        setOnItemSelectedListener((position -> {
            if (l != null) {
                l.onFontColorChange(getItemData(position), position);
            }
        }));
    }

    public interface FontColorChangeListener {
        void onFontColorChange(Integer fontColor, int selectedPosition);
    }

    @Override
    public SelectableViewHolder<Integer> getHolder(View itemView) {
        return new WidgetFontColorViewHolder(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.widget_editor_font_color_list_item;
    }

    public static class WidgetFontColorViewHolder extends SelectableViewHolder<Integer> {
        public final ImageView ivFontColor;

        public WidgetFontColorViewHolder(View itemView) {
            super(itemView);
            // Touch animation is attached once per holder, not on every bind.
            FolmeUtil.setDefaultTouchAnim(itemView, null, true);
            ivFontColor = itemView.findViewById(R.id.iv_widget_font_color);
        }

        @Override
        public int getSelectorViewId() {
            return R.id.widget_editor_font_color_item_boarder;
        }

        @Override
        public void bindView(Integer integer) {
            // Haptic feedback is enabled only when LINEAR_MOTOR_SUPPORTED yields false.
            itemView.setHapticFeedbackEnabled(!LinearMotorHelper.LINEAR_MOTOR_SUPPORTED.get(null));
            // Each bind loads the drawable anew. A null result leaves the row's previous
            // background and description in place.
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(itemView.getContext(), R.drawable.shape_widget_editor_font_color_cell_boarder);
            if (layerDrawable == null) {
                return;
            }
            // mutate() gives this row its own drawable state, so setColor below does not recolour
            // other rows built from the same resource.
            layerDrawable.mutate();
            Drawable drawableItemColor = layerDrawable.findDrawableByLayerId(R.id.item_color);
            // Only a GradientDrawable layer takes the colour; any other layer type keeps its
            // resource colour.
            if (drawableItemColor instanceof GradientDrawable) {
                ((GradientDrawable) drawableItemColor).setColor(integer);
            }
            ivFontColor.setBackground(layerDrawable);
            IWidgetEditorContract.WidgetFontColorEnum colorEnum = getColorEnumByDescription(integer);
            // The description is set on every bind. A color with no matching enum leaves
            // it unset.
            if (colorEnum != null) {
                itemView.setContentDescription(itemView.getContext().getString(colorEnum.description));
            } else {
                itemView.setContentDescription(null);
            }

        }

        /**
         * Linear search of the enum values by fontColor; the first match wins, and null is
         * returned when none matches.
         */
        public final IWidgetEditorContract.WidgetFontColorEnum getColorEnumByDescription(int fontColor) {
            for (IWidgetEditorContract.WidgetFontColorEnum fontColorEnum : IWidgetEditorContract.WidgetFontColorEnum.values()) {
                if (fontColorEnum.fontColor == fontColor) {
                    return fontColorEnum;
                }
            }
            return null;
        }
    }
}
