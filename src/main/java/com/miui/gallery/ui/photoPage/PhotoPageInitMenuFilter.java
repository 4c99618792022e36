/*
 * Builds the initial per-item menu state for the photo page from a map of item delegates and the
 * current data provider. startFilterData first turns each delegate into a FilterResult that starts
 * supported and enabled, then runs four passes over that map: mime type, entry source, extra
 * parameters and item source type. The passes share and change the same FilterResult objects, so a
 * later pass can undo an earlier one. Every pass reads the provider's FieldData, and the provider
 * must be a DataProvider because each pass casts to it.
 */
package com.miui.gallery.ui.photoPage;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.gallery.ui.photoPage.bars.data.DataProvider;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.ui.photoPage.bars.menuitem.AbstractMenuItemDelegate;
import com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate;
import com.miui.gallery.ui.photoPage.menufilter.extra.ExtraFilter;
import com.miui.gallery.ui.photoPage.menufilter.extra.ExtraParams;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BuildUtil;

import java.util.concurrent.ConcurrentHashMap;

public class PhotoPageInitMenuFilter {

    public PhotoPageInitMenuFilter(){}


    /**
     * Order matters: for an entry from backup, setEnterFilter marks every item unsupported, but
     * when mFromMicroType is 3, setItemTypeFilter later marks purge and recovery supported again,
     * and More is re-enabled at the very end.
     */
    public ConcurrentHashMap<MenuItemType, FilterResult> startFilterData(ConcurrentHashMap<MenuItemType, IMenuItemDelegate> menuItemDelegateMap, IDataProvider dataProvider){
        ConcurrentHashMap<MenuItemType, FilterResult> filterResultHashMap = changeInitFilterMap(menuItemDelegateMap);
        mineTypeFilter(filterResultHashMap,(DataProvider)dataProvider);
        setEnterFilter(filterResultHashMap,(DataProvider)dataProvider);
        setExtraFilter(filterResultHashMap,(DataProvider)dataProvider);
        setItemTypeFilter(filterResultHashMap,(DataProvider)dataProvider);
        return filterResultHashMap;
    }

    public final ConcurrentHashMap<MenuItemType, FilterResult> changeInitFilterMap(ConcurrentHashMap<MenuItemType, IMenuItemDelegate> initMenuDataMap){
        ConcurrentHashMap<MenuItemType, FilterResult> filterResultHashMap = new ConcurrentHashMap<>();

        initMenuDataMap.entrySet().forEach(item -> {
            MenuItemType menuItemType = item.getKey();
            // A delegate without a cached default state saves one first, so every result gets a
            // default state applied.
            AbstractMenuItemDelegate.ItemDataStateCache itemDataStateCache = item.getValue().getDefaultState();
            if (itemDataStateCache == null){
                item.getValue().saveDefaultState();
                itemDataStateCache = item.getValue().getDefaultState();
            }
            FilterResult filterResult = new FilterResult();
            filterResult.setKey(menuItemType);
            // Support and enable are set before the cached default state is applied.
            filterResult.setSupport(true);
            filterResult.setEnable(true);
            filterResult.applyDefaultState(itemDataStateCache);
            filterResultHashMap.put(menuItemType,filterResult);
        });
        return filterResultHashMap;
    }

    public final void mineTypeFilter(ConcurrentHashMap<MenuItemType, FilterResult> filterResultMap,DataProvider dataProvider){

        String mimeType = dataProvider.getFieldData().mimeType;
        // With no mime type the pass returns before touching any item, so edit keeps the title,
        // icon and enable state it was built with.
        if (TextUtils.isEmpty(mimeType)) return;


        FilterResult editFilterResult = filterResultMap.get(MenuItemType.EDIT);
        if (editFilterResult!=null){
            editFilterResult.setTitleStr(GalleryApp.sGetAndroidContext().getResources().getString(R.string.operation_edit));
            editFilterResult.setIconId(R.drawable.menu_item_action_edit);
        }


        FilterResult deleteFilterResult = filterResultMap.get(MenuItemType.DELETE);
        if (deleteFilterResult != null) deleteFilterResult.setEnable(true);


        // Delete and edit are switched on here before the GIF check, so the GIF check alone
        // decides whether edit ends disabled. A GIF leaves edit disabled with the standard edit
        // title and icon, unless the type also counts as video.
        if (editFilterResult != null) editFilterResult.setEnable(true);

        if (BaseFileMimeUtil.isGifFromMimeType(mimeType)){

            if (editFilterResult != null) editFilterResult.setEnable(false);

        }

        // Video gets the video-edit title with the cut icon; any other type gets the standard edit
        // title and icon again.
        if (BaseFileMimeUtil.isVideoFromMimeType(mimeType)){
            if (editFilterResult!=null){
                editFilterResult.setTitleStr(GalleryApp.sGetAndroidContext().getResources().getString(R.string.operation_edit_video));
                editFilterResult.setIconId(R.drawable.menu_item_action_cut);
            }
        } else {
            if (editFilterResult!=null){
                editFilterResult.setTitleStr(GalleryApp.sGetAndroidContext().getResources().getString(R.string.operation_edit));
                editFilterResult.setIconId(R.drawable.menu_item_action_edit);
            }
        }

    }

    public final void setEnterFilter(ConcurrentHashMap<MenuItemType, FilterResult> filterResultMap, DataProvider dataProvider){

        // The guard is needed because switching on a null enum throws NullPointerException.
        if (dataProvider.getFieldData().mEnterType == null) return;

        switch (dataProvider.getFieldData().mEnterType){
            case FROM_BACKUP:
                // From backup, every item is marked unsupported.
                filterResultMap.forEach((menuItemType,filterResult) -> filterResult.setSupport(false));
                break;
            case FROM_FILE_MANAGER:
                // From the file manager, favorite is only hidden; its support stays as earlier
                // steps left it.
                FilterResult filterResult = filterResultMap.get(MenuItemType.FAVORITE);
                if (filterResult!=null) filterResult.setVisible(false);
                break;
                default:
        }
    }

    public final void setExtraFilter(ConcurrentHashMap<MenuItemType, FilterResult> filterResultMap, DataProvider dataProvider){

        ExtraParams extraParams = new ExtraParams();

        // Global builds always pass false; other builds read the argument and default to true when
        // it is absent.
        boolean isPhotoRenamable = false;

        if (!BuildUtil.isGlobal()){
            isPhotoRenamable = dataProvider.getFieldData().mArguments.getBoolean("photodetail_is_photo_renamable", true);
        }

        extraParams.setPhotoRenameAble(isPhotoRenamable);
        extraParams.setOperationMask(dataProvider.getFieldData().mOperationMask);
        extraParams.setStartWhenLockedAndSecret(dataProvider.getFieldData().isStartWhenLockedAndSecret);

        ExtraFilter extraFilter = new ExtraFilter();

        // Rename, operation-mask and locked-secret rules are applied by ExtraFilter to the same
        // result map.
        extraFilter.filter(filterResultMap,null,extraParams);


    }

    public final void setItemTypeFilter(ConcurrentHashMap<MenuItemType, FilterResult> filterResultMap, DataProvider dataProvider){
        FilterResult filterResult;
        int mFromMicroType = dataProvider.getFieldData().mFromMicroType;

        // For mFromMicroType 3, other-share media loses edit and favorite, and delete is supported
        // only when isShareIsMine is true. A secret album loses favorite and, for video, also
        // edit.
        if (mFromMicroType == 3){
            if(ShareMediaManager.isOtherShareMediaId(dataProvider.getFieldData().mId)){
                 filterResult = filterResultMap.get(MenuItemType.EDIT);
                if (filterResult != null)filterResult.setSupport(false);
                filterResult = filterResultMap.get(MenuItemType.FAVORITE);
                if (filterResult != null)filterResult.setSupport(false);
                filterResult = filterResultMap.get(MenuItemType.DELETE);
                if (filterResult != null)filterResult.setSupport(dataProvider.getFieldData().isShareIsMine);
            }
            if (dataProvider.getFieldData().isSecretAlbum()){
                if (BaseFileMimeUtil.isVideoFromMimeType(dataProvider.getFieldData().mimeType)) {
                    filterResult = filterResultMap.get(MenuItemType.EDIT);
                    if (filterResult != null)filterResult.setSupport(false);

                }
                filterResult = filterResultMap.get(MenuItemType.FAVORITE);
                if (filterResult != null)filterResult.setSupport(false);
            }
        }

        // Purge and recovery are marked supported again for this type, even if an earlier pass
        // turned them off.
        if (mFromMicroType == 3){
            filterResult = filterResultMap.get(MenuItemType.PURGE);
            if (filterResult != null) {
                filterResult.setSupport(true);
            }

            filterResult = filterResultMap.get(MenuItemType.RECOVERY);
            if (filterResult != null){
                filterResult.setSupport(true);
            }
        }
        filterResult = filterResultMap.get(MenuItemType.FAVORITE);

        // The favorite flag is only ever set to true here, and only on a favorite that is still
        // supported, so a favorite that the file-manager case hid but left supported still gets
        // it.
        if (filterResult!=null && filterResult.getSupport()){

            if (dataProvider.getFieldData().isFavorite) filterResult.setFavorite(true);
        }

        // When present, More always ends enabled with its fixed title and icon.
        if (filterResultMap.get(MenuItemType.MORE) != null ){
            filterResult = filterResultMap.get(MenuItemType.MORE);
            if (filterResult != null){
                filterResult.setIconId(R.drawable.menu_item_action_more);
                filterResult.setTitleStr(GalleryApp.sGetAndroidContext().getResources().getString(R.string.more));
                filterResult.setEnable(true);
            }
        }


    }
}
