/*
 * Static helpers for the photo page's image-segmentation feature. They turn a raw segmentation
 * result into per-item bitmaps, boxes and contour points, then compose and orient the selected
 * items into one bitmap. That bitmap is written as a PNG for the clipboard, for a share chooser,
 * or beside the source image through MediaStore. The stream, EXIF and directory lookups all find
 * the source image by trying the original, thumbnail and micro paths in that order. Copy and send
 * files go to a "segment" folder under the app cache, and copy files carry a "COPY.png" suffix so
 * each new copy deletes the previous one. The rest size-checks the source, hit-tests contour
 * paths, fires haptic feedback and builds analytics events.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.permission.core.AppOpUtils;
import com.miui.gallery.provider.GalleryOpenProvider;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.LinearMotorHelper;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.deprecated.Storage;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.specialtype.SpecialTypeMediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSegmentUtils {

    /**
     * Validates a raw result and repacks it into one ImageSegmentItem per segment, taking the
     * bitmap, box and contour at the same index from the three parallel lists. Any invalid entry
     * makes the whole call return null, so items already built in earlier iterations are dropped
     * as well.
     */
    public static ImageSegmentData.ImageSegmentLocalData convertResultToLocal(ImageSegmentData.ImageSegmentResult segmentResult) {
        if (segmentResult == null || !BaseMiscUtil.isValid(segmentResult.mBitmaps) || !BaseMiscUtil.isValid(segmentResult.mRects) || !BaseMiscUtil.isValid(segmentResult.mContours)) {
            DefaultLogger.w("ImageSegmentUtils", "convertResultToLocal error, segment result is null");
            return null;
        }
        // The three lists are read index by index, so a different length in any one of them would
        // pair bitmaps with the wrong box or contour; they are rejected up front.
        int segmentSize = segmentResult.mBitmaps.size();
        int rectSize = segmentResult.mRects.size();
        int contourSize = segmentResult.mContours.size();
        if (segmentSize != contourSize || segmentSize != rectSize) {
            DefaultLogger.e("ImageSegmentUtils", "convertResultToLocal error, segment size not equal contour size or not equal rectSize, segmentSize is %d, rectSize is %d, contourSize is %d", Integer.valueOf(segmentSize), Integer.valueOf(rectSize), Integer.valueOf(contourSize));
            return null;
        }
        ImageSegmentData.ImageSegmentLocalData localData = new ImageSegmentData.ImageSegmentLocalData();
        for (int i = 0; i < segmentSize; i++) {
            ImageSegmentData.ImageSegmentItem imageSegmentItem = new ImageSegmentData.ImageSegmentItem();
            imageSegmentItem.bitmap = segmentResult.mBitmaps.get(i);
            imageSegmentItem.box = segmentResult.mRects.get(i);
            // A box is read as {x, y, width, height}, so exactly four values with positive width
            // and height are required. For example {10, 20, 0, 50} fails because the width is
            // zero.
            if (imageSegmentItem.box == null || imageSegmentItem.box.length != 4 || imageSegmentItem.box[2] <= 0.0f || imageSegmentItem.box[3] <= 0.0f) {
                DefaultLogger.e("ImageSegmentUtils", "convertResultToLocal error, imageSegmentItem box is null or length is not 4 or box width or height is less than 0");
                return null;
            }
            float[] contours = segmentResult.mContours.get(i);
            // Contours arrive as a flat array of alternating x and y values, so an odd length
            // means a dangling coordinate. Six values become three points; five values reject the
            // whole result.
            if (contours.length % 2 != 0) {
                DefaultLogger.e("ImageSegmentUtils", "convertResultToLocal error, segment result contour size not legal");
                return null;
            }
            List<ImageSegmentData.Contour> list = new ArrayList<>(contours.length / 2);
            // Point j takes its x from slot 2j and its y from slot 2j+1. For {1,2,3,4} that gives
            // (1,2) and (3,4).
            for (int j = 0; j < contours.length / 2; j++) {
                ImageSegmentData.Contour contour = new ImageSegmentData.Contour();
                contour.x = contours[j * 2];
                contour.y = contours[(j * 2) + 1];
                list.add(contour);
            }
            imageSegmentItem.contours = list;
            localData.segmentItemList.add(imageSegmentItem);
            DefaultLogger.d("ImageSegmentUtils", "convertResultToLocal box x:" + imageSegmentItem.box[0] + ",y:" + imageSegmentItem.box[1] + ",w:" + imageSegmentItem.box[2] + ",h:" + imageSegmentItem.box[3]);
            DefaultLogger.d("ImageSegmentUtils", "convertResultToLocal segment contour size is %d", Integer.valueOf(list.size()));
        }
        DefaultLogger.d("ImageSegmentUtils", "convertResultToLocal segment size is %d", Integer.valueOf(localData.segmentItemList.size()));
        return localData;
    }

    /**
     * Opens a stream on the first non-empty path among original, thumbnail and micro. It returns
     * null when the item is null, when every path is empty, when the file check fails, or when any
     * exception is thrown. The caller owns and must close the returned stream.
     */
    public static InputStream getFileInputStream(BaseDataItem dataItem) {
        FileOperation fo = null;
        if (dataItem == null) {
            return null;
        }
        String path = dataItem.getOriginalPath();
        if (TextUtils.isEmpty(path)) {
            path = dataItem.getThumnailPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = dataItem.getMicroPath();
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            // Content URIs are opened directly through the ContentResolver and skip the
            // FileOperation check entirely.
            if ("content".equals(Uri.parse(path).getScheme())) {
                DefaultLogger.d("ImageSegmentUtils", "getFileInputStream content uri = %s", path);
                return GalleryApp.sGetAndroidContext().getContentResolver().openInputStream(Uri.parse(path));
            }
            fo = FileOperation.begin("ImageSegmentUtils", "Imagesegment");
            DefaultLogger.d("ImageSegmentUtils", "getFileInputStream uri = " + path);
            // The stream is handed back only when the check action runs successfully and the
            // target is a regular file rather than a directory.
            CheckAction checkAction = fo.checkAction(path);
            if (checkAction.run() && checkAction.getDocumentFile().isFile()) {
                return checkAction.getInputStream();
            }
            DefaultLogger.e("ImageSegmentUtils", "getFileInputStream error, file invalid");
            return null;
        } catch (Exception e) {
            DefaultLogger.e("ImageSegmentUtils", "getFileInputStream uri = %s throw Exception: %s", path, e.toString());
            return null;
        } finally {
            // The content-URI branch returns before fo is assigned, so the session is closed only
            // for plain file paths.
            if (fo != null) {
                fo.close();
            }
        }
    }

    /**
     * Returns {width, height} of the source image without loading its pixels. If an exception is
     * thrown before the sizes are read, the array stays {0, 0}, which checkSegmentImageMaxPx
     * reports as out of range.
     */
    public static int[] getSegmentImagePx(BaseDataItem dataItem) {
        int[] imageSize = new int[2];
        InputStream inputStream = null;
        try {
            try {
                inputStream = getFileInputStream(dataItem);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight from the header and allocates
                // no bitmap, so even very large images are cheap to measure.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                int width = options.outWidth;
                int height = options.outHeight;
                imageSize[0] = width;
                imageSize[1] = height;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
            return imageSize;
        } catch (Throwable error) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw error;
        }
    }

    /**
     * Despite the name, returns true when the image is unusable, meaning either side is above
     * 12032 or below 50. For example, 13000x800 gives true, 4000x3000 gives false and 40x4000
     * gives true. A null array or one without exactly two entries gives false.
     */
    public static boolean checkSegmentImageMaxPx(int[] imageSize) {
        if (imageSize != null && imageSize.length == 2) {
            int width = imageSize[0];
            int height = imageSize[1];
            return width > 12032 || height > 12032 || width < 50 || height < 50;
        }
        return false;
    }

    /**
     * Wraps one data item as a single-element checked-item list; a null item gives an empty list.
     * The burst count is the burst group's size, or 0 when BaseMiscUtil.isValid rejects the group.
     */
    public static ArrayList<CheckableAdapter.CheckedItem> getCheckedItemsFromBaseDataItem(BaseDataItem item) {
        ArrayList<CheckableAdapter.CheckedItem> checkedItems = new ArrayList<>();
        if (item == null) {
            return checkedItems;
        }
        CheckableAdapter.CheckedItem checkedItem = new CheckableAdapter.CheckedItem.Builder().setId(item.getKey()).setMicroThumbnailFile(item.getMicroPath()).setThumbnailFile(item.getThumnailPath()).setOriginFile(item.getOriginalPath()).setMimeType(item.getMimeType()).setIsBurst(item.isBurstItem()).setBurstCount(BaseMiscUtil.isValid(item.getBurstGroup()) ? item.getBurstGroup().size() : 0).build();
        checkedItems.add(checkedItem);
        return checkedItems;
    }

    /**
     * Writes the bitmap to the cache "segment" folder and puts its content URI on the clipboard.
     * It returns true only if writing succeeds and clipboard-write permission is granted both
     * before and after setting the clip. A null context or a null or recycled bitmap returns false
     * immediately.
     */
    public static boolean donOnCopy(Context context, Bitmap segmentBitmap, String title) {
        DefaultLogger.d("ImageSegmentUtils", "donOnCopy begin");
        if (context == null || segmentBitmap == null || segmentBitmap.isRecycled()) {
            return false;
        }
        File file = new File(context.getCacheDir(), "segment");
        try {
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (SecurityException e) {
            DefaultLogger.w("ImageSegmentUtils", "donOnCopy error, exception = " + e.getMessage());
            return false;
        }
        // Clears earlier copy files first, because each copy is saved under a new title-based name
        // and would otherwise pile up in the cache.
        deleteCopyFile(file.getAbsolutePath());
        // Produces "IMG_SEGMENT_<title>_COPY.png", which ends in "COPY.png" so the next copy's
        // deleteCopyFile removes it. A null title becomes the text "null" through string
        // concatenation.
        String imagePath = saveSegmentBitmap(context, segmentBitmap, file.getAbsolutePath(), getSegmentFileName(false, title + "_COPY"), false);
        if (TextUtils.isEmpty(imagePath)) {
            DefaultLogger.w("ImageSegmentUtils", "donOnCopy error path is empty");
            return false;
        }
        // The clipboard receives a content URI from GalleryOpenProvider rather than a raw file
        // path, so other apps read the image through that provider.
        Uri translateToContent = GalleryOpenProvider.translateToContent(imagePath);
        if (AppOpUtils.isWriteClipBoard(context)) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newUri(context.getContentResolver(), "image", translateToContent);
                clipboard.setPrimaryClip(clip);
                if (AppOpUtils.isWriteClipBoard(context)) {
                    DefaultLogger.d("ImageSegmentUtils", "donOnCopy end");
                    return true;
                }
                return false;
            } catch (Exception e) {
                DefaultLogger.w("ImageSegmentUtils", "onCopy error, e = " + e.getMessage());
                return false;
            }
        }
        DefaultLogger.d("ImageSegmentUtils", "has not write clipboard permission");
        return false;
    }

    /**
     * Deletes only regular files directly inside the directory whose names end in "COPY.png".
     * Subdirectories are neither entered nor removed, and a missing path or a path to a
     * non-directory does nothing.
     */
    public static void deleteCopyFile(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                if (child.isFile() && child.getName().endsWith("COPY.png")) {
                    child.delete();
                }
            }
        }
    }

    /**
     * Saves next to the source image with a timestamped name of the form
     * "IMG_SEGMENT_yyyyMMdd_HHmmss.png" and goes through MediaStore. Success means only that a
     * non-empty path came back from saveSegmentBitmap.
     */
    public static boolean doOnSave(Context context, Bitmap segmentBitmap, BaseDataItem dataItem) {
        DefaultLogger.d("ImageSegmentUtils", "doOnSave begin");
        String resultPath = saveSegmentBitmap(context, segmentBitmap, getBaseDataItemPath(dataItem), getSegmentFileName(true, null), true);
        DefaultLogger.d("ImageSegmentUtils", "doOnSave end");
        return !TextUtils.isEmpty(resultPath);
    }

    /**
     * The intent grants read access to the URI, which is also set as ClipData so that the grant
     * reaches the app picked in the chooser.
     */
    public static void doOnSend(Context context, String path) {
        // With no context or no path the chooser is never shown, and nothing is reported back to
        // the caller.
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        Uri uri = GalleryOpenProvider.translateToContent(path);
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setClipData(ClipData.newRawUri("Gallery", uri));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/png");
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    /**
     * Writes the bitmap into the cache "segment" folder for sharing and returns its absolute path,
     * or null on any failure.
     */
    public static String getSendPath(Context context, Bitmap segmentBitmap) {
        DefaultLogger.d("ImageSegmentUtils", "getSendPath begin");
        if (context == null || segmentBitmap == null || segmentBitmap.isRecycled()) {
            return null;
        }
        File file = new File(context.getCacheDir(), "segment");
        try {
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (SecurityException e) {
            DefaultLogger.w("ImageSegmentUtils", "getSendPath error, exception = " + e.getMessage());
            return null;
        }
        // The name is always "IMG_SEGMENT_SEND.png", and FileOutputStream truncates an existing
        // file, so each call overwrites the previous send image instead of adding a new one.
        String imagePath = saveSegmentBitmap(context, segmentBitmap, file.getAbsolutePath(), getSegmentFileName(false, "SEND"), false);
        if (TextUtils.isEmpty(imagePath)) {
            DefaultLogger.w("ImageSegmentUtils", "getSendPath path is empty");
            return null;
        }
        DefaultLogger.d("ImageSegmentUtils", "getSendPath end");
        return imagePath;
    }

    /**
     * Builds the bitmap for the selected segment indices and then applies the source image's
     * rotation and mirroring. It returns null on missing input, a non-positive segment size, or
     * when no usable bitmap results. Check the result before use, because the returned object may
     * be the bitmap still held inside the segment data.
     */
    public static Bitmap getBitmapFromSegmentItem(Context context, BaseDataItem dataItem, ImageSegmentData data, List<Integer> selectItemIndexList) {
        Bitmap newBitmap;
        if (context == null || dataItem == null || data == null || !data.hasResult() || !BaseMiscUtil.isValid(selectItemIndexList)) {
            return null;
        }
        int width = data.getSegmentBitmapWidth();
        int height = data.getSegmentBitmapHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        ImageSegmentData.ImageSegmentLocalData localData = data.getSegmentLocalData();
        // A single selection with at least one item returns that item's bitmap directly, whether
        // the list holds one item or several. Every other case, such as several selections or one
        // selection against an empty list, composes a new bitmap.
        if (localData.segmentItemList.size() != 1 || selectItemIndexList.size() != 1) {
            if (localData.segmentItemList.size() <= 1 || selectItemIndexList.size() != 1) {
                // The canvas is sized to the whole segmented image and cleared to transparent
                // (color 0), so unselected areas stay transparent. Paint flag 1 is
                // Paint.ANTI_ALIAS_FLAG.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(0);
                Paint paint = new Paint(1);
                for (int i = 0; i < selectItemIndexList.size(); i++) {
                    Integer index = selectItemIndexList.get(i);
                    ImageSegmentData.ImageSegmentItem localItem = localData.segmentItemList.get(index.intValue());
                    if (localItem != null && localItem.bitmap != null && !localItem.bitmap.isRecycled()) {
                        Bitmap itemBitmap = localItem.bitmap;
                        float[] box = localItem.box;
                        if (itemBitmap != null && box.length == 4) {
                            // Source and destination are the same box, so each item bitmap is read
                            // in the same coordinate space as the canvas. For box {100, 50, 200,
                            // 80}, pixels (100,50)-(300,130) are copied to the same place.
                            Rect src = new Rect((int) box[0], (int) box[1], (int) (box[0] + box[2]), (int) (box[1] + box[3]));
                            RectF dst = new RectF(box[0], box[1], box[0] + box[2], box[1] + box[3]);
                            canvas.drawBitmap(itemBitmap, src, dst, paint);
                        }
                    }
                }
                newBitmap = bitmap;
            } else {
                Integer firstIndex = selectItemIndexList.get(0);
                if (firstIndex.intValue() < localData.segmentItemList.size()) {
                    ImageSegmentData.ImageSegmentItem item = localData.segmentItemList.get(firstIndex.intValue());
                    newBitmap = (item == null || item.bitmap == null || item.bitmap.isRecycled()) ? null : item.bitmap;
                } else {
                    newBitmap = null;
                }
            }
        } else {
            Integer firstIndex = selectItemIndexList.get(0);
            if (firstIndex.intValue() < localData.segmentItemList.size()) {
                ImageSegmentData.ImageSegmentItem item = localData.segmentItemList.get(firstIndex.intValue());
                newBitmap = (item == null || item.bitmap == null || item.bitmap.isRecycled()) ? null : item.bitmap;
            } else {
                newBitmap = null;
            }
        }
        if (newBitmap != null && !newBitmap.isRecycled()) {
            // The data item's orientation is used first. Only when it maps to 0 is the file's EXIF
            // read, and that read is also the only source of the flip flag.
            int rotate = getOrientationDegree(dataItem.getOrientation());
            boolean isFlipped = false;
            if (rotate == 0) {
                int[] resultArr = queryRotateDegreeAndIsFlippedByPath(dataItem);
                if (resultArr != null && resultArr.length == 2) {
                    rotate = resultArr[0];
                    isFlipped = resultArr[1] == 1;
                }
            }
            DefaultLogger.d("ImageSegmentUtils", "getBitmapFromSegmentItem rotate: " + rotate + ", isFlipped: " + isFlipped);
            // With no rotation and no flip the bitmap is returned unchanged.
            if (rotate == 0 && !isFlipped) {
                return newBitmap;
            }
            Matrix matrix = new Matrix();
            if (isFlipped) {
                // Mirroring is added before the rotation, so the image is flipped horizontally
                // about its centre and then rotated. With 90 degrees, a 400x300 bitmap comes out
                // 300x400, because createBitmap sizes the result to the transformed bounds.
                matrix.postScale(-1.0f, 1.0f, newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);
            }
            matrix.postRotate(rotate, newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, false);
            // The pre-rotation bitmap is recycled only when it was composed here. In the
            // single-selection case it is the item bitmap held in the segment data and is kept.
            if (newBitmap != rotatedBitmap && !newBitmap.isRecycled() && selectItemIndexList.size() != 1) {
                newBitmap.recycle();
            }
            return rotatedBitmap;
        }
        DefaultLogger.e("ImageSegmentUtils", "getBitmapFromSegmentItem newBitmap is null or Bitmap is recycled");
        return null;
    }

    /**
     * Reads {rotationDegrees, flipped} from the EXIF of the first non-empty path among original,
     * thumbnail and micro; flipped is 1 or 0. Any exception, such as an unreadable file, yields
     * null, which getBitmapFromSegmentItem treats as no rotation and no flip.
     */
    public static int[] queryRotateDegreeAndIsFlippedByPath(BaseDataItem baseDataItem) {
        if (baseDataItem == null) {
            DefaultLogger.w("ImageSegmentUtils", "Invalid baseDataItem");
            return null;
        }
        String path = baseDataItem.getOriginalPath();
        if (TextUtils.isEmpty(path)) {
            path = baseDataItem.getThumnailPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = baseDataItem.getMicroPath();
        }
        if (TextUtils.isEmpty(path)) {
            DefaultLogger.d("ImageSegmentUtils", "Invalid path:" + path);
            return null;
        }
        try {
            int[] ret = new int[2];
            ExifInterface exif = new ExifInterface(path);
            int degree = exif.getRotationDegrees();
            int isFlipped = 0;
            if (exif.isFlipped()) {
                isFlipped = 1;
            }
            ret[0] = degree;
            ret[1] = isFlipped;
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the directory that holds the item's image file, used as the save target. It returns
     * null when the chosen file does not exist.
     */
    public static String getBaseDataItemPath(BaseDataItem dataItem) {
        if (dataItem == null) {
            return null;
        }
        String path = dataItem.getOriginalPath();
        if (TextUtils.isEmpty(path)) {
            // On global builds, an item without an original path saves to a fixed folder in
            // primary storage, and the thumbnail and micro paths are not consulted.
            if (BuildUtil.isGlobal()) {
                return StorageUtils.getPathInPrimaryStorage("MIUI/Gallery/segment");
            }
            path = dataItem.getThumnailPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = dataItem.getMicroPath();
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File imageFile = new File(path);
        if (!imageFile.exists()) {
            return null;
        }
        return imageFile.getParent();
    }

    /**
     * Encodes the bitmap as PNG into path/fileName and returns that absolute path, or null on a
     * missing argument or any failure. With saveToDCIM the bytes go through a new MediaStore row;
     * without it they go straight to the file. The caller's bitmap is never recycled here.
     */
    public static String saveSegmentBitmap(Context context, Bitmap segmentBitmap, String path, String fileName, boolean saveToDCIM) {
        DefaultLogger.d("ImageSegmentUtils", "saveSegmentBitmap begin");
        if (context == null || segmentBitmap == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(path);
        boolean isScaled = false;
        try {
            if (!file.exists()) {
                // mkdir creates only the last directory level, so the parent of the target folder
                // must already exist or the write below fails.
                file.mkdir();
            }
            File result = new File(file, fileName);
            try {
                result.deleteOnExit();
                // Bitmaps whose longer side exceeds 5000 px are written as a scaled copy. For
                // example, 8000x6000 is saved as 5000x3750.
                if (Math.max(segmentBitmap.getWidth(), segmentBitmap.getHeight()) > 5000) {
                    isScaled = true;
                }
                Bitmap scaleBitmap = segmentBitmap;
                if (isScaled) {
                    scaleBitmap = getBitmapWithPreferWH(segmentBitmap, 5000);
                }
                if (saveToDCIM) {
                    // The MediaStore row takes its display name, relative path and MIME type from
                    // the arguments. A null URI or output stream ends the save with null.
                    Uri uri = getUriByType(context, fileName, path, "image/PNG");
                    DefaultLogger.d("ImageSegmentUtils", "saveSegmentBitmap: uri:" + uri);
                    if (uri != null) {
                        OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                        if (outputStream != null) {
                            try {
                                // The PNG is fully encoded into memory first and then written to
                                // the resolver stream in one call.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                outputStream.write(baos.toByteArray());
                                outputStream.flush();
                            } finally {
                                outputStream.close();
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    // After a MediaStore write, the file at path/fileName is handed to the gallery
                    // scanner.
                    ScannerEngine.getInstance().scanFile(context, result.getAbsolutePath(), 13);
                } else {
                    FileOutputStream fileOutputStream = new FileOutputStream(result);
                    try {
                        scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                }
                // Only the scaled copy created above is recycled. When no scaling happened,
                // scaleBitmap is the caller's bitmap and is left alone.
                if (isScaled) {
                    scaleBitmap.recycle();
                }
                DefaultLogger.d("ImageSegmentUtils", "saveSegmentBitmap end");
                // The returned path is built from the arguments, not read back from the inserted
                // MediaStore row.
                return result.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (SecurityException e) {
            DefaultLogger.w("ImageSegmentUtils", "saveSegmentBitmap error, exception = " + e.getMessage());
            return null;
        }
    }

    /**
     * Builds "IMG_SEGMENT_" + info + ".png", where info is the timestamp, the tag, or both joined
     * by "_". For example, (false, "SEND") gives "IMG_SEGMENT_SEND.png", (true, null) gives
     * "IMG_SEGMENT_yyyyMMdd_HHmmss.png" and (false, null) gives "IMG_SEGMENT_.png". The timestamp
     * follows the device's default locale.
     */
    public static String getSegmentFileName(boolean isAppendTime, String tag) {
        String time = "";
        if (isAppendTime) {
            time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        }
        String fileInfo = time;
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(time)) {
                fileInfo = time + "_" + tag;
            } else {
                fileInfo = tag;
            }
        }
        return "IMG_SEGMENT_" + fileInfo + ".png";
    }

    /**
     * Hit-tests a point against a closed path by rasterising the path into a Region. A null or
     * empty path always returns false.
     */
    public static boolean pointInPath(Path path, float x, float y) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        // The clip region is the path's bounds truncated to integers, and the test point is
        // truncated too. A touch at (10.9, 5.2) is therefore checked as (10, 5).
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains((int) x, (int) y);
    }

    /**
     * Scales the bitmap so its longer side is at most maxWh, keeping the aspect ratio, and never
     * enlarges it. For 3000x6000 with 5000, the scale is 5000/6000 ≈ 0.833, giving about
     * 2500x5000. Filtering is on for smoother downscaling.
     */
    public static Bitmap getBitmapWithPreferWH(Bitmap source, int maxWh) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        float scale;
        // When width equals height the height branch is taken, which gives the same scale either
        // way.
        if (width > height) {
            scale = (float) Math.min(maxWh, width) / width;
        } else {
            scale = (float) Math.min(maxWh, height) / height;
        }
        DefaultLogger.d("ImageSegmentUtils", "scale = " + scale);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * Uses the linear-motor long-press effect when the device supports it. Otherwise it falls back
     * to the standard virtual-key feedback, and only on a view attached to a window.
     */
    public static void performTriggerHapticFeedback(View view) {
        if (LinearMotorHelper.LINEAR_MOTOR_SUPPORTED.get(null).booleanValue()) {
            LinearMotorHelper.performHapticFeedback(view, LinearMotorHelper.HAPTIC_LONG_PRESS, LinearMotorHelper.HAPTIC_BOUNDARY_TIME);
        } else if (view != null && view.isAttachedToWindow()) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Inserts a pending image row into external MediaStore images and returns its URI, which may
     * be null if the insert is refused. The keys are the MediaStore display name, relative path
     * and MIME type columns.
     */
    public static Uri getUriByType(Context context, String name, String dirPath, String type) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", name);
        contentValues.put("relative_path", getDirectoryRelativePath(dirPath));
        contentValues.put("mime_type", type);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Turns an absolute directory into the storage-relative form that MediaStore's relative path
     * expects. It strips the primary external storage root, or else the SD card root, together
     * with the following separator. For example, "<root>/DCIM/Camera" becomes "DCIM/Camera" and
     * the root itself becomes "/". A path under neither root is returned unchanged.
     */
    public static String getDirectoryRelativePath(String directory) {
        String result = directory;
        String storagePath = Environment.getExternalStorageDirectory().getPath();
        String sdCardPath = Storage.getExternalSDCardRoot();
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(storagePath) && result.contains(storagePath)) {
            if (result.length() != storagePath.length()) {
                result = result.substring(storagePath.length() + 1);
            } else {
                result = "/";
            }
        } else if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(sdCardPath) && result.contains(sdCardPath)) {
            if (result.length() != sdCardPath.length()) {
                result = result.substring(sdCardPath.length() + 1);
            } else {
                result = "/";
            }
        }
        DefaultLogger.d("ImageSegmentUtils", "getDirectoryRelativePath: " + result);
        return result;
    }

    /**
     * A long press records a stats event and also a special-type click event for type 2003.
     */
    public static void trackSegmentLongClickFunction(BaseDataItem dataItem) {
        TrackController.trackStats(TrackReportUtil.getPhotoPageParams(dataItem, "403.11.10.1.29450"));
        trackSpecialTypeClick(dataItem, 2003);
    }

    /**
     * Records an icon click on the segmentation entry, using the photo page's common parameters
     * for the item.
     */
    public static void trackSegmentClickFunction(BaseDataItem dataItem) {
        TrackController.trackClick(TrackReportUtil.getPhotoPageParams(dataItem, "403.11.10.1.29452"));
    }

    /**
     * Reuses the photo-page parameter map and adds the display text for the given special type as
     * element_name.
     */
    public static void trackSpecialTypeClick(BaseDataItem dataItem, int type) {
        Map<String, Object> params = TrackReportUtil.getPhotoPageParams(dataItem, "403.11.4.1.46094");
        params.put("element_name", SpecialTypeMediaUtils.getSpecialTypeText(type));
        TrackController.trackClick(params);
    }

    /**
     * Records a successful segmentation together with how it was entered.
     */
    public static void trackSegmentSuccess(String enterWay, BaseDataItem dataItem) {
        Map<String, Object> params = TrackReportUtil.getPhotoPageParams(dataItem, "403.11.10.1.29451");
        params.put("enter_way", enterWay);
        TrackController.trackStats(params);
    }

    /**
     * Builds the event map directly instead of from photo-page parameters, so only the tip, image
     * type, format, timing and success fields are sent. trackData must not be null.
     */
    public static void trackSegmentFinish(TrackData trackData) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.11.10.1.45901");
        params.put("image_type", getImageType(trackData.getImageType()));
        params.put("image_format", trackData.getImageFormat());
        params.put("execution_time", trackData.getExecutionTime());
        params.put("success", Boolean.valueOf(trackData.isSuccess()));
        TrackController.trackStats(params);
    }

    /**
     * Maps the enum to the label sent in analytics; any other value reports "Unknow".
     */
    public static String getImageType(ImageType imageType) {
        switch (imageType) {
            case MOTION_PHOTO:
                return "MotionPhoto";
            case PHOTO:
                return "Photo";
            default:
                return "Unknow";
        }
    }

    /**
     * Records which cutout operation was chosen.
     */
    public static void trackSegmentOperation(String cutoutEnter, BaseDataItem dataItem) {
        Map<String, Object> params = TrackReportUtil.getPhotoPageParams(dataItem, "403.11.10.1.29453");
        params.put("cutout_enter", cutoutEnter);
        TrackController.trackClick(params);
    }

    /**
     * Records the outcome of a cutout operation alongside the operation itself.
     */
    public static void trackSegmentOperationState(String cutoutEnter, String result, BaseDataItem dataItem) {
        Map<String, Object> params = TrackReportUtil.getPhotoPageParams(dataItem, "403.11.10.1.29454");
        params.put("result", result);
        params.put("cutout_enter", cutoutEnter);
        TrackController.trackStats(params);
    }

    /**
     * Compares two index lists without regard to order. Both are sorted in place, so the caller's
     * lists are reordered and must be modifiable. Duplicates count: [2,0] vs [0,2] is true, while
     * [1,1,2] vs [1,2,2] is false. Two null lists are equal; one null is not.
     */
    public static boolean compareIndexListEquals(List<Integer> list1, List<Integer> list2) {
        if (list1 == null && list2 == null) {
            return true;
        }
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }
        Collections.sort(list1);
        Collections.sort(list2);
        return list1.equals(list2);
    }

    /**
     * Mutable holder for one segmentation run's outcome, read by trackSegmentFinish through its
     * getters. The fields are also public and can be set directly.
     */
    public static final class TrackData {
        public long executionTime;
        public String imageFormat;
        public ImageType imageType;
        public boolean success;

        public ImageType getImageType() {
            return this.imageType;
        }

        public void setImageType(ImageType imageType) {
            this.imageType = imageType;
        }

        public long getExecutionTime() {
            return this.executionTime;
        }

        public void setExecutionTime(long executionTime) {
            this.executionTime = executionTime;
        }

        public String getImageFormat() {
            return this.imageFormat;
        }

        public void setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
        }

        public boolean isSuccess() {
            return this.success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public String toString() {
            return "TrackData:{imageType=" + this.imageType + ", imageFormat=" + this.imageFormat + ", executionTime=" + this.executionTime + ", success=" + this.success + "}";
        }
    }

    /**
     * Kind of source image reported in the finish event; getImageType turns it into the analytics
     * label.
     */
    public enum ImageType {
        PHOTO,
        MOTION_PHOTO
    }

    /**
     * Converts the EXIF orientation values for pure rotations into degrees: 3 gives 180, 6 gives
     * 90 and 8 gives 270. Every other value, including the mirrored orientations, gives 0, which
     * makes getBitmapFromSegmentItem fall back to reading EXIF.
     */
    public static int getOrientationDegree(int orientation) {
        int rotateDegree = 0;
        switch (orientation) {
            case 3:
                rotateDegree = 180;
                break;
            case 6:
                rotateDegree = 90;
                break;
            case 8:
                rotateDegree = 270;
                break;
        }
        return rotateDegree;
    }

    /**
     * Text labels grouped by prefix: ENTER_ values describe how segmentation was entered, and
     * OPERATION_ values name an action or an outcome. They suit the string arguments of the
     * tracking methods above.
     */
    public static final class SegmentTrackData {
        public static String ENTER_ICON_CLICK = "点击Icon";
        public static String ENTER_LONG_CLICK = "长按";
        public static String OPERATION_SEND = "发送";
        public static String OPERATION_CHANGE_BG = "换背景";
        public static String OPERATION_COPY = "复制";
        public static String OPERATION_SAVE = "保存";
        public static String OPERATION_UNKNOWN = "未知";
        public static String OPERATION_SUCCESS = "成功";
        public static String OPERATION_FAIL = "失败";
    }
}
