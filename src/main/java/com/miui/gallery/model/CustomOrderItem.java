/*
 * Holds one home-page card's type and whether that card is switched on, and maps the type to
 * localized strings for the drag hint and for the talkback description of the card's view.
 * Equality and hashing use both fields together, so two items match only when type and status both
 * match. deepCopy yields a separate item with the same values, so a caller can change the copy's
 * status without touching the original.
 */
package com.miui.gallery.model;

import com.miui.gallery.R;
import com.miui.gallery.ui.featured.type.MultiItemType;
import com.miui.gallery.util.ResourceUtils;

import java.util.Objects;

public class CustomOrderItem implements Cloneable {
    // itemType ： 卡片类型
    public MultiItemType itemType;
    // displayStatus: 卡片开启状态 true-开启  false-关闭
    public Boolean displayStatus;

    public CustomOrderItem(MultiItemType type, Boolean status) {
        itemType = type;
        displayStatus = status;
    }

    public MultiItemType getItemType() {
        return itemType;
    }

    public Boolean getDisplayStatus() {
        return displayStatus;
    }

    /**
     * Accepts null; equals and hashCode treat a null status as its own distinct value.
     */
    public void setDisplayStatus(Boolean status) {
        displayStatus = status;
    }

    /**
     * Each listed card type maps to its own drag-hint string resource, read through ResourceUtils.
     * Types not listed fall through to an empty string. A null itemType makes the switch throw
     * NullPointerException.
     */
    public String getDragDescription() {
        switch (itemType) {
            case STICKY:
                return ResourceUtils.getString(R.string.home_page_custom_drag_description_sticky);
            case PEOPLE_AND_PETS:
                return ResourceUtils.getString(R.string.home_page_custom_drag_description_people);
            case PHOTO_ALBUM:
                return ResourceUtils.getString(R.string.home_page_custom_drag_description_album);
            case JOURNEY:
                return ResourceUtils.getString(R.string.home_page_custom_drag_description_journey);
            case TIME:
                return ResourceUtils.getString(R.string.home_page_custom_drag_description_time);
            case CREATION:
                return ResourceUtils.getString(R.string.home_page_custom_drag_description_creation);
            case MORE:
                return ResourceUtils.getString(R.string.home_page_custom_drag_description_more);
            default:
                return "";
        }
    }

    /**
     * Uses the same case-by-case mapping as getDragDescription, but to the talkback strings, so a
     * new card type needs a case added in both switches.
     */
    public String getRootViewDescription() {
        switch (itemType) {
            case STICKY:
                return ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_sticky);
            case PEOPLE_AND_PETS:
                return ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_people);
            case PHOTO_ALBUM:
                return ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_album);
            case JOURNEY:
                return ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_journey);
            case TIME:
                return ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_time);
            case CREATION:
                return ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_creation);
            case MORE:
                return ResourceUtils.getString(R.string.home_page_custom_drag_item_talkback_more);
            default:
                return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CustomOrderItem that = (CustomOrderItem) o;
        // Comparing itemType by reference is enough because its values are enum constants;
        // Objects.equals lets a null displayStatus match only another null.
        return itemType == that.itemType && Objects.equals(displayStatus, that.displayStatus);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so equal items always produce the
        // same hash.
        return Objects.hash(itemType, displayStatus);
    }

    /**
     * Both fields hold immutable values, an enum constant and a Boolean, so copying the references
     * gives an item whose later setDisplayStatus calls leave this one unchanged.
     */
    public CustomOrderItem deepCopy() {
        return new CustomOrderItem(this.itemType, this.displayStatus);
    }

    @Override
    public String toString() {
        return "CustomOrderItem{" +
                "itemType=" + itemType +
                ", displayStatus=" + displayStatus +
                '}';
    }
}
