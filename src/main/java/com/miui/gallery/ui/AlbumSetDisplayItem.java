/*
 * Album-set slot item that loads a combined cover bitmap for its media items and renders it
 * through the sliding-window callback. When the callback asks for a creation animation, the cached
 * texture is wrapped in an AlbumSetCoverTexture whose start is delayed by the slot's offset from
 * the first visible slot. render applies the hidden-album alpha, passes null content while the
 * wait-loading texture is current, and reports whether another frame is needed.
 */
package com.miui.gallery.ui;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class AlbumSetDisplayItem extends AlbumSetDisplayItemBase {
    private boolean mIsHidden = false;

    public AlbumSetDisplayItem(SlidingWindowCallback sliding, int slotIndex, MediaItem[] images, int itemsize, int itemgap, boolean isHidden, int displaySize) {
        super(images, slotIndex, itemsize, itemgap, displaySize);
        mCallback = sliding;
        mIsHidden = isHidden;
        init();
    }

    @Override
    protected Texture prepareCachedTexture(BitmapTexture texture) {
        mNeedRenderCreateAnimation = mCallback.needAnimation(mSlotIndex);
        if (mNeedRenderCreateAnimation) {
            AlbumSetCoverTexture animationTexture = ApplicationHelper.getUtilsProvider().creatAlbumSetCoverTexture(texture, mCallback.isAnimaRightIn());
            // Slots further into the visible range start later. With a factor of 1, the third
            // visible slot (offset 2) waits 2*30 = 60.
            int delay = (mSlotIndex - mCallback.getVisibleStartSlotIndex()) * AlbumSetCoverTexture.SLOT_RENDER_DELAY;
            animationTexture.setRenderDelay(delay);
            return animationTexture;
        } else {
            return texture;
        }
    }

    @Override
    public Texture createCoverTexture(BitmapTexture texture) {
        return ApplicationHelper.getUtilsProvider().creatAlbumSetCoverTexture(texture, mCallback.isAnimaRightIn());
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        // Returns 0 without drawing when the callback does not allow this slot to render.
        if (!mCallback.canRender(mSlotIndex)) {
            return 0;
        }
        Texture content = null;
        // While the placeholder is current, content stays null and drawItem receives null.
        if (mContent != mWaitLoadingTexture) {
            if (mIsHidden && mContent instanceof AlbumSetCoverTexture) {
                ((AlbumSetCoverTexture)mContent).setHidden(mIsHidden);
            }
            if (mContent instanceof BitmapTexture) {
                //设置透明度
                ((BitmapTexture)mContent).setAlpha(AlbumSetCoverTexture.getAlbumAlpha(mIsHidden));
            }
            content = mContent;
        }
        if (mContent == mWaitLoadingTexture) {
            // This flag makes a later onBitmapAvailable wrap the loaded texture in an animated
            // cover.
            mWaitLoadingDisplayed = true;
        }
        mCallback.drawItem(mSlotIndex, canvas, content, mDisplaySize, mDisplaySize, getRotation());
        // 2: 动画未结束,需要继续绘制下一帧
        return (mContent instanceof TextureBase && ((TextureBase)mContent).isAnimating()) ? 2 : 0;
    }

    @Override
    public void startLoadBitmap() {
        // Skips the load when the bitmap is already cached. The returned future is kept for
        // cancelLoadBitmap and onLoadBitmapDone.
        if (!mBitmapCached) {
            ComboImageRequest imageRequest = new ComboImageRequest(GalleryAppImpl.sGetGalleryContext(),mMediaItems,mItemSize,mItemGap);
            mFuture = mCallback.submitLoadBitmapJob(imageRequest,this);
        }
    }

    @Override
    public String toString() {
        return String.format("AlbumSetDisplayItem(%d)", mSlotIndex);
    }
}
