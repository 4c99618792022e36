/*
 * Shrinks a widget's bitmaps to fit a memory budget and packages them with the limit that was
 * applied. The public optimization entry points funnel into the five-argument overload. It reads
 * the host's remote-views memory limit from the widget options and compares it with the gallery's
 * own resolution-based limit. The smaller valid one goes to
 * GalleryWidgetUtils.ensureBitmapTotalSize, whose returned triple fills the origin, text and
 * segment slots of a new result.
 */
package com.miui.gallery.gallerywidget.common;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.gallery.util.logger.DefaultLogger;

import kotlin.Triple;

public class WidgetOptimalBitmapResult {
    @NonNull
    public Bitmap originBitmap;
    @Nullable
    public Bitmap textBitmap;
    @Nullable
    public Bitmap segmentBitmap;
    /**
     * True when the host reported a positive limit that differs from the gallery's own limit,
     * whether smaller or larger.
     */
    public boolean resolutionChanged;
    /**
     * Holds the host-reported limit when resolutionChanged is true, otherwise 0.
     */
    public int memoryLimit;

    public WidgetOptimalBitmapResult(boolean resolutionChanged, int memoryLimit, @NonNull Bitmap originBitmap, @Nullable Bitmap textBitmap, @Nullable Bitmap segmentBitmap) {
        this.resolutionChanged = resolutionChanged;
        this.memoryLimit = memoryLimit;
        this.originBitmap = originBitmap;
        this.textBitmap = textBitmap;
        this.segmentBitmap = segmentBitmap;
    }

    public boolean isResolutionChanged() {
        return resolutionChanged;
    }

    public int getMemoryLimit() {
        return memoryLimit;
    }

    @NonNull
    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    @Nullable
    public Bitmap getTextBitmap() {
        return textBitmap;
    }

    @Nullable
    public Bitmap getSegmentBitmap() {
        return segmentBitmap;
    }

    public static WidgetOptimalBitmapResult optimization(Context context, int appWidgetId, Triple<Bitmap, Bitmap, Bitmap> bitmapTriple) {
        // The triple's first, second and third elements map to the origin, text and segment
        // bitmaps in that order.
        return optimization(context, appWidgetId, bitmapTriple.getFirst(), bitmapTriple.getSecond(), bitmapTriple.getThird());
    }

    public static WidgetOptimalBitmapResult optimization(Context context, int appWidgetId, Bitmap bitmap) {
        DefaultLogger.d("WidgetOptimalBitmapResult", "optimizationSingleBitmap");
        // Text and segment layers are absent, so only the origin bitmap is sized against the
        // limit.
        return optimization(context, appWidgetId, bitmap, null, null);
    }

    public static WidgetOptimalBitmapResult optimization(Context context, int appWidgetId, Bitmap originBitmap, Bitmap textBitmap, Bitmap segmentBitmap) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        boolean resolutionChanged = false;
        // A missing key yields 0, which is treated below as no host limit.
        int appWidgetServiceLimit = bundle.getInt("remoteViewsMemoryLimit", 0);
        int currentResolutionLimit = GalleryWidgetUtils.getTotalBitmapSizeLimit(context);
        DefaultLogger.d("WidgetOptimalBitmapResult", "optimization -- appWidgetId[%s], appWidgetServiceLimit[%s], currentResolutionLimit[%s]", appWidgetId, appWidgetServiceLimit, currentResolutionLimit);


        Triple<Bitmap, Bitmap, Bitmap> bitmapTriple;
        // Only a positive host value counts; otherwise the gallery limit alone applies and
        // resolutionChanged stays false.
        if (appWidgetServiceLimit > 0) {
            resolutionChanged = appWidgetServiceLimit != currentResolutionLimit;
            // The smaller limit wins: a host limit of 5,000,000 against a gallery limit of
            // 8,000,000 sizes to 5,000,000, while a host limit of 10,000,000 against 8,000,000
            // sizes to 8,000,000 but still flags a change.
            if (appWidgetServiceLimit < currentResolutionLimit) {
                DefaultLogger.d("WidgetOptimalBitmapResult", "optimization -- ensureBitmapTotalSize use appWidgetServiceLimit");
                bitmapTriple = GalleryWidgetUtils.ensureBitmapTotalSize(context, originBitmap, textBitmap, segmentBitmap, appWidgetServiceLimit);
            } else {
                DefaultLogger.d("WidgetOptimalBitmapResult", "optimization -- ensureBitmapTotalSize use currentResolutionLimit");
                bitmapTriple = GalleryWidgetUtils.ensureBitmapTotalSize(context, originBitmap, textBitmap, segmentBitmap, currentResolutionLimit);
            }
        } else {
            DefaultLogger.d("WidgetOptimalBitmapResult", "optimization -- appWidgetServiceLimit is invalid, ensureBitmapTotalSize use currentResolutionLimit");
            bitmapTriple = GalleryWidgetUtils.ensureBitmapTotalSize(context, originBitmap, textBitmap, segmentBitmap, currentResolutionLimit);
        }

        // memoryLimit records the host value even when the gallery limit was the one applied, as
        // in the 10,000,000 case.
        return new WidgetOptimalBitmapResult(resolutionChanged, resolutionChanged ? appWidgetServiceLimit : 0,
                bitmapTriple.getFirst(), bitmapTriple.getSecond(), bitmapTriple.getThird());
    }
}
