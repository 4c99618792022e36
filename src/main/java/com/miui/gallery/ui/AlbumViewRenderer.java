/*
 * Draws the show manager's item array for the album grid and holds the range and scroll state that
 * AlbumViewBase updates. renderCore renders each live show slot through renderItemNew, which
 * places items by scroll offset, can interpolate from positions saved by savePositions and can
 * apply the paper transform; frames keep being invalidated while any item reports more animation.
 * Touch state and mFastScroll decide when detail rendering happens: it is held back during a fast
 * scroll and drawn once animation stops.
 */
package com.miui.gallery.ui;

import android.view.MotionEvent;

import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.Path;

/**
 * Rendering logic for AlbumViewBase
 */
public class AlbumViewRenderer extends SlotViewWithTitle {

    public static GridDrawer sGridDrawer = null;
    /**
     * Static, so shared by every renderer; after an interpolation it refers to the same object as
     * mTempPosition.
     */
    protected static PositionRepository.Position mPosition = new PositionRepository.Position();

    protected AlbumShowManager mShowManager = null;

    /**
     * Last visible range, center and cache window written by AlbumViewBase, so the next range
     * update can compare against them.
     */
    protected int mLastStart= 0;
    protected int mLastEnd = 0;
    protected int mLastCenter = 0;
    protected int mLastCacheStart = 0;
    protected int mLastCacheEnd = 0;
    protected boolean mLastIfDown = true;
    protected boolean mStillDown = false;
    protected boolean mRenderStopped = false;

    protected boolean mUpdatedSizeValue = false;
    protected int mSize = 0;

    protected boolean mFastScroll = false;

    public AlbumViewRenderer(GalleryActivity activity) {
        super(activity);
        mShowManager = AlbumShowManager.getInstance(activity, this);
    }

    protected boolean renderItemNew(GLCanvas canvas, AlbumDisplayItem renderItem,
                                boolean needExtraAnim, float flags, boolean paperActive) {

        // An item whose path matches mHidePath is not drawn and reports no further animation.
        Path hidePath = mHidePath;
        if(hidePath != null &&
        (renderItem.cacheItem != null && hidePath.equals(renderItem.cacheItem.getPath()))){
            /* make item to be hidden from view */
            return false;
        }
        canvas.save(4);
        boolean enableMSAA = false;
        // Only items not running their own animation are placed here; animating items are drawn by
        // render without this transform.
        if(!((FlyinAlbumDisplayItem)renderItem).animationEnabled()) {

            // Position is made relative to the scroll; with saved positions and flags below 1 it
            // is interpolated from the saved position toward the current one, and the scroll is
            // added back below.
            mPosition.set(renderItem.x - mScrollX, renderItem.y - mScrollY, 0, 0, 0);
            if (mPositions != null && flags < 1.0f) {
                PositionRepository.Position position = mTempPosition;
                PositionRepository.Position source = mPositions.getPosition(renderItem.getIdentity(), mPosition);
                PositionRepository.Position target = mPosition;
                PositionRepository.Position.interpolate(source, target, position, flags);
                mPosition = position;
            }

            mPosition.x += mScrollX;
            mPosition.y += mScrollY;
            if (paperActive) {
                canvas.enableMultiSample(true);
                enableMSAA = true;
                canvas.multiplyMatrix(mPaper.getTransform(mPosition, mPosition, mScrollX, mScrollY), 0);
            } else {
                canvas.translate(mPosition.x, mPosition.y, 0);
            }
            if (paperActive) {
                canvas.rotate(mPosition.theta, 0, 0, 1);
            }
        }
        boolean more = renderItem.render(canvas, needExtraAnim, mScrollX, mScrollY, getVisibleStart());
        // Multisampling is turned off again only if it was turned on for this item.
        if (enableMSAA) {
            canvas.enableMultiSample(false);
        }
        canvas.restore();
        return more;
    }

    public void clearCache()
    {
        mShowManager.resetCache();
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        super.onTouch(event);

        // A lift after rendering has stopped with details on sets mMoreAnimation and asks for one
        // more frame; the event is always reported as handled.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStillDown = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                mStillDown = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mStillDown = false;
                if(mRenderStopped && mShowManager.isShowDetails()) {
                    Log.v("EXTRA", "CALL INVALIDATE");
                    mMoreAnimation = true;
                    invalidate();
                }
                break;
        }
        return true;
    }

    @Override
    public void savePositions(PositionRepository repository) {
        // Stores each non-null show item's scroll-relative position under its identity, which
        // renderItemNew later uses as the interpolation source.
        repository.clear();
        for (int i=0; i< AlbumShowManager.sShowSize; i++) {
            AlbumDisplayItem item = mShowManager.itemArrayShow[i];
            if (item != null) {
                item.mFromPosition.x = item.x - mScrollX;
                item.mFromPosition.y = item.y - mScrollY;
                repository.putPosition(item.getIdentity(), item.mFromPosition);
            }
        }
    }

    /**
     * render only the current show region
     */

    protected boolean renderShowRegion(GLCanvas canvas, boolean anim, float flag,
                                    boolean paperEffect) {

        boolean more = false;
        for (int i=0; i< AlbumShowManager.sShowSize; i++) {
            // Slots at or beyond mSize and items with state 0 are skipped.
            if (mShowManager.itemArrayShow[i] != null && i < mSize && (mShowManager.itemArrayShow[i]).state != 0) {
                more |= renderItemNew(canvas, mShowManager.itemArrayShow[i], anim, flag, paperEffect);
            }
        }
        return more;
    }

    @Override
    protected void renderCore(GLCanvas canvas, float flag, boolean paperEffect, boolean moreAnim) {

        /* show details only when not fast scrolling */
        boolean more = moreAnim | renderShowRegion(canvas, mShowManager.isShowDetails() && !mFastScroll, flag, paperEffect);

        // Rendering stops when a frame reports no more animation after one that did; if that
        // followed a fast scroll, the region is drawn once more with details.
        if (more) invalidate();
        if (mMoreAnimation && !more) {
            mRenderStopped = true;
            // when rendering has stopped after a fast scroll, render details
            if(mFastScroll) {
                mFastScroll = false;
                if (mShowManager.isShowDetails()) {
                    renderShowRegion(canvas, true, flag, paperEffect);
                }
            }
        }
        /* render count footerbar */
        renderFooter(canvas);
        // Kept for the next frame, which compares against it to detect when animation has stopped.
        mMoreAnimation = more;
        canvas.translate(0, mScrollY, 0);
    }

    /**
     * for photos count footerbar
     */
    protected void renderFooter(GLCanvas canvas) {}
}
