/*
 * Builds one parameter map per editor event and passes it, under a fixed event name, to
 * GallerySamplingStatHelper.recordCountEvent. params supplies the shared "widget_size" key, and
 * editorParams adds the photo and text summary used by both the init and complete events. The
 * helper keeps no state, so its methods can be called in any order and from any caller.
 */
package com.miui.gallery.gallerywidget.common;

import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract;
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity;
import com.miui.gallery.util.GallerySamplingStatHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The custom widget editor's usage events (page shown, photos added, dragged or deleted, text, font, layout,
 * depth switch, saved, left), recorded as count events of the "widget_editor" category with the widget's size.
 * Written from its callers.
 */
public class WidgetStatisticsHelper {
    /**
     * Every event in this helper is recorded under this one category and is told apart only by its
     * event name.
     */
    private static final String CATEGORY = "widget_editor";

    /**
     * Each call builds a fresh HashMap, so a caller can add its own keys without touching another
     * event's map. A null size leaves "widget_size" out instead of recording a placeholder.
     */
    private static Map<String, String> params(IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = new HashMap<>();
        if (widgetSize != null) {
            params.put("widget_size", widgetSize.name());
        }
        return params;
    }

    /**
     * text_count counts only images whose edit param has non-empty text; null images, null params
     * and null or empty texts are skipped. Example: three images with texts "Hi", "" and null give
     * text_count 1.
     */
    private static Map<String, String> editorParams(boolean dofShown, IWidgetProviderConfig.WidgetSize widgetSize,
            int count, String fromStatus, List<ImageEntity> images) {
        Map<String, String> params = params(widgetSize);
        // dofShown and count are converted here, so both always arrive as text, for example "true"
        // and "3".
        params.put("dof_shown", String.valueOf(dofShown));
        params.put("photo_count", String.valueOf(count));
        // String.valueOf turns a null fromStatus into the text "null" instead of throwing, and the
        // same holds wherever "from" is put below.
        params.put("from", String.valueOf(fromStatus));
        int withText = 0;
        if (images != null) {
            for (ImageEntity image : images) {
                if (image != null && image.getEditParam() != null
                        && image.getEditParam().getText() != null && !image.getEditParam().getText().isEmpty()) {
                    withText++;
                }
            }
        }
        params.put("text_count", String.valueOf(withText));
        return params;
    }

    public static void statisticsWidgetEditorInit(boolean dofShown, IWidgetProviderConfig.WidgetSize widgetSize,
            int count, String fromStatus, List<ImageEntity> images) {
        // The init and complete events share editorParams, so their parameter keys match and the
        // two can be compared directly.
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "editor_init",
                editorParams(dofShown, widgetSize, count, fromStatus, images));
    }

    public static void statisticsWidgetEditorComplete(boolean dofShown, IWidgetProviderConfig.WidgetSize widgetSize,
            int count, String fromStatus, List<ImageEntity> images) {
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "editor_complete",
                editorParams(dofShown, widgetSize, count, fromStatus, images));
    }

    public static void statisticsWidgetEditorAddPhoto(String fromStatus, int count,
            IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = params(widgetSize);
        params.put("from", String.valueOf(fromStatus));
        params.put("photo_count", String.valueOf(count));
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "add_photo", params);
    }

    public static void statisticsWidgetEditorDeletePhoto(int count, IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = params(widgetSize);
        params.put("photo_count", String.valueOf(count));
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "delete_photo", params);
    }

    /**
     * No map is passed, so drag events carry no widget size, unlike the other events here.
     */
    public static void statisticsWidgetEditorDragPhoto() {
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "drag_photo");
    }

    public static void statisticsWidgetEditorEditText(String length, IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = params(widgetSize);
        // The length is stored exactly as the caller formatted it, unlike the counts, which this
        // class converts itself.
        params.put("text_length", length);
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "edit_text", params);
    }

    public static void statisticsWidgetEditorUpdateText(IWidgetProviderConfig.WidgetSize widgetSize) {
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "random_text", params(widgetSize));
    }

    public static void statisticsWidgetEditorIsDof(String isChecked, int count,
            IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = params(widgetSize);
        // isChecked is passed through as given, so its text form is fixed by the caller rather
        // than by String.valueOf.
        params.put("dof", isChecked);
        params.put("photo_count", String.valueOf(count));
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "dof_switch", params);
    }

    public static void statisticsWidgetEditorSelectFont(IWidgetEditorContract.WidgetFontTypeEnum font,
            IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = params(widgetSize);
        // String.valueOf records the enum's string form, or "null" when font is null; the layout
        // event below records position the same way.
        params.put("font", String.valueOf(font));
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "select_font", params);
    }

    public static void statisticsWidgetEditorSelectLayout(IWidgetEditorContract.WidgetTextPositionEnum position,
            IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = params(widgetSize);
        params.put("layout", String.valueOf(position));
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "select_layout", params);
    }

    public static void statisticsWidgetEditorBack(String fromStatus, IWidgetProviderConfig.WidgetSize widgetSize) {
        Map<String, String> params = params(widgetSize);
        params.put("from", String.valueOf(fromStatus));
        GallerySamplingStatHelper.recordCountEvent(CATEGORY, "back", params);
    }
}
