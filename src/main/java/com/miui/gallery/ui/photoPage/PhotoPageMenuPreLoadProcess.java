/*
 * Builds the ordered set of photo page menu items from a map of menu delegates. startFilterData
 * passes the delegates and data provider to a PhotoPageInitMenuFilter and returns a map of
 * FilterResult keyed by item type. orderAndResident stamps each result with an order and a
 * resident flag taken from the shared MenuConfigurator for the current scene, sorts by that order
 * and renumbers it from 0. setFilterResult then applies each result to its delegate and collects
 * the delegates by item id in list order.
 */
package com.miui.gallery.ui.photoPage;

import com.miui.gallery.model.FilterResult;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.bars.data.DataProvider;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 显示菜单项的预加载过程处理
 */
public class PhotoPageMenuPreLoadProcess {
    /**
     * Supplies the expect tables and getExpectInfoInternal that getExpectInfo chooses between.
     */
    public PhotoPageMenuManager.MenuConfigurator menuConfigurator;
    public PhotoPageInitMenuFilter mPhotoPageInitMenuFilter;

    public PhotoPageMenuPreLoadProcess(PhotoPageMenuManager.MenuConfigurator menuConfigurator) {
        this.mPhotoPageInitMenuFilter = new PhotoPageInitMenuFilter();
        this.menuConfigurator = menuConfigurator;
    }

    public ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> startFilterData(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, IMenuItemDelegate> menuDelegateMap,
                                                                                              IDataProvider dataProvider) {
        // Delegates entirely to the filter created in the constructor.
        return mPhotoPageInitMenuFilter.startFilterData(menuDelegateMap, dataProvider);
    }

    /**
     * 将现有的数据进行排序，并赋予常驻显示的属性
     *
     * @see PhotoPageMenuManager.MenuConfigurator
     */
    public ArrayList<FilterResult> orderAndResident(boolean isCollapsed, ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultOriginMap, IDataProvider dataProvider) {
        ArrayList<FilterResult> itemFilterResultList = new ArrayList<>();

        // The list is filled in the ConcurrentHashMap's iteration order and then sorted by the
        // ExpectInfo order.
        Iterator<Map.Entry<PhotoPageMenuManager.MenuItemType, FilterResult>> iterator = filterResultOriginMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PhotoPageMenuManager.MenuItemType, FilterResult> entry = iterator.next();
            FilterResult filterResult = entry.getValue();
            //根据获得是规范信息，赋予优先级与常驻信息
            PhotoPageMenuManager.MenuConfigurator.ExpectInfo expectInfo = getExpectInfo(entry.getKey(), dataProvider.getFieldData(), isCollapsed);
            // The FilterResult objects from the map are changed in place, so the caller's map
            // values carry the new order and resident flag too.
            filterResult.setOrder(expectInfo.order);
            filterResult.setResident(expectInfo.isResident);

            itemFilterResultList.add(filterResult);
        }
        // List.sort is stable, so results with equal order stay in the map's iteration order.
        itemFilterResultList.sort(Comparator.comparingInt(FilterResult::getOrder));
        // 按列表顺序重新编号order
        resetReallyOrder(itemFilterResultList);
        return itemFilterResultList;
    }

    /**
     * 重新设置order：按列表中的顺序从0开始依次递增，且间隔为1.
     */
    public final void resetReallyOrder(ArrayList<FilterResult> itemFilterResultList) {
        // Example: orders 3, 10, 25 become 0, 1, 2. A null entry is skipped but still takes up its
        // index, so the next result gets the index after it.
        for (int i = 0; i < itemFilterResultList.size(); i++) {
            FilterResult result = itemFilterResultList.get(i);
            if (result != null) {
                result.setOrder(i);
            }
        }
    }

    /**
     * 获得当前Item要展示的优先级，{@link PhotoPageMenuManager.MenuConfigurator} 提供了基础的一般规范，
     * 由于不同的使用场景会对这些一般规范进行一些调整，该处负责将调整情况应用到规范中。
     *
     * @see PhotoPageMenuManager.MenuConfigurator.ExpectInfo
     */
    public final PhotoPageMenuManager.MenuConfigurator.ExpectInfo getExpectInfo(PhotoPageMenuManager.MenuItemType itemType, DataProvider.FieldData fieldData, boolean isCollapsed) {
        // Checks run in this order and the first match wins. Trash comes before the two share and
        // secret cases, which both need mFromMicroType 3. When collapsed, every case uses
        // mCollapsedResidentExpect for resident items. When not collapsed, every case uses
        // mCommonNonResidentExpect for non-resident items.
        if (fieldData.isFromTrash) {
            return menuConfigurator.getExpectInfoInternal(itemType,
                    isCollapsed ? menuConfigurator.mCollapsedResidentExpect : menuConfigurator.mTrashResidentExpect,
                    isCollapsed ? menuConfigurator.mCollapsedTrashNonResidentExpect : menuConfigurator.mCommonNonResidentExpect);
        }
        if (fieldData.mFromMicroType == 3 && ShareMediaManager.isOtherShareMediaId(fieldData.mId)) {
            return menuConfigurator.getExpectInfoInternal(itemType,
                    isCollapsed ? menuConfigurator.mCollapsedResidentExpect : menuConfigurator.mShareResidentExpect,
                    isCollapsed ? menuConfigurator.mCollapsedShareNonResidentExpect : menuConfigurator.mCommonNonResidentExpect);
        }
        if (fieldData.mFromMicroType == 3 && fieldData.isSecretAlbum()) {
            return menuConfigurator.getExpectInfoInternal(itemType,
                    isCollapsed ? menuConfigurator.mCollapsedResidentExpect : menuConfigurator.mSecretResidentExpect,
                    isCollapsed ? menuConfigurator.mCollapsedSecretNonResidentExpect : menuConfigurator.mCommonNonResidentExpect);
        }
        // Fallback used when no earlier condition matched.
        return menuConfigurator.getExpectInfoInternal(itemType,
                isCollapsed ? menuConfigurator.mCollapsedResidentExpect : menuConfigurator.mCommonResidentExpect,
                isCollapsed ? menuConfigurator.mCollapsedCommonNonResidentExpect : menuConfigurator.mCommonNonResidentExpect);
    }

    /**
     * 将结果设置到MenuItemMenuDelegate中去
     *
     * @param itemFilterResultList  经过筛选器过滤的结果
     */
    public LinkedHashMap<Integer, IMenuItemDelegate> setFilterResult(ArrayList<FilterResult> itemFilterResultList, ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, IMenuItemDelegate> photoMenuDelegateList) {
        LinkedHashMap<Integer, IMenuItemDelegate> photoLinkedMenuDelegateMap = new LinkedHashMap<>();
        // An empty list gives an empty map, and no delegate is touched.
        if (itemFilterResultList.isEmpty()) {
            return photoLinkedMenuDelegateMap;
        }

        itemFilterResultList.forEach(filterResult -> {
            // Results with a null key, or whose key has no delegate, are dropped silently.
            if (filterResult != null && filterResult.getKey() != null) {
                IMenuItemDelegate menuDelegate = photoMenuDelegateList.get(filterResult.getKey());
                if (menuDelegate != null) {
                    menuDelegate.applyFilterResult(filterResult);
                    // The map keeps the sorted list's order. If two delegates share an item id,
                    // the later one replaces the value but keeps the first one's position.
                    photoLinkedMenuDelegateMap.put(menuDelegate.getItemDataState().getItemId(), menuDelegate);
                }
            }
        });

        return photoLinkedMenuDelegateMap;
    }

    /**
     * Receives the complete delegate map keyed by item type once preloading is done.
     */
    public interface IConfigAheadMenuCallback {
        void configPreLoadCompleted(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, IMenuItemDelegate> allMenuDelegateMap);
    }

}
