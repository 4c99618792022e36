/*
 * Static helpers for the photo-page OCR feature: taking the shown bitmap from an ImageView,
 * handing recognized text to search, the clipboard, a text editor or an external translation
 * service, and building an enlarged selection outline from four corners. getGuidePoints relies on
 * concat and the x-ordering of SortablePoint to rotate the corner list before pushing each corner
 * outward. The rest stand alone: haptic feedback, analytics events built on photo-page params, and
 * deleting stored OcrResult rows by path.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.miui.gallery.R;
import com.miui.gallery.activity.TextEditActivity;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.permission.core.AppOpUtils;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.LinearMotorHelper;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;

public class OCRUtils {
    private static final String TAG = "OCRUtils";
    private static final String AIASST_VISION = "com.xiaomi.aiasst.vision";
    private static final String CLASS_FLOATING_WINDOW_SERVICE = "com.xiaomi.aiasst.vision.control.translation.AiTranslateService";
    private static final int AIASST_VERSION_REQUIRED = 301;

    /**
     * Returns a new array of a's values followed by b's; with a of length 2 and b of length 6 the
     * result has length 8 and b starts at index 2.
     */
    public static float[] concat(float[] a, float[] b) {
        float[] newArray = new float[a.length + b.length];
        System.arraycopy(a, 0, newArray, 0, a.length);
        System.arraycopy(b, 0, newArray, a.length, b.length);
        return newArray;
    }

    /**
     * Returns null when there is no view or drawable, and also, after a toast, when the drawable
     * (its top layer for a LayerDrawable) is not a BitmapDrawable.
     */
    public static Bitmap getBitmap(Context context, ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // 多层 Drawable 取最上面一层
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            drawable = layerDrawable.getDrawable(layerDrawable.getNumberOfLayers() - 1);
        }
        if (!(drawable instanceof BitmapDrawable)) {
            ToastUtils.makeText(context, R.string.ocr_abnormal_pic_format);
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static void onGlobalSearch(Context context, String lyakSuffix) {
        try {
            Intent intent = new Intent("android.intent.action.SEARCH");
            String ref = "MiuiGallery";
            // The text is URI-encoded before going into the words parameter, so spaces or '&'
            // cannot split the query; a failed start is only logged.
            intent.setData(Uri.parse("qsb://query?words=" + Uri.encode(lyakSuffix) + "&ref=" + ref));
            context.startActivity(intent);
        } catch (Exception e) {
            DefaultLogger.e(TAG, e);
        }
    }

    /**
     * Writes text as a plain-text clip and toasts feedbackId; without clipboard-write permission
     * it shows a dialog instead, both buttons tracked, the positive one opening the gallery
     * permission settings.
     */
    public static void onCopy(Context context, String text, int feedbackId) {
        if (AppOpUtils.isWriteClipBoard(context)) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
                if (AppOpUtils.isWriteClipBoard(context)) {
                    ToastUtils.makeText(context, feedbackId);
                }
            } catch (Exception e) {
                DefaultLogger.w(TAG, "onCopy error, e = " + e.getMessage());
            }
        } else {
            DefaultLogger.d(TAG, "has not write clipboard permission");
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.grant_permission_title))
                    .setMessage(context.getString(R.string.grant_permission_write_clipboard))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        TrackController.trackClick("403.43.1.1.14910", AutoTracking.getRef(), "cancel");
                    }).setPositiveButton(R.string.grant_permission_go_and_set_2, (dialog, which) -> {
                        TrackController.trackClick("403.43.1.1.14910", AutoTracking.getRef(), "sure");
                        IntentUtil.enterGalleryPermissionSetting(context);
                    }).show();
        }
    }

    /**
     * BaseDataItem travels as an intent extra, so it must be a type putExtra accepts.
     */
    public static void extractAll(Context context, BaseDataItem dataItem , String text) {
        Intent intent = new Intent(context, TextEditActivity.class);
        intent.putExtra("extra_editable_string", text);
        intent.putExtra("extra_revise_photo", dataItem);
        context.startActivity(intent);
    }

    /**
     * True only when MiscUtil reports a version code of at least 301 for the vision package;
     * onTranslation uses the same threshold.
     */
    public static boolean hasAiasstVision() {
        return MiscUtil.getAppVersionCode(AIASST_VISION) >= AIASST_VERSION_REQUIRED;
    }
    /**
     * Below that version it toasts, opens the market page in a new task after 4000 ms and returns
     * without translating; otherwise it starts the package's service by explicit component with
     * the text and the given x, y.
     */
    public static void onTranslation(Context context, String detectedText, int x, int y) {
        if (MiscUtil.getAppVersionCode(AIASST_VISION) < AIASST_VERSION_REQUIRED) {
            ToastUtils.makeText(context, R.string.ocr_aiasst_version);
            ThreadManager.getMainHandler().postDelayed(() -> {
                Intent it = IntentUtil.makeMarketIntent(AIASST_VISION, true);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(it);
                } catch (Exception e) {
                    DefaultLogger.i(TAG, "onTranslation start Mi market error: " + e.getMessage());
                }
            }, 4000);
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AIASST_VISION, CLASS_FLOATING_WINDOW_SERVICE));
        Bundle bundle = new Bundle();
        bundle.putString("from", "MiuiGallery");
        bundle.putString("text", detectedText);
        // 统一使用中文作为来源语言
        bundle.putString("sourceLang", "zh-Hans");
        // 目标语言固定为英文
        bundle.putString("destLang", "en");
        bundle.putInt("rawX", x);
        bundle.putInt("rawY", y);
        bundle.putString("floatingWindowType", "startDictionaryTranslationWindow");
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Always returns nine values in Matrix order; a null matrix yields zeros rather than the
     * identity.
     */
    public static float[] getMatrixInfo(Matrix matrix) {
        float[] values = new float[9];
        if (matrix != null) {
            matrix.getValues(values);
        }
        return values;
    }

    public static class SortablePoint implements Comparable<SortablePoint>{
        public float x;
        public float y;
        public int index;

        public SortablePoint(float x, float y, int index) {
            this.x = x;
            this.y = y;
            this.index = index;
        }

        @Override
        public int compareTo(SortablePoint p) {
            // Orders by x only, and the difference is truncated to int, so x values less than 1
            // apart compare equal; Arrays.sort on objects is stable, so such points keep their
            // input order.
            return (int) (x - p.x);
        }
    }

    // 输入四个顶点的顺时针坐标，根据旋转角度，对选框进行扩张
    /**
     *
     * @param in 选择框的轮廓的四个点的坐标
     * @return 选框的坐标，已经处理过扭转的问题，所以可以直接用
     */
    public static float[] getGuidePoints(float[] in) {
        // Each point keeps its input position so the clockwise order can be rebuilt after sorting
        // by x.
        SortablePoint[] points = new SortablePoint[4];
        points[0] = new SortablePoint(in[0], in[1], 0);
        points[1] = new SortablePoint(in[2], in[3], 1);
        points[2] = new SortablePoint(in[4], in[5], 2);
        points[3] = new SortablePoint(in[6], in[7], 3);
        Arrays.sort(points);
        // score: 根据选择框旋转角度，校正选择框要外扩或内缩像素值的占比
        int sign = points[0].y < points[1].y ? -1 : 1;
        SortablePoint p = sign == -1 ? points[0] : points[1];
        // ordered1 takes corners from p onward and ordered2 those before it, so concatenating
        // rotates the list to start at p in clockwise order, e.g. p.index 2 gives corners 2,3,0,1.
        int p2 = p.index * 2;
        float[] out = new float[8];
        float[] ordered1 = new float[8-p2];
        float[] ordered2 = new float[p2];
        for (int i = 0 ; i < 4 ; i++) {
            SortablePoint point = points[i];
            if (point.index < p.index) {
                ordered2[point.index * 2] = point.x;
                ordered2[point.index * 2 + 1] = point.y;
            } else {
                ordered1[point.index * 2 - p2] = point.x;
                ordered1[point.index * 2 - p2 + 1] = point.y;
            }
        }
        float[] ordered = concat(ordered1, ordered2);
        // k is the absolute slope of the edge from p to the next corner; score is 0 for a
        // 45-degree edge and 1 for a horizontal one.
        float k = (ordered[3] - ordered[1]) / (ordered[2] - ordered[0]);
        k = Math.abs(k);
        float score = (k > 1) ? (k - 1) / (k + 1) : (1 - k) / (k + 1);
        // 选框的外扩或内缩数值
        float pc = 20.0f / (float) Math.sqrt(score * score + 1);
        float ps = score * pc;

        // Worked case: clockwise (0,0),(100,0),(100,50),(0,50) gives sign -1, p at index 0, k 0,
        // score 1, so corners move to about (-14.1,-14.1),(114.1,-14.1),(114.1,64.1),(-14.1,64.1),
        // growing the box on every side.
        if (sign == -1) {
            out[0] = ordered[0] - pc;
            out[3] = ordered[3] - pc;
            out[4] = ordered[4] + pc;
            out[7] = ordered[7] + pc;
            if (k > 1) {
                out[1] = ordered[1] + ps;
                out[2] = ordered[2] - ps;
                out[5] = ordered[5] - ps;
                out[6] = ordered[6] + ps;
            } else {
                out[1] = ordered[1] - ps;
                out[2] = ordered[2] + ps;
                out[5] = ordered[5] + ps;
                out[6] = ordered[6] - ps;
            }
        } else {
            // Here the leftmost corner is not above the next, so pc goes into y of corners 0 and 2
            // and x of corners 1 and 3, with ps in the other coordinates, its sign set by whether
            // the first edge is steeper than 45 degrees.
            out[1] = ordered[1] - pc;
            out[2] = ordered[2] + pc;
            out[5] = ordered[5] + pc;
            out[6] = ordered[6] - pc;
            if (k > 1) {
                out[0] = ordered[0] + ps;
                out[3] = ordered[3] + ps;
                out[4] = ordered[4] - ps;
                out[7] = ordered[7] - ps;
            } else {
                out[0] = ordered[0] - ps;
                out[3] = ordered[3] - ps;
                out[4] = ordered[4] + ps;
                out[7] = ordered[7] + ps;
            }
        }
        return out;
    }

    /**
     * Plain holder for what trackOCRFunction reports; each getter feeds one event parameter, e.g.
     * getCostTime becomes duration.
     */
    public static final class FuncTrackData {
        public int mEnterType;
        public long mCostTime;
        public int mWordCount;
        public String mImgFormat;
        public long mImgSize;

        public FuncTrackData() {
        }

        public long getImgSize() {
            return mImgSize;
        }

        public void setImgSize(long mImgSize) {
            this.mImgSize = mImgSize;
        }

        public int getEnterType() {
            return mEnterType;
        }

        public void setEnterType(int enterType) {
            this.mEnterType = enterType;
        }

        public long getCostTime() {
            return mCostTime;
        }

        public void setCostTime(long costTime) {
            this.mCostTime = costTime;
        }

        public int getWordCount() {
            return mWordCount;
        }

        public void setWordCount(int wordCount) {
            this.mWordCount = wordCount;
        }

        public String getImgFormat() {
            return mImgFormat;
        }

        public void setImgFormat(String imgFormat) {
            this.mImgFormat = imgFormat;
        }


        @Override
        public String toString() {
            return "FuncTrackData{" +
                    "mEnterType=" + mEnterType +
                    ", mCostTime=" + mCostTime +
                    ", mWordCount=" + mWordCount +
                    ", mImgFormat='" + mImgFormat + '\'' +
                    ", mImgSize=" + mImgSize +
                    '}';
        }
    }

    /**
     * Uses the linear-motor effect when the flag reports support, passing view unchecked;
     * otherwise gives VIRTUAL_KEY feedback only for a non-null view attached to a window.
     */
    public static void performMoveSelectHapticFeedback(View view) {
        if (LinearMotorHelper.LINEAR_MOTOR_SUPPORTED.get(null)) {
            LinearMotorHelper.performHapticFeedback(view, LinearMotorHelper.HAPTIC_MESH_NORMAL, LinearMotorHelper.HAPTIC_GEAR_LIGHT);
        } else {
            if (view != null) {
                if (view.isAttachedToWindow()) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            }
        }
    }

    /**
     * Same fallback as performMoveSelectHapticFeedback, with the long-press linear-motor effect.
     */
    public static void performTriggerHapticFeedback(View view) {
        if (LinearMotorHelper.LINEAR_MOTOR_SUPPORTED.get(null)) {
            LinearMotorHelper.performHapticFeedback(view, LinearMotorHelper.HAPTIC_LONG_PRESS, LinearMotorHelper.HAPTIC_BOUNDARY_TIME);
        } else {
            if (view != null) {
                if (view.isAttachedToWindow()) {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            }
        }
    }

    public static void trackOCRExpose(BaseDataItem item) {
        Map<String, Object> params = TrackReportUtil.getPhotoPageParams(item, "403.11.4.1.22479");
        // Exposure event with extract_type fixed at 1 on top of the item's photo-page params.
        params.put("extract_type", 1);
        TrackController.trackExpose(params);
    }

    /**
     * OCR 操作统计
     */
    public static void trackOCRAction(int actionType, BaseDataItem item) {
        Map<String, Object> params = TrackReportUtil.getPhotoPageParams(item, "403.11.4.1.22544");
        // act_type carries the caller's code unchanged and goes out as a stats event, not an
        // exposure.
        params.put("act_type", actionType);
        TrackController.trackStats(params);
    }

    /**
     * 统计页面功能使用情况
     */
    public static void trackOCRFunction(FuncTrackData data, BaseDataItem item) {
        // A null data object sends nothing.
        if (data == null)
            return;

        Map<String, Object> params = TrackReportUtil.getPhotoPageParams(item, "403.11.4.1.22480");
        params.put("enter_method", data.getEnterType());
        params.put("image_format", data.getImgFormat());
        params.put("image_size", data.getImgSize());
        params.put("word_count", data.getWordCount());
        params.put("duration", data.getCostTime());
        TrackController.trackStats(params);
    }

    public static boolean removeOcrResult(String filePath) {
        // sqlEscapeString quotes the path and doubles any single quote in it, so it cannot end the
        // literal; a null path becomes the text "null". Returns what the entity manager's delete
        // reports.
        String whereClause = "path = " + DatabaseUtils.sqlEscapeString(String.valueOf(filePath));
        return GalleryEntityManager.getInstance().delete(OcrResult.class, whereClause, null);

    }

}
