/*
 * Draws a fast-scroll thumb, with an optional track and a section-label overlay, over a
 * GL-rendered SlotView. It moves the thumb as the content scrolls, and scrolls the content when
 * the thumb is dragged. The view's scroll callbacks go to a pluggable ScrollerStrategy, which
 * computes mThumbY and decides whether the scroller shows at all. onTouchEvent turns a press on
 * the thumb into a drag, either after a short delay or after a move past the touch slop, and asks
 * the strategy to scrollTo the thumb's fraction of the track. The state runs NONE, VISIBLE,
 * DRAGGING or EXIT, and ScrollFade, posted on a Handler, drives a 200 ms slide-out whose alpha
 * draw() reads every frame. A strategy must be set through setSpecialScrollerStrategy before
 * scroll callbacks or drags arrive.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SectionIndexer;

import com.miui.gallery.R;
import com.miui.gallery.ui.timeline.TimelineViewBase;
import com.miui.gallery.ui.timeline.TimelineViewLayout;

public class GLFastScroller implements GLDrawable.Callback {
    /**
     * Fallback section list with one blank entry. scrollTo treats a one-element array as having no
     * sections, and a lone space as the label suppresses the overlay.
     */
    private static final String[] EMPTY_SECTIONS = new String[] {" "};

    /**
     * Minimum group count, compared against totalGroupCount, at which the scroller is shown at
     * all. Below it, both strategies force STATE_NONE unless mAlwaysShow is set.
     */
    private static int LONG_LIST_BOUNDARY = 96;

    /**
     * init reads these attributes by position: 0 is the text color, 1 and 2 are the left and right
     * overlay backgrounds, 3 is the overlay placement and 4 is the track drawable. Reordering this
     * array breaks those reads.
     */
    private static final int[] ATTRS = new int[] {
            android.R.attr.fastScrollTextColor,
            android.R.attr.fastScrollPreviewBackgroundLeft,
            android.R.attr.fastScrollPreviewBackgroundRight,
            android.R.attr.fastScrollOverlayPosition,
            android.R.attr.fastScrollTrackDrawable
    };

    // Overlay placement modes
    private static final int OVERLAY_FLOATING = 0;
    /**
     * With this mode, draw() places the overlay beside the thumb on every frame. In floating mode,
     * onSizeChanged places it once, centered horizontally and 10% down from the top.
     */
    private static final int OVERLAY_AT_THUMB = 1;

    /**
     * NONE hides the scroller and ignores touches, VISIBLE shows the thumb, DRAGGING makes the
     * thumb follow the finger, and EXIT runs the fade-out slide.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_VISIBLE = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_EXIT = 4;

    /**
     * These offsets let the thumb travel past the content edges. getTrackHeight adds both, and
     * computThumbY clamps y to the range from -mThumbOffsetTop to trackHeight - mThumbH -
     * mThumbOffsetTop.
     */
    private int mThumbOffsetTop;
    private int mThumbOffsetBottom;

    private GLDrawable mThumbDrawable;
    private GLDrawable mTrackDrawable;

    private GLDrawable mOverlayDrawable;
    private GLDrawable mOverlayDrawableLeft;
    private GLDrawable mOverlayDrawableRight;

    private int mOverlayPosition;
    private int mOverlaySize;
    private RectF mOverlayPos;
    private Paint mPaint;

    private ScrollFade mScrollFade;
    /**
     * Holds the current section label drawn inside the overlay. It starts as two spaces and is
     * replaced by DefaultScrollerStrategy.scrollTo.
     */
    private final StringTexture mSectionTexture;
    private boolean mDrawOverlay;
    private boolean mAlwaysShow;
    private SectionIndexer mSectionIndexer;
    private Object[] mSections;
    private int mState;
    SlotView mSlotView;
    private final int mThumbType;
    /**
     * Null until setSpecialScrollerStrategy runs, yet both onScroll methods, the touch handling
     * and mDeferStartDrag dereference it.
     */
    private ScrollerStrategy mScrollerStrategy;

    /**
     * Set when the thumb bounds may differ from their resting place, for example after a new
     * drawable or after the EXIT slide moved them. The next draw or strategy onScroll calls
     * resetThumbPos and clears the flag.
     */
    private boolean mChangedBounds;
    /**
     * Starts at -1 so the first onScroll that passes its guard always recomputes mLongList.
     */
    private int mRowCount = -1;
    /**
     * Created on the constructing thread. ScrollFade and mDeferStartDrag both run on it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Side of the thumb: 1 is the left edge, and 0 or 2 is the right edge.
     */
    private int mPosition;
    private boolean mLongList;
    /**
     * Vertical translation of the thumb in view pixels, applied by draw() through the canvas. It
     * can be negative, down to -mThumbOffsetTop.
     */
    float mThumbY;
    /**
     * mInitialTouchY is the y at ACTION_DOWN. mOffsetTouchY is the thumb top minus that y, so a
     * drag without a track keeps the finger at the same point on the thumb.
     */
    float mInitialTouchY;
    float mOffsetTouchY;
    float mThumbW;
    float mThumbH;
    /**
     * True when the app targets Honeycomb or later. It enables section-based thumb placement in
     * DefaultScrollerStrategy.
     */
    private boolean mMatchDragPosition;
    /**
     * Last first-visible row seen by DefaultScrollerStrategy. The thumb is re-shown and the fade
     * rescheduled only when this changes.
     */
    private int mVisibleItem;
    /**
     * Set by the timeline strategy when the thumb would sit within 100 px of the top. It
     * suppresses both drawing and touch handling.
     */
    private boolean mShouldHide = false;

    private int mScaledTouchSlop;
    boolean mPendingDrag;
    /**
     * A press on the thumb that neither moves past the slop nor lifts turns into a drag after this
     * many milliseconds.
     */
    private static final int PENDING_DRAG_DELAY = 180;

    /**
     * False while a scrollTo request is waiting for the view to report the scroll. ACTION_MOVE
     * skips further scrollTo calls until a strategy onScroll sets it back, so at most one scroll
     * request is in flight per scroll update.
     */
    boolean mScrollCompleted;

    /**
     * Constructor types: THUMB uses a two-image thumb, and DATE uses a DateThumbDrawable that
     * shows the key of the first visible row.
     */
    private static final int THUMB = 1;
    private static final int DATE = 2;

    /**
     * mSlotView must be assigned before init, because init calls invalidate and reads the section
     * indexer. Any type other than THUMB or DATE throws IllegalArgumentException from
     * createThumbDrawable.
     */
    public GLFastScroller(Context context,SlotView slotView, int type) {
        mSlotView = slotView;
        final Resources res = context.getResources();
        mSectionTexture = StringTexture.newInstance("  ", res.getDimensionPixelSize(R.dimen.fastscroller_text_size), res.getColor(R.color.fastscroller_text_color));
        mThumbType = type;
        init(context);
    }

    /**
     * Order matters here: the thumb drawable sets mThumbW and mThumbH, and mOverlayPos is created
     * before onSizeChanged writes to it.
     */
    private void init(Context context) {
        useThumbDrawable(context, createThumbDrawable(context));

        final TypedArray ta = context.getTheme().obtainStyledAttributes(ATTRS);
        // With no track drawable, draw() skips the track and computThumbY keeps the finger's grab
        // offset instead of centering the thumb on it.
        final int trackDrawableId = ta.getResourceId(4, 0);
        if (trackDrawableId != 0) {
            mTrackDrawable = GLDrawable.createFromResourceId(context, trackDrawableId);
        }

        final int overlayDrawableLeftId = ta.getResourceId(1, 0);
        mOverlayDrawableLeft = GLDrawable.createFromResourceId(context, overlayDrawableLeftId);

        final int overlayDrawableRightId = ta.getResourceId(2, 0);
        mOverlayDrawableRight = GLDrawable.createFromResourceId(context, overlayDrawableRightId);
        // The overlay background is chosen from mPosition once, here. Later changes to the side do
        // not re-pick it.
        mOverlayDrawable = mPosition == 1 ? mOverlayDrawableLeft : mOverlayDrawableRight;

        mOverlayPosition = ta.getInt(3, OVERLAY_FLOATING);

        // Starts true so the first drag move is allowed to call scrollTo.
        mScrollCompleted = true;

        getSectionsFromIndexer();

        mOverlaySize  = context.getResources().getDimensionPixelSize(R.dimen.overlay_size);
        mOverlayPos = new RectF();
        mScrollFade = new ScrollFade();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is half the overlay size. draw() relies on this when it lowers the label by a
        // quarter of the overlay size to center it vertically.
        mPaint.setTextSize(mOverlaySize / 2);
        ColorStateList textColor = ta.getColorStateList(0);
        int textColorNormal = textColor.getDefaultColor();
        mPaint.setColor(textColorNormal);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // If the view is already laid out, the thumb and floating overlay are positioned now.
        // Otherwise the owner's later onSizeChanged call does it.
        if (mSlotView.getWidth() > 0 && mSlotView.getHeight() > 0) {
            onSizeChanged(mSlotView.getWidth(), mSlotView.getHeight());
        }

        mState = STATE_NONE;
        refreshDrawableState();

        // Recycled only after the last read from ta, the text color above.
        ta.recycle();

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMatchDragPosition = context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Besides building the drawable, each type sets its own top and bottom track offsets, which
     * change getTrackHeight and the thumb's clamping range.
     */
    private GLDrawable createThumbDrawable(Context context){
        GLDrawable drawable = null;
        switch (mThumbType) {
            case THUMB:
                final Resources res = context.getResources();
                setVerticalOffset(res.getDimensionPixelSize(R.dimen.fastscroller_thumb_offset_top),res.getDimensionPixelSize(R.dimen.fastscroller_thumb_offset_bottom));
                int[] thumbRes = new int[]{
                        R.drawable.fastscroller_vertical_thumb_near,
                        R.drawable.fastscroller_vertical_thumb_far
                };
                drawable = GLDrawable.createFromResourceArray(context,thumbRes);
                break;
            case DATE:
                final Resources r = context.getResources();
                setVerticalOffset(r.getDimensionPixelSize(R.dimen.fastscroller_thumb_offset_top_dateStyle),r.getDimensionPixelSize(R.dimen.fastscroller_thumb_offset_bottom_dateStyle));
                drawable = new DateThumbDrawable(context);
                break;
            default:
                throw new IllegalArgumentException("Bad type, type=" + mThumbType);
        }
        return drawable;
    }

    private void setVerticalOffset(int top, int bottom) {
        mThumbOffsetTop = top;
        mThumbOffsetBottom = bottom;
        invalidate();
    }

    /**
     * Registers this scroller as the drawable's callback, so drawable invalidations reach
     * mSlotView through invalidate(). It caches the drawable's size and flags the bounds for a
     * reset on the next draw.
     */
    private void useThumbDrawable(Context context, GLDrawable drawable) {
        mThumbDrawable = drawable;
        mThumbDrawable.setCallback(this);
        mThumbW = drawable.getWidth();
        mThumbH = drawable.getHeight();
        mChangedBounds = true;
    }

    /**
     * Passing null installs the row-based DefaultScrollerStrategy.
     */
    public void setSpecialScrollerStrategy(ScrollerStrategy aScrollerStrategy){
        if (aScrollerStrategy == null){
            mScrollerStrategy = new DefaultScrollerStrategy();
        } else {
            mScrollerStrategy = aScrollerStrategy;
        }
    }

    /**
     * Row-based callback. Only DefaultScrollerStrategy acts on it; the timeline strategy leaves it
     * empty.
     */
    public void onScroll(int firstVisibleRow, int visibleRowCount, int totalRowCount,float firstVisibleRowOffset, int totalGroupCount){
        mScrollerStrategy.onScroll(firstVisibleRow,visibleRowCount,totalRowCount,firstVisibleRowOffset,totalGroupCount);
    }

    /**
     * Item-position callback. Only TimeLineScrollerStrategy acts on it; the default strategy
     * leaves it empty.
     */
    public void onScroll(SlotView.ItemPoint startItemPos,SlotView.ItemPoint endItemPos, int totalRowCount, int totalGroupCount,TimelineViewLayout timelineLayout){
        mScrollerStrategy.onScroll(startItemPos,endItemPos,totalRowCount,totalGroupCount,timelineLayout);
    }

    public int getThumbType() {
        return mThumbType;
    }

    /**
     * Side effects run before mState is assigned, so the VISIBLE case can still see the previous
     * state. Entering VISIBLE from any other state restores the thumb bounds and alpha that the
     * EXIT slide changed, then falls through to cancel a pending fade as DRAGGING does. Unknown
     * values are still stored.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_NONE:
                mHandler.removeCallbacks(mScrollFade);
                invalidate();
                break;
            case STATE_VISIBLE:
                if (mState != STATE_VISIBLE) {
                    resetThumbPos();
                }
                // fall through
            case STATE_DRAGGING:
                mHandler.removeCallbacks(mScrollFade);
                break;
            case STATE_EXIT:
                invalidate();
                break;
            default:
                break;
        }
        mState = state;
        refreshDrawableState();
    }

    public int getState() {
        return mState;
    }

    /**
     * Maps DRAGGING to drawable state 1 and every other state to 0, for both the thumb and the
     * track.
     */
    private void refreshDrawableState() {
        int state;
        if (mState == STATE_DRAGGING) {
            state = 1;
        } else {
            state = 0;
        }
        if (mThumbDrawable != null)
            mThumbDrawable.setState(state);
        if (mTrackDrawable != null)
            mTrackDrawable.setState(state);
        invalidate();
    }

    /**
     * Bounds are always at y 0, and the vertical position comes from the canvas translation in
     * draw(). Alpha 208 is the full value that ScrollFade counts down from. A side value other
     * than 0, 1 or 2 leaves the bounds unchanged.
     */
    private void resetThumbPos() {
        final float viewWidth = mSlotView.getWidth();
        switch (mPosition) {
            // Left (always)
            case 1:
                mThumbDrawable.setBounds(0f, 0f, mThumbW, mThumbH);
                break;
            // Right (or default)
            case 2:
            case 0:
                mThumbDrawable.setBounds(viewWidth - mThumbW ,0f, viewWidth,  mThumbH);
                break;
        }
        mThumbDrawable.setAlphaInt(208);
    }

    public void stop() {
        setState(STATE_NONE);
    }

    /**
     * Acts only from VISIBLE or DRAGGING. It posts ScrollFade with no delay, and ScrollFade's
     * first run switches the state to EXIT.
     */
    public void fadeOut(){
        if (mState != STATE_EXIT && mState != STATE_NONE) {
            setState(STATE_VISIBLE);
            if (!mAlwaysShow) {
                mHandler.post(mScrollFade);
            }
        }
    }

    /**
     * GLDrawable.Callback method. All redraws go through mSlotView.
     */
    @Override
    public void invalidate() {
        mSlotView.invalidate();
    }

    public void draw(GLCanvas canvas) {

        if (mState == STATE_NONE || mShouldHide)  { return; }

        float pos = mThumbY;
        final float viewWidth = mSlotView.getWidth();
        final ScrollFade scrollFade = mScrollFade;
        int alpha = -1;
        float left = 0;
        // The EXIT alpha falls from 208 to 0. The thumb's own alpha drops only in the last half,
        // at alpha*2, so it is continuous at 104. The thumb slides off its edge in proportion: on
        // the right, a thumb 40 wide at alpha 104 gets left = viewWidth - 20, half hidden.
        if (mState == STATE_EXIT) {
            alpha = scrollFade.getAlpha();
            if (alpha < 104) {
                mThumbDrawable.setAlphaInt(alpha * 2);
            }

            switch (mPosition) {
                // Left
                case 1:
                    left = -mThumbW + (mThumbW * alpha) / 208f;
                    break;
                // Right (or default)
                case 2:
                case 0:
                    left = viewWidth - (mThumbW * alpha) / 208f;
                    break;
            }
            mThumbDrawable.setBounds(left, 0, left + mThumbW, mThumbH);
            // Marks the slid bounds so the next non-EXIT draw restores them.
            mChangedBounds = true;
        } else if (mChangedBounds) {
            resetThumbPos();
            mChangedBounds = false;
        } else if (mTrackDrawable != null) {
            final RectF rect = mThumbDrawable.getBounds();
            left = rect.left;
            final float halfThumbHeight = (rect.bottom - rect.top) / 2f;

            final float trackDrawableW = mTrackDrawable.getWidth();
            left += mThumbW / 2f  - trackDrawableW / 2f;
            mTrackDrawable.setBounds(left, halfThumbHeight, left + trackDrawableW,mSlotView.getHeight() - halfThumbHeight);
            mTrackDrawable.draw(canvas);
        }

        // The translation is undone at once so the overlay below is positioned in plain view
        // coordinates.
        canvas.translate(0, pos ,0);
        mThumbDrawable.draw(canvas);
        canvas.translate(0, -pos, 0);

        // The overlay appears only while dragging and only when scrollTo picked a non-blank
        // section label.
        if (mState == STATE_DRAGGING && mDrawOverlay) {
            if (mOverlayPosition == OVERLAY_AT_THUMB) {
                final RectF bounds = mThumbDrawable.getBounds();
                switch (mPosition) {
                    case 1:
                        // A left thumb puts the overlay one thumb width to its right, clamped
                        // inside the view. Otherwise it goes one thumb width to the thumb's left,
                        // clamped at 0.
                        left = Math.min(bounds.right + mThumbW,mSlotView.getWidth() - mOverlaySize);
                        break;
                    default:
                        left = Math.max(0, bounds.left - mThumbW - mOverlaySize);
                        break;
                }

                // Centers the overlay vertically on the thumb, clamped between 0 and the view
                // height minus the overlay size.
                final float top = Math.max(0, Math.min(pos + (mThumbH - mOverlaySize) / 2, mSlotView.getHeight() - mOverlaySize)) ;
                final RectF rect = mOverlayPos;
                rect.left = left;
                rect.right = rect.left + mOverlaySize;
                rect.top = top;
                rect.bottom = rect.top + mOverlaySize;
                if (mOverlayDrawable != null) {
                    mOverlayDrawable.setBounds((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
                }
            }
            mOverlayDrawable.draw(canvas);
            final Paint paint = mPaint;
            float descent = paint.descent();
            final RectF rectF = mOverlayPos;
            // The label starts from the overlay center and is shifted by half the horizontal and
            // vertical padding differences. It is lowered by a quarter of the overlay size, which
            // is half the text size, less the paint descent.
            Rect tmpRect = mOverlayDrawable.getPaddings();
            int hOffset = (tmpRect.right - tmpRect.left) / 2;
            int vOffset = (tmpRect.bottom - tmpRect.top) / 2;
            mSectionTexture.draw(canvas, (int) (rectF.left + rectF.right) / 2 - hOffset, (int) ((rectF.bottom + rectF.top) / 2f + mOverlaySize / 4 - descent - vOffset));
        } else if (mState == STATE_EXIT){
            if (alpha == 0) {
                setState(STATE_NONE);
            } else {
                invalidate();
            }
        }
    }

    /**
     * Re-anchors the thumb to the new width. Only the floating overlay is placed here; the
     * at-thumb overlay is placed per frame in draw().
     */
    public void onSizeChanged(float w, float h) {
        if (mThumbDrawable != null) {
            switch (mPosition) {
                // Left
                case 1:
                    mThumbDrawable.setBounds(0f, 0f, mThumbW, mThumbH);
                    break;
                // Right (or default)
                default:
                    mThumbDrawable.setBounds(w - mThumbW, 0f, w, mThumbH);
                    break;
            }
        }

        if (mOverlayPosition == OVERLAY_FLOATING) {
            final RectF pos = mOverlayPos;
            pos.left = (w - mOverlaySize) / 2f;
            pos.right = pos.left + mOverlaySize;
            pos.top = h / 10f; // 10% from top
            pos.bottom = pos.top + mOverlaySize;
            if (mOverlayDrawable != null) {
                mOverlayDrawable.setBounds((int)pos.left, (int)pos.top, (int)pos.right, (int)pos.bottom);
            }
        }
    }

    private boolean isLongList(int totalCount) {
        // Are we long?
        return totalCount >= LONG_LIST_BOUNDARY;
    }

    /**
     * A null indexer keeps the previous mSections. An indexer that returns null sections yields
     * EMPTY_SECTIONS, so mSections is never left null.
     */
    private void getSectionsFromIndexer() {
        mSectionIndexer = mSlotView.getSectionIndexer();

        if (mSectionIndexer != null) {
            mSections = mSectionIndexer.getSections();
        }
        if (mSections == null) {
            mSections = EMPTY_SECTIONS;
        }
    }

    /**
     * Stops any fling so the content does not keep moving under the finger once a drag starts.
     */
    private void cancelFling() {
        mSlotView.cancelFling();
    }

    private void cancelPendingDrag() {
        removeCallbacks(mDeferStartDrag);
        mPendingDrag = false;
    }

    private void startPendingDrag() {
        mPendingDrag = true;
        postDelayed(mDeferStartDrag, PENDING_DRAG_DELAY);
    }

    /**
     * Re-reads the sections because the data may have changed since the last drag.
     */
    void beginDrag() {
        setState(STATE_DRAGGING);
        if (mSlotView != null) {
            getSectionsFromIndexer();
        }
        cancelFling();
    }

    /**
     * Touch flow: DOWN on the thumb arms a pending drag. MOVE past the slop, or the delayed
     * runnable, starts the drag. MOVE while dragging moves the thumb and scrolls. UP ends the drag
     * and schedules the fade.
     */
    public boolean onTouchEvent(MotionEvent me) {
        if (mState == STATE_NONE || mShouldHide) { return false; }

        final int action = me.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (isPointInside(me.getX(), me.getY())) {
                mInitialTouchY = (int) me.getY();
                // For example, with the thumb at 200 and a touch at 230 the offset is -30, so a
                // later touch at 330 puts the thumb at 300.
                mOffsetTouchY = mThumbY - mInitialTouchY;
                startPendingDrag();
            } else {
                return false;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // A lift before the delay or slop counts as a tap on the thumb. It jumps the thumb to
            // the tap position and scrolls there.
            if (mPendingDrag) {
                beginDrag();
                mThumbY = computThumbY((int) me.getY());
                mScrollerStrategy.scrollTo(getThumbPercent());
                cancelPendingDrag();
            }
            // After a drag the scroller returns to VISIBLE and fades 1000 ms later unless it is
            // always shown.
            if (mState == STATE_DRAGGING) {
                setState(STATE_VISIBLE);
                final Handler handler = mHandler;
                handler.removeCallbacks(mScrollFade);
                if (!mAlwaysShow) {
                    handler.postDelayed(mScrollFade, 1000);
                }
                invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moving past the touch slop starts the drag at once, without waiting for the delay.
            if (mPendingDrag) {
                final float y = me.getY();
                if (Math.abs(y - mInitialTouchY) > mScaledTouchSlop) {
                    setState(STATE_DRAGGING);
                    if (mSlotView != null) {
                        getSectionsFromIndexer();
                    }
                    cancelFling();
                    cancelPendingDrag();
                }
            }
            if (mState == STATE_DRAGGING) {
                final float y = computThumbY((int) me.getY());
                // Ignore sub-pixel movements
                if (Math.abs(mThumbY - y) < 1 ) {
                    return true;
                }
                mThumbY = y;

                // While an earlier request is unfinished, the thumb still moves but no new scroll
                // is issued.
                if (!mScrollCompleted || mScrollerStrategy.scrollTo(getThumbPercent()) ) {
                    return true;
                }
                invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel only disarms a pending drag; an active drag stays in DRAGGING.
            cancelPendingDrag();
        }
        return false;
    }

    /**
     * The horizontal hit area is the thumb width minus the padding on its inner side, further
     * narrowed by a date thumb's translateX. The vertical range spans mThumbY to mThumbY +
     * mThumbH.
     */
    private boolean isPointInside(float x, float y) {
        final boolean result;
        switch (mPosition) {
            case 1:
                result = x < mThumbW - mThumbDrawable.getPaddings().right;
                break;
            default: {
                int translateX = 0;
                if (mThumbDrawable instanceof DateThumbDrawable) {
                    translateX = ((DateThumbDrawable) mThumbDrawable).getTranslateX();
                }
                result = x > mSlotView.getWidth() - mThumbW + mThumbDrawable.getPaddings().left + translateX;
                break;
            }
        }

        return result && y >= mThumbY && y <= (mThumbY + mThumbH);
    }

    /**
     * Fires PENDING_DRAG_DELAY after a press on the thumb. It starts the drag only when there is
     * content height, and clears the pending flag either way.
     */
    private final Runnable mDeferStartDrag = new Runnable() {
        @Override
        public void run() {
            if (mSlotView.getContentHeight() > 0) {
                beginDrag();
                mThumbY = computThumbY(mInitialTouchY);
                mScrollerStrategy.scrollTo(getThumbPercent());
            }
            mPendingDrag = false;
        }
    };

    void postDelayed(Runnable r, long delayed) {
        mHandler.postDelayed(r, delayed);
    }

    void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    /**
     * The content height plus both thumb offsets.
     */
    private float getTrackHeight() {
        return mSlotView.getContentHeight() + mThumbOffsetTop + mThumbOffsetBottom;
    }

    /**
     * For content 1000, offsets 20 and 20 and mThumbH 60: the track is 1040 and the range is 980.
     * mThumbY -20 gives 0, and the clamp maximum of 960 gives 980/980 = 1.
     */
    float getThumbPercent() {
        float scrollerTrackHeight = getTrackHeight() - mThumbH;
        return (mThumbY + mThumbOffsetTop) / scrollerTrackHeight;
    }

    /**
     * With a track the thumb is centered on the finger; without one it keeps the grab offset from
     * ACTION_DOWN. The result is clamped to the range used by getThumbPercent.
     */
    float computThumbY(float eventY) {
        float trackHeight = getTrackHeight();
        float y;
        if (mTrackDrawable != null) {
            y = eventY - mThumbH / 2;
        } else {
            y = eventY + mOffsetTouchY;
        }
        if (y < -mThumbOffsetTop) {
            y = -mThumbOffsetTop;
        } else if (y > (trackHeight - mThumbH - mThumbOffsetTop)) {
            y = trackHeight - mThumbH - mThumbOffsetTop;
        }
        return y;
    }

    /**
     * One runnable shared by every fade. Its first run switches to EXIT and records the start
     * time; draw() then polls getAlpha and invalidates each frame until the alpha reaches 0.
     */
    class ScrollFade implements Runnable {

        long mStartTime;
        long mFadeDuration;

        void startFade() {
            mFadeDuration = 200;
            mStartTime = SystemClock.uptimeMillis();
            setState(STATE_EXIT);
        }

        /**
         * Linear from 208 down to 0 over mFadeDuration. At 50 ms into a 200 ms fade it gives 208 -
         * 50*208/200 = 156. Outside EXIT it returns 208.
         */
        int getAlpha() {
            if (getState() != STATE_EXIT) {
                return 208;
            }
            long now = SystemClock.uptimeMillis();
            if (now > mStartTime + mFadeDuration) {
                return 0;
            }
            int alpha = (int) (208 - (now - mStartTime) * 208 / mFadeDuration);
            return alpha;
        }

        @Override
        public void run() {
            if (getState() != STATE_EXIT) {
                startFade();
            } else if (getAlpha() > 0) {
                invalidate();
            } else {
                setState(STATE_NONE);
            }
        }
    }

    /**
     * Each implementation handles one onScroll variant. scrollTo receives the thumb fraction from
     * 0 to 1 and returns whether the view's position changed.
     */
    public interface ScrollerStrategy {
        public void onScroll(int firstVisibleRow, int visibleRowCount, int totalRowCount, float firstVisibleRowOffset, int totalGroupCount);
        public boolean scrollTo(float dragRatio);
        public void onScroll(SlotView.ItemPoint startItemPos,SlotView.ItemPoint endItemPos, int totalRowCount, int totalGroupCount,TimelineViewLayout timelineLayout);
    }

    /**
     * Casts mSlotView to TimelineViewBase and its mLayout to TimelineViewLayout, so it works only
     * with a timeline view.
     */
    public class TimeLineScrollerStrategy implements ScrollerStrategy {

        /**
         * Last start item seen. The thumb is re-shown and the fade rescheduled only when this
         * changes.
         */
        private SlotView.ItemPoint mVisibleItemPos = SlotView.ItemPoint.produceOneItem();

        @Override
        public void onScroll(SlotView.ItemPoint startPos, SlotView.ItemPoint endPos, int totalRowCount,
                             int totalGroupCount, TimelineViewLayout timelineLayout) {
            if (mThumbDrawable instanceof DateThumbDrawable) {
                // A date thumb shows the row key of the start item whenever that key is a Long.
                Object object = ((TimelineViewBase) mSlotView).getRowKey(startPos);
                if (object instanceof Long) {
                    ((DateThumbDrawable) mThumbDrawable).setTime((Long) object);
                }
            }

            // mLongList is recomputed only when the row count changed and the end position lies
            // beyond the start.
            if ((mRowCount != totalRowCount) && (endPos.groupIndex > startPos.groupIndex || endPos.itemIndexInGroup > startPos.itemIndexInGroup)) {
                mRowCount = totalRowCount;
                mLongList = isLongList(totalGroupCount);
            }
            if (mAlwaysShow) {
                mLongList = true;
            }
            if (!mLongList) {
                if (mState != STATE_NONE) {
                    GLFastScroller.this.setState(STATE_NONE);
                }
                return;
            } else {
                // The thumb moves only while content remains below the end position and no drag
                // owns mThumbY.
                if (timelineLayout.getContentLength() - timelineLayout.getContentHeightFromTop2CurrentPos(endPos) > 0 && mState != STATE_DRAGGING) {
                    mThumbY = getThumbPositionForListPosition(startPos, endPos, timelineLayout);
                    if (mChangedBounds) {
                        resetThumbPos();
                        mChangedBounds = false;
                    }
                }

                mScrollCompleted = true;

                if (startPos.equals(mVisibleItemPos)) { return; }

                mVisibleItemPos.set(startPos.groupIndex, startPos.itemIndexInGroup);

                if (mState != STATE_DRAGGING) {
                    GLFastScroller.this.setState(STATE_VISIBLE);
                    if (!mAlwaysShow) {
                        mHandler.postDelayed(mScrollFade, 1500);
                    }
                }
            }
        }
        /**
         * Scales the share of content above the start item onto the view height minus the thumb
         * height, and snaps to the bottom once the layout reports the end. A negative group index
         * returns 0 and leaves mShouldHide unchanged.
         */
        private int getThumbPositionForListPosition(SlotView.ItemPoint startPos, SlotView.ItemPoint endPos, TimelineViewLayout timelineLayout) {
            int item = 0;
            if (startPos.groupIndex >= 0) {
                float trackHeight = mSlotView.getHeight() - mThumbH;
                item = (int) ((timelineLayout.getContentHeightFromTop2CurrentPos(startPos) / timelineLayout.getContentLength()) * trackHeight);
                if (timelineLayout.isScroll2End()) {
                    item = (int) trackHeight;
                }
                if (item < 100) {
                    mShouldHide = true;
                } else {
                    mShouldHide = false;
                }
            }
            return item;
        }

        @Override
        public void onScroll(int firstVisibleRow, int visibleRowCount, int totalRowCount,float firstVisibleRowOffset, int totalGroupCount) {}

        /**
         * Targets contentLength * dragRatio with a row offset of 0. Timeline mode never shows the
         * section overlay.
         */
        @Override
        public boolean scrollTo(float dragRatio) {
            mScrollCompleted = false;
            TimelineViewLayout layout = (TimelineViewLayout) mSlotView.mLayout;
            boolean changed = mSlotView.setSelectionFromTop(layout.getContentLength() * dragRatio, 0);
            mDrawOverlay = false;
            if (!changed) {
                mScrollCompleted = true;
            }
            return changed;
        }

    }

    /**
     * Row-based strategy. It places the thumb linearly or by section, and maps drags back to rows
     * with section interpolation.
     */
    public class DefaultScrollerStrategy implements ScrollerStrategy {

        @Override
        public void onScroll(int firstVisibleRow, int visibleRowCount, int totalRowCount,float firstVisibleRowOffset, int totalGroupCount) {
            if (mThumbDrawable instanceof DateThumbDrawable) {
                Object object = mSlotView.getRowKey(firstVisibleRow);
                if (object instanceof Long) {
                    ((DateThumbDrawable) mThumbDrawable).setTime((Long) object);
                }
            }

            // Are there enough pages to require fast scroll? Recompute
            // only if the row count has changed.
            if (mRowCount != totalRowCount && visibleRowCount > 0) {
                mRowCount = totalRowCount;
                mLongList = isLongList(totalGroupCount);
            }
            if (mAlwaysShow) {
                mLongList = true;
            }
            if (!mLongList) {
                if (mState != STATE_NONE) {
                    GLFastScroller.this.setState(STATE_NONE);
                }
                return;
            }

            // Update the scrollbar position based on the row offset.
            if (totalRowCount - visibleRowCount > 0 && mState != STATE_DRAGGING) {
                mThumbY = getThumbPositionForListPosition(
                        firstVisibleRow, visibleRowCount, totalRowCount,firstVisibleRowOffset);
                if (mChangedBounds) {
                    resetThumbPos();
                    mChangedBounds = false;
                }
            }
            mScrollCompleted = true;

            if (firstVisibleRow == mVisibleItem) { return; }

            mVisibleItem = firstVisibleRow;

            if (mState != STATE_DRAGGING) {
                GLFastScroller.this.setState(STATE_VISIBLE);
                if (!mAlwaysShow) {
                    mHandler.postDelayed(mScrollFade, 1500);
                }
            }
        }

        private int getThumbPositionForListPosition(
                int firstVisibleItem, int visibleItemCount, int totalItemCount,float firstVisibleRowOffset) {

            if (mSectionIndexer == null) {
                getSectionsFromIndexer();
            }

            // If we don't have fixed-space sections just scale the position
            // without worrying
            // about the actual section.
            int thumbPos;
            // Linear mode uses the fractional first row over the last scrollable row. For a range
            // of 980, 100 rows, 10 rows per screen and a start of 45: 980*45/90 = 490, minus an
            // offset of 20 gives 470. Row 0 yields -mThumbOffsetTop, the clamp minimum.
            if (mSectionIndexer == null || !mMatchDragPosition) {
                SlotView slotView = mSlotView;
                float scrollHeight = getTrackHeight()  - mThumbH;
                float start = firstVisibleItem + firstVisibleRowOffset;
                float scrollLimitEnd = totalItemCount - slotView.getHeight() / slotView.getRowHeight();
                thumbPos = Math.round(scrollHeight * start / scrollLimitEnd) - mThumbOffsetTop;
            } else {
                if (firstVisibleItem < 0) {
                    thumbPos = 0;
                } else {
                    float trackHeight = mSlotView.getHeight() - mThumbH;
                    final int sectionIndex = mSectionIndexer.getSectionForPosition(firstVisibleItem);
                    final int sectionPos = mSectionIndexer.getPositionForSection(sectionIndex);
                    final int nextSectionPos = mSectionIndexer.getPositionForSection(sectionIndex + 1);
                    final int sectionCount = mSections.length;
                    final int positionsInSection = nextSectionPos - sectionPos;
                    final SlotView sv = mSlotView;
                    // The padding top minus the first visible row's top, divided by the row
                    // height, is the fraction of that row already scrolled past.
                    float startOfffset = sv.getRowTop(sv.getRowByIndex(sv.getVisibleStart()));
                    final float incrementalPos =
                            firstVisibleItem + (sv.getPaddings().top - startOfffset) / sv.getRowHeight();
                    final float posWithinSection = (incrementalPos - sectionPos) / positionsInSection;
                    // For 4 sections, halfway through section 1, with a track of 940: 1.5/4*940 =
                    // 352.
                    thumbPos = (int)((sectionIndex + posWithinSection) / sectionCount * trackHeight);

                    // Move the thumb towards the end while the last row becomes visible
                    if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                        float limitEnd = sv.getRowTop(sv.getRowByIndex(sv.getVisibleEnd()));
                        float lastItemVisible = (mSlotView.getHeight() - sv.getPaddings().top - limitEnd) / sv.getRowHeight();
                        thumbPos = (int) (thumbPos + (trackHeight - thumbPos) * lastItemVisible);
                    }
                }
            }

            return thumbPos;
        }

        /**
         * With more than one section the ratio is mapped to a section and interpolated within it.
         * Otherwise it is mapped linearly over the scroll limit.
         */
        @Override
        public boolean scrollTo(float dragRatio) {
            final int count = mSlotView.getRowCount();
            mScrollCompleted = false;
            // One eighth of a single row's share of the drag. A drag this close to the start of
            // the exact section snaps to the section's first row; with 200 rows this is 1/1600.
            final float fThreshold = (1.0f / count) / 8;
            final Object[] sections = mSections;

            int sectionIndex = -1;
            float fPrev, fNext;
            final boolean scrollTo;
            if (sections != null && sections.length > 1) {
                final int nSections = sections.length;
                // Truncates toward the section under the ratio. The clamp handles a ratio of 1.0,
                // which would index one section past the end.
                int section = (int) (nSections * dragRatio);
                if (section >= nSections) {
                    section = nSections - 1;
                }
                int exactSection = section;
                sectionIndex = section;
                int index = mSectionIndexer.getPositionForSection(section);

                // Given the expected section and index, the following code will
                // try to account for missing sections (no names starting with..)
                // It will compute the scroll space of surrounding empty sections
                // and interpolate the currently visible letter's range across the
                // available space, so that there is always some list movement while
                // the fastscrubber is scrubbed.

                // Find the next index, in case the assumed next index is not
                // unique. For instance, if there are no P's, then the Q's will
                // start at the same index as the P's.
                int nextIndex = count;
                int prevIndex = index;
                int prevSection = section;
                int nextSection = section + 1;

                // Assume the next section is unique
                if (section < nSections - 1) {
                    nextIndex = mSectionIndexer.getPositionForSection(section + 1);
                }

                // Find the previous index if we're slicing the previous section
                if (nextIndex == index) {
                    // Non-existent letter
                    while (section > 0) {
                        section--;
                        prevIndex = mSectionIndexer.getPositionForSection(section);
                        if (prevIndex != index) {
                            prevSection = section;
                            sectionIndex = section;
                            break;
                        } else if (section == 0) {
                            sectionIndex = 0;
                            break;
                        }
                    }
                }
                // Find the next index we should be considering
                int nextNextSection = nextSection + 1;
                // Following empty sections that share nextIndex are absorbed, so the interpolation
                // range spans them too.
                while (nextNextSection < nSections &&
                        mSectionIndexer.getPositionForSection(nextNextSection) == nextIndex) {
                    nextNextSection++;
                    nextSection++;
                }
                // Compute the beginning and ending scroll range percentage of the
                // currently visible section. This could be equal to or greater than
                // (fNext - fPrev) / nSections.
                fPrev = (float) prevSection / nSections;
                fNext = (float) nextSection / nSections;

                if (prevSection == exactSection && dragRatio - fPrev < fThreshold) {
                    index = prevIndex;
                } else {
                    // For prevIndex 40, nextIndex 60, fPrev 0.25, fNext 0.5 and a ratio of 0.3: 40
                    // + 20*0.05/0.25 = 44.
                    index = prevIndex +
                            (int) ((nextIndex - prevIndex) * (dragRatio - fPrev) / (fNext - fPrev));
                }

                // Don't overflow
                if (index > count - 1) index = count - 1;

                scrollTo = mSlotView.setSelectionFromTop(index, 0);
            } else {
                final SlotView sv = mSlotView;
                // The scroll limit in rows times the ratio: the integer part becomes the row and
                // the fraction becomes a pixel offset. A limit of 9500 px with rows of 100 at
                // ratio 0.5 gives row 47 with offset 50. Rows past the last one are folded into
                // the offset.
                float position = (sv.getScrollLimitEnd()/sv.getRowHeight()) * dragRatio;
                int pos = (int)position;
                int offset = (int)((position - pos) * mSlotView.getRowHeight());
                if (pos > count - 1) {
                    offset += (pos - count + 1) * sv.getRowHeight();
                    pos = count - 1;
                }

                scrollTo = mSlotView.setSelectionFromTop(pos, offset);
            }

            // The label is the chosen section's text. The overlay is drawn only when that text is
            // not a single space, so EMPTY_SECTIONS and the linear path, with sectionIndex -1,
            // never show one.
            if (sections != null && sectionIndex >= 0 && sectionIndex < sections.length) {
                String text = sections[sectionIndex].toString();
                mSectionTexture.setText(text, 0);
                mDrawOverlay = (text.length() != 1 || text.charAt(0) != ' ') &&
                        sectionIndex < sections.length;
            } else {
                mDrawOverlay = false;
            }
            // If the view did not move, the request is marked complete so the next move can scroll
            // again.
            if (!scrollTo) {
                mScrollCompleted = true;
            }
            return scrollTo;
        }

        @Override
        public void onScroll(SlotView.ItemPoint startItemPos, SlotView.ItemPoint endItemPos, int totalRowCount, int totalGroupCount, TimelineViewLayout timelineLayout) {

        }

    }

}
