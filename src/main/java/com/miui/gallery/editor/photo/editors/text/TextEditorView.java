/*
 * Fits a picture into the view, centred with its aspect kept, and keeps a list of text items drawn
 * over it in view coordinates. A press first tries the active item's handles, then picks the
 * topmost item under the finger. Later moves drag that item, or turn and scale it, until the
 * finger lifts. The getters and setters act on the active item, or on the last added one when none
 * is active. export records the items with the fitted picture rectangle so that the same layout
 * can later be scaled onto the full-size picture.
 */
package com.miui.gallery.editor.photo.editors.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.miui.gallery.editor.photo.core.DraftManager;
import com.miui.gallery.editor.photo.editors.text.config.TextAppendConfig;
import com.miui.gallery.editor.photo.editors.text.dialog.BaseDialogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The text tool's view: the picture fitted into the view with its text items ({@link TextAppendConfig}) over it.
 * A tap picks an item; the active item is dragged, turned and scaled by its scale handle, mirrored, deleted, or its
 * text opened for editing by its handles. The exported entry draws the items onto the picture.
 */
public class TextEditorView extends View {
    /**
     * Gesture state, set on ACTION_DOWN and read by ACTION_MOVE: nothing, dragging the active
     * item, or turning and scaling it from its scale handle.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_SCALE = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Maps picture pixels to view coordinates; set by fit, and identity until the view has both a
     * size and a picture.
     */
    private final Matrix mImageMatrix = new Matrix();
    private final RectF mImageBounds = new RectF();
    /**
     * Where the picture lands in the view. It stays empty before the first fit, and an empty
     * rectangle makes an exported entry return the picture unchanged.
     */
    private final RectF mDisplayBounds = new RectF();
    /**
     * Scratch rectangle shared by hit and the scale gesture, so no rectangle is allocated per
     * touch event.
     */
    private final RectF mRect = new RectF();
    private final List<TextAppendConfig> mItems = new ArrayList<>();
    private TextAppendConfig mActive;
    private Bitmap mBitmap;
    private TextEditorListener mListener;

    private int mTouch = TOUCH_NONE;
    private float mLastX;
    private float mLastY;
    /**
     * Finger distance, finger angle, item scale and item rotation captured when a scale-handle
     * press starts; each move is measured against these and not against the previous move.
     */
    private float mStartRadius;
    private float mStartAngle;
    private float mStartScale;
    private float mStartDegrees;

    public TextEditorView(Context context) {
        super(context);
    }

    public void setTextEditorListener(TextEditorListener listener) {
        mListener = listener;
    }

    /**
     * The bitmap must be non-null. When this runs before layout, fit returns early and
     * onSizeChanged does the fitting once the size is known.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        fit();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Scales the picture to fit inside the view, keeping its aspect, and centres it. Example: a
     * 4000x3000 picture in a 1080x1920 view gets scale 0.27 and is shown 1080x810 with 555 px
     * above and below, so mDisplayBounds becomes (0, 555, 1080, 1365).
     */
    private void fit() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mImageMatrix.setRectToRect(mImageBounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mImageMatrix.mapRect(mDisplayBounds, mImageBounds);
    }

    /** Drops every item. */
    public void clear() {
        mItems.clear();
        mActive = null;
        invalidate();
    }

    public int getItemSize() {
        return mItems.size();
    }

    /** Adds an item with the hint text and makes it the active one. */
    public void addNewItem() {
        // Appended last, so the new item is drawn on top and is found first by the tap search.
        TextAppendConfig item = new TextAppendConfig(getResources());
        mItems.add(item);
        activate(item);
    }

    private void activate(TextAppendConfig item) {
        // In the loop every item gets countLocation(false); the chosen one then gets a further
        // countLocation(true), so its last call carries true. Passing null just deactivates every
        // item.
        for (TextAppendConfig other : mItems) {
            other.setActivation(other == item);
            other.countLocation(false);
        }
        mActive = item;
        if (item != null) {
            item.countLocation(true);
        }
        invalidate();
    }

    /** Makes the last item active where none is. */
    public void notifyActivation() {
        if (mActive == null && !mItems.isEmpty()) {
            activate(mItems.get(mItems.size() - 1));
        }
    }

    /** Takes the activation off every item (before an export, so that no handles are drawn). */
    public void clearActivation(boolean refresh) {
        for (TextAppendConfig item : mItems) {
            item.setActivation(false);
            item.countLocation(false);
        }
        mActive = null;
        if (refresh) {
            invalidate();
        }
    }

    /**
     * Target of the getters and setters: the active item, else the most recently added one, else
     * null. With null the getters return 0 or null and the setters do nothing.
     */
    private TextAppendConfig current() {
        if (mActive != null) {
            return mActive;
        }
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    public BaseDialogModel getItemDialogModel() {
        TextAppendConfig item = current();
        return item != null ? item.getDialogModel() : null;
    }

    /**
     * Text, typeface and bubble-model changes pass true to countLocation, a colour change passes
     * false, and a transparency change does not call it.
     */
    public void setItemDialogModel(BaseDialogModel model) {
        TextAppendConfig item = current();
        if (item != null) {
            item.setDialogModel(model);
            item.countLocation(true);
            invalidate();
        }
    }

    public int getItemColor() {
        TextAppendConfig item = current();
        return item != null ? item.getColor() : 0;
    }

    public void setItemTextColor(int color) {
        TextAppendConfig item = current();
        if (item != null) {
            item.setColor(color);
            item.countLocation(false);
            invalidate();
        }
    }

    public Typeface getItemTypeFace() {
        TextAppendConfig item = current();
        return item != null ? item.getTypeface() : null;
    }

    public void setItemTypeface(Typeface typeface) {
        TextAppendConfig item = current();
        if (item != null) {
            item.setTypeface(typeface);
            item.countLocation(true);
            invalidate();
        }
    }

    public float getItemTransparent() {
        TextAppendConfig item = current();
        return item != null ? item.getTextTransparent() : 0;
    }

    public void setItemTransparent(float transparent) {
        TextAppendConfig item = current();
        if (item != null) {
            item.setTextTransparent(transparent);
            invalidate();
        }
    }

    public String getItemText() {
        TextAppendConfig item = current();
        return item != null ? item.getText() : null;
    }

    public void setItemText(String text) {
        TextAppendConfig item = current();
        if (item != null) {
            item.setText(text);
            item.countLocation(true);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mImageMatrix, mPaint);
        // Drawn in list order, so later items cover earlier ones; the tap search in onTouchEvent
        // walks the list backwards to match.
        for (TextAppendConfig item : mItems) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view takes no part in this gesture.
        if (!isEnabled() || mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouch = TOUCH_NONE;
                if (mActive != null) {
                    // Handles are tried in a fixed order (edit, delete, mirror, scale), so where
                    // their rectangles overlap the earlier one wins. The mirror handle only counts
                    // while the item's isDialogEnable is true.
                    if (hit(mActive, x, y, 0)) {
                        mListener.onItemEdit();
                        return true;
                    } else if (hit(mActive, x, y, 1)) {
                        // Deleting leaves no active item and ends handling of the press at once.
                        mItems.remove(mActive);
                        mActive = null;
                        invalidate();
                        mListener.onClear();
                        return true;
                    } else if (hit(mActive, x, y, 3) && mActive.isDialogEnable()) {
                        mActive.toggleMirror();
                        mActive.countLocation(true);
                        invalidate();
                        mListener.onModify();
                        return true;
                    } else if (hit(mActive, x, y, 2)) {
                        mActive.getStrokeRect(mRect);
                        mStartRadius = (float) Math.hypot(x - mRect.centerX(), y - mRect.centerY());
                        mStartAngle = (float) Math.toDegrees(Math.atan2(y - mRect.centerY(), x - mRect.centerX()));
                        mStartScale = mActive.getScaleMultiple();
                        mStartDegrees = mActive.getRotateDegrees();
                        mTouch = TOUCH_SCALE;
                    }
                }
                // No handle took the press, or no item was active: search from the topmost item
                // down for one containing the point.
                if (mTouch == TOUCH_NONE) {
                    TextAppendConfig picked = null;
                    for (int i = mItems.size() - 1; i >= 0; i--) {
                        if (mItems.get(i).contains(x, y)) {
                            picked = mItems.get(i);
                            break;
                        }
                    }
                    if (picked == null) {
                        if (mActive != null) {
                            clearActivation(true);
                        }
                        // A tap on empty space drops the activation. Returning true only inside
                        // the picture keeps this gesture's later events here, while a press
                        // outside the picture lets them go.
                        return mDisplayBounds.contains(x, y);
                    }
                    activate(picked);
                    mListener.onModify();
                    // A tapped item can be dragged at once by the same press.
                    mTouch = TOUCH_MOVE;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Nothing is active, for example after a tap away from every item, so moves are
                // ignored.
                if (mActive == null) {
                    return false;
                }
                if (mTouch == TOUCH_MOVE) {
                    // Drags by the step since the previous event, which is why mLastX and mLastY
                    // are refreshed on every move.
                    mActive.appendUserLocationX(x - mLastX);
                    mActive.appendUserLocationY(y - mLastY);
                } else if (mTouch == TOUCH_SCALE) {
                    mActive.getStrokeRect(mRect);
                    float radius = (float) Math.hypot(x - mRect.centerX(), y - mRect.centerY());
                    float angle = (float) Math.toDegrees(Math.atan2(y - mRect.centerY(), x - mRect.centerX()));
                    // Scale follows the ratio of finger distances from the stroke rectangle's
                    // centre, and rotation follows the change in finger angle. Example: a press at
                    // radius 100 and angle 30° with scale 1.0 and rotation 10°, then a move to
                    // radius 150 at angle 75°, gives scale 1.5 and rotation 55°. The check skips
                    // scaling when the press fell exactly on the centre (radius 0), which would
                    // divide by zero.
                    if (mStartRadius > 0) {
                        mActive.setScaleMultiple(mStartScale * radius / mStartRadius);
                    }
                    mActive.setRotateDegrees(mStartDegrees + angle - mStartAngle);
                }
                mActive.countLocation(false);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a turn-and-scale gesture has the item's rotation refreshed on release.
                if (mActive != null && mTouch == TOUCH_SCALE) {
                    mActive.refreshRotateDegree();
                    mActive.countLocation(false);
                    invalidate();
                }
                mTouch = TOUCH_NONE;
                return true;
            default:
                return false;
        }
    }

    /** Whether the point is on a handle: 0 edit, 1 delete, 2 scale, 3 mirror. */
    private boolean hit(TextAppendConfig item, float x, float y, int handle) {
        switch (handle) {
            case 0:
                item.getEditRect(mRect);
                break;
            case 1:
                item.getDeleteRect(mRect);
                break;
            case 2:
                item.getScaleRect(mRect);
                break;
            default:
                item.getMirrorRect(mRect);
                break;
        }
        // A handle whose rectangle is empty never counts as hit.
        return !mRect.isEmpty() && mRect.contains(x, y);
    }

    public DraftManager.Entry export() {
        // The list is copied, so later adds and removes in the view do not change the entry; the
        // item objects themselves are shared with the view.
        return new TextEntry(mDisplayBounds, new ArrayList<>(mItems));
    }

    /** What a tap on an item asks of the text tool. */
    public interface TextEditorListener {
        void onModify();

        void onClear();

        void onItemEdit();
    }

    /**
     * A record of the layout that redraws the items onto a picture when the draft is applied.
     */
    private static class TextEntry extends DraftManager.Entry {
        private final RectF mDisplayBounds;
        private final List<TextAppendConfig> mItems;

        TextEntry(RectF displayBounds, List<TextAppendConfig> items) {
            mDisplayBounds = new RectF(displayBounds);
            mItems = items;
        }

        @Override
        protected Bitmap apply(Bitmap origin) {
            // When there is nothing to draw, or the view was never fitted, the input bitmap is
            // returned as it is.
            if (mItems.isEmpty() || mDisplayBounds.isEmpty()) {
                return origin;
            }
            // Draws into the input when it is mutable, otherwise into a mutable ARGB_8888 copy.
            Bitmap result = origin.isMutable() ? origin : origin.copy(Bitmap.Config.ARGB_8888, true);
            Matrix matrix = new Matrix();
            // From the view, where the items were placed, onto the picture's pixels.
            matrix.setRectToRect(mDisplayBounds, new RectF(0, 0, result.getWidth(), result.getHeight()),
                    Matrix.ScaleToFit.FILL);
            // The display rectangle kept the picture's aspect, so FILL scales both axes alike.
            // Example: (0, 555, 1080, 1365) onto 4000x3000 scales by about 3.70 after shifting up
            // 555 view px, so an item at view point (540, 960) lands near pixel (2000, 1500).
            Canvas canvas = new Canvas(result);
            canvas.concat(matrix);
            for (TextAppendConfig item : mItems) {
                item.draw(canvas);
            }
            return result;
        }
    }
}
