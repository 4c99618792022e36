/*
 * Accepts a face as a cover candidate only when its face region, rounded to a square and scaled by
 * 2.0, is at least as wide as the extra-large face dimension.
 */
package com.miui.gallery.provider.peoplecover;

import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.util.DecodeRegionImageUtils;

public class CoverImageSizeStrategy extends BaseStrategy {
    public CoverImageSizeStrategy(int sizeType) {
        super(sizeType);
    }

    @Override
    public boolean isValid(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        int width = cursor.getInt(12);
        int height = cursor.getInt(13);
        RectF faceRectF = getFacePositionRect(cursor);
        // The face rectangle is stored as fractions of the image, so it is scaled by the pixel
        // size read from columns 12 and 13. For a 4000x3000 image, left 0.4 and right 0.5 become
        // 1600 and 2000.
        Rect faceRect = new Rect((int) (faceRectF.left * width),
                (int) (faceRectF.top * height),
                (int) (faceRectF.right * width),
                (int) (faceRectF.bottom * height));
        int widthSquare = DecodeRegionImageUtils.roundToSquareAndScale(faceRect, width, height, 2.0F).width();
        return widthSquare >= GalleryApp.sGetAndroidContext().getResources().getDimensionPixelSize(R.dimen.people_face_size_extra_large);
    }
}
