package com.miui.gallery.gallerywidget.common;

import android.content.Context;
import android.util.TypedValue;

import com.miui.gallery.GalleryApp;

/**
 * What a gallery widget provider tells about itself: the size of the widget that it serves, in home screen cells.
 */
public interface IWidgetProviderConfig {

    WidgetSize getWidgetType();

    /**
     * The widget sizes, as columns x rows of home screen cells (SIZE_4_2 is four cells wide and two high);
     * the enum name is the size that the widget host hands over (GalleryWidgetOpenProvider's valueOf).
     */
    enum WidgetSize {
        SIZE_2_2(2, 2),
        SIZE_2_3(2, 3),
        SIZE_4_2(4, 2),
        SIZE_4_4(4, 4),
        SIZE_8_4(8, 4);

        /** One home screen cell, in dp. */
        private static final float CELL_DP = 88f;
        /** The gap between two neighbouring cells, in dp. */
        private static final float GAP_DP = 16f;

        private final int mColumns;
        private final int mRows;

        /** The code that the widget stores keep for the size: columns then rows as digits (SIZE_4_2 is 42). */
        public final int value;

        WidgetSize(int columns, int rows) {
            mColumns = columns;
            mRows = rows;
            value = columns * 10 + rows;
        }

        /** The widget's width on this device, in px. */
        public int getWidth() {
            return getRealWidth(GalleryApp.sGetAndroidContext());
        }

        /** The widget's height on this device, in px. */
        public int getHeight() {
            return getRealHeight(GalleryApp.sGetAndroidContext());
        }

        /** The widget's width on the screen of the context, in px: its cells and the gaps between them. */
        public int getRealWidth(Context context) {
            return toPx(context, mColumns);
        }

        /** The widget's height on the screen of the context, in px. */
        public int getRealHeight(Context context) {
            return toPx(context, mRows);
        }

        private static int toPx(Context context, int cells) {
            float dp = cells * CELL_DP + (cells - 1) * GAP_DP;
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics()));
        }
    }
}
