/*
 * Draws the grid of cloud albums. Each slot holds a square cover, a title above it, a subtitle
 * below it, and two optional icons: a "new" flag at the right end of the title and a public-share
 * flag at the right end of the subtitle. putSlotContent lays out each slot and stores the label
 * geometry in TextFlagDisplayInfo, so later flag toggles can place the icon and narrow the label
 * box without laying out the slot again. Listeners are added in onPageResume and removed in
 * onPagePause. Share-user and user-info cache changes walk the visible items under RenderLock,
 * while new-flag events are posted to a Handler that walks the data window's content window.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.app.Config;
import com.miui.gallery.app.GalleryActivity;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.Path;
import com.miui.gallery.ui.AlbumSetSlidingWindowBase;
import com.miui.gallery.ui.AlbumSetViewBase;
import com.miui.gallery.ui.GridDrawer;
import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.ui.RenderLock;
import com.miui.gallery.ui.ResourceTexture;
import com.miui.gallery.ui.ResourceTextureDisplayItem;
import com.miui.gallery.ui.SlotView;

import java.util.List;

public class CloudAlbumSetView extends AlbumSetViewBase {
    protected final CloudAlbumSetLabelSpec mLabelSpec;
    private AlbumShareUIManager.OnStatusChangedListener<Path, Integer> mAlbumStatusChangedListener;
    private CloudNewFlagMediator.OnNewFlagChangedListener mNewFlagChangedListener;
    private DBCache.OnDBCacheChangedListener<String, List<CloudUserCacheEntry>> mOwnerAlbumShareUserChangedListener;
    private DBCache.OnDBCacheChangedListener<String, UserInfo> mShareAlbumUserInfoChangedListener;
    private DBCache.OnDBCacheChangedListener<String, List<CloudUserCacheEntry>> mShareAlbumShareUserChangedListener;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * view; every NewFlagRefreshTask runs there.
     */
    private Handler mHandler = new Handler();

    public static class CloudAlbumSetItem extends AlbumSetViewBase.AlbumSetItemBase {
        /**
         * Textures and bitmap sizes are loaded once per class and shared by every item; each item
         * wraps them in its own display items.
         */
        private static FlagStaticInfo sNewFlagStaticInfo = FlagStaticInfo.init(R.drawable.gallery_new_icon);
        private static FlagStaticInfo sShareFlagStaticInfo = FlagStaticInfo.init(R.drawable.album_flags_shared_album_flag);
        public TextFlagDisplayInfo newFlagInfo;
        /**
         * Set by putSlotContent and passed when the flag icon is put, so the icon is registered
         * under the same slot as the labels.
         */
        protected int slotIndex;
        public CloudAlbumSetSlidingWindow.SubtitleDisplayItem subTitle;
        public TextFlagDisplayInfo shareFlagInfo;
        public CloudAlbumSetSlidingWindow.TitleDisplayItem title;

        public CloudAlbumSetItem() {
            this.newFlagInfo = new TextFlagDisplayInfo(CloudAlbumSetItem.sNewFlagStaticInfo);
            this.shareFlagInfo = new TextFlagDisplayInfo(CloudAlbumSetItem.sShareFlagStaticInfo);
        }

        public void setSlotIndex(int index) {
            this.slotIndex = index;
        }

        public static class FlagStaticInfo {
            int height;
            ResourceTexture texture;
            int width;

            /**
             * The drawable is decoded only to read its pixel size; the resource must be a bitmap
             * drawable or the cast throws ClassCastException.
             */
            public static FlagStaticInfo init(int srcResId) {
                Context context = GalleryAppImpl.sGetAndroidContext();
                FlagStaticInfo info = new FlagStaticInfo();
                info.texture = new ResourceTexture(context, srcResId);
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(srcResId);
                info.width = drawable.getBitmap().getWidth();
                info.height = drawable.getBitmap().getHeight();
                return info;
            }
        }

        /**
         * Holds the label geometry that putSlotContent fills in. posTextBase stays null until that
         * layout runs, and then updateTextFlag does not place the icon.
         */
        public static class TextFlagDisplayInfo {
            public float center;
            public ResourceTextureDisplayItem flag;
            public float left;
            public PositionRepository.Position posTextBase;
            public FlagStaticInfo staticInfo;
            public float textMaxWidth;

            TextFlagDisplayInfo(FlagStaticInfo flagStaticInfo) {
                this.staticInfo = flagStaticInfo;
                this.flag = new ResourceTextureDisplayItem(flagStaticInfo.texture, flagStaticInfo.width, flagStaticInfo.height);
            }
        }

        // Returns true when the flag's visibility actually changed.
        private boolean tryUpdateTextFlag(SlotView slotView, boolean showFlag, CloudAlbumSetSlidingWindow.LabelDisplayItem text, TextFlagDisplayInfo flagDisplay) {
            // Compares the wanted state with whether the slot view holds the icon right now. For
            // example, with showFlag true and the icon already present, no re-layout is done.
            boolean hasChanged = showFlag != slotView.hasDisplayItem(flagDisplay.flag);
            if (!hasChanged) {
                return false;
            }
            updateTextFlag(slotView, showFlag, text, flagDisplay);
            return true;
        }

        private void updateTextFlag(SlotView slotView, boolean showFlag, CloudAlbumSetSlidingWindow.LabelDisplayItem text, TextFlagDisplayInfo flagDisplay) {
            // Removing first means re-placing never adds the icon twice; when hiding, this is the
            // only step for the icon.
            slotView.removeDisplayItem(flagDisplay.flag);
            FlagStaticInfo newFlagStaticInfo = flagDisplay.staticInfo;
            if (showFlag) {
                // Right-aligns the icon in the label box and centres it on the text origin. With
                // left 10, textMaxWidth 200, icon 30x24 and center 50, the icon goes at (180, 38).
                // The height is halved with integer division, so a height of 25 gives 12.
                PositionRepository.Position flagPos = new PositionRepository.Position((flagDisplay.left + flagDisplay.textMaxWidth) - ((float) newFlagStaticInfo.width), flagDisplay.center - ((float) (newFlagStaticInfo.height / 2)), 0.0f);
                // Before layout there is no base position. The icon is then skipped, but the text
                // box is still resized below.
                if (flagDisplay.posTextBase != null) {
                    slotView.putDisplayItem(flagPos, flagDisplay.posTextBase, flagDisplay.flag, this.slotIndex);
                }
            }
            if (text != null) {
                if (showFlag) {
                    // Narrows the label by the icon width so text does not run under the icon: 200
                    // - 30 gives a box width of 170.
                    text.setBoxWidth(flagDisplay.textMaxWidth - ((float) newFlagStaticInfo.width));
                } else {
                    text.setBoxWidth(flagDisplay.textMaxWidth);
                }
                text.updateContent();
            }
        }

        /**
         * Resolves setPath through the DataManager. Any path here must resolve to a
         * CloudSingleMediaSet, or the cast throws. A missing object or null path means no flag.
         */
        private boolean shouldShowNewFlag() {
            if (setPath == null) {
                return false;
            }
            DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();
            CloudSingleMediaSet mediaSet = (CloudSingleMediaSet) dataManager.getMediaObject(setPath);
            if (mediaSet != null) {
                return CloudNewFlagMediator.getInstance().hasNewUserOrImage(mediaSet.getAlbumId());
            }
            return false;
        }

        protected boolean setNewFlagContent(SlotView slotView) {
            return tryUpdateTextFlag(slotView, shouldShowNewFlag(), this.title, this.newFlagInfo);
        }

        /**
         * The share flag follows only isPublic() on the resolved set; a null path or a missing set
         * hides it.
         */
        private boolean shouldShowPublicShareFlag() {
            if (setPath == null) {
                return false;
            }
            DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();
            CloudSingleMediaSet mediaSet = (CloudSingleMediaSet) dataManager.getMediaObject(setPath);
            if (mediaSet != null) {
                return mediaSet.isPublic();
            }
            return false;
        }

        /**
         * Drops the changed result; handleShareUserChanged invalidates anyway after its pass.
         */
        protected void setShareFlagContent(SlotView slotView) {
            tryUpdateTextFlag(slotView, shouldShowPublicShareFlag(), this.subTitle, this.shareFlagInfo);
        }

        /**
         * Owner-side changes can toggle the public flag and then refresh the subtitle. Sharer-side
         * changes go straight to the subtitle's own handler.
         */
        public void onShareUserChanged(SlotView slotView, boolean isOwnerAlbumShareUserChanged) {
            if (isOwnerAlbumShareUserChanged) {
                setShareFlagContent(slotView);
                if (this.subTitle != null) {
                    this.subTitle.updateContent();
                }
            } else if (this.subTitle != null) {
                this.subTitle.onShareUserChanged();
            }
        }

        public boolean onNewFlagChanged(SlotView slotView) {
            return setNewFlagContent(slotView);
        }

        /**
         * Dereferences title and subTitle with no null check, so both must be set before this is
         * called.
         */
        public void updateContent(SlotView slotView) {
            this.title.updateContent();
            this.subTitle.updateContent();
            setNewFlagContent(slotView);
            setShareFlagContent(slotView);
        }
    }

    class AlbumStatusListener implements AlbumShareUIManager.OnStatusChangedListener<Path, Integer> {
        AlbumStatusListener() {
        }

        public void onAlbumStateChanged(Path path, Integer status) {
            // Only items in the visible range are refreshed; changes for off-screen albums are
            // dropped here.
            AlbumSetViewBase.AlbumSetItemBase item = CloudAlbumSetView.this.getItemInVisibleRange(path);
            if (item != null) {
                CloudAlbumSetItem cloudItem = (CloudAlbumSetItem) item;
                cloudItem.subTitle.updateContent();
                CloudAlbumSetView.this.invalidate();
            }
        }
    }

    class NewFlagListener implements CloudNewFlagMediator.OnNewFlagChangedListener {
        NewFlagListener() {
        }

        public void onOwnerAlbumNewUserAdded() {
            CloudAlbumSetView.this.handleNewFlagAdded();
        }

        public void onNewImageAdded() {
            CloudAlbumSetView.this.handleNewFlagAdded();
        }

        /**
         * Reloads take the same path as additions: all three callbacks post one refresh of every
         * window item's new flag.
         */
        public void onNewFlagReloaded() {
            CloudAlbumSetView.this.handleNewFlagAdded();
        }
    }

    class SharerUserCacheListener implements DBCache.OnDBCacheChangedListener<String, List<CloudUserCacheEntry>> {
        SharerUserCacheListener() {
        }

        public void onDBCacheChanged(DBCache<String, List<CloudUserCacheEntry>> cache) {
            CloudAlbumSetView.this.handleShareUserChanged(false);
        }
    }

    class OwnerUserCacheListener implements DBCache.OnDBCacheChangedListener<String, List<CloudUserCacheEntry>> {
        OwnerUserCacheListener() {
        }

        public void onDBCacheChanged(DBCache<String, List<CloudUserCacheEntry>> cache) {
            CloudAlbumSetView.this.handleShareUserChanged(true);
        }
    }

    class UserInfoCacheListener implements DBCache.OnDBCacheChangedListener<String, UserInfo> {
        UserInfoCacheListener() {
        }

        public void onDBCacheChanged(DBCache<String, UserInfo> cache) {
            // User info affects both owner and sharer subtitles, so both passes run. Each pass
            // takes RenderLock and invalidates on its own.
            CloudAlbumSetView.this.handleShareUserChanged(true);
            CloudAlbumSetView.this.handleShareUserChanged(false);
        }
    }

    class NewFlagRefreshTask implements Runnable {
        NewFlagRefreshTask() {
        }

        public void run() {
            TraverseForNewFlag handleItem = new TraverseForNewFlag(CloudAlbumSetView.this);
            // The traversal is skipped while there is no data window. A redraw happens only if at
            // least one item's flag changed.
            if (CloudAlbumSetView.this.mDataWindow != null) {
                CloudAlbumSetView.this.mDataWindow.traverseContentWindow(handleItem);
                if (handleItem.shouldInvalidate()) {
                    CloudAlbumSetView.this.invalidate();
                }
            }
        }
    }

    /**
     * Collects whether any item's flag changed, so one traversal leads to at most one invalidate.
     */
    private static final class TraverseForNewFlag implements AlbumSetSlidingWindowBase.HandleItem {
        boolean mShouldInvalidate;
        SlotView mSlotView;

        TraverseForNewFlag(SlotView slotView) {
            this.mShouldInvalidate = false;
            this.mSlotView = slotView;
        }

        public void handleOneItem(AlbumSetViewBase.AlbumSetItemBase entry) {
            if (entry != null && ((CloudAlbumSetItem) entry).onNewFlagChanged(this.mSlotView)) {
                this.mShouldInvalidate = true;
            }
        }

        public boolean shouldInvalidate() {
            return this.mShouldInvalidate;
        }
    }

    /**
     * Adds the subtitle text style to the base title spec; putSlotContent reads both offsets and
     * font tops.
     */
    public static class CloudAlbumSetLabelSpec extends AlbumSetViewBase.AlbumSetLabelSpecBase {
        public Config.TextSpec subTitleSpec;
    }

    public CloudAlbumSetView(GalleryActivity activity, GridDrawer selectionDrawer, SlotView.Spec spec, CloudAlbumSetLabelSpec labelSpec) {
        super(activity, selectionDrawer, spec);
        this.mAlbumStatusChangedListener = new AlbumStatusListener();
        this.mNewFlagChangedListener = new NewFlagListener();
        this.mShareAlbumShareUserChangedListener = new SharerUserCacheListener();
        this.mOwnerAlbumShareUserChangedListener = new OwnerUserCacheListener();
        this.mShareAlbumUserInfoChangedListener = new UserInfoCacheListener();
        this.mLabelSpec = labelSpec;
        setNeedBottomGap(true);
    }

    @Override
    public void handleContentShouldInvalidate(AlbumSetViewBase.AlbumSetItemBase entry) {
        super.handleContentShouldInvalidate(entry);
        CloudAlbumSetItem item = (CloudAlbumSetItem) entry;
        if (entry != null) {
            item.updateContent(this);
        }
    }

    @Override
    protected void freeSlotContent(int slotIndex, AlbumSetViewBase.AlbumSetItemBase entry) {
        CloudAlbumSetItem item = (CloudAlbumSetItem) entry;
        if (item != null) {
            removeDisplayItem(item.title);
            removeDisplayItem(item.newFlagInfo.flag);
            removeDisplayItem(item.shareFlagInfo.flag);
            removeDisplayItem(item.subTitle);
            removeDisplayItem(item.cover);
        }
    }

    @Override
    protected void putSlotContent(int slotIndex, AlbumSetViewBase.AlbumSetItemBase entry) {
        // The cover is a square as wide as the slot. With a slot rect at left 0, top 100 and width
        // 300, the cover centre is (150, 250) and the image bottom is 400. The title sits
        // titleSpec.offfset above the slot top, and the subtitle sits subTitleSpec.offfset below
        // the image bottom.
        CloudAlbumSetItem item = (CloudAlbumSetItem) entry;
        if (item != null) {
            item.setSlotIndex(slotIndex);
            Config.CloudAlbumSetPageConfig.get();
            RectF slotRect = getSlotRect(slotIndex);
            float slotWidth = slotRect.width();
            float imageCenterX = slotRect.left + (0.5f * slotWidth);
            float imgeCenterY = slotRect.top + (0.5f * slotWidth);
            float imageBottom = slotRect.top + slotWidth;
            float labelWidth = slotRect.width();
            PositionRepository.Position posImage = new PositionRepository.Position(imageCenterX, imgeCenterY, 0.0f);
            putDisplayItem(posImage, posImage, item.cover, slotIndex);
            Config.TextSpec titleSpec = this.mLabelSpec.titleSpec;
            PositionRepository.Position posTitle = new PositionRepository.Position(slotRect.left, slotRect.top - titleSpec.offfset, 0.0f);
            // The base y moves from the label position by half of fontTop; the flag for this label
            // is centred on this same y.
            float titleOriginY = posTitle.y - (titleSpec.fontTop / 2.0f);
            PositionRepository.Position posTitleBase = new PositionRepository.Position(posTitle.x, titleOriginY, 0.0f);
            putDisplayItem(posTitle, posTitleBase, item.title, slotIndex, labelWidth);
            Config.TextSpec subTitleSpec = this.mLabelSpec.subTitleSpec;
            PositionRepository.Position posSubTitle = new PositionRepository.Position(slotRect.left, subTitleSpec.offfset + imageBottom, 0.0f);
            float subTitleOriginY = posSubTitle.y - (subTitleSpec.fontTop / 2.0f);
            PositionRepository.Position posSubTitleBase = new PositionRepository.Position(posSubTitle.x, subTitleOriginY, 0.0f);
            putDisplayItem(posSubTitle, posSubTitleBase, item.subTitle, slotIndex, labelWidth);
            // The geometry must be stored before setNewFlagContent and setShareFlagContent run,
            // since updateTextFlag reads left, center, textMaxWidth and posTextBase.
            CloudAlbumSetItem.TextFlagDisplayInfo newFlagInfo = item.newFlagInfo;
            newFlagInfo.left = posTitle.x;
            newFlagInfo.center = titleOriginY;
            newFlagInfo.textMaxWidth = labelWidth;
            newFlagInfo.posTextBase = posTitleBase;
            CloudAlbumSetItem.TextFlagDisplayInfo shareFlagInfo = item.shareFlagInfo;
            shareFlagInfo.left = posSubTitle.x;
            shareFlagInfo.center = subTitleOriginY;
            shareFlagInfo.textMaxWidth = labelWidth;
            shareFlagInfo.posTextBase = posSubTitleBase;
            // freeSlotContent removed any earlier icon, so a flag that should show is placed again
            // at the new slot position.
            item.setNewFlagContent(this);
            item.setShareFlagContent(this);
        }
    }

    public void setModel(AlbumSetViewBase.Model model) {
        // Builds a CloudAlbumSetSlidingWindow from this view's label spec and selection drawer.
        initializeDataWindow(new CloudAlbumSetSlidingWindow(this.mActivity, this.mLabelSpec, this.mSelectionDrawer, model, 32));
    }

    @Override
    protected void onSizeChanged(int size, long version) {
        updateNoCloudViewVisibility(size, version);
    }

    /**
     * If the gallery cannot sync, only the empty view is hidden and the list is left alone. If
     * size is nonzero, or version is -1, the list shows. Otherwise, for example size 0 with
     * version 5, the empty-state text shows and the list is hidden.
     */
    public void updateNoCloudViewVisibility(int size, long version) {
        Activity activity = (Activity) this.mActivity;
        View noCloudView = activity.findViewById(R.id.no_cloud_view);
        View albumListView = activity.findViewById(R.id.album_set_view);
        if (!GalleryCloudUtils.isGalleryCloudSyncable(activity)) {
            noCloudView.setVisibility(View.GONE);
        } else if (size != 0 || version == -1) {
            noCloudView.setVisibility(View.GONE);
            albumListView.setVisibility(View.VISIBLE);
        } else {
            ((TextView) noCloudView).setText(activity.getResources().getString(R.string.cloud_no_cloud_photo));
            noCloudView.setVisibility(View.VISIBLE);
            albumListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Each listener is kept in a field, so onPagePause removes the same instance it added
        // here.
        AlbumShareUIManager.addAlbumStateChangedListener(this.mAlbumStatusChangedListener);
        CloudUserCache.getSharerUserCache().addListener(this.mShareAlbumShareUserChangedListener);
        CloudUserCache.getOwnerUserCache().addListener(this.mOwnerAlbumShareUserChangedListener);
        UserInfoCache.getInstance().addListener(this.mShareAlbumUserInfoChangedListener);
        CloudNewFlagMediator.getInstance().addListener(this.mNewFlagChangedListener);
    }

    @Override
    public void onPagePause() {
        // Listeners are removed before super.onPagePause, the reverse of the order in
        // onPageResume.
        AlbumShareUIManager.removeAlbumStateChangedListener(this.mAlbumStatusChangedListener);
        CloudUserCache.getSharerUserCache().removeListener(this.mShareAlbumShareUserChangedListener);
        CloudUserCache.getOwnerUserCache().removeListener(this.mOwnerAlbumShareUserChangedListener);
        UserInfoCache.getInstance().removeListener(this.mShareAlbumUserInfoChangedListener);
        CloudNewFlagMediator.getInstance().removeListener(this.mNewFlagChangedListener);
        super.onPagePause();
    }

    public void handleShareUserChanged(boolean isOwnerAlbumShareUserChanged) {
        // The lock covers the item updates and the invalidate; finally releases it even if an item
        // throws.
        RenderLock.lock();
        try {
            int end = getAlbumSetViewVisibleEnd();
            // Walks the half-open visible range [start, end); slots with no loaded item are
            // skipped.
            for (int i = getAlbumSetViewVisibleStart(); i < end; i++) {
                CloudAlbumSetItem item = (CloudAlbumSetItem) this.mDataWindow.get(i);
                if (item != null) {
                    item.onShareUserChanged(this, isOwnerAlbumShareUserChanged);
                }
            }
            invalidate();
        } finally {
            RenderLock.unlock();
        }
    }

    private void handleNewFlagAdded() {
        // Each callback posts its own task, so the content window is walked once per event and
        // never inline in the callback.
        this.mHandler.post(new NewFlagRefreshTask());
    }
}
