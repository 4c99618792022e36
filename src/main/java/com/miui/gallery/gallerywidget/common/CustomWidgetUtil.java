/*
 * Builds the bitmaps and cached files behind the gallery's custom photo widgets. It picks editor
 * preview sizes per widget size, restores per-photo ImageEntity records from a stored
 * CustomWidgetDBEntity, fills in a centred default crop when none is stored, and renders the photo
 * cut by its fractional crop (left, top, right, bottom of the oriented photo). The render paths
 * share one order: make sure crop info exists, crop-decode the photo, let
 * initWidgetTextDrawParamAndCoordinate set up a TextPaint and return the text anchor, then draw
 * the segmented foreground last so it sits over the text. Output is either one composed bitmap or
 * a Triple of base, text and foreground layers. A composed preview can be written to a per-tag
 * file in an external-cache folder, and that file is deleted when the tag is first bound to an
 * appWidgetId.
 */
package com.miui.gallery.gallerywidget.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.google.common.reflect.TypeToken;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig.WidgetSize;
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager;
import com.miui.gallery.gallerywidget.recommend.effect.processor.ImageProcessor;
import com.miui.gallery.gallerywidget.segment.WidgetSegmentData;
import com.miui.gallery.gallerywidget.segment.WidgetSegmentDataHelper;
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract;
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam;
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BitmapUtils;
import com.miui.gallery.util.ConvertUtils;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

public class CustomWidgetUtil {

    private static final String TAG = "CustomWidgetUtil";

    /**
     * Folder under the app's external cache dir that holds one preview file per widget tag, named
     * "<widgetTag>.jpg"; saveWidgetPreviewBitmap and clearWidgetPreviewBitmapCache must build the
     * same name.
     */
    private static final String widgetPreviewCacheFolderName = "widgetPreviewCache";

    /**
     * Fraction of the crop width used as the available text length for the four corner positions
     * in initWidgetTextDrawParamAndCoordinate; e.g. a 500 px wide crop gives 406.5 px before the
     * margin is subtracted.
     */
    private static final float REAL_THUMBNAIL_HEIGHT_PERCENT = 0.813f;

    /**
     * Returns the editor preview width in pixels for a widget size: pads use the *_pad dimensions,
     * other devices use the regular ones, and any size not listed (including SIZE_2_2) falls to
     * the 2x2 dimension. initWidgetTextDrawParamAndCoordinate uses the SIZE_2_2 result as its
     * scaling base.
     */
    public static int getEditorPreviewWidth(@NonNull WidgetSize widgetSize) {
        boolean isPadDevice = BaseBuildUtil.isPad();
        Resources resources = StaticContext.sGetAndroidContext().getResources();
        int result;
        switch (widgetSize) {
            case SIZE_2_3:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_2_3_width_pad : R.dimen.gallery_widget_size_2_3_width);
                break;
            case SIZE_4_2:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_4_2_width_pad : R.dimen.gallery_widget_size_4_2_width);
                break;
            case SIZE_4_4:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_4_4_width_pad : R.dimen.gallery_widget_edit_preview_4_4_width);
                break;
            default:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_2_2_width_pad : R.dimen.gallery_widget_size_2_2_width);
        }
        return result;
    }

    /**
     * Height counterpart of getEditorPreviewWidth, with the same pad / non-pad choice and the same
     * 2x2 fallback for unlisted sizes.
     */
    public static int getEditorPreviewHeight(@NonNull WidgetSize widgetSize) {
        boolean isPadDevice = BaseBuildUtil.isPad();
        Resources resources = StaticContext.sGetAndroidContext().getResources();
        int result;
        switch (widgetSize) {
            case SIZE_2_3:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_2_3_height_pad : R.dimen.gallery_widget_size_2_3_height);
                break;
            case SIZE_4_2:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_4_2_height_pad : R.dimen.gallery_widget_size_4_2_height);
                break;
            case SIZE_4_4:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_4_4_height_pad : R.dimen.gallery_widget_edit_preview_4_4_height);
                break;
            default:
                result = resources.getDimensionPixelSize(isPadDevice ? R.dimen.gallery_widget_edit_preview_2_2_height_pad : R.dimen.gallery_widget_size_2_2_height);
        }
        return result;
    }

    /**
     * 根据editorParam初始化文字画笔,并返回文字绘制的坐标
     */
    @Nullable
    public static Point initWidgetTextDrawParamAndCoordinate(EditorParam editorParam, TextPaint paint, RectF cropRect) {

        // A null param, empty text or any missing font type, position or color enum gives null,
        // and callers then skip drawing text.
        if (editorParam == null) {
            DefaultLogger.w(TAG, "initWidgetTextDrawParamAndCoordinate => editorParam is null");
            return null;
        }

        String text = editorParam.getText();
        IWidgetEditorContract.WidgetFontTypeEnum widgetFontType = editorParam.getWidgetFontTypeEnum();
        IWidgetEditorContract.WidgetTextPositionEnum widgetTextPosition = editorParam.getWidgetTextPositionEnum();
        IWidgetEditorContract.WidgetFontColorEnum widgetFontColor = editorParam.getWidgetFontColorEnum();

        if (TextUtils.isEmpty(text) || widgetFontType == null || widgetTextPosition == null || widgetFontColor == null) {
            return null;
        }

        // The paint is reset first so typeface, size, alignment and color left from an earlier use
        // cannot leak into this layout.
        paint.reset();
        Point coordinate = new Point();

        //使用最小尺寸(SIZE_2_2)作为基准来计算缩放比例
        Typeface typeface = Typeface.create(widgetFontType.fontType, Typeface.NORMAL);
        paint.setTypeface(typeface);
        int baseWidth = getEditorPreviewWidth(WidgetSize.SIZE_2_2);
        // Margins and size caps are dp values scaled by how large the target is relative to the
        // 2x2 preview; e.g. if the 2x2 width were 200 px and the rect 400x300, dpScale = min(400,
        // 300) / 200 = 1.5.
        float dpScale = Math.min(cropRect.width(), cropRect.height()) / baseWidth;

        float textSizeMax = 0f;
        float textMarginHorizontal = 0f;
        float textMarginVertical = 0f;
        float textMaxWidth = 0f;
        // TOP and BOTTOM centre the text across the full width, minus a horizontal margin on each
        // side, with a 38 dp cap. The corner positions use a shorter 24 dp cap and equal vertical
        // and horizontal margins.
        if (widgetTextPosition == IWidgetEditorContract.WidgetTextPositionEnum.TOP || widgetTextPosition == IWidgetEditorContract.WidgetTextPositionEnum.BOTTOM) {
            textMarginVertical = ConvertUtils.dp2px(4f * dpScale);
            textMarginHorizontal = ConvertUtils.dp2px(10f * dpScale);
            textMaxWidth = cropRect.width() - textMarginHorizontal * 2;
            textSizeMax = ConvertUtils.dp2px(38f * dpScale);
        } else {
            textMarginVertical = ConvertUtils.dp2px(12f * dpScale);
            //实际的图片占比
            float realThumbnailRectHeight = cropRect.width() * REAL_THUMBNAIL_HEIGHT_PERCENT;
            textMaxWidth = realThumbnailRectHeight - textMarginVertical;
            textMarginHorizontal = textMarginVertical;
            textSizeMax = ConvertUtils.dp2px(24f * dpScale);
        }

        // The starting guess treats each character as one text size wide; e.g. a 300 px limit and
        // "PHOTO" (5 chars) start at 60 px, and the two loops then step in 1 px increments.
        float textSize = textMaxWidth / text.length();
        paint.setTextSize(textSize);
        float measureWidth = paint.measureText(text);
        // Shrinks until the text fits; the next loop then grows until the width reaches
        // textMaxWidth, so the size settles at the first 1 px step where the measured width is not
        // below the limit.
        while (measureWidth > textMaxWidth) {
            textSize -= 1;
            paint.setTextSize(textSize);
            measureWidth = paint.measureText(text);
        }
        while (measureWidth < textMaxWidth) {
            textSize += 1;
            paint.setTextSize(textSize);
            measureWidth = paint.measureText(text);
        }

        // The fitted size is capped by textSizeMax, so short texts do not grow past the position's
        // size limit.
        float suitTextSize = Math.min(textSize, textSizeMax);
        paint.setTextSize(suitTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Alignment sets what x means (centre, left end or right end of the text), so x is the
        // rect centre, left edge plus margin, or right edge minus margin. Top rows put the
        // baseline at the margin plus |fontMetrics.top| so the tallest glyphs start just under the
        // margin. Bottom rows subtract fontMetrics.bottom so descenders end just above the margin.
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel.
        switch (widgetTextPosition) {
            case TOP:
                paint.setTextAlign(Paint.Align.CENTER);
                coordinate.x = (int) (cropRect.left + cropRect.width() / 2f + 0.5F);
                coordinate.y = (int) (cropRect.top + textMarginVertical + Math.abs(fontMetrics.top) + 0.5F);
                break;
            case LEFT_TOP:
                paint.setTextAlign(Paint.Align.LEFT);
                coordinate.x = (int) (cropRect.left + textMarginHorizontal + 0.5F);
                coordinate.y = (int) (cropRect.top + textMarginVertical + Math.abs(fontMetrics.top) + 0.5F);
                break;
            case RIGHT_TOP:
                paint.setTextAlign(Paint.Align.RIGHT);
                coordinate.x = (int) (cropRect.right - textMarginHorizontal + 0.5F);
                coordinate.y = (int) (cropRect.top + textMarginVertical + Math.abs(fontMetrics.top) + 0.5F);
                break;

            case LEFT_BOTTOM:
                paint.setTextAlign(Paint.Align.LEFT);
                coordinate.x = (int) (cropRect.left + textMarginHorizontal + 0.5F);
                coordinate.y = (int) (cropRect.bottom - textMarginVertical - fontMetrics.bottom + 0.5F);
                break;
            case BOTTOM:
                paint.setTextAlign(Paint.Align.CENTER);
                coordinate.x = (int) (cropRect.left + cropRect.width() / 2f + 0.5F);
                coordinate.y = (int) (cropRect.bottom - textMarginVertical - Math.abs(fontMetrics.bottom) + 0.5F);
                break;
            case RIGHT_BOTTOM:
                paint.setTextAlign(Paint.Align.RIGHT);
                coordinate.x = (int) (cropRect.right - textMarginHorizontal + 0.5F);
                coordinate.y = (int) (cropRect.bottom - textMarginVertical - fontMetrics.bottom + 0.5F);
                break;
        }

        DefaultLogger.d(TAG, "initWidgetTextDrawParamAndCoordinate => textSize[%s] , coordinate[%s]", suitTextSize, coordinate);

        // The chosen enum color is re-lit with the stored HSL lightness; a lightness outside 0..1
        // keeps the enum color unchanged (see getColorByHSLLightness).
        if (editorParam.getWidgetFontColorEnum() != null) {
            paint.setColor(getColorByHSLLightness(editorParam.getWidgetFontColorEnum().fontColor, editorParam.getFontColorHSLLightness()));
        }

        return coordinate;
    }

    /**
     * 从widgetEntity中解析EditorParam列表,解析失败返回null
     */
    @SuppressWarnings("unchecked")
    public static List<EditorParam> getEditorParamList(CustomWidgetDBEntity widgetDBEntity) {
        // Any failure, including a null entity or malformed JSON, is caught and reported as null,
        // so callers must handle a null list.
        try {
            // The anonymous TypeToken subclass keeps the generic ArrayList<EditorParam> type at
            // runtime so Gson builds EditorParam elements instead of generic maps.
            Type type = new TypeToken<ArrayList<EditorParam>>() {
            }.getType();
            return (List<EditorParam>) GsonUtils.fromJson(widgetDBEntity.getEditParamList(), type);
        } catch (Exception e) {
            DefaultLogger.w(TAG, "restoreDBData for editorParam fail => ", e);
            return null;
        }
    }

    /**
     * 从albumWidgetEntity中解析EditorParam,解析失败返回null
     */
    public static EditorParam getEditorParam(CustomAlbumWidgetDBEntity albumWidgetDBEntity) {
        // Same parse as getEditorParamList but for a single EditorParam stored on an album widget
        // record; errors give null.
        try {
            Type type = new TypeToken<EditorParam>() {
            }.getType();
            return (EditorParam) GsonUtils.fromJson(albumWidgetDBEntity.getEditParam(), type);
        } catch (Exception e) {
            DefaultLogger.w(TAG, "restoreDBData for editorParam fail => ", e);
            return null;
        }
    }

    /**
     * 获取widgetEntity中的ImageEntity列表
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    public static ArrayList<ImageEntity> getImageEntityList(CustomWidgetDBEntity widgetDBEntity) {

        // Never returns null: a null entity, empty path string or mismatched lists all give an
        // empty list.
        ArrayList<ImageEntity> imageEntityList = new ArrayList<>();
        if (widgetDBEntity == null) {
            return imageEntityList;
        }

        String picDataIds = widgetDBEntity.getPicPathList();
        String cropLayerList = widgetDBEntity.getPicCropList();
        String picIds = widgetDBEntity.getPicIDList();

        if (!StringUtils.isEmpty(picDataIds)) {

            List<String> pathList = GalleryWidgetUtils.getDataList(picDataIds);
            List<String> picIdList = GalleryWidgetUtils.getDataList(picIds);
            List<String> cropLayers = GalleryWidgetUtils.getDataList(cropLayerList);
            List<EditorParam> editorParams = getEditorParamList(widgetDBEntity);

            // Paths and ids are required and must pair one-to-one by index; crop entries and
            // editor params are optional per index.
            if (!BaseMiscUtil.isValid(pathList) || !BaseMiscUtil.isValid(picIdList) || pathList.size() != picIdList.size()) {
                DefaultLogger.e(TAG, "getImageEntityList error => picPathList or picIdList invalidate");
                return imageEntityList;
            }

            ImageEntity imageEntity;
            // Index i joins the parallel lists: crop and editor param are attached only when their
            // list is long enough, and a missing crop entry passes null to getCropInfo.
            for (int i = 0; i < picIdList.size(); i++) {
                imageEntity = new ImageEntity();
                imageEntity.setId(picIdList.get(i));
                imageEntity.setPicPath(pathList.get(i));
                imageEntity.setCropInfo(GalleryWidgetUtils.getCropInfo(i < cropLayers.size() ? cropLayers.get(i) : null));

                if (BaseMiscUtil.isValid(editorParams) && i < editorParams.size()) {
                    imageEntity.setEditorParam(editorParams.get(i));
                }

                imageEntityList.add(imageEntity);
            }

        } else {
            DefaultLogger.w(TAG, "getImageEntityList error => picPathList empty");
        }

        return imageEntityList;
    }

    /**
     * 如果cropInfo为空或者为默认值,或者长度不匹配
     * 需要进行重新计算
     */
    public static void checkIfAdjustImageEntityCropInfo(ImageEntity imageEntity, @NonNull WidgetSize widgetSize) {
        //获取cropInfoList
        float[] cropInfo = imageEntity.getCropInfo();
        // A stored crop is kept only if it has at least four values and differs from the
        // full-image default {0, 0, 1, 1}; null, short or default crops are recomputed below.
        if (cropInfo != null && cropInfo.length >= 4
                && (cropInfo[0] != 0 || cropInfo[1] != 0 || cropInfo[2] != 1 || cropInfo[3] != 1)) {
            //如果有cropInfo数据,直接返回
            DefaultLogger.d(TAG, "no need to adjust crop info ,current is %s", cropInfo);
            return;
        }

        // For 90 or 270 degree EXIF rotation the stored width and height are swapped so the crop
        // fractions refer to the photo as displayed.
        int[] bitmapSize = BitmapUtils.getBitmapSize(imageEntity.getPicPath());
        int orientation = GalleryWidgetUtils.getPicOrientation(imageEntity.getPicPath());
        //如果图片的orientation不为0,比如为90 , 270, 那么原有的宽高信息也需要按照orientation纠正
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            int temp = bitmapSize[0];
            bitmapSize[0] = bitmapSize[1];
            bitmapSize[1] = temp;
        }

        // With no usable size the crop info is left as it was; the render methods then fall back
        // to the full image.
        if (bitmapSize[0] == 0 || bitmapSize[1] == 0) {
            DefaultLogger.e(TAG, "checkIfAdjustImageEntityCropInfo fail, cause no cropInfo and bitmapSize = 0");
            return;
        }

        int widgetWidth = widgetSize.getRealWidth(StaticContext.sGetAndroidContext());
        int widgetHeight = widgetSize.getRealHeight(StaticContext.sGetAndroidContext());

        RectF sourceRectF = new RectF(0, 0, bitmapSize[0], bitmapSize[1]);
        RectF targetRectF = new RectF(0, 0, widgetWidth, widgetHeight);

        Matrix matrix = new Matrix();
        //按照居中显示widget中图片的方式,计算左上角和右下角的坐标信息
        matrix.setRectToRect(targetRectF, sourceRectF, Matrix.ScaleToFit.CENTER);
        RectF currentRect = new RectF();
        matrix.mapRect(currentRect, targetRectF);
        //除以原图的宽高,得到相对比例
        float left = currentRect.left / sourceRectF.width();
        float top = currentRect.top / sourceRectF.height();
        float right = currentRect.right / sourceRectF.width();
        float bottom = currentRect.bottom / sourceRectF.height();

        //小于Float.MIN_VALUE的值置为0
        left = left < Float.MIN_VALUE ? 0 : left;
        top = top < Float.MIN_VALUE ? 0 : top;
        right = right < Float.MIN_VALUE ? 0 : right;
        bottom = bottom < Float.MIN_VALUE ? 0 : bottom;

        imageEntity.setCropInfo(new float[]{left, top, right, bottom});
    }

    /**
     * 获取最终显示在widget上的bitmap
     */
    public static Bitmap getWidgetPreviewBitmap(ImageEntity imageEntity, @NonNull WidgetSize widgetSize) {

        // Returns the crop bitmap unchanged when there is no valid editor param. Otherwise it
        // returns a new widget-sized ARGB bitmap with the photo, then the text, then the
        // foreground drawn in that order.
        long startMillis = System.currentTimeMillis();

        // May store a computed default crop on imageEntity, so the entity is changed by this call.
        checkIfAdjustImageEntityCropInfo(imageEntity, widgetSize);

        float[] cropInfo = imageEntity.getCropInfo();
        // Guards the case where crop adjustment could not run (e.g. zero bitmap size), falling
        // back to the whole image.
        if (cropInfo == null || cropInfo.length < 4) {
            cropInfo = new float[] {0, 0, 1, 1};
        }
        RectF cropRect = new RectF(cropInfo[0], cropInfo[1], cropInfo[2], cropInfo[3]);

        Bitmap cropBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(imageEntity.getPicPath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize));

        DefaultLogger.d(TAG, "getOriginBitmap cost %s ms", (System.currentTimeMillis() - startMillis));

        EditorParam editorParam = imageEntity.getEditParam();
        if (editorParam == null || !editorParam.isValidate()) {
            return cropBitmap;
        }


        // The composed bitmap uses the widget's real pixel size, and each layer is stretched to
        // fill it through dstRect.
        Bitmap finalPreviewBitmap = Bitmap.createBitmap(widgetSize.getRealWidth(StaticContext.sGetAndroidContext()), widgetSize.getRealHeight(StaticContext.sGetAndroidContext()), Bitmap.Config.ARGB_8888);

        Rect dstRect = new Rect(0, 0, finalPreviewBitmap.getWidth(), finalPreviewBitmap.getHeight());
        //画布
        Canvas canvas = new Canvas(finalPreviewBitmap);
        //画笔
        Paint bitmapPaint = new Paint();
        // Filtering smooths the scaling when source layers are stretched into dstRect.
        bitmapPaint.setFilterBitmap(true);

        //绘制底图
        if (cropBitmap != null) {
            Rect cropBitmapSrcRect = new Rect(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight());
            canvas.drawBitmap(cropBitmap, cropBitmapSrcRect, dstRect, bitmapPaint);
        } else {
            DefaultLogger.e(TAG, "get crop bitmap error => null!");
        }

        //绘制text
        TextPaint textPaint = new TextPaint();
        // Text is laid out against the whole canvas rect, so positions are relative to the final
        // widget bitmap.
        Point textDrawCoordinate = initWidgetTextDrawParamAndCoordinate(editorParam, textPaint, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()));
        if (textDrawCoordinate != null) {
            canvas.drawText(editorParam.getText(), textDrawCoordinate.x, textDrawCoordinate.y, textPaint);
        }

        // The foreground is drawn after the text, so the segmented subject's opaque pixels cover
        // the text. It is cut with the same cropRect so it lines up with the base layer.
        if (editorParam.isDofEnable()) {
            //绘制前景
            //DofEnable = true
            //需要缓存中存在分割结果
            WidgetSegmentData widgetSegmentData = WidgetSegmentDataHelper.getImageSegmentDataFromCache(imageEntity.getPicPath());
            if (widgetSegmentData.hasResult()) {
                Bitmap segmentCropBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(widgetSegmentData.getSegmentBitmapFilePath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize), true);
                if (segmentCropBitmap != null) {
                    Rect segmentCropBitmapRect = new Rect(0, 0, segmentCropBitmap.getWidth(), segmentCropBitmap.getHeight());
                    canvas.drawBitmap(segmentCropBitmap, segmentCropBitmapRect, dstRect, bitmapPaint);
                } else {
                    DefaultLogger.e(TAG, "get dofBitmap error => null");
                }
            } else {
                DefaultLogger.w(TAG, "widgetSegmentData has no result");
            }

        } else {
            DefaultLogger.i(TAG, "getWidgetPreviewBitmap dof disabled");
        }
        DefaultLogger.d(TAG, "getWidgetPreviewBitmap total cost %s ms", (System.currentTimeMillis() - startMillis));
        return finalPreviewBitmap;
    }


    /**
     * 获取按cropInfo裁剪后的原始bitmap
     */
    public static Bitmap getWidgetPreviewOriginalBitmap(ImageEntity imageEntity, @NonNull WidgetSize widgetSize) {

        // Same crop handling as getWidgetPreviewBitmap without text or foreground; the result may
        // be null if the crop decode fails.
        long startMillis = System.currentTimeMillis();

        checkIfAdjustImageEntityCropInfo(imageEntity, widgetSize);

        float[] cropInfo = imageEntity.getCropInfo();
        if (cropInfo == null || cropInfo.length < 4) {
            cropInfo = new float[] {0, 0, 1, 1};
        }
        RectF cropRect = new RectF(cropInfo[0], cropInfo[1], cropInfo[2], cropInfo[3]);

        Bitmap cropBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(imageEntity.getPicPath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize));

        DefaultLogger.d(TAG, "getOriginBitmap cost %s ms", (System.currentTimeMillis() - startMillis));

        return cropBitmap;
    }

    /**
     * update时获取slice中的各个bitmap
     */
    public static Triple<Bitmap, Bitmap, Bitmap> getWidgetSliceBitmapForUpdate(ImageEntity imageEntity, @NonNull WidgetSize widgetSize) {

        // Returns the three layers separately (base, text, foreground) instead of flattening them.
        // Text and foreground are null when there is no valid editor param or the title is turned
        // off; the foreground is also null when depth is off or no segmentation result is cached.
        long startMillis = System.currentTimeMillis();

        checkIfAdjustImageEntityCropInfo(imageEntity, widgetSize);

        float[] cropInfo = imageEntity.getCropInfo();
        if (cropInfo == null || cropInfo.length < 4) {
            cropInfo = new float[] {0, 0, 1, 1};
        }
        RectF cropRect = new RectF(cropInfo[0], cropInfo[1], cropInfo[2], cropInfo[3]);

        Bitmap cropBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(imageEntity.getPicPath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize));

        DefaultLogger.d(TAG, "getOriginBitmap cost %s ms", (System.currentTimeMillis() - startMillis));

        EditorParam editorParam = imageEntity.getEditParam();
        if (editorParam == null || !editorParam.isValidate() || !imageEntity.isTitleEnable()) {
            return new Triple<>(cropBitmap, null, null);
        }

        // The text layer is a transparent widget-sized bitmap holding only the drawn text.
        Bitmap textBitmap = Bitmap.createBitmap(widgetSize.getRealWidth(StaticContext.sGetAndroidContext()), widgetSize.getRealHeight(StaticContext.sGetAndroidContext()), Bitmap.Config.ARGB_8888);
        Bitmap dofBitmap = null;

        //画布
        Canvas canvas = new Canvas(textBitmap);

        //绘制text
        TextPaint textPaint = new TextPaint();
        Point textDrawCoordinate = initWidgetTextDrawParamAndCoordinate(editorParam, textPaint, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()));
        if (textDrawCoordinate != null) {
            canvas.drawText(editorParam.getText(), textDrawCoordinate.x, textDrawCoordinate.y, textPaint);
        }

        if (editorParam.isDofEnable()) {
            //绘制前景
            //DofEnable = true
            //需要缓存中存在分割结果
            WidgetSegmentData widgetSegmentData = WidgetSegmentDataHelper.getImageSegmentDataFromCache(imageEntity.getPicPath());
            if (widgetSegmentData.hasResult()) {
                // Unlike the composed preview, the foreground bitmap is returned as-is at its
                // decoded size and not drawn onto a canvas.
                dofBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(widgetSegmentData.getSegmentBitmapFilePath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize), true);
            } else {
                DefaultLogger.w(TAG, "widgetSegmentData has no result");
            }
        } else {
            DefaultLogger.w(TAG, "getWidgetPreviewBitmap dof disabled");
        }

        DefaultLogger.d(TAG, "getWidgetPreviewBitmap total cost %s ms", (System.currentTimeMillis() - startMillis));

        // Logs the allocated byte size of each layer that exists.
        if (cropBitmap != null) {
            DefaultLogger.i(TAG, "originBitmap => %s", cropBitmap.getAllocationByteCount());
        }
        DefaultLogger.i(TAG, "textBitmap => %s", textBitmap.getAllocationByteCount());
        if (dofBitmap != null) {
            DefaultLogger.w(TAG, "segmentBitmap => %s", dofBitmap.getAllocationByteCount());
        }

        return new Triple<>(cropBitmap, textBitmap, dofBitmap);
    }

    /**
     * 获取widget处于数据为空的占位中的各个Bitmap
     */
    public static Triple<Bitmap, Bitmap, Bitmap> getWidgetSliceBitmapForEmpty(@NonNull WidgetSize widgetSize) {

        // Placeholder layers for a widget with no photo: only SIZE_4_4 gets a text layer and a
        // foreground layer, while other sizes return their base placeholder alone.
        Resources resources = StaticContext.sGetAndroidContext().getResources();

        //根据SIZE_4_4对象，先获取SIZE_4_4的默认占位图
        if (widgetSize == WidgetSize.SIZE_4_4) {
            Bitmap orignalPlaceHolderBitmap = BitmapFactory.decodeResource(resources, R.drawable.widget_custom_preview_right_4x4);
            Bitmap segmentPlaceHolderBitmap = BitmapFactory.decodeResource(resources, R.drawable.widget_custom_preview_right_segment_4x4);
            Bitmap textBitmap = Bitmap.createBitmap(widgetSize.getRealWidth(StaticContext.sGetAndroidContext()), widgetSize.getRealHeight(StaticContext.sGetAndroidContext()), Bitmap.Config.ARGB_8888);
            //画布
            Canvas canvas = new Canvas(textBitmap);

            //绘制text
            TextPaint textPaint = new TextPaint();
            RectF cropRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            //构造一个默认的editParam用于初始化相关
            EditorParam editorParam = new EditorParam();
            editorParam.setText("PHOTO");
            editorParam.setWidgetFontColorEnum(IWidgetEditorContract.WidgetFontColorEnum.FONT_COLOR_0);
            editorParam.setWidgetFontTypeEnum(IWidgetEditorContract.WidgetFontTypeEnum.LogoSC_Unbounded_Sans);
            editorParam.setWidgetTextPositionEnum(IWidgetEditorContract.WidgetTextPositionEnum.TOP);
            Point textDrawCoordinate = initWidgetTextDrawParamAndCoordinate(editorParam, textPaint, cropRect);
            if (textDrawCoordinate != null) {
                canvas.drawText(editorParam.getText(), textDrawCoordinate.x, textDrawCoordinate.y, textPaint);
            }

            return new Triple<>(orignalPlaceHolderBitmap, textBitmap, segmentPlaceHolderBitmap);

        } else {
            Bitmap orignalPlaceHolderBitmap = BitmapFactory.decodeResource(resources, WidgetInstallManager.getCustomWidgetPlaceView(widgetSize));
            return new Triple<>(orignalPlaceHolderBitmap, null, null);
        }
    }

    /**
     * 当widgetTag对应的记录还没有appWidgetId时,更新其appWidgetId并清除预览图缓存
     */
    public static boolean handleIfUpdateAppWidgetIdByWidgetTag(int appWidgetId, String widgetTag) {
        // Returns true only when the record for the tag exists and had no appWidgetId yet (id 0 or
        // below); the id is then written and the tag's cached preview file is deleted.
        if (StringUtils.isEmpty(widgetTag)) {
            DefaultLogger.w(TAG, "handleIfUpdateAppWidgetIdByWidgetTag error => widgetTag is null");
            return false;
        }
        CustomWidgetDBEntity customWidgetDBEntity = CustomWidgetDBManager.getInstance().findWidgetEntityByWidgetTag(widgetTag);

        if (customWidgetDBEntity == null) {
            DefaultLogger.w(TAG, "handleIfUpdateAppWidgetIdByWidgetTag error => widgetDBEntity not found for widgetTag[%s]", widgetTag);
            return false;
        }

        if (customWidgetDBEntity.getWidgetId() > 0) {
            DefaultLogger.i(TAG, "skip update appWidgetId[%s] for widgetTag[%s] cause exist appWidgetId[%s]", appWidgetId, widgetTag, customWidgetDBEntity.getWidgetId());
            return false;
        }

        CustomWidgetDBManager.getInstance().updateAppWidgetIdByWidgetTag(appWidgetId, widgetTag);
        clearWidgetPreviewBitmapCache(widgetTag);

        return true;
    }

    /**
     * 获取widget预览图存放的路径
     */
    public static String getWidgetPreviewCacheFolderPath() {
        // getExternalCacheDir can return null; java.io.File with a null parent then resolves only
        // the folder name.
        return new File(GalleryApp.sGetAndroidContext().getExternalCacheDir(), widgetPreviewCacheFolderName).getAbsolutePath();
    }

    /**
     * 重新生成bitmap并存放到指定的文件夹下
     */
    public static String saveWidgetPreviewBitmap(ImageEntity imageEntity, String widgetTag, @NonNull WidgetSize widgetSize) {

        //检查widgetPreview的bitmap
        Bitmap widgetPreviewBitmap = GalleryWidgetUtils.checkBitmapIsLarge(getWidgetPreviewBitmap(imageEntity, widgetSize), GalleryApp.sGetAndroidContext());

        String targetPath = getWidgetPreviewCacheFolderPath();
        OutputStream outputStream = null;
        try (FileOperation fileOperation = FileOperation.begin("saveWidgetPreviewBitmap")) {
            if (!fileOperation.ensureDirAction(targetPath, false).run()) {
                DefaultLogger.e(TAG, "saveWidgetPreviewBitmap fail => ensure dir %s false", targetPath);
                return null;
            }

            File bitmapCacheFile = new File(targetPath, widgetTag + ".jpg");

            // An existing file for the tag is removed before a new one is created, so each tag
            // keeps a single preview file.
            if (fileOperation.checkAction(bitmapCacheFile.getAbsolutePath()).run()) {
                //delete old cache
                fileOperation.deleteAction(bitmapCacheFile.getAbsolutePath()).run();
            }

            //write new cache
            outputStream = fileOperation.createAction(bitmapCacheFile.getAbsolutePath()).getOutputStream();

            if (outputStream != null) {
                // Quality 100 is the top of the 0..100 range for lossy compression.
                widgetPreviewBitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 100, outputStream);
                outputStream.flush();
                DefaultLogger.i(TAG, "saveWidgetPreviewBitmap for widgetTag[%s] success => %s", widgetTag, bitmapCacheFile.getAbsolutePath());
                return bitmapCacheFile.getAbsolutePath();
            } else {
                DefaultLogger.e(TAG, "saveWidgetPreviewBitmap for widgetTag[%s] fail => create outputStream fail", widgetTag);
            }

        } catch (IOException e) {
            DefaultLogger.e(TAG, "saveWidgetPreviewBitmap fail for widgetTag %s => %s", widgetTag, e.getMessage());
        } finally {
            // The stream is closed here and the FileOperation by try-with-resources, on both
            // success and failure paths.
            BaseMiscUtil.closeSilently(outputStream);
        }
        return null;
    }

    /**
     * 清除widgetTag匹配的最终显示预览图
     */
    public static void clearWidgetPreviewBitmapCache(String widgetTag) {
        // Errors are logged, not thrown, so callers such as handleIfUpdateAppWidgetIdByWidgetTag
        // go on regardless.
        try (FileOperation fileOperation = FileOperation.begin("clearWidgetPreviewBitmap")) {
            File bitmapCacheFile = new File(getWidgetPreviewCacheFolderPath(), widgetTag + ".jpg");
            boolean success = fileOperation.deleteAction(bitmapCacheFile.getAbsolutePath()).run();
            DefaultLogger.i(TAG, "clearWidgetPreviewBitmapCache [%s] %s", bitmapCacheFile.getAbsolutePath(), success ? "success" : "fail");

        } catch (Exception e) {
            DefaultLogger.e(TAG, "clearWidgetPreviewBitmapCache error => ", e);
        }
    }

    /**
     * The editor's crop (fractions left, top, right, bottom of the photo, framed at the editor's
     * scale of the widget) is fitted into the photo in place: a frame past an edge moves back
     * inside, keeping its size where the photo is large enough.
     */
    public static void editorCropTask(Context context, @NonNull WidgetSize widgetSize, float[] cropInfo, float scale) {
        // Does nothing for an invalid array or a non-positive scale, so the array must have
        // exactly four non-NaN values to be changed.
        if (!isCropInfoValidate(cropInfo) || scale <= 0) {
            return;
        }
        // Axis 0 pairs indices 0 and 2 (left, right); axis 1 pairs 1 and 3 (top, bottom).
        for (int axis = 0; axis < 2; axis++) {
            float start = cropInfo[axis];
            float end = cropInfo[axis + 2];
            // E.g. left -0.1, right 0.7 becomes 0 and 0.8, keeping width 0.8. A frame wider than
            // the photo, such as -0.2..1.1, becomes 0..1. Only one branch runs per axis, so the
            // min with 1 covers both edges being out.
            if (start < 0) {
                end = Math.min(1f, end - start);
                start = 0;
            } else if (end > 1) {
                start = Math.max(0f, start - (end - 1));
                end = 1;
            }
            cropInfo[axis] = start;
            cropInfo[axis + 2] = end;
        }
        DefaultLogger.d(TAG, "editorCropTask %s at scale %s: %s", widgetSize, scale, java.util.Arrays.toString(cropInfo));
    }

    /**
     * True only for a non-null array of exactly four values with no NaN; infinite or out-of-range
     * values still pass.
     */
    public static boolean isCropInfoValidate(float[] cropInfo) {
        if (cropInfo == null) {
            return false;
        }

        if (cropInfo.length != 4) {
            return false;
        }

        boolean validate = true;
        for (float data : cropInfo) {
            if (Float.isNaN(data)) {
                validate = false;
                break;
            }
        }

        return validate;
    }

    /**
     * 根据HSL lightness来调整某个颜色
     */
    public static int getColorByHSLLightness(int color, float lightness) {
        // Lightness must be within 0..1 inclusive; otherwise the input color is returned
        // unchanged.
        if (lightness < 0 || lightness > 1) {
            DefaultLogger.e(TAG, "getColorByHSLLightness error => invalidate lightness %s", lightness);
            return color;
        }

        float[] hsv = new float[3];
        // Converts to hue, saturation and lightness, replaces lightness (index 2) and converts
        // back. E.g. pure red (lightness 0.5) with lightness 0.25 gives about #800000.
        ColorUtils.colorToHSL(color, hsv);
        hsv[2] = lightness;

        return ColorUtils.HSLToColor(hsv);
    }

    /**
     * 根据颜色获取HSL lightness
     */
    public static float getHSLLightnessByColor(int color) {
        // Returns the HSL lightness in 0..1, the value getColorByHSLLightness takes; e.g. pure red
        // gives 0.5.
        float[] hsv = new float[3];
        ColorUtils.colorToHSL(color, hsv);
        return hsv[2];
    }

    /**
     * 获取最终显示在maml上的bitmap
     */
    public static Bitmap getMamlPreviewBitmap(ImageEntity imageEntity, @NonNull Size widgetSize) {

        // Takes its output size from a plain Size, not a WidgetSize. The base is always drawn into
        // a new bitmap of that size, so the result is never the bare crop bitmap. Text and
        // foreground are added only with a valid editor param and the title turned on.
        long startMillis = System.currentTimeMillis();

        // Fills in a centred default crop for this Size when needed, changing imageEntity.
        checkMamlCropInfo(imageEntity, widgetSize);

        float[] cropInfo = imageEntity.getCropInfo();
        if (cropInfo == null || cropInfo.length < 4) {
            cropInfo = new float[] {0, 0, 1, 1};
        }
        RectF cropRect = new RectF(cropInfo[0], cropInfo[1], cropInfo[2], cropInfo[3]);

        Bitmap cropBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(imageEntity.getPicPath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize));
        DefaultLogger.d(TAG, "getOriginBitmap cost %s ms", (System.currentTimeMillis() - startMillis));

        Bitmap finalPreviewBitmap = Bitmap.createBitmap(widgetSize.getWidth(), widgetSize.getHeight(), Bitmap.Config.ARGB_8888);

        Rect dstRect = new Rect(0, 0, finalPreviewBitmap.getWidth(), finalPreviewBitmap.getHeight());
        //画布
        Canvas canvas = new Canvas(finalPreviewBitmap);
        //画笔
        Paint bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);

        //绘制底图
        if (cropBitmap != null) {
            Rect cropBitmapSrcRect = new Rect(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight());
            canvas.drawBitmap(cropBitmap, cropBitmapSrcRect, dstRect, bitmapPaint);
        } else {
            DefaultLogger.e(TAG, "get crop bitmap error => null!");
        }

        EditorParam editorParam = imageEntity.getEditParam();
        if (editorParam == null || !editorParam.isValidate() || !imageEntity.isTitleEnable()) {
            return finalPreviewBitmap;
        }


        //绘制text
        TextPaint textPaint = new TextPaint();
        Point textDrawCoordinate = initWidgetTextDrawParamAndCoordinate(editorParam, textPaint, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()));

        if (textDrawCoordinate != null) {
            canvas.drawText(editorParam.getText(), textDrawCoordinate.x, textDrawCoordinate.y, textPaint);
        }

        if (editorParam.isDofEnable()) {
            DefaultLogger.i(TAG, "getWidgetPreviewBitmap dof enabled");
            //绘制前景
            //DofEnable = true
            //需要缓存中存在分割结果
            WidgetSegmentData widgetSegmentData = WidgetSegmentDataHelper.getImageSegmentDataFromCache(imageEntity.getPicPath());
            if (widgetSegmentData.hasResult()) {
                Bitmap segmentCropBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(widgetSegmentData.getSegmentBitmapFilePath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize), true);
                if (segmentCropBitmap != null) {
                    Rect segmentCropBitmapRect = new Rect(0, 0, segmentCropBitmap.getWidth(), segmentCropBitmap.getHeight());
                    canvas.drawBitmap(segmentCropBitmap, segmentCropBitmapRect, dstRect, bitmapPaint);
                } else {
                    DefaultLogger.e(TAG, "get dofBitmap error => null");
                }
            } else {
                DefaultLogger.w(TAG, "widgetSegmentData has no result");
            }

        } else {
            DefaultLogger.i(TAG, "getWidgetPreviewBitmap dof disabled");
        }
        DefaultLogger.d(TAG, "getWidgetPreviewBitmap total cost %s ms", (System.currentTimeMillis() - startMillis));
        return finalPreviewBitmap;
    }


    /**
     * 像素数超过目标尺寸时,按目标宽高重新绘制bitmap,否则直接返回原图
     */
    public static Bitmap getMamlOptimalBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Compares pixel counts, not each dimension; e.g. a 1000x1000 bitmap against a 500x500
        // target is redrawn, while 400x900 (360000 px) against 600x600 (360000 px) is returned
        // as-is.
        if (bitmap == null || (bitmap.getWidth() * bitmap.getHeight()) <= (targetWidth * targetHeight)) {
            return bitmap;
        }

        // The new bitmap takes the source config and exactly the target dimensions; ImageProcessor
        // draws the source into it.
        Bitmap saveBitmap = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(saveBitmap);
        new ImageProcessor().draw(canvas, bitmap, targetWidth, targetHeight);
        DefaultLogger.d(TAG, "getMamlOptimalBitmap targetSize = %s * %s", targetWidth, targetHeight);

        return saveBitmap;
    }


    /**
     * 获取按cropInfo裁剪并按maml尺寸优化后的原始bitmap
     */
    public static Bitmap getMamlPreviewOriginalBitmap(ImageEntity imageEntity, @NonNull Size widgetSize) {
        // Does not run checkMamlCropInfo: a missing or non-4-length crop is replaced by the full
        // image and written back to imageEntity, then the result is reduced by
        // getMamlOptimalBitmap.
        long startMillis = System.currentTimeMillis();
        float[] cropInfo = imageEntity.getCropInfo();
        if (cropInfo == null || cropInfo.length != 4) {
            cropInfo = new float[] {0,0,1,1};
            imageEntity.setCropInfo(cropInfo);
        }
        RectF cropRect = new RectF(cropInfo[0], cropInfo[1], cropInfo[2], cropInfo[3]);

        Bitmap cropBitmap = GalleryWidgetUtils.getCropBitmapFitOrientation(imageEntity.getPicPath(), cropRect, GalleryWidgetUtils.getGlideOverrideSize(widgetSize));
        DefaultLogger.d(TAG, "getOriginBitmap cost %s ms", (System.currentTimeMillis() - startMillis));

        return getMamlOptimalBitmap(cropBitmap, widgetSize.getWidth(), widgetSize.getHeight());
    }

    /**
     * 如果cropInfo为空或者为默认值,或者长度不匹配
     * 需要进行重新计算
     */
    public static void checkMamlCropInfo(ImageEntity imageEntity, @NonNull Size widgetSize) {
        //获取cropInfoList
        float[] cropInfo = imageEntity.getCropInfo();
        // Same as checkIfAdjustImageEntityCropInfo, but the target aspect comes from the given
        // Size instead of a WidgetSize's real dimensions.
        if (cropInfo != null && cropInfo.length >= 4
                && (cropInfo[0] != 0 || cropInfo[1] != 0 || cropInfo[2] != 1 || cropInfo[3] != 1)) {
            //如果有cropInfo数据,直接返回
            DefaultLogger.d(TAG, "no need to adjust crop info ,current is %s", cropInfo);
            return;
        }

        int[] bitmapSize = BitmapUtils.getBitmapSize(imageEntity.getPicPath());
        int orientation = GalleryWidgetUtils.getPicOrientation(imageEntity.getPicPath());
        //如果图片的orientation不为0,比如为90 , 270, 那么原有的宽高信息也需要按照orientation纠正
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            int temp = bitmapSize[0];
            bitmapSize[0] = bitmapSize[1];
            bitmapSize[1] = temp;
        }

        if (bitmapSize[0] == 0 || bitmapSize[1] == 0) {
            DefaultLogger.e(TAG, "checkIfAdjustImageEntityCropInfo fail, cause no cropInfo and bitmapSize = 0");
            return;
        }

        int widgetWidth = widgetSize.getWidth();
        int widgetHeight = widgetSize.getHeight();

        RectF sourceRectF = new RectF(0, 0, bitmapSize[0], bitmapSize[1]);
        RectF targetRectF = new RectF(0, 0, widgetWidth, widgetHeight);

        Matrix matrix = new Matrix();
        //按照居中显示widget中图片的方式,计算左上角和右下角的坐标信息
        matrix.setRectToRect(targetRectF, sourceRectF, Matrix.ScaleToFit.CENTER);
        RectF currentRect = new RectF();
        matrix.mapRect(currentRect, targetRectF);
        //除以原图的宽高,得到相对比例
        float left = currentRect.left / sourceRectF.width();
        float top = currentRect.top / sourceRectF.height();
        float right = currentRect.right / sourceRectF.width();
        float bottom = currentRect.bottom / sourceRectF.height();

        //小于Float.MIN_VALUE的值置为0
        left = left < Float.MIN_VALUE ? 0 : left;
        top = top < Float.MIN_VALUE ? 0 : top;
        right = right < Float.MIN_VALUE ? 0 : right;
        bottom = bottom < Float.MIN_VALUE ? 0 : bottom;

        imageEntity.setCropInfo(new float[] {left, top, right, bottom});
    }
}
