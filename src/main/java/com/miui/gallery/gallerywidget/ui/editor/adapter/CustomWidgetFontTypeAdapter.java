/*
 * Font type picker list, filled in the constructor with every WidgetFontTypeEnum value. Each row
 * shows the enum's display name set in that font, creating the Typeface from the enum's fontType
 * family name. A selection is turned back into its enum and handed to the FontTypeListener given
 * at construction.
 */
package com.miui.gallery.gallerywidget.ui.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract;
import com.miui.gallery.util.anim.FolmeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class CustomWidgetFontTypeAdapter extends SelectableAdapter<IWidgetEditorContract.WidgetFontTypeEnum> {
    public CustomWidgetFontTypeAdapter(Context context, FontTypeListener l) {
        super(context);
        // The list follows enum declaration order, so a position equals that value's index in
        // values().
        List<IWidgetEditorContract.WidgetFontTypeEnum> dataList = Arrays.stream(IWidgetEditorContract.WidgetFontTypeEnum.values()).collect(Collectors.toList());
        setDataList(dataList);
        // Positions are converted to enums through getItemData before the listener is called, and
        // a null listener is checked on each selection.
        setOnItemSelectedListener((position -> {
            if (l != null) {
                l.onFontTypeChange(getItemData(position));
            }
        }));
    }


    public interface FontTypeListener {
        /**
         * @param fontTypeEnum 字体类型
         */
        void onFontTypeChange(IWidgetEditorContract.WidgetFontTypeEnum fontTypeEnum);
    }

    @Override
    public SelectableViewHolder<IWidgetEditorContract.WidgetFontTypeEnum> getHolder(View itemView) {
        return new WidgetFontTypeFaceViewHolder(itemView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.widget_editor_font_type_list_item;
    }

    public static class WidgetFontTypeFaceViewHolder extends SelectableViewHolder<IWidgetEditorContract.WidgetFontTypeEnum> {
        public final TextView tvFontType;

        public WidgetFontTypeFaceViewHolder(View itemView) {
            super(itemView);
            tvFontType = itemView.findViewById(R.id.tv_font_type);
            FolmeUtil.setDefaultTouchAnim(itemView, null, true);
        }

        @Override
        public int getSelectorViewId() {
            return R.id.widget_editor_font_type_item_root;
        }

        @Override
        public void bindView(IWidgetEditorContract.WidgetFontTypeEnum fontTypeEnum) {
            tvFontType.setText(fontTypeEnum.displayName);
            // A new Typeface is created on every bind from the enum's family name, in the normal
            // style.
            Typeface typeface = Typeface.create(fontTypeEnum.fontType, Typeface.NORMAL);
            tvFontType.setTypeface(typeface);
        }
    }
}
