/*
 * Fills a selectable list with every WidgetTextPositionEnum value in declaration order, one icon
 * item per value, and reports each selection change to a TextPositionChangeListener as the enum
 * value at the newly selected position. The base SelectableAdapter handles clicks, selection state
 * and row refreshes. This subclass only supplies the item layout and a holder that shows the
 * value's drawable and its description string.
 */
package com.miui.gallery.gallerywidget.ui.editor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract.WidgetTextPositionEnum;
import com.miui.gallery.util.LinearMotorHelper;
import com.miui.gallery.util.anim.FolmeUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

public class CustomWidgetTextPositionAdapter extends SelectableAdapter<WidgetTextPositionEnum> {

    public CustomWidgetTextPositionAdapter(Context context, TextPositionChangeListener listener) {
        super(context);
        setDataList(Arrays.stream(WidgetTextPositionEnum.values()).collect(Collectors.toList()));
        // The null check runs on each selection rather than once, so a null listener makes every
        // selection a no-op. getItemData returns null when the position is out of range.
        setOnItemSelectedListener((selectedPosition -> {
            if (listener != null) {
                listener.onTextPositionChange(getItemData(selectedPosition));
            }
        }));
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.widget_editor_text_position_list_item;
    }

    @Override
    public SelectableViewHolder<WidgetTextPositionEnum> getHolder(View view) {
        return new WidgetTextPositionViewHolder(view);
    }

    public static class WidgetTextPositionViewHolder extends SelectableViewHolder<WidgetTextPositionEnum> {

        public final ImageView ivTextPosition;

        public WidgetTextPositionViewHolder(View itemView) {
            super(itemView);
            ivTextPosition = itemView.findViewById(R.id.iv_text_position);
            FolmeUtil.setDefaultTouchAnim(itemView, null, true);
        }

        @Override
        public int getSelectorViewId() {
            return R.id.widget_editor_text_position_item_root;
        }

        @Override
        public void bindView(WidgetTextPositionEnum data) {
            // Haptic feedback on the item is enabled only when
            // LinearMotorHelper.LINEAR_MOTOR_SUPPORTED yields false, and it is re-applied on every
            // bind.
            itemView.setHapticFeedbackEnabled(!LinearMotorHelper.LINEAR_MOTOR_SUPPORTED.get(null).booleanValue());
            ivTextPosition.setImageResource(data.mDrawableResId);
            // getDescription supplies a string resource id, resolved here through the item's
            // context for accessibility.
            itemView.setContentDescription(itemView.getContext().getString(data.getDescription()));
        }
    }

    public interface TextPositionChangeListener {
        void onTextPositionChange(WidgetTextPositionEnum textPosition);
    }
}
