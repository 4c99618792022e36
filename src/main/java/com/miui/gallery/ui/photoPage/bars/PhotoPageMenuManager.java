package com.miui.gallery.ui.photoPage.bars;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;
import com.miui.gallery.ui.photoPage.menufilter.extra.ExtraParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The photo page's menu: its items ({@link MenuItemType}), those of the bottom bar and those under "more", and
 * which of them the page offers for the item shown, as the menu filters decide ({@link MenuFilterController})
 * from the item's mime type, how the page was entered, the item's kind and what the opener allows.
 */
public class PhotoPageMenuManager {

    /** The page that owns the menu, as its items' delegates reach it. */
    public interface IMenuOwner {
        androidx.fragment.app.FragmentActivity getActivity();

        /** The OCR view's listener of the shown item's changes; null when no text is shown. */
        OnItemChangedListener getOCRChangedListener();

        /** The subject cut-out's listener of the shown item's changes; null when none is shown. */
        OnItemChangedListener getSegmentChangedListener();

        /** Whether the page hides the navigation bar (a full-screen gesture navigation). */
        boolean isNeedHideNarBarForFullScreenGesture();

        void hideNarBarForFullScreenGesture();

        /** A menu item starts one of the page's own actions (an action id) with its title. */
        void onMenuActionStart(int action, String extra);
    }

    /** Hears that the item shown went away. */
    public interface OnItemChangedListener {
        void onDelete();
    }

    /** A menu item's kind with its delegate, as the menu's pre-load pairs them. */
    public static class ItemEntry {
        public final MenuItemType key;
        public final com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate value;

        public ItemEntry(MenuItemType key, com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The menu's order by where the page is: the items that stay in the bottom bar (resident), in their order,
     * then the others under "more". A collapsed bar (a narrow window) keeps fewer residents; the items it drops
     * come first under "more".
     */
    public static class MenuConfigurator {
        public final List<MenuItemType> mCommonResidentExpect = java.util.Arrays.asList(MenuItemType.SEND,
                MenuItemType.FAVORITE, MenuItemType.EDIT, MenuItemType.DELETE, MenuItemType.MORE);
        public final List<MenuItemType> mTrashResidentExpect = java.util.Arrays.asList(MenuItemType.RECOVERY,
                MenuItemType.PURGE);
        public final List<MenuItemType> mShareResidentExpect = java.util.Arrays.asList(MenuItemType.SEND,
                MenuItemType.ADD_CLOUD, MenuItemType.DELETE, MenuItemType.MORE);
        public final List<MenuItemType> mSecretResidentExpect = java.util.Arrays.asList(MenuItemType.SEND,
                MenuItemType.EDIT, MenuItemType.REMOVE_SECRET, MenuItemType.DELETE, MenuItemType.MORE);
        public final List<MenuItemType> mCollapsedResidentExpect = java.util.Arrays.asList(MenuItemType.SEND,
                MenuItemType.DELETE, MenuItemType.MORE);
        public final List<MenuItemType> mCommonNonResidentExpect = others(null, null);
        public final List<MenuItemType> mCollapsedCommonNonResidentExpect = others(mCommonResidentExpect, mCollapsedResidentExpect);
        public final List<MenuItemType> mCollapsedTrashNonResidentExpect = others(mTrashResidentExpect, mCollapsedResidentExpect);
        public final List<MenuItemType> mCollapsedShareNonResidentExpect = others(mShareResidentExpect, mCollapsedResidentExpect);
        public final List<MenuItemType> mCollapsedSecretNonResidentExpect = others(mSecretResidentExpect, mCollapsedResidentExpect);

        /** The first items, then every other kind in the enum's order, leaving out those of {@code except}. */
        private static List<MenuItemType> others(List<MenuItemType> first, List<MenuItemType> except) {
            List<MenuItemType> list = new ArrayList<>();
            if (first != null) {
                for (MenuItemType type : first) {
                    if (except == null || !except.contains(type)) {
                        list.add(type);
                    }
                }
            }
            for (MenuItemType type : MenuItemType.values()) {
                if (!list.contains(type) && (except == null || !except.contains(type))) {
                    list.add(type);
                }
            }
            return list;
        }

        /** The item's order and residence: among the residents first, else after them among the others. */
        public ExpectInfo getExpectInfoInternal(MenuItemType itemType, List<MenuItemType> residentExpect,
                List<MenuItemType> nonResidentExpect) {
            int index = residentExpect.indexOf(itemType);
            if (index >= 0) {
                return new ExpectInfo(index, true);
            }
            index = nonResidentExpect.indexOf(itemType);
            return new ExpectInfo(residentExpect.size() + (index >= 0 ? index : nonResidentExpect.size()), false);
        }

        public static class ExpectInfo {
            public final int order;
            public final boolean isResident;

            public ExpectInfo(int order, boolean isResident) {
                this.order = order;
                this.isResident = isResident;
            }
        }
    }

    public enum MenuItemType {
        SEND, FAVORITE, EDIT, DELETE, MORE,
        DETAILS, PHOTO_RENAME, SET_WALLPAPER, SET_SLIDE_WALLPAPER, SET_VIDEO_WALLPAPER, ADD_CLOUD, CAST,
        COPY_EDIT_POINTS, PASTE_EDIT_POINTS, COPY_TO_CLIPBOARD, CORRECT_DOC, DOWNLOAD_ORIGINAL, EXPORT_GIF,
        EXPORT_VIDEO, GOOGLE_LENS, LOOP, MULTIPLE, OCR, PLAY_SLIDESHOW, PURGE, RECOVERY, REMOVE_SECRET,
        RESTORE_ORIGIN_IMAGE, SAVE, SCAN_FORM, SEGMENT, TO_PDF, VIDEO_COMPRESS, VIDEO_TO_LIVE, WATERMARK
    }

    /** The items of the bottom bar, in their order; the others are under "more". */
    public static final MenuItemType[] BOTTOM_ITEMS = {MenuItemType.SEND, MenuItemType.FAVORITE, MenuItemType.EDIT,
            MenuItemType.DELETE, MenuItemType.PURGE, MenuItemType.RECOVERY, MenuItemType.SAVE, MenuItemType.MORE};

    private final ConcurrentHashMap<MenuItemType, FilterResult> mResults = new ConcurrentHashMap<>();

    /**
     * Decides the menu for the item: every item starts offered, then the filters run. The results are kept
     * for {@link #getResult} and {@link #getShownItems}.
     */
    public ConcurrentHashMap<MenuItemType, FilterResult> filter(BaseDataItem item, EnterTypeUtils.EnterType enterType,
            ExtraParams extraParams) {
        mResults.clear();
        for (MenuItemType type : MenuItemType.values()) {
            FilterResult result = new FilterResult();
            result.setKey(type);
            mResults.put(type, result);
        }
        MenuFilterController.filter(mResults, item, enterType, extraParams);
        return mResults;
    }

    private boolean mTopBarCloudSpaceEnter;

    /**
     * Decides again whether the top bar shows its cloud space entry: while the space that
     * {@link TopBarCloudSpaceUtil} last read is almost full or full.
     */
    /** The video's view is there (seekbar: its control bar shows): the video's menu items follow the item. */
    public void onVideoCreated(boolean isShowSeekbar, BaseDataItem item) {
        mVideoCreated = item != null && isShowSeekbar;
    }

    public boolean isVideoCreated() {
        return mVideoCreated;
    }

    /** The top bar's 8K frame capture entry: shown for an 8K video of the page's own, tapped into listener. */
    public void refreshTopBarScreenshotEnter(boolean show, android.view.MenuItem.OnMenuItemClickListener listener) {
        mScreenshotListener = show ? listener : null;
    }

    public android.view.MenuItem.OnMenuItemClickListener getScreenshotListener() {
        return mScreenshotListener;
    }

    private boolean mVideoCreated;
    private android.view.MenuItem.OnMenuItemClickListener mScreenshotListener;

    public void refreshTopBarCloudSpaceEnter() {
        mTopBarCloudSpaceEnter = com.miui.gallery.cloud.utils.GalleryMiCloudUtil.getRate(
                TopBarCloudSpaceUtil.getInstance().mSpaceInfo) != null;
    }

    public boolean isTopBarCloudSpaceEnterShown() {
        return mTopBarCloudSpaceEnter;
    }

    public FilterResult getResult(MenuItemType type) {
        return mResults.get(type);
    }

    public boolean isShown(MenuItemType type) {
        FilterResult result = mResults.get(type);
        return result != null && result.isShown();
    }

    /** The items offered, bottom bar first, in the menu's order. */
    public List<MenuItemType> getShownItems(boolean bottom) {
        List<MenuItemType> items = new ArrayList<>();
        for (MenuItemType type : bottom ? BOTTOM_ITEMS : MenuItemType.values()) {
            boolean isBottom = false;
            for (MenuItemType each : BOTTOM_ITEMS) {
                isBottom |= each == type;
            }
            if (isBottom == bottom && isShown(type)) {
                items.add(type);
            }
        }
        return items;
    }
}
