/*
 * Checks how ItemTypeSortManager reads the featured page's section order from
 * GalleryPreferences.HomePage, and how getItemTypes follows it. The first test stores a JSON list
 * with Gson and reads back the normalised list from getCustomOrderBackup. It compares the section
 * types and two display flags. It then stores an unparsable string and a legacy comma-separated
 * value, and expects the default order for both. The second test keeps two orders through
 * setCustomOrderList and reads the live section list from the singleton after each one.
 */
package com.miui.gallery.ui.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.CustomOrderItem;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.featured.type.ItemTypeSortManager;
import com.miui.gallery.ui.featured.type.MultiItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order of the featured page's sections as the user stored it: repeats and sections that can't be
 * ordered are dropped, a missing pinned section goes first and other missing sections last, hidden ones
 * stay hidden; a stored order that can't be read, or an old order that lacks sections, falls back to the
 * default order. The normalised order is stored again.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemTypeSortManagerTest {
    /**
     * The test writes and read share one Gson, so stored and returned JSON go through the same
     * field mapping.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void theStoredOrderIsNormalisedAndAnUnreadableOrOldOneFallsBackToTheDefault() {
        // Trace of this input: PHOTO_ALBUM appears twice (visible, then hidden) and TODAY_OF_YEAR
        // is not an orderable section. STICKY, PEOPLE_AND_PETS, JOURNEY and CREATION are missing.
        // The expected result keeps the first PHOTO_ALBUM, drops TODAY_OF_YEAR and puts STICKY
        // first. It then appends the other three missing sections in default order.
        GalleryPreferences.HomePage.setCustomOrderList(GSON.toJson(Arrays.asList(
                new CustomOrderItem(MultiItemType.PHOTO_ALBUM, true),
                new CustomOrderItem(MultiItemType.PHOTO_ALBUM, false),
                new CustomOrderItem(MultiItemType.TODAY_OF_YEAR, true),
                new CustomOrderItem(MultiItemType.MORE, false),
                new CustomOrderItem(MultiItemType.TIME, true))));

        List<CustomOrderItem> order = read(ItemTypeSortManager.getCustomOrderBackup());
        assertEquals(Arrays.asList(MultiItemType.STICKY, MultiItemType.PHOTO_ALBUM, MultiItemType.MORE,
                MultiItemType.TIME, MultiItemType.PEOPLE_AND_PETS, MultiItemType.JOURNEY, MultiItemType.CREATION),
                types(order));
        // MORE keeps its stored hidden flag at index 2. Index 1 shows that the first, visible
        // PHOTO_ALBUM entry won over the later hidden duplicate.
        assertEquals(Boolean.FALSE, order.get(2).displayStatus);
        assertEquals(Boolean.TRUE, order.get(1).displayStatus);
        // The normalised list is written back, so the stored JSON now holds the same types.
        assertEquals(types(order), types(read(GalleryPreferences.HomePage.getCustomOrderList())));

        // This default order differs from the normalised order above, so a fallback can't match
        // that result by chance.
        List<MultiItemType> defaults = Arrays.asList(MultiItemType.STICKY, MultiItemType.PEOPLE_AND_PETS,
                MultiItemType.PHOTO_ALBUM, MultiItemType.JOURNEY, MultiItemType.TIME, MultiItemType.CREATION,
                MultiItemType.MORE);
        // An unclosed JSON array cannot be parsed, and the manager must give the defaults rather
        // than throw.
        GalleryPreferences.HomePage.setCustomOrderList("[not json");
        assertEquals(defaults, types(read(ItemTypeSortManager.getCustomOrderBackup())));

        GalleryPreferences.HomePage.setCustomOrderList(null);
        // The legacy value is a comma-separated string written straight into the gallery
        // preference file under HomePage_customOrder. It names only two sections, so the manager
        // returns the defaults.
        GalleryApp.sGetAndroidContext().getSharedPreferences(BaseGalleryPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("HomePage_customOrder", "PHOTO_ALBUM,TIME").commit();
        assertEquals(defaults, types(read(ItemTypeSortManager.getCustomOrderBackup())));
    }

    @Test
    public void theSectionsFollowANewlyKeptOrderAndItsHiddenSectionsGo() {
        ItemTypeSortManager.setCustomOrderList(Arrays.asList(
                new CustomOrderItem(MultiItemType.STICKY, true),
                new CustomOrderItem(MultiItemType.PHOTO_ALBUM, true),
                new CustomOrderItem(MultiItemType.TIME, true),
                new CustomOrderItem(MultiItemType.PEOPLE_AND_PETS, true),
                new CustomOrderItem(MultiItemType.JOURNEY, true),
                new CustomOrderItem(MultiItemType.CREATION, true),
                new CustomOrderItem(MultiItemType.MORE, true)));
        // getItemTypes on INSTANCE already reflects the order just kept, with no reload step in
        // between.
        List<MultiItemType> before = ItemTypeSortManager.INSTANCE.getItemTypes();
        assertTrue(before.indexOf(MultiItemType.PHOTO_ALBUM) < before.indexOf(MultiItemType.TIME));
        assertTrue(before.contains(MultiItemType.MORE));

        // The order dialog keeps the time section above the albums and hides "more".
        ItemTypeSortManager.setCustomOrderList(Arrays.asList(
                new CustomOrderItem(MultiItemType.STICKY, true),
                new CustomOrderItem(MultiItemType.TIME, true),
                new CustomOrderItem(MultiItemType.PHOTO_ALBUM, true),
                new CustomOrderItem(MultiItemType.PEOPLE_AND_PETS, true),
                new CustomOrderItem(MultiItemType.JOURNEY, true),
                new CustomOrderItem(MultiItemType.CREATION, true),
                new CustomOrderItem(MultiItemType.MORE, false)));
        List<MultiItemType> after = ItemTypeSortManager.INSTANCE.getItemTypes();
        // TODAY_OF_YEAR and CARD_LICENSE_HINT are not in the kept order, yet they lead the live
        // list.
        assertEquals(Arrays.asList(MultiItemType.TODAY_OF_YEAR, MultiItemType.CARD_LICENSE_HINT), after.subList(0, 2));
        assertTrue(after.indexOf(MultiItemType.TIME) < after.indexOf(MultiItemType.PHOTO_ALBUM));
        // A hidden section is left out of the live list entirely.
        assertFalse(after.contains(MultiItemType.MORE));
    }

    private static List<CustomOrderItem> read(String json) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // CustomOrderItem objects rather than maps.
        return GSON.fromJson(json, new TypeToken<List<CustomOrderItem>>() {}.getType());
    }

    /**
     * Reduces items to their types, so order comparisons ignore display flags.
     */
    private static List<MultiItemType> types(List<CustomOrderItem> items) {
        List<MultiItemType> types = new ArrayList<>();
        for (CustomOrderItem item : items) {
            types.add(item.itemType);
        }
        return types;
    }
}
