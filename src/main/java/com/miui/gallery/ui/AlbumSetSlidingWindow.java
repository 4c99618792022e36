/*
 * Sliding window that builds and refreshes album-set slots. Each slot gets an AlbumSetItem with an
 * AlbumSetDisplayItem cover and a LabelDisplayItem for the title and count, stored in mData at
 * slotIndex modulo its length. prepareSlotContent creates a slot from the model. updateSlotContent
 * refreshes the label in place, or rebuilds the slot when the cover items changed and reports the
 * old and new items to the listener. Size and content callbacks from the model are acted on only
 * while the window is active.
 */
package com.miui.gallery.ui;

import com.miui.gallery.R;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.ModelListener;
import com.miui.gallery.cloud.CloudMediaSet;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.util.AlbumUtils;

public class AlbumSetSlidingWindow extends AlbumSetSlidingWindowBase implements ModelListener{
    protected final AlbumSetView.AlbumSetLabelSpec mLabelSpec;

    public AlbumSetSlidingWindow(GalleryActivity activity, AlbumSetView.AlbumSetLabelSpec labelSpec, SelectionDrawer selectionDrawer, AlbumSetViewBase.Model source, int cacheSize) {
        super(activity, selectionDrawer, source, cacheSize);
        mLabelSpec = labelSpec;
    }

    private void notifySlotChanged(int slotIndex) {
        handleSlotChanged(slotIndex);
    }

    @Override
    public void onSizeChanged(int size, boolean reallyReloadAndFinish) {
        if (mIsActive) {
            // A size of 0 is forwarded even when unchanged, and any other size only when it
            // differs from the current one.
            if (mSize != size || size == 0) {
                mSize = size;
                if (mListener != null) {
                    mListener.onSizeChanged(mSize, reallyReloadAndFinish);
                }
            }
        }
    }

    @Override
    protected void prepareSlotContent(int slotIndex) {
        MediaSet album = mSource.getMediaSet(slotIndex);
        boolean isHidden = false;
        // Cloud sets and missing sets are never treated as hidden.
        if (album != null && !(album instanceof CloudMediaSet)) {
            isHidden = AlbumUtils.isHiddenAlbum(album.getAlbumKey());
        }
        AlbumSetView.AlbumSetItem item = new AlbumSetView.AlbumSetItem();
        MediaItem[] images = mSource.getCoverItems(slotIndex);
        // The cover is built from at most four items, and the assertion enforces that limit.
        Utils.assertTrue(images.length <= 4);
        //初始化大图
        item.cover = new AlbumSetDisplayItem(this, slotIndex, images, mLabelSpec.albumItemSize, mLabelSpec.albumItemGap, isHidden, mSpec.slotWidth);
        item.setPath = album == null ? null : album.getPath();
        //填充label内容
        LabelDisplayItem labelDisplayItem = new LabelDisplayItem(slotIndex, isHidden);
        item.labelItem = labelDisplayItem;
        // The label starts fading at 80% of the cover's total duration and fades over 200. With a
        // factor of 1 the delay is (int)(290*0.8) = 232.
        if (item.cover.needRenderCreateAnimation()) {
            //大图做渐隐动画,label需要跟着做渐隐动画
            labelDisplayItem.setNeedRenderCreateAnimation((int) (AlbumSetCoverTexture.TOTAL_DURATION * 0.8), 200);
        }
        // Writing into the ring array replaces whatever item previously occupied slotIndex modulo
        // the array length.
        mData[slotIndex % mData.length] = item;
        Log.i("AlbumSetSlidingWindow", "prepare album: " + (album == null ? "" : album.getExistFilePath()));
    }

    @Override
    protected void updateSlotContent(int slotIndex) {
        AlbumSetViewBase.AlbumSetItemBase[] data = mData;
        int pos = slotIndex % data.length;
        AlbumSetView.AlbumSetItem original = (AlbumSetView.AlbumSetItem) data[pos];
        // When the cover items are the same, the existing cover and its texture are kept, and only
        // the set path and the label text are refreshed.
        if (!isCoverItemsChanged(slotIndex)) {
            MediaSet album = mSource.getMediaSet(slotIndex);
            original.setPath = album == null ? null : album.getPath();
            LabelDisplayItem labelItem = ((LabelDisplayItem) original.labelItem);
            labelItem.updateContent();
            if (mListener != null) {
                mListener.onContentShouldInvalidate(original);
            }
        } else {
            // prepareSlotContent overwrites data[pos], which is why original was read first.
            prepareSlotContent(slotIndex);
            AlbumSetView.AlbumSetItem update = (AlbumSetView.AlbumSetItem) data[pos];
            if (mListener!= null) {
                // The listener hears of the swap only for active slots. The old item is freed in
                // either case, after the listener has had it.
                if (isActiveSlot(slotIndex)) {
                    //刷新数据
                    mListener.onWindowContentChanged(slotIndex, original, update);
                }
            }
            original.freeContent();
        }
    }

    @Override
    public void onWindowContentChanged(int index) {
        if (mIsActive) {
            notifySlotChanged(index);
        }
    }

    /**Label文字内容设置*/
    public class LabelDisplayItem extends DisplayItem {
        private String mTitle;
        private String mCountText;
        private boolean mNeedRenderCreateAnimation;
        private int mRenderDelay;//延迟绘制的时间
        private int mRenderDuration;//渐隐动画时间
        private final int mSlotIndex;
        /**
         * Box width used for the current texture. It starts at 0, so the first render with a
         * nonzero box width builds the texture.
         */
        private float mLastWidth;
        private Texture mTextureTitle;
        private final boolean mIsHidden;

        public LabelDisplayItem(int slotIndex, boolean isHidden) {
            mSlotIndex = slotIndex;
            mIsHidden = isHidden;
        }

        public void setNeedRenderCreateAnimation(int renderDelay, int renderDuration) {
            mNeedRenderCreateAnimation = true;
            mRenderDelay = renderDelay;
            mRenderDuration = renderDuration;
        }

        /**
         * Returns true only when it rebuilt the texture. A rebuild happens when the title, the
         * count text or the box width changed since the last build.
         */
        public boolean updateContent() {
            String title = "";
            String countText = "";
            MediaSet set = mSource.getMediaSet(mSlotIndex);
            // With no set, title and count stay empty strings.
            if (set != null) {//需要显示数字
                title = Utils.ensureNotNull(set.getDisplayName());

                String sPhotos = mContext.getResources().getQuantityString(R.plurals.album_item_count, set.getTotalMediaItemCount());
                // The plural form and the number shown both come from the set's total item count.
                countText = String.format(sPhotos, set.getTotalMediaItemCount());
            }
            if (!Utils.equals(title, mTitle) || !Utils.equals(countText, mCountText)
                    || !Utils.equals(mBoxWidth, mLastWidth)) {
                mTitle = title;
                mCountText = countText;
                mLastWidth = mBoxWidth;
                AlbumSetView.AlbumSetLabelSpec labelSpec = mLabelSpec;
                // Hidden albums use the color with the lower alpha byte.
                int fontColor = mIsHidden ? 0x55FFFFFF : 0xC3FFFFFF;
                // Text is laid out in the box width minus the left margin, since it is drawn at
                // that margin.
                StringTexture stringTexture = StringTexture.newInstance(title, labelSpec.titleSpec.fontSize, fontColor, mBoxWidth - mLabelSpec.leftMargin, false, Config.AlbumSetPageConfig.get(mContext).titleSeparator, countText);

                // Each rebuild while the flag is set wraps the new text in a new FadeInTexture
                // with the stored delay and duration.
                if (mNeedRenderCreateAnimation) {
                    FadeInTexture fadeIn = new FadeInTexture(0, stringTexture);
                    fadeIn.setRenderDelay(mRenderDelay);
                    fadeIn.setRenderDuration(mRenderDuration);
                    mTextureTitle = fadeIn;
                } else {
                    mTextureTitle = stringTexture;
                }
                return true;
            }
            return false;
        }

        @Override
        public int render(GLCanvas canvas, int pass) {
            // Lays out the text again when the box width changed since the last build.
            if (mBoxWidth != mLastWidth) {
                updateContent();
            }
            AlbumSetView.AlbumSetLabelSpec labelSpec = mLabelSpec;
            mTextureTitle.draw(canvas, labelSpec.leftMargin, 0.0f);
            // 2: 动画未结束,需要继续绘制下一帧
            return (mTextureTitle instanceof TextureBase && ((TextureBase)mTextureTitle).isAnimating()) ? 2 : 0;
        }

        @Override
        public long getIdentity() {
            // Each label object has its own identity, regardless of its slot or text.
            return System.identityHashCode(this);
        }
    }
}
