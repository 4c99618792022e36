/*
 * Turns the items of a gallery menu builder into a map from menu item type to item delegate, runs
 * that map through the configured filter, and hands the result to a callback. run drives the work:
 * buildMenuDataAheadMap walks the builder's items and asks buildFirst to map each one, skipping
 * any item for which buildFirst returns null. The three fields are set once in the constructor and
 * read by run, and the task does nothing unless all three are non-null.
 */
package com.miui.gallery.ui.photoPage;

import com.miui.gallery.R;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.ui.photoPage.PhotoPageMenuPreLoadProcess.IConfigAheadMenuCallback;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.ItemEntry;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.gallery.ui.photoPage.bars.data.DataProvider.FieldData;
import com.miui.gallery.ui.photoPage.bars.data.GalleryMenuBuilder;
import com.miui.gallery.ui.photoPage.bars.menuitem.AddCloud;
import com.miui.gallery.ui.photoPage.bars.menuitem.Delete;
import com.miui.gallery.ui.photoPage.bars.menuitem.Edit;
import com.miui.gallery.ui.photoPage.bars.menuitem.Favorite;
import com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate;
import com.miui.gallery.ui.photoPage.bars.menuitem.More;
import com.miui.gallery.ui.photoPage.bars.menuitem.Purge;
import com.miui.gallery.ui.photoPage.bars.menuitem.Recovery;
import com.miui.gallery.ui.photoPage.bars.menuitem.RemoveSecret;
import com.miui.gallery.ui.photoPage.bars.menuitem.Send;
import com.miui.gallery.ui.photoPage.menufilter.FilterFactory;
import com.miui.gallery.view.menu.IMenuItem;

import java.util.concurrent.ConcurrentHashMap;

public class ConfigMenuPreLoadMenuTask implements Runnable {
    public GalleryMenuBuilder mbuilder;
    public IConfigAheadMenuCallback mCallback;

    public FieldData mFieldData;

    public ConfigMenuPreLoadMenuTask(GalleryMenuBuilder builder, IConfigAheadMenuCallback callback, FieldData fieldData){

        this.mbuilder = builder;
        this.mCallback = callback;
        this.mFieldData = fieldData;
    }

    /**
     * Returns without calling the callback when any input is null, so a caller waiting on
     * configPreLoadCompleted gets no call in that case.
     */
    @Override
    public void run() {

        if(mbuilder == null || mCallback == null || mFieldData == null) {

            return;

        }

        ConcurrentHashMap<MenuItemType, IMenuItemDelegate> preLoadMenuData = buildMenuDataAheadMap(mbuilder, mFieldData);

        // The filter works on the same map instance that is then handed to the callback.
        FilterFactory.getConfigFilter().filter(preLoadMenuData);

        mCallback.configPreLoadCompleted(preLoadMenuData);

    }

    /**
     * Keys are item types, so if two builder items map to the same type, the later one in
     * iteration order replaces the earlier entry. ConcurrentHashMap rejects null keys and values,
     * so every delegate put here must be non-null.
     */
    public final ConcurrentHashMap<MenuItemType, IMenuItemDelegate> buildMenuDataAheadMap(GalleryMenuBuilder builder, FieldData fieldData){

        ConcurrentHashMap<MenuItemType, IMenuItemDelegate> initMenuDataMap = new ConcurrentHashMap<>();

        builder.getItems().forEach(menuItem -> {

                    ItemEntry itemEntry = buildFirst(menuItem, fieldData);

                    if (itemEntry != null) initMenuDataMap.put(itemEntry.key, itemEntry.value);

                }

        );

        return initMenuDataMap;

    }

    /**
     * Trash items only ever get purge and recovery entries: the default branch returns null, so
     * the More, add-cloud and remove-secret checks below are reached only outside trash. Outside
     * trash the switch has no default, so an id it does not match falls through to those checks.
     */
    public final ItemEntry buildFirst(IMenuItem menuItem, FieldData fieldData){

        if (fieldData.isFromTrash){

            switch (menuItem.getItemId()) {

                case R.id.purge:

                    return new ItemEntry(MenuItemType.PURGE, Purge.instance(menuItem));

                case R.id.recovery:

                    return new ItemEntry(MenuItemType.RECOVERY, Recovery.instance(menuItem));

                default:

                    return null;

            }

        } else {

            switch (menuItem.getItemId()) {

                case R.id.action_delete:

                    return new ItemEntry(MenuItemType.DELETE, Delete.instance(menuItem));

                case R.id.action_edit:

                    return new ItemEntry(MenuItemType.EDIT, Edit.instance(menuItem));

                case R.id.action_favorite:

                    return new ItemEntry(MenuItemType.FAVORITE, Favorite.instance(menuItem));

                case R.id.action_send:

                    return new ItemEntry(MenuItemType.SEND, Send.instance(menuItem));

            }
        }

            if (menuItem.getItemId() == R.id.action_more) {

                return new ItemEntry(MenuItemType.MORE, More.instance(menuItem));

            }

            // Add-cloud needs all three conditions: mFromMicroType equal to 3, an id that
            // ShareMediaManager reports as other-share media, and the add-cloud item id.
            if (fieldData.mFromMicroType == 3
                    && ShareMediaManager.isOtherShareMediaId(fieldData.mId)
                    && menuItem.getItemId() == R.id.action_add_cloud) {

                return new ItemEntry(MenuItemType.ADD_CLOUD, AddCloud.instance(menuItem));

            }

            // Remove-secret follows the same pattern, with the secret-album check in place of the
            // share-media check.
            if (fieldData.mFromMicroType == 3
                    && fieldData.isSecretAlbum()
                    && menuItem.getItemId() == R.id.action_remove_secret) {

                return new ItemEntry(MenuItemType.REMOVE_SECRET, RemoveSecret.instance(menuItem));

            }

            // Any other item id gets no entry in the map.
            return null;
    }

}
