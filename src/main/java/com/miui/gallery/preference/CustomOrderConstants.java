package com.miui.gallery.preference;

import com.miui.gallery.model.CustomOrderItem;
import com.miui.gallery.ui.featured.type.MultiItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured page's sections that the user can order and switch off. TODAY_OF_YEAR and
 * CARD_LICENSE_HINT always lead the page and are not part of the custom order; STICKY comes first
 * and MORE last by default, every section shown.
 */
public class CustomOrderConstants {
    private static final MultiItemType[] DEFAULT_ORDER = {
            MultiItemType.STICKY,
            MultiItemType.PEOPLE_AND_PETS,
            MultiItemType.PHOTO_ALBUM,
            MultiItemType.JOURNEY,
            MultiItemType.TIME,
            MultiItemType.CREATION,
            MultiItemType.MORE
    };

    public static int getCustomOrderCount() {
        return DEFAULT_ORDER.length;
    }

    public static List<CustomOrderItem> getDefaultCustomOrderList() {
        List<CustomOrderItem> list = new ArrayList<>(DEFAULT_ORDER.length);
        for (MultiItemType type : DEFAULT_ORDER) {
            list.add(new CustomOrderItem(type, true));
        }
        return list;
    }
}
