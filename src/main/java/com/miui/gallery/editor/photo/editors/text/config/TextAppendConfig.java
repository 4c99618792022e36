/*
 * Holds the state of one text overlay on a photo: its text, color, typeface, transparency,
 * position, scale, rotation, mirror flag, selection state and an optional speech-bubble dialog.
 * countLocation measures the shapes in local coordinates centered on the origin. The inner
 * TextDrawable then moves the canvas to the overlay's position and applies scale and rotation
 * while drawing. The offset getters and contains map the same shapes into canvas space for touch
 * handling. countLocation(true) has to run before drawing text, because the StaticLayouts it
 * builds are what the draw methods paint. The first draw sets the default position to the canvas
 * center.
 */
package com.miui.gallery.editor.photo.editors.text.config;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.editors.text.dialog.BaseDialogModel;
import com.miui.gallery.editor.photo.editors.text.utils.DialogTextSizeHelper;
import com.miui.gallery.util.Log;

public class TextAppendConfig {
    private static final String TAG = TextAppendConfig.class.getSimpleName();

    /**
     * Padding added around the text or dialog rect before scaling, so the selection window does
     * not hug the glyphs.
     */
    private final int mOutLineOffsetX;
    private final int mOutLineOffsetY;
    private final int mDialogWidth;
    private final int mMinTextSize;
    private final int mDefaultStrokeWidth;
    private final int mCorrectionDegrees;
    /**
     * Side length of each square corner handle (edit, delete, scale, mirror); half of it is used
     * as the handle's half-extent.
     */
    private final float mDecorationSize;
    private final float mDefaultTextSize;
    private final float mCountSizeSpacing;
    /**
     * mColor, mTypeface and mTextTransparent only reach the paint when countLocation calls
     * configTextPaint.
     */
    private int mColor;
    private Typeface mTypeface;
    private String mText;
    private boolean mIsActivation;
    private float mTextTransparent;
    private TextPaint mTextPaint;

    /**
     * -1 marks "not yet known"; initCanvas replaces a negative value with half the canvas size on
     * the first draw.
     */
    private float mDefaultLocationX;
    private float mDefaultLocationY;
    /**
     * Accumulated drag offset added to the default location; offsetRect and canvasTranslate both
     * use the sum as the overlay center.
     */
    private float mUserLocationX;
    private float mUserLocationY;
    /**
     * Clamped to [0.5, 2.3] by setScaleMultiple; the text is scaled by the canvas, while the
     * outline rect already includes this factor.
     */
    private float mScaleMultiple;
    /**
     * Raw angle as set by the caller, which may be negative or beyond 360; getRotateDegrees
     * normalizes and snaps it on every read.
     */
    private float mRotateDegrees;
    private boolean mIsMirror;
    /**
     * Set as a side effect of getRotateDegrees; drawOutLine uses it to show the correction window
     * while the angle is snapped.
     */
    private boolean mIsCorrection;
    /**
     * Local-space bounds used for hit testing: outline plus half a handle on each side, not
     * rotated.
     */
    private RectF mStrokeRect;
    private RectF mOutLineRect;
    private RectF mTextRect;
    private RectF mTextInDialogRect;
    private RectF mDialogRect;
    /**
     * mStaticLayoutNormal and mStaticLayoutDialog are rebuilt only when countLocation gets
     * isTextChange true.
     */
    private StaticLayout mStaticLayoutNormal;
    private StaticLayout mStaticLayoutDialog;
    /**
     * The four handle rects hold corners that are already rotated, so offsetting them is enough to
     * get canvas coordinates.
     */
    private RectF mRectEdit;
    private RectF mRectDelete;
    private RectF mRectScale;
    private RectF mRectMirror;
    /**
     * Scratch rect reused by contains to avoid allocating on each touch.
     */
    private RectF mTemRect;
    /**
     * Shared by rotatePoint and contains; each resets it before use, so neither depends on the
     * other's state.
     */
    private Matrix mMatrix;
    private TextDrawable mTextDrawable;
    private BaseDialogModel mDialogModel;

    public TextAppendConfig(Resources resources) {
        mOutLineOffsetX = resources.getDimensionPixelSize(R.dimen.text_append_out_line_offset_x);
        mOutLineOffsetY = resources.getDimensionPixelSize(R.dimen.text_append_out_line_offset_y);
        mDialogWidth = resources.getDimensionPixelSize(R.dimen.text_append_dialog_bg_default_width);
        mMinTextSize = resources.getDimensionPixelSize(R.dimen.text_append_min_text_size);
        mDefaultStrokeWidth = resources.getDimensionPixelSize(R.dimen.text_append_default_stroke_width);
        mCorrectionDegrees = 5;// 通用旋转纠正角度
        mDecorationSize = resources.getDimension(R.dimen.text_append_decoration_size);
        mDefaultTextSize = resources.getDimension(R.dimen.text_append_default_text_size);
        // Density is passed to the text-size fitting helper as its step size.
        mCountSizeSpacing = resources.getDisplayMetrics().density;

        mColor = Color.WHITE;
        mTypeface = Typeface.DEFAULT;
        mText = resources.getString(R.string.text_append_hint);
        mIsActivation = false;
        mTextTransparent = 0;
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(mDefaultTextSize);

        mDefaultLocationX = -1;
        mDefaultLocationY = -1;
        mUserLocationX = 0;
        mUserLocationY = 0;
        mScaleMultiple = 1;
        mRotateDegrees = 0;
        mIsMirror = false;
        mIsCorrection = false;
        mStrokeRect = new RectF();
        mOutLineRect = new RectF();
        mTextRect = new RectF();
        mTextInDialogRect = new RectF();
        mDialogRect = new RectF();
        mRectEdit = new RectF();
        mRectDelete = new RectF();
        mRectScale = new RectF();
        mRectMirror = new RectF();

        mTemRect = new RectF();
        mMatrix = new Matrix();
        mTextDrawable = new TextDrawable(resources);
    }

    public void setDialogModel(BaseDialogModel dialogModel) {
        mDialogModel = dialogModel;
    }

    public BaseDialogModel getDialogModel() {
        return mDialogModel;
    }

    public void toggleMirror() {
        mIsMirror = !mIsMirror;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextTransparent(float textTransparent) {
        mTextTransparent = textTransparent;
    }

    public float getTextTransparent() {
        return mTextTransparent;
    }

    public boolean isActivation() {
        return mIsActivation;
    }

    public void setActivation(boolean activation) {
        mIsActivation = activation;
    }

    /**
     * Adds a drag delta rather than setting a position, so callers pass the movement since the
     * last event.
     */
    public void appendUserLocationX(float locationX) {
        mUserLocationX += locationX;
    }

    public void appendUserLocationY(float locationY) {
        mUserLocationY += locationY;
    }

    /**
     * Copies the local stroke rect and shifts it to the overlay center; rotation is not applied,
     * which matches contains.
     */
    public void getStrokeRect(RectF rectF) {
        rectF.set(mStrokeRect);
        offsetRect(rectF);
    }

    public float getScaleMultiple() {
        return mScaleMultiple;
    }

    /**
     * For example, 3.0 is stored as 2.3 and 0.2 as 0.5.
     */
    public void setScaleMultiple(float scaleMultiple) {
        mScaleMultiple = scaleMultiple;
        if (mScaleMultiple < 0.5f) {
            mScaleMultiple = 0.5f;
        }
        if (mScaleMultiple > 2.3f) {
            mScaleMultiple = 2.3f;
        }
    }

    /**
     * Normalizes to [0, 360) and snaps angles within 5 degrees of a right angle. For example, -357
     * gives -357 % 360 + 360 = 3, which falls in (0, 5) and becomes 0 with mIsCorrection set. 92
     * becomes 90, while 84 stays 84. Each call also resets and recomputes mIsCorrection.
     */
    public float getRotateDegrees() {
        float degrees = mRotateDegrees;
        if (degrees < 0f) {
            // Java's % keeps the sign, so a negative angle is lifted by 360 before the final
            // modulo below.
            degrees = degrees % 360 + 360;
        }
        degrees = degrees % 360;
        mIsCorrection = false;
        // 吸附到 0/90/180/270 度
        if (degrees > 0 && degrees < mCorrectionDegrees) {
            mIsCorrection = true;
            degrees = 0;
        }
        if (degrees > 360 - mCorrectionDegrees) {
            mIsCorrection = true;
            degrees = 0;
        }
        // The != check keeps an exact right angle from being flagged as a correction.
        if (degrees != 90 && degrees > 90 - mCorrectionDegrees && degrees < 90 + mCorrectionDegrees) {
            mIsCorrection = true;
            degrees = 90;
        }
        if (degrees != 180 && degrees > 180 - mCorrectionDegrees && degrees < 180 + mCorrectionDegrees) {
            mIsCorrection = true;
            degrees = 180;
        }
        if (degrees != 270 && degrees > 270 - mCorrectionDegrees && degrees < 270 + mCorrectionDegrees) {
            mIsCorrection = true;
            degrees = 270;
        }
        return degrees;
    }

    public void setRotateDegrees(float rotateDegrees) {
        mRotateDegrees = rotateDegrees;
    }

    /**
     * Writes the snapped, normalized angle back, so a later gesture starts from the value the user
     * saw.
     */
    public void refreshRotateDegree() {
        mRotateDegrees = getRotateDegrees();
    }

    /**
     * The edit, delete, scale and mirror getters return handle squares in canvas coordinates for
     * tap detection.
     */
    public void getEditRect(RectF rectF) {
        rectF.set(mRectEdit);
        offsetRect(rectF);
    }

    public void getDeleteRect(RectF rectF) {
        rectF.set(mRectDelete);
        offsetRect(rectF);
    }

    public void getScaleRect(RectF rectF) {
        rectF.set(mRectScale);
        offsetRect(rectF);
    }

    public void getMirrorRect(RectF rectF) {
        rectF.set(mRectMirror);
        offsetRect(rectF);
    }

    /**
     * Dialog mode needs both a model and a drawable; every layout and draw branch switches on
     * this.
     */
    public boolean isDialogEnable() {
        return mDialogModel != null && mDialogModel.getDialogDrawable() != null;
    }

    private void offsetRect(RectF rectF) {
        float offsetX = mDefaultLocationX + mUserLocationX;
        float offsetY = mDefaultLocationY + mUserLocationY;
        rectF.offset(offsetX, offsetY);
    }

    /**
     * Rotates the given points in place around the rect center by the snapped angle.
     */
    private void rotatePoint(RectF rectF, float[]... points) {
        mMatrix.reset();
        mMatrix.postRotate(getRotateDegrees(), rectF.centerX(), rectF.centerY());
        for (float[] point : points) {
            mMatrix.mapPoints(point);
        }
    }

    // 仅处理 scale 和 rotate
    public boolean contains(float x, float y) {
        // Maps the touch point back by the negative angle around the stroke rect center, then
        // tests it against the unrotated rect. This is how a rotated overlay is hit tested.
        getStrokeRect(mTemRect);
        mMatrix.reset();
        mMatrix.postRotate(-getRotateDegrees(), mTemRect.centerX(), mTemRect.centerY());
        float[] point = new float[]{x, y};
        mMatrix.mapPoints(point);
        return mTemRect.contains(point[0], point[1]);
    }

    /**
     * The order matters. In dialog mode the dialog rect must exist before the text area is copied
     * from it. countOutLine reads the text or dialog rect, and countDecoration pads the stroke
     * rect that countOutLine set. The paint is configured first so the text measurement uses the
     * current typeface and size.
     */
    public void countLocation(boolean isTextChange) {
        configTextPaint(mTextPaint);
        if (!isDialogEnable()) {
            if (isTextChange) {
                countTextNormal(mTextPaint);
            }
            countOutLine(false);
            countDecoration();
        } else {
            countDialog();
            if (isTextChange) {
                countTextInDialog(mTextPaint);
            }
            countOutLine(true);
            countDecoration();
        }
    }

    /**
     * Measures the text with unbounded layout width, so lines break only at explicit newlines. The
     * width is that of the widest line, centered on the origin. With empty text the rect is left
     * as a square of stroke width around the origin, and no layout is built.
     */
    private void countTextNormal(TextPaint textPaint) {
        mTextRect.setEmpty();
        // insert rect
        mTextRect.inset(-mDefaultStrokeWidth, -mDefaultStrokeWidth);
        if (!TextUtils.isEmpty(mText)) {
            mStaticLayoutNormal = new StaticLayout(mText, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            float width = Layout.getDesiredWidth(mText, textPaint);
            float height = mStaticLayoutNormal.getHeight();
            width = width / 2;
            height = height / 2;
            mTextRect.set(-width, -height, width, height);
            mStrokeRect.set(mTextRect);
        }
    }

    private void countOutLine(boolean isDialogModel) {
        if (!isDialogModel) {
            // Both source rects are centered on the origin and are grown symmetrically, so the
            // outline stays centered there too.
            mOutLineRect.set(mTextRect);
        } else {
            mOutLineRect.set(mDialogRect);
        }
        // 添加偏移量
        mOutLineRect.inset(-mOutLineOffsetX, -mOutLineOffsetY);
        // 添加缩放量
        float insetX = (mOutLineRect.width() * mScaleMultiple - mOutLineRect.width()) / 2;
        float insetY = (mOutLineRect.height() * mScaleMultiple - mOutLineRect.height()) / 2;
        // Growing by half the extra size on each side keeps the center: a 100-wide outline at
        // scale 2 gives insetX 50 and a width of 200.
        mOutLineRect.inset(-insetX, -insetY);
        mStrokeRect.set(mOutLineRect);
    }

    /**
     * In both states the stroke rect grows by half a handle, so the hit area covers handles
     * sitting on the corners.
     */
    private void countDecoration() {
        float halfSize = mDecorationSize / 2;
        if (!mIsActivation) {
            mStrokeRect.inset(-halfSize, -halfSize);
        } else {
            // Corner points of the scaled outline are rotated about its center, which is the
            // origin, so the handles follow the rotated frame.
            float[] leftTop = new float[]{mOutLineRect.left, mOutLineRect.top};
            float[] rightTop = new float[]{mOutLineRect.right, mOutLineRect.top};
            float[] leftBottom = new float[]{mOutLineRect.left, mOutLineRect.bottom};
            float[] rightBottom = new float[]{mOutLineRect.right, mOutLineRect.bottom};
            rotatePoint(mOutLineRect, leftTop, rightTop, leftBottom, rightBottom);
            configRectByPointAndSize(mRectEdit, leftTop, halfSize, halfSize);
            configRectByPointAndSize(mRectDelete, rightTop, halfSize, halfSize);
            configRectByPointAndSize(mRectScale, rightBottom, halfSize, halfSize);
            configRectByPointAndSize(mRectMirror, leftBottom, halfSize, halfSize);
            // 修补selection操作区域,以防止窗口区域和操作区域不一致
            // 窗口区域要比操作区域大,操作区域是本来就是全部在窗口区域的
            mStrokeRect.inset(-halfSize, -halfSize);
        }
    }

    /**
     * Fits the dialog drawable to the fixed dialog width while keeping its aspect ratio. For
     * example, an intrinsic size of 200x100 with a width of 300 gives a height of 150 and the rect
     * (-150,-75,150,75).
     */
    private void countDialog() {
        Drawable drawable = mDialogModel.getDialogDrawable();
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // 等比例伸缩
        height = height * (mDialogWidth / width);
        width = mDialogWidth;
        width = width / 2;
        height = height / 2;
        mDialogRect.set(-width, -height, width, height);
        mStrokeRect.set(mDialogRect);
    }

    /**
     * The text area starts as a copy of the dialog rect, which the dialog model then adjusts for
     * the current mirror state.
     */
    private void countTextInDialog(TextPaint textPaint) {
        mTextInDialogRect.setEmpty();
        if (!TextUtils.isEmpty(mText)) {
            // copy DialogRect
            mTextInDialogRect.set(mDialogRect);
            mDialogModel.configRect(mTextInDialogRect, mIsMirror);
            long startTime = System.currentTimeMillis();
            mStaticLayoutDialog = countStaticLayoutInDialog(textPaint, mTextInDialogRect);
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "测量耗时： %d", endTime - startTime);
        }

    }

    /**
     * Builds a square of the given half-sizes centered on the point; a point that is not an x,y
     * pair leaves the rect unchanged.
     */
    private void configRectByPointAndSize(RectF rect, float[] point, float xSize, float ySize) {
        if (point != null && point.length == 2) {
            rect.set(point[0] - xSize, point[1] - ySize, point[0] + xSize, point[1] + ySize);
        }
    }

    /**
     * Fitting runs in three steps on the same paint: size the text to the area, cut it to what
     * fits, then size the cut text again. The layout is then built from the final paint at the
     * area's width, centered.
     */
    private StaticLayout countStaticLayoutInDialog(TextPaint textPaint, RectF rect) {
        float height = rect.height();
        int width = (int)rect.width();
        // 达到目标，必须计算大小，切割长度，重新计算大小的过程
        long startTime = System.currentTimeMillis();
        DialogTextSizeHelper.countTextSize(mText, width, height, textPaint, mMinTextSize, mCountSizeSpacing);
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "大小计算耗时： %d", endTime - startTime);
        startTime = System.currentTimeMillis();
        // Only the cut text goes into the layout; mText keeps the full string.
        String text = DialogTextSizeHelper.cutText(mText, width, height, textPaint);
        endTime = System.currentTimeMillis();
        Log.d(TAG, "长度计算耗时： %d", endTime - startTime);
        startTime = System.currentTimeMillis();
        DialogTextSizeHelper.countTextSize(text, width, height, textPaint, mMinTextSize, mCountSizeSpacing);
        endTime = System.currentTimeMillis();
        Log.d(TAG, "大小计算耗时： %d", endTime - startTime);
        // 创建布局
        return new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
    }

    /**
     * In dialog mode the size is not reset, so the size left by the last fit stays on the paint.
     */
    private void configTextPaint(TextPaint textPaint) {
        textPaint.setColor(mColor);
        textPaint.setTypeface(mTypeface);
        textPaint.setAlpha(getAlphaByConfig());
        if (!isDialogEnable()) {
            textPaint.setTextSize(mDefaultTextSize);
        }
    }

    /**
     * Transparency 0 gives alpha 255 and 1 gives 25, so at full transparency the text stays
     * faintly visible.
     */
    private int getAlphaByConfig() {
        return (int)(255 - mTextTransparent * 230);
    }

    /**
     * Every visual goes through TextDrawable, which reads the enclosing config's fields directly.
     */
    public void draw(Canvas canvas) {
        if (mTextDrawable != null) {
            mTextDrawable.draw(canvas);
        }
    }

    /**
     * Draws in a fixed order: body (text, or dialog and its text), then the selection window, then
     * the handles. Later parts paint on top of earlier ones.
     */
    private class TextDrawable extends Drawable {
        private Rect rectTem = new Rect();
        private Drawable mDrawableEdit;
        private Drawable mDrawableScale;
        private Drawable mDrawableMirror;
        private Drawable mDrawableDelete;
        private Drawable mDrawableWindow;
        private Drawable mDrawableWindowCorrection;



        TextDrawable(Resources resources) {
            mDrawableEdit = resources.getDrawable(R.drawable.text_editor);
            mDrawableScale = resources.getDrawable(R.drawable.sticker_scale);
            mDrawableMirror = resources.getDrawable(R.drawable.sticker_mirror);
            mDrawableDelete = resources.getDrawable(R.drawable.sticker_delete);
            mDrawableWindow = resources.getDrawable(R.drawable.sticker_window);
            mDrawableWindowCorrection = resources.getDrawable(R.drawable.sticker_window_correction);
        }

        @Override
        public void draw(Canvas canvas) {
            initCanvas(canvas);
            if (!isDialogEnable()) {
                drawText(canvas);
                drawOutLine(canvas);
                drawDecoration(canvas);
            } else {
                drawDialog(canvas);
                drawTextInDialog(canvas);
                drawOutLine(canvas);
                drawDecoration(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Only the first canvas sets the default; later canvases of another size do not move the
         * overlay.
         */
        private void initCanvas(Canvas canvas) {
            if (mDefaultLocationX < 0) {
                mDefaultLocationX = canvas.getWidth() / 2.0f;
            }
            if (mDefaultLocationY < 0) {
                mDefaultLocationY = canvas.getHeight() / 2.0f;
            }
        }

        /**
         * 绘制draw的居中，跟参数中x,y是一个东西
         * @param canvas
         */
        private void drawDialog(Canvas canvas) {
            // The bounds are the dialog rect centered on the origin, so the canvas translation
            // puts the drawable on the overlay center.
            mDialogRect.round(rectTem);
            Drawable drawable = mDialogModel.getDialogDrawable();
            drawable.setBounds(rectTem);
            drawable.setAlpha(getAlphaByConfig());
            canvas.save();
            {
                // 移动zoom
                canvasTranslate(canvas, true, true);
                // Mirroring about the origin flips the bubble around its own center.
                if (mIsMirror) {
                    canvas.scale(-1.0f, 1.0f);
                }
                drawable.draw(canvas);
            }
            canvas.restore();
        }

        /**
         * canvasTranslate places the origin at the overlay center with scale and rotation applied.
         * The two translations then move the layout's top-left to the text area's center, minus
         * half its width and half the layout height. This centers the layout in the area both
         * ways.
         */
        private void drawTextInDialog(Canvas canvas) {
            if (!TextUtils.isEmpty(mText)) {
                RectF textRect = mTextInDialogRect;
                canvas.save();
                {
                    // 移动zoom
                    canvasTranslate(canvas, true, true);
                    // 原点调整为 draw 的左上角
                    canvas.translate(-textRect.width() / 2, -(mStaticLayoutDialog.getHeight() / 2.0f));
                    // 配置layout topLeft
                    canvas.translate(textRect.centerX(), textRect.centerY());
                    mStaticLayoutDialog.draw(canvas);
                }
                canvas.restore();
            }
        }

        /**
         * The text rect is centered on the origin, so moving to its left-top and drawing the
         * layout there centers the text on the overlay.
         */
        private void drawText(Canvas canvas) {
            if (!TextUtils.isEmpty(mText)) {
                canvas.save();
                {
                    // 移动zoom
                    canvasTranslate(canvas, true, true);
                    // 原点调整为 draw 的左上角
                    canvas.translate(mTextRect.left, mTextRect.top);
                    mStaticLayoutNormal.draw(canvas);
                }
                canvas.restore();
            }
        }

        /**
         * Scale is not applied here because mOutLineRect already includes mScaleMultiple; scaling
         * again would enlarge the window twice.
         */
        private void drawOutLine(Canvas canvas) {
            if (mIsActivation) {
                // configBound
                mOutLineRect.round(rectTem);
                mDrawableWindow.setBounds(rectTem);
                mDrawableWindowCorrection.setBounds(rectTem);
                canvas.save();
                {
                    // canvas 移动到draw的左上角
                    canvasTranslate(canvas, false, true);
                    if (mIsCorrection) {
                        mDrawableWindowCorrection.draw(canvas);
                    } else {
                        mDrawableWindow.draw(canvas);
                    }
                }
                canvas.restore();
            }
        }

        /**
         * Each handle gets its bounds before one shared canvas setup; the mirror handle is drawn
         * only in dialog mode.
         */
        private void drawDecoration(Canvas canvas) {
            if (mIsActivation) {
                // drawEdit
                mRectEdit.round(rectTem);
                mDrawableEdit.setBounds(rectTem);
                // drawDelete
                mRectDelete.round(rectTem);
                mDrawableDelete.setBounds(rectTem);
                // drawScale
                mRectScale.round(rectTem);
                mDrawableScale.setBounds(rectTem);
                // drawMirror
                mRectMirror.round(rectTem);
                mDrawableMirror.setBounds(rectTem);

                canvas.save();
                {
                    // canvas 移动到draw的左上角 : 已经旋转过，没必要再旋转
                    canvasTranslate(canvas, false, false);
                    // draw
                    mDrawableEdit.draw(canvas);
                    mDrawableDelete.draw(canvas);
                    mDrawableScale.draw(canvas);
                    if (isDialogEnable()) {
                        mDrawableMirror.draw(canvas);
                    }
                }
                canvas.restore();
            }
        }

        /**
         * 偏移，并根据参数依次来确定是否scale,rotate
         * @param canvas
         * @param isScale
         * @param isRotate
         */
        private void canvasTranslate(Canvas canvas, boolean isScale, boolean isRotate) {
            // Translates to the overlay center, then scales and rotates about that point. Local
            // shapes centered on the origin therefore transform around the overlay's own center.
            float offsetX = mDefaultLocationX + mUserLocationX;
            float offsetY = mDefaultLocationY + mUserLocationY;
            canvas.translate(offsetX, offsetY);
            if (isScale) {
                float pivotX, pivotY;
                pivotX = pivotY = 0.0f;
                canvas.scale(mScaleMultiple, mScaleMultiple, pivotX, pivotY);
            }
            if (isRotate) {
                canvas.rotate(getRotateDegrees(), 0, 0);
            }

        }

    }

}
