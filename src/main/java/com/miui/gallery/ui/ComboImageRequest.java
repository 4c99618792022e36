/*
 * Background job that builds one square bitmap showing up to four album thumbnails in a 2×2 grid.
 * run decodes each item's micro thumbnail, crops it to mItemSize square and rotates it.
 * mergeCoversByGap then draws four cells, using the default album cover where no thumbnail exists
 * and overlaying a shared video icon on video items.
 */
package com.miui.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.BitmapUtils;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.CropUtil;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

public class ComboImageRequest implements ThreadPool.Job<Bitmap> {
    protected GalleryApp mApplication;
    protected MediaItem[] mItems;
    /**
     * Side length in pixels of each grid cell. mItemGap is the spacing between cells.
     */
    protected final int mItemSize;
    protected final int mItemGap;
    private final int THUMBNAIL_TYPE = 2;
    /**
     * Decoded at most once per process through double-checked locking. volatile lets threads that
     * skip the lock see the finished bitmap.
     */
    private static volatile Bitmap sVideoIcon = null;

    public ComboImageRequest(GalleryApp application, MediaItem[] items, int itemSize, int itemGap) {
        mApplication = application;
        mItems = items;
        mItemSize = itemSize;
        mItemGap = itemGap;
    }

    /**
     * Stops at the first null item, so cells after it get the default cover even if later items
     * are not null. An items array shorter than 4 leaves the extra cells to the default cover as
     * well.
     */
    public Bitmap run(ThreadPool.JobContext jc) {
        Bitmap[] covers = new Bitmap[mItems.length];
        final int itemCount = mItems.length;
        for(int i = 0; i < itemCount; i++) {
            MediaItem thisItem = mItems[i];
            if (mItems[i] == null)
                break;
            final Bitmap cover = GalleryUtils.DecodeSmallThumbnail.decodeMicroThumbnail(thisItem, GalleryUtils.getTargetSize(
                    THUMBNAIL_TYPE));
            Bitmap cropped = CropUtil.cropImage(cover, mItemSize, mItemSize);
            // Rotation happens after cropping, using the item's stored rotation, so each cell
            // shows the thumbnail upright.
            cropped = BitmapUtils.rotateBitmap(cropped, thisItem.getRotation(), true);
            covers[i] = cropped;
        }

        return mergeCoversByGap(covers, mItemSize, mItemGap, true);
    }

    private Bitmap getVideoIcon() {
        if (sVideoIcon == null) {
            synchronized (ComboImageRequest.class) {
                if (sVideoIcon == null) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    sVideoIcon = BitmapFactory.decodeResource(
                            GalleryAppImpl.sGetAndroidContext().getResources(),
                            R.drawable.ic_video_list, opt);
                }
            }
        }
        return sVideoIcon;
    }

    private Bitmap mergeCoversByGap(Bitmap[] covers,int slideSize, int gap, boolean recycle) {
        Utils.checkNotNull(covers);
        // Example: a size of 100 and a gap of 4 give a 204×204 bitmap, with cells spanning 0–100
        // and 104–204 on each axis.
        int newSize = slideSize * 2 + gap;
        Bitmap target = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Rect rect = new Rect();

        // LU bitmap
        rect.left = 0;
        rect.top = 0;
        rect.right = slideSize;
        rect.bottom = slideSize;
        drawOneBitmap(canvas, 0, covers, rect, paint);

        // RU bitmap
        rect.left = slideSize + gap;
        rect.top = 0;
        rect.right = slideSize * 2 + gap;
        rect.bottom = slideSize;
        drawOneBitmap(canvas, 1, covers, rect, paint);

        // LB bitmap
        rect.left = 0;
        rect.top = slideSize + gap;
        rect.right = slideSize;
        rect.bottom = slideSize * 2 + gap;
        drawOneBitmap(canvas, 2, covers, rect, paint);

        // RB bitmap
        rect.left = gap + slideSize;
        rect.top = slideSize + gap;
        rect.right = slideSize * 2 + gap;
        rect.bottom = slideSize * 2 + gap;
        drawOneBitmap(canvas, 3, covers, rect, paint);
        return target;
    }

    /**
     * Does nothing when canvas is null. Index order 0 to 3 maps to top-left, top-right,
     * bottom-left and bottom-right.
     */
    private void drawOneBitmap(Canvas canvas, int index, Bitmap[] covers, Rect dst, Paint paint) {
        if (canvas != null) {
            if(index < covers.length && covers[index] != null) {
                canvas.drawBitmap(covers[index], null, dst, paint);
                if (mItems[index] != null && mItems[index].isVideo() && getVideoIcon() != null) {
                    // Example: a 100-pixel cell gives hs = 8, so the video icon is drawn 16×16 at
                    // the cell centre.
                    int hs = dst.width() / 12;
                    Rect videoIconRect = new Rect(dst.centerX() - hs,dst.centerY() - hs,dst.centerX() + hs, dst.centerY() + hs);
                    canvas.drawBitmap(getVideoIcon(), null, videoIconRect, paint);
                }
            } else {
                // Falls back to the default cover when the index is past the array or the
                // thumbnail is null. If no default is available, the cell stays transparent.
                Bitmap  defaultCover = GalleryUtils.getDefaultAlbumSetCover();
                if(defaultCover != null){
                    canvas.drawBitmap(defaultCover, null, dst, paint);
                }
            }
        }
    }
}
