/*
 * Crop plugin for the widget editor with a rounded crop frame, sized from the widget preview times
 * mCropSizeScale and centred in the plugin bounds. While enabled, it draws the photo faded over
 * the whole view and at full opacity inside the frame. adjustCropArea rebuilds the frame and
 * refits the image matrix to it; setGlideBitmap, setCropResetSize and onSizeChanged all go through
 * it. The overlay can also draw the editor text and a depth bitmap, placed by updateEditorParam
 * against the current frame. geImageCropInfo and setImageCropInfo convert between the frame and
 * fractions of the image.
 */
package com.miui.gallery.gallerywidget.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.miui.gallery.R;
import com.miui.gallery.gallerywidget.common.CustomWidgetUtil;
import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam;
import com.miui.gallery.gallerywidget.ui.obsoletes.Crop;
import com.miui.gallery.gallerywidget.ui.obsoletes.EditorView;
import com.miui.gallery.util.logger.DefaultLogger;

public class WidgetEditorPlugin extends Crop {
    public final IWidgetProviderConfig.WidgetSize mWidgetSize;
    /**
     * Multiplies both preview dimensions in calcCropArea; the constructor argument replaces the
     * 1.0 default.
     */
    public float mCropSizeScale = 1.0f;
    /**
     * Reused for a depth bitmap whose size differs from the photo's. It is reset before each such
     * draw and in setDofBitmap.
     */
    public Matrix mDofBitmapMatrix;

    public WidgetEditorPlugin(Context context, IWidgetProviderConfig.WidgetSize widgetSize, float scale) {
        super(context);
        mDofBitmapMatrix = new Matrix();
        mWidgetSize = widgetSize;
        mCropSizeScale = scale;
        // mCropPath is rebuilt on every draw and drawOverlay call. The corner radius comes from
        // the gallery_widget_bg_radius dimension and is used for both the path and the filled
        // frame.
        mCropPath = new Path();
        mCropCornerRadius = context.getResources().getDimension(R.dimen.gallery_widget_bg_radius);
    }

    public final Path mCropPath;
    public final float mCropCornerRadius;

    @Override
    public boolean draw(Canvas canvas) {
        // With no frame yet, or a zero-width one, nothing is drawn but the call still reports
        // true.
        if (mCropArea == null || mCropArea.width() <= 0) {
            return true;
        }
        // drawColor fills the whole canvas; the inside colour is then painted over the frame, so
        // this tint remains only outside it.
        if (isEnable) {
            canvas.drawColor(getContext().getColor(R.color.gallery_widget_editor_crop_bg_ph_outside_color));
        }
        mCropPath.reset();
        mCropPath.addRoundRect(mCropArea, mCropCornerRadius, mCropCornerRadius, Path.Direction.CW);
        // The paint is reset before and after this draw, so this fill style and colour do not
        // carry into drawOverlay, which changes only the alpha of the same paint.
        mPaint.reset();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getContext().getColor(R.color.gallery_widget_editor_crop_bg_ph_inside_color));
        canvas.drawRoundRect(mCropArea, mCropCornerRadius, mCropCornerRadius, mPaint);
        mPaint.reset();
        return true;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (getImage() == null) {
            return;
        }
        // Display bounds are recomputed each frame: image bounds go through the image matrix, then
        // mGlobalMatrix. geImageCropInfo reads this value, so it reflects the last drawn overlay.
        getImageMatrix().mapRect(getImageDisplayBounds(), getImageBounds());
        mGlobalMatrix.mapRect(getImageDisplayBounds());
        // draw background and image
        if (isEnable) {
            mPaint.setAlpha(51);       //0.2
            // This faded copy is drawn unclipped, so the photo shows outside the frame. The opaque
            // copy below is limited to the frame by the clip.
            canvas.drawBitmap(getImage(), getImageMatrix(), mPaint);
        }
        mPaint.setAlpha(255);
        mCropPath.reset();
        mCropPath.addRoundRect(mCropArea, mCropCornerRadius, mCropCornerRadius, Path.Direction.CW);
        // The clip is not restored in this method, so the text and depth bitmap drawn after it are
        // confined to the frame as well.
        canvas.clipPath(mCropPath);
        canvas.drawBitmap(getImage(), getImageMatrix(), mPaint);
        // The text and depth layer need valid params, a coordinate from updateEditorParam, and
        // drawTitle true. Hiding the title therefore also hides the depth bitmap.
        if (mEditorParam != null && mEditorParam.isValidate() && mTextDrawCoordinate != null && drawTitle) {
            String editorText = mEditorParam.getText();
            canvas.drawText(editorText, mTextDrawCoordinate.x, mTextDrawCoordinate.y, mTextPaint);
            // The depth bitmap is drawn after the text, so its opaque pixels cover the text.
            if (mEditorParam.isDofEnable() && mDofBitmap != null) {
                if (mDofBitmap.getWidth() == getImage().getWidth() && mDofBitmap.getHeight() == getImage().getHeight()) {
                    canvas.drawBitmap(mDofBitmap, getImageMatrix(), imagePaint);
                } else {
                    mDofBitmapMatrix.reset();
                    // Only the width ratio is used, so the depth bitmap is scaled uniformly. For
                    // example, a 4000-wide photo and a 1000-wide depth bitmap give a scale of 4.
                    // postConcat then applies the image matrix after that scale.
                    float scale = (float) getImage().getWidth() / mDofBitmap.getWidth();
                    mDofBitmapMatrix.setScale(scale, scale);
                    mDofBitmapMatrix.postConcat(getImageMatrix());
                    canvas.drawBitmap(mDofBitmap, mDofBitmapMatrix, imagePaint);
                }
            }
        }
    }

    public boolean mCropChanged;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 第一次拖动时记录裁切框已被调整
        if (!mCropChanged && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            DefaultLogger.i("WidgetEditorPlugin", "---log---onTouchEvent ACTION_MOVE>");
            mCropChanged = true;
            if (mCropChangedListener != null) {
                mCropChangedListener.onCropChanged();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Handed to initWidgetTextDrawParamAndCoordinate together with the params and frame, then used
     * to draw the text in drawOverlay.
     */
    public final TextPaint mTextPaint = new TextPaint();
    public boolean drawTitle = true;
    /**
     * 库内的字幕/文字的参数，包括是否要加景深效果
     */
    public EditorParam mEditorParam;
    public Bitmap mDofBitmap;
    /**
     * Bitmap filtering smooths the depth bitmap when it is drawn scaled.
     */
    public Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * 按小部件预览尺寸计算居中的裁切框
     */
    public final RectF calcCropArea() {
        // This local shadows the field; calcCropArea only returns a new rect and leaves the
        // plugin's frame untouched.
        RectF mCropArea = new RectF();
        final float width = CustomWidgetUtil.getEditorPreviewWidth(mWidgetSize) * mCropSizeScale;
        final float height = CustomWidgetUtil.getEditorPreviewHeight(mWidgetSize) * mCropSizeScale;

        // Each edge is the bounds centre plus or minus half the size. Example: bounds
        // (0,0,1000,2000) with a 400x400 preview at scale 1 give left 300, top 800, right 700,
        // bottom 1200.
        mCropArea.left = getBounds().left + getBounds().width() / 2f - width / 2f;
        mCropArea.top = getBounds().top + getBounds().height() / 2f - height / 2f;
        mCropArea.right = getBounds().right - getBounds().width() / 2f + width / 2f;
        mCropArea.bottom = getBounds().bottom - getBounds().height() / 2f + height / 2f;
        return mCropArea;
    }

    /**
     * 裁切框更新，不是图片更新
     */
    public void adjustCropArea() {
        RectF mCropArea = calcCropArea();
        // The work is done on a copy, so the live matrix stays unchanged until the final set.
        final Matrix mTempMatrix = new Matrix(getImageMatrix());  //保存原来的配置
        getImageMatrix().invert(mInvertMatrix);  //获得逆矩阵
        // The new frame is mapped back into image coordinates. resolveScale then compares it with
        // the image bounds, and the factor is applied about that area's centre.
        mInvertMatrix.mapRect(mInvertArea, mCropArea);  // 使用逆矩阵计算之后的矩形并保存
        // resolve scale
        float scaleFactor = EditorView.Plugin.resolveScale(getImageBounds(), mInvertArea);
        mTempMatrix.preScale(scaleFactor, scaleFactor, mInvertArea.centerX(), mInvertArea.centerY());   // 设置前处理缩放参数
        // resolve offset
        mTempMatrix.invert(mInvertMatrix); // 从新按照有缩放的配置，计算当前Matrix的逆
        mInvertMatrix.mapRect(mInvertArea, mCropArea); // 转换成映射到原始区域
        EditorView.Plugin.resolveTranslate(getImageBounds(), mInvertArea, mOffset);
        mTempMatrix.preTranslate(mOffset.x, mOffset.y);
        // The frame and matrix are committed only at the end, with mCropAreaChanged marking that
        // the frame moved.
        mCropAreaChanged = true;
        this.mCropArea.set(mCropArea);
        getImageMatrix().set(mTempMatrix);
    }

    @Override
    public void onSizeChanged(RectF origin, RectF viewBounds) {
        super.onSizeChanged(origin, viewBounds);
        // The old frame is copied because adjustCropArea overwrites mCropArea. The refitted matrix
        // is then followed by a uniform, centred mapping from the old frame to the new one.
        RectF beforeCrop = new RectF(mCropArea);
        adjustCropArea();
        Matrix m = new Matrix();
        m.setRectToRect(beforeCrop, mCropArea, Matrix.ScaleToFit.CENTER);
        getImageMatrix().postConcat(m);
    }

    /**
     * 设置图片的裁切参数
     */
    public void setImageCropInfo(float[] cropInfo) {
        // cropInfo holds fractions of the bitmap size and needs at least four entries. For
        // example, 0.25,0,0.75,1 on a 2000x1000 bitmap gives source 500,0,1500,1000, which is
        // fitted centred into the frame. With no image the matrix is identity.
        Matrix matrix = new Matrix();
        if (getImage() != null) {
            float left = getImage().getWidth() * cropInfo[0];
            float top = getImage().getHeight() * cropInfo[1];
            float right = getImage().getWidth() * cropInfo[2];
            float bottom = getImage().getHeight() * cropInfo[3];
            RectF sourceCropRect = new RectF(left, top, right, bottom);
            matrix.setRectToRect(sourceCropRect, mCropArea, Matrix.ScaleToFit.CENTER);
        }
        getImageMatrix().set(matrix);
        invalidate();
    }

    /**
     * @return 切图的参数
     */
    public float[] geImageCropInfo() {
        // Fractions are the frame edges minus the image's displayed origin, divided by the
        // displayed size. Example: image at 100,100 sized 800x600, frame 300,250 to 500,400, gives
        // 0.25,0.25,0.5,0.5. setImageCropInfo multiplies fractions like these by the bitmap size.
        final float imageWidth = getImageDisplayBounds().width();
        final float imageHeight = getImageDisplayBounds().height();
        final RectF imageDisplayBounds = getImageDisplayBounds();
        final float imageLeft = imageDisplayBounds.left;
        final float imageTop = imageDisplayBounds.top;

        boolean cropAreaOutOfImage = imageLeft > mCropArea.right || imageTop > mCropArea.bottom || getImageDisplayBounds().right < mCropArea.left || getImageDisplayBounds().bottom < mCropArea.top;
        // When the frame lies wholly off the image, the origin is reported as 0,0, and right and
        // bottom are the frame's size in units of the displayed image size.
        if (cropAreaOutOfImage) {
            float left = 0;
            float top = 0;
            float right = (mCropArea.right - mCropArea.left) / imageWidth;
            float bottom = (mCropArea.bottom - mCropArea.top) / imageHeight;
            return new float[]{left, top, right, bottom};
        } else {
            float left = (mCropArea.left - imageLeft) / imageWidth;
            float top = (mCropArea.top - imageTop) / imageHeight;
            float right = (mCropArea.right - imageLeft) / imageWidth;
            float bottom = (mCropArea.bottom - imageTop) / imageHeight;
            return new float[]{left, top, right, bottom};
        }
    }

    public Point mTextDrawCoordinate;

    public void updateEditorParam(EditorParam editorParam) {
        mEditorParam = editorParam;
        // The text coordinate is computed against the current frame, so it does not follow later
        // frame changes until this is called again.
        mTextDrawCoordinate = CustomWidgetUtil.initWidgetTextDrawParamAndCoordinate(editorParam, mTextPaint, mCropArea);
        invalidate();
    }

    /**
     * @param drawText 描述文字当前是否绘制
     */
    public void updateEditorParam(EditorParam editorParam, boolean drawText) {
        // Same as the one-argument form, but it also sets whether the title, and with it the depth
        // bitmap, is drawn.
        drawTitle = drawText;
        mEditorParam = editorParam;
        mTextDrawCoordinate = CustomWidgetUtil.initWidgetTextDrawParamAndCoordinate(editorParam, mTextPaint, mCropArea);
        invalidate();
    }

    /** Told once, when the user first moves the crop frame's photo. */
    public interface CropChangedListener {
        void onCropChanged();
    }

    public CropChangedListener mCropChangedListener;

    public void setCropChangedListener(CropChangedListener listener) {
        mCropChangedListener = listener;
    }

    /**
     * The photo decoded for the editor goes into the editor view and the plugin starts on it; null
     * leaves the view empty and the plugin stopped.
     */
    public void setGlideBitmap(Bitmap bitmap) {
        // The plugin is stopped before the bitmap is swapped. The frame is refitted to the new
        // bitmap before start, and a null bitmap leaves the plugin stopped.
        stop();
        getEditorView().setBitmap(bitmap);
        if (bitmap != null) {
            adjustCropArea();
            start();
        }
        invalidate();
    }

    /** The frame goes back to the widget's size, centred, with the photo covering it. */
    public void setCropResetSize() {
        adjustCropArea();
        invalidate();
    }

    /** The scale of the frame against the widget's preview size while it is shown here. */
    public float getCurrentCropScaleTemp() {
        return mCropSizeScale;
    }

    public void setDofBitmap(Bitmap mDofBitmap) {
        this.mDofBitmap = mDofBitmap;
        // Setting a new depth bitmap clears any earlier scale matrix and redraws.
        mDofBitmapMatrix.reset();
        invalidate();
    }
}
