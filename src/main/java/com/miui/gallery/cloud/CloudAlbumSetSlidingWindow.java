/*
 * Fills and refreshes the slot items of a cloud album-set grid, each holding a cover of up to four
 * media items plus a title and a subtitle label. Items live in the ring array mData at slot %
 * mData.length. When a slot's covers are unchanged, the existing item is kept and only its labels
 * are refreshed; otherwise a new item is built and the old one freed. The label text comes from
 * strategies supplied by the CloudSingleMediaSet. Each strategy looks up its media set by Path at
 * prepare time, so the text follows the set's current state, and each label item rebuilds its
 * StringTexture only when its text, count text or width change.
 */
package com.miui.gallery.cloud;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.ModelListener;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.AlbumSetDisplayItem;
import com.miui.gallery.ui.AlbumSetSlidingWindowBase;
import com.miui.gallery.ui.AlbumSetViewBase;
import com.miui.gallery.ui.DisplayItem;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.SelectionDrawer;
import com.miui.gallery.ui.StringTexture;
import com.miui.gallery.ui.Texture;
import com.miui.gallery.ui.TextureBase;

public class CloudAlbumSetSlidingWindow extends AlbumSetSlidingWindowBase implements ModelListener {

    /**
     * Shared by every label item created here; it supplies the cover size and gap as well as the
     * title and subtitle font sizes.
     */
    protected final CloudAlbumSetView.CloudAlbumSetLabelSpec mLabelSpec;

    public CloudAlbumSetSlidingWindow(GalleryActivity activity, CloudAlbumSetView.CloudAlbumSetLabelSpec labelSpec, SelectionDrawer drawer, AlbumSetViewBase.Model source, int cacheSize) {
        super(activity, drawer, source, cacheSize);
        mLabelSpec = labelSpec;
    }

    private void notifySlotChanged(int slotIndex) {
        handleSlotChanged(slotIndex);
    }

    @Override
    public void onSizeChanged(int size, boolean reallyReloadAndFinish) {
        // An unchanged size is normally ignored, but 0 is always forwarded while active. For
        // example, with mSize 5, a new size of 5 is dropped, while with mSize 0 a new size of 0
        // still reaches the listener.
        if (mIsActive && (mSize != size || size == 0)) {
            mSize = size;
            if (mListener != null)
                mListener.onSizeChanged(mSize, reallyReloadAndFinish);
        }
    }

    @Override
    public void onWindowContentChanged(int index) {
        // Content changes that arrive while the window is inactive are ignored.
        if (mIsActive) {
            notifySlotChanged(index);
        }
    }

    /**
     * The label items are created lazily, once per slot item, and a null set keeps the current
     * strategies. A fresh item with a null set therefore has no strategies and renders empty
     * labels. The cast requires every set from the source to be a CloudSingleMediaSet.
     */
    private final void updateLabelDisplayItems(CloudAlbumSetView.CloudAlbumSetItem item, MediaSet set) {
        if (item.title == null) {
            item.title = new TitleDisplayItem(mLabelSpec, mContext);
        }

        if (item.subTitle == null) {
            item.subTitle = new SubtitleDisplayItem(mLabelSpec, mContext);
        }

        if (set != null) {
            CloudSingleMediaSet cloudSet = ((CloudSingleMediaSet) set);
            item.title.updateStrategy(cloudSet.newTitleStrategy());
            item.subTitle.updateStrategy(cloudSet.newSubtitleStrategy());
        }

    }

    @Override
    protected void prepareSlotContent(int slotIndex) {
        MediaSet set = mSource.getMediaSet(slotIndex);

        CloudAlbumSetView.CloudAlbumSetItem item = new CloudAlbumSetView.CloudAlbumSetItem();
        MediaItem[] mediaItems = mSource.getCoverItems(slotIndex);

        // AlbumSetDisplayItem is given at most four cover items; the source's getCoverItems must
        // respect that limit.
        Utils.assertTrue(mediaItems.length <= 4);
        item.cover = new AlbumSetDisplayItem(this, slotIndex, mediaItems,
                mLabelSpec.albumItemSize, mLabelSpec.albumItemGap, false, mSpec.slotWidth);
        item.setPath = set == null ? null : set.getPath();

        updateLabelDisplayItems(item, set);

        // The ring storage means that, if mData.length were 32, slot 40 would replace the item
        // stored at index 8.
        mData[slotIndex % mData.length] = item;
    }

    @Override
    protected void updateSlotContent(int slot) {
        AlbumSetViewBase.AlbumSetItemBase[] data = mData;

        int slotIndex = slot % data.length;

        CloudAlbumSetView.CloudAlbumSetItem original = ((CloudAlbumSetView.CloudAlbumSetItem) data[slotIndex]);
        // With the same covers, the item is kept. The labels are re-fetched only when the title's
        // path differs from the set's path or the subtitle has no strategy yet; in every case the
        // listener is asked to invalidate.
        if (!isCoverItemsChanged(slot)) {
            MediaSet set = mSource.getMediaSet(slot);
            original.setPath = set == null ? null : set.getPath();
            if (original.title.pathChanged(original.setPath) || original.subTitle.isEmptyText()) {
                updateLabelDisplayItems(original, set);
            }
            if (mListener != null) {
                mListener.onContentShouldInvalidate(original);
            }
        } else {
            // The listener hears about the swap only for active slots. The original is freed after
            // that call, so the listener can still read it during the call.
            prepareSlotContent(slot);
            CloudAlbumSetView.CloudAlbumSetItem update = ((CloudAlbumSetView.CloudAlbumSetItem) data[slotIndex]);
            if (mListener != null && isActiveSlot(slot)) {
                mListener.onWindowContentChanged(slot, original, update);
            }
            original.freeContent();
        }
    }

    /**
     * Caches one texture built from the LabelRenderInfo that the subclass fills in, together with
     * the box width it was built for.
     */
    public abstract static class LabelDisplayItem extends DisplayItem {

        private LabelRenderInfo mLabelRenderInfo = new LabelRenderInfo();

        protected final CloudAlbumSetView.CloudAlbumSetLabelSpec mLabelSpec;
        private Texture mTextureTitle;
        private float mLastWidth;
        protected Context mContext;

        public LabelDisplayItem(CloudAlbumSetView.CloudAlbumSetLabelSpec labelSpec, Context context) {
            mLabelSpec = labelSpec;
            mContext = context;
        }

        protected abstract void getRenderInfo(LabelRenderInfo labelRenderInfo);

        /**
         * A fresh LabelRenderInfo is filled and compared with the cached one on title text, count
         * text and box width. The texture is rebuilt only on a difference or when no texture
         * exists yet, so repeated calls with the same text cost only the comparison.
         */
        public void updateContent() {
            LabelRenderInfo info = new LabelRenderInfo();
            getRenderInfo(info);

            if (!Utils.equals(mLabelRenderInfo.titleText, info.titleText)
                    || !Utils.equals(mLabelRenderInfo.countText,info.countText)
                    || !Utils.equals(mBoxWidth, mLastWidth)
                    || mTextureTitle == null) {
                mLabelRenderInfo = info;
                mLastWidth = mBoxWidth;
                mTextureTitle = StringTexture.newInstance(mLabelRenderInfo.titleText, mLabelRenderInfo.fontSize, mLabelRenderInfo.fontColor, mBoxWidth, false, Config.CloudAlbumSetPageConfig.get(mContext).titleSeparator, mLabelRenderInfo.countText);
            }
        }

        @Override
        public int render(GLCanvas canvas, int anInt) {
            // Only a width change or a missing texture rebuilds here; text changes need an
            // explicit updateContent, as onShareUserChanged does.
            if (mBoxWidth != mLastWidth || mTextureTitle == null) {
                updateContent();
            }
            mTextureTitle.draw(canvas, 0, 0);
            // 2 requests another frame while the texture is animating, 0 means rendering is complete
            return (mTextureTitle instanceof TextureBase && ((TextureBase) mTextureTitle).isAnimating() ? 2 : 0);
        }

        @Override
        public long getIdentity() {
            // Identity is per object, not per content, so two labels with equal text still count
            // as different items.
            return System.identityHashCode(this);
        }

    }

    static class TitleDisplayItem extends LabelDisplayItem {

        private PrepareTitleTextStrategy mStrategy;

        public TitleDisplayItem(CloudAlbumSetView.CloudAlbumSetLabelSpec labelSpec, Context context) {
            super(labelSpec, context);
        }

        public void updateStrategy(PrepareTitleTextStrategy strategy) {
            mStrategy = strategy;
        }

        /**
         * Without a strategy, the path counts as changed whenever it is non-null. With a strategy,
         * it counts as changed if the path is null or its string form differs from the strategy's
         * path.
         */
        public boolean pathChanged(Path path) {
            if (mStrategy == null) {
                return path != null;
            }
            return path == null || !TextUtils.equals(mStrategy.getPath().toString(), path.toString());
        }

        @Override
        protected final void getRenderInfo(LabelRenderInfo labelRenderInfo) {
            // Title labels always carry an empty count text; only the strategy supplies the title
            // text.
            labelRenderInfo.fontColor = 0xc3ffffff;
            labelRenderInfo.fontSize = mLabelSpec.titleSpec.fontSize;
            labelRenderInfo.countText = "";
            if (mStrategy == null) {
                labelRenderInfo.titleText = "";
            } else {
                labelRenderInfo.titleText = mStrategy.prepare();
            }
        }

        interface PrepareTitleTextStrategy {
            String prepare();

            Path getPath();
        }
    }

    static class SubtitleDisplayItem extends LabelDisplayItem {

        interface PrepareRenderInfoStrategy {
            boolean shouldHandleShareUserChanged();

            void prepare(LabelRenderInfo labelRenderInfo);
        }

        PrepareRenderInfoStrategy mStrategy;

        public SubtitleDisplayItem(CloudAlbumSetView.CloudAlbumSetLabelSpec labelSpec, Context context) {
            super(labelSpec, context);
        }

        /**
         * This reports whether a strategy is set, not whether the rendered text is empty.
         */
        public boolean isEmptyText(){
            return mStrategy == null;
        }

        public static void prepareTitleAndCountText(MediaSet mediaSet, LabelRenderInfo labelRenderInfo, String titleTextPrefix) {
            // Replaces the title with the prefix and clears the count text; the media set is not
            // read here.
            labelRenderInfo.titleText = titleTextPrefix;
            labelRenderInfo.countText = "";
        }

        public void updateStrategy(PrepareRenderInfoStrategy strategy) {
            mStrategy = strategy;
        }

        @Override
        protected final void getRenderInfo(LabelRenderInfo labelRenderInfo) {
            labelRenderInfo.fontColor = 0x85ffffff;
            labelRenderInfo.fontSize = mLabelSpec.subTitleSpec.fontSize;
            if (mStrategy == null) {
                labelRenderInfo.titleText = "";
                labelRenderInfo.countText = "";
            } else {
                mStrategy.prepare(labelRenderInfo);
            }
        }

        protected void onShareUserChanged() {
            // Only strategies that opt in cause an immediate rebuild; of the strategies here, only
            // the sharer subtitle does.
            if (mStrategy != null && mStrategy.shouldHandleShareUserChanged()) {
                this.updateContent();
            }
        }
    }

    static class OwnerTitleStrategy extends TitleStrategyBase {

        public OwnerTitleStrategy(Path path) {
            super(path);
        }

        @Override
        public String prepare() {
            // The Path must resolve to a CloudMediaSet, or the cast fails; a missing object yields
            // an empty title.
            CloudMediaSet mediaSet = (CloudMediaSet) GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaObject(mPath);
            return mediaSet == null ? "" : Utils.ensureNotNull(mediaSet.getDisplayName());
        }
    }

    static class SharerTitleStrategy extends TitleStrategyBase {

        public SharerTitleStrategy(Path path) {
            super(path);
        }

        @Override
        public String prepare() {
            CloudSharerMediaSet mediaSet = (CloudSharerMediaSet) GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaObject(mPath);
            if (mediaSet == null) return "";
            String text = "";
            Resources resources = GalleryAppImpl.sGetAndroidContext().getResources();
            int state = AlbumShareUIManager.findAlbumShareState(mediaSet.getPath());
            // States 0 and 1 show the removed-album title and states 2 to 6 show the display name.
            // Any other state is logged and leaves the title empty.
            switch (state) {
                case 0:
                case 1:
                    text = resources.getString(R.string.cloud_album_has_been_removed_title);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    text = Utils.ensureNotNull(mediaSet.getDisplayName());
                    break;
                default:
                    Log.e("CloudAlbumSetSlidingWindow", "error when get title text, album share state: " + state);
            }
            return text;
        }
    }

    abstract static class TitleStrategyBase implements TitleDisplayItem.PrepareTitleTextStrategy {

        protected final Path mPath;

        public TitleStrategyBase(Path path) {
            // Rejects a null path at construction, so getPath and later lookups can rely on it.
            mPath = Utils.checkNotNull(path);
        }

        @Override
        public Path getPath() {
            return mPath;
        }
    }

    abstract static class SubtitleStrategyBase implements SubtitleDisplayItem.PrepareRenderInfoStrategy {
        protected final Path mPath;

        public SubtitleStrategyBase(Path path) {
            mPath = Utils.checkNotNull(path);
        }
    }

    static class OwnerSubtitleStrategy extends SubtitleStrategyBase {

        public OwnerSubtitleStrategy(Path path) {
            super(path);
        }

        @Override
        public boolean shouldHandleShareUserChanged() {
            return false;
        }

        @Override
        public void prepare(LabelRenderInfo labelRenderInfo) {
            CloudMediaSet mediaSet = (CloudMediaSet) GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaObject(mPath);
            // Returning early leaves the info at its field defaults, so a missing set renders
            // blank subtitle text.
            if (mediaSet == null) return;
            Resources resources = GalleryAppImpl.sGetAndroidContext().getResources();
            String titleTextPrefix = "";
            // A default cloud group always gets the fixed space prefix. Other albums show the
            // share-user count, and a count of 0 leaves the prefix empty.
            if (mediaSet.isDefaultCloudGroup()) {
                titleTextPrefix = resources.getString(R.string.cloud_album_add_photos_by_cloud_space);
            } else {
                int shareUser = mediaSet.getShareUserCount();
                if (shareUser != 0) {
                    titleTextPrefix = resources.getString(R.string.cloud_album_shared_user_number, shareUser);
                }
            }
            SubtitleDisplayItem.prepareTitleAndCountText(mediaSet, labelRenderInfo, titleTextPrefix);

        }

    }

    static class SharerSubtitleStrategy extends SubtitleStrategyBase {

        public SharerSubtitleStrategy(Path path) {
            super(path);
        }

        @Override
        public boolean shouldHandleShareUserChanged() {
            return true;
        }

        @Override
        public void prepare(LabelRenderInfo labelRenderInfo) {
            CloudSharerMediaSet mediaSet = (CloudSharerMediaSet) GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaObject(mPath);
            if (mediaSet == null) return;
            labelRenderInfo.titleText = "";
            labelRenderInfo.countText = "";
            Resources resources = GalleryAppImpl.sGetAndroidContext().getResources();
            // The owner name comes from the user cache when a creator id exists, and otherwise
            // from the invitation parsed out of the long share URL. It may stay empty if neither
            // source yields a name.
            String creatorId = mediaSet.getCreatorId();
            String ownerName = "";
            if (!TextUtils.isEmpty(creatorId)) {
                ownerName = UserInfoCache.getInstance().getDisplayUserName(creatorId);
            } else {
                AlbumShareOperations.IncomingInvitation invitation = AlbumShareOperations.parseInvitation(mediaSet.getShareUrlLong());
                if (invitation != null) {
                    ownerName = invitation.getOwnerName();
                }
            }
            String text = "";
            int state = AlbumShareUIManager.findAlbumShareState(mediaSet.getPath());
            // States 0 and 1 use fixed strings, while states 2, 3, 4 and 6 format the owner name
            // into their string. State 5 sets the title directly through prepareTitleAndCountText,
            // using the shared-by prefix only when an owner name is known, and any other state is
            // logged.
            switch (state) {
                case 0:
                    text = resources.getString(2131362634);
                    break;
                case 1:
                    text = resources.getString(2131362635);
                    break;
                case 2:
                    text = resources.getString(2131362636, ownerName);
                    break;
                case 3:
                    text = resources.getString(2131362638, ownerName);
                    break;
                case 4:
                    text = resources.getString(2131362639, ownerName);
                    break;
                case 5:
                    String titleTextPrefix = "";
                    if (!TextUtils.isEmpty(ownerName)) {
                        titleTextPrefix = resources.getString(R.string.cloud_album_shared_by_title, ownerName);
                    }
                    SubtitleDisplayItem.prepareTitleAndCountText(mediaSet, labelRenderInfo, titleTextPrefix);
                    break;
                case 6:
                    text = resources.getString(2131362640, ownerName);
                    break;
                default:
                    Log.e("CloudAlbumSetSlidingWindow", "error when get title text, album share state: " + state);
            }
            // State 5 leaves text empty, so this check keeps the prefix it already wrote instead
            // of overwriting it.
            if (!TextUtils.isEmpty(text)) {
                labelRenderInfo.titleText = text;
            }
        }
    }

    /**
     * The text fields start as empty strings, so a strategy that returns without writing still
     * yields blank, non-null text for StringTexture.
     */
    private static class LabelRenderInfo {
        String titleText = "";
        String countText = "";
        int fontSize;
        int fontColor;
    }
}
