/*
 * Drives a storage browser header made of three parts: a breadcrumb of the current folder, an
 * arrow that opens a dropdown list of storage devices, and a shadow mask behind that list. The
 * StorageProvider supplies the device list and receives each folder switch, whether it comes from
 * a breadcrumb card or a dropdown entry. showDropdownNavigation keeps the dropdown, the mask and
 * the breadcrumb's clickability in step. The dropdown's visibility is the state that back
 * handling, menu preparation and list refreshes read. The host calls updateDropdrownNavigationList
 * when devices change, so that the arrow and an open list match the device count.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.SmbFileHelper;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.DiskDevice;

import java.util.List;

public class Navigation implements View.OnClickListener, PathGallery.OnPathItemClickListener {
    /**
     * Last path passed to setPath; clicks on a card whose path equals it are ignored.
     */
    private String mCurrentPath;
    private final View mDropdownNavigation;
    private final ImageView mNavigationBarUpDownArrow;
    private final PathGallery mPathGallery;
    private final StorageProvider mStorageProvider;
    private final View mMaskShadow;

    public interface StorageProvider {
        List<DiskDevice> providerGetDeviceList();

        void providerOnSwitchFolder(String path);
    }

    public Navigation(StorageProvider storageProvider, ViewGroup container) {
        this.mStorageProvider = storageProvider;
        this.mPathGallery = (PathGallery) container.findViewById(R.id.nagivation_bar);
        this.mPathGallery.setPathItemClickListener(this);
        this.mNavigationBarUpDownArrow = (ImageView) container.findViewById(R.id.navigation_bar_up_down_arrow);
        this.mNavigationBarUpDownArrow.setOnClickListener(this);
        this.mDropdownNavigation = container.findViewById(R.id.dropdown_navigation);
        this.mMaskShadow = container.findViewById(R.id.mask_shadow);
        this.mMaskShadow.setOnClickListener(this);
    }

    private Context getContext() {
        return GalleryAppImpl.sGetAndroidContext();
    }

    private void showDropdownNavigation(boolean show) {
        // While the dropdown is open the breadcrumb stops taking clicks.
        this.mPathGallery.setClickable(!show);
        this.mDropdownNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mMaskShadow.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPath(String path) {
        this.mCurrentPath = path;
        // The breadcrumb changes only when some device holds the path. Otherwise the old
        // breadcrumb stays, even though mCurrentPath already holds the new path.
        DiskDevice device = DiskDevice.getDeviceByFilePath(this.mStorageProvider.providerGetDeviceList(), path);
        if (device != null) {
            this.mPathGallery.setPath(path, device);
        }
    }

    /**
     * Returns false when closing an open dropdown consumed the press, and true when the caller
     * should handle back itself.
     */
    public boolean onBackPressed() {
        boolean result = true;
        if (this.mDropdownNavigation.getVisibility() == View.VISIBLE) {
            showDropdownNavigation(false);
            result = false;
        }
        return result;
    }

    /**
     * Menu items are suppressed while the dropdown is open.
     */
    public boolean onPrepareOptionsMenu() {
        return this.mDropdownNavigation.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onPathItemClick(String path) {
        // Clicking the card of the folder already shown triggers no switch.
        if (!path.equals(this.mCurrentPath)) {
            this.mStorageProvider.providerOnSwitchFolder(path);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_bar_up_down_arrow:
                onNavigationBarUpDownArrowClick();
                return;
            case R.id.mask_shadow:
                showDropdownNavigation(false);
                return;
            default:
                return;
        }
    }

    protected void onNavigationBarUpDownArrowClick() {
        if (this.mDropdownNavigation.getVisibility() == View.VISIBLE) {
            showDropdownNavigation(false);
        } else {
            setupDropdownNavigationList();
        }
    }

    /**
     * The list is rebuilt from scratch on each call, so repeated opens never duplicate entries; it
     * is then shown together with the mask.
     */
    private void setupDropdownNavigationList() {
        List<DiskDevice> divices = this.mStorageProvider.providerGetDeviceList();
        LinearLayout dropdownList = (LinearLayout) this.mDropdownNavigation.findViewById(R.id.dropdown_list);
        dropdownList.removeAllViews();
        for (DiskDevice volume : divices) {
            dropdownList.addView(createStorageVolumeItem(volume.getPath(), volume.getDescription()));
        }
        showDropdownNavigation(true);
    }

    public void updateDropdrownNavigationList() {
        // With zero or one device there is nothing to pick, so the dropdown is closed and the
        // arrow hidden. With more devices, an open list is rebuilt to reflect the current ones, or
        // else the arrow is made visible again.
        if (this.mStorageProvider.providerGetDeviceList().size() <= 1) {
            showDropdownNavigation(false);
            this.mNavigationBarUpDownArrow.setVisibility(View.GONE);
        } else if (this.mDropdownNavigation.getVisibility() == View.VISIBLE) {
            setupDropdownNavigationList();
        } else if (this.mNavigationBarUpDownArrow.getVisibility() != View.VISIBLE) {
            this.mNavigationBarUpDownArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Network paths get their icon without any text match. Other volumes are matched by display
     * text against localized description strings, and a description matching none of them falls
     * through to the last icon.
     */
    private int getStorageVolumeIconByDescription(boolean isNetwork, String description) {
        int iconId;
        if (isNetwork) {
            iconId = R.drawable.dropdown_navigation_icon_network;
        } else if (description.equals(getContext().getString(R.string.gallery_storage_volume_description_internal)) || description.equals(getContext().getString(R.string.gallery_storage_volume_description_internal_for_kitkat))) {
            iconId = R.drawable.dropdown_navigation_icon_phone;
        } else if (description.equals(getContext().getString(R.string.gallery_storage_volume_description_sdcard))) {
            iconId = R.drawable.dropdown_navigation_icon_sdcard;
        } else if (description.equals(getContext().getString(R.string.gallery_storage_volume_description_usb)) || description.equals(getContext().getString(R.string.gallery_storage_volume_description_usb_for_kitkat))) {
            iconId = R.drawable.dropdown_navigation_icon_usb;
        } else {
            iconId = R.drawable.dropdown_navigation_icon_upan;
        }
        return iconId;
    }

    /**
     * Builds one dropdown row: the label is the device description, the icon follows from that
     * description or from the path being a network one, and the root path is kept as the row's tag
     * for the click handler.
     */
    private View createStorageVolumeItem(String path, String displayName) {
        View listItem = LayoutInflater.from(getContext()).inflate(R.layout.storage_volume_list_item, null);
        ((TextView) listItem.findViewById(R.id.volumn_label)).setText(displayName);
        ImageView volumeIcon = (ImageView) listItem.findViewById(R.id.volumn_icon);
        int iconId = getStorageVolumeIconByDescription(SmbFileHelper.isSmbFile(path), displayName);
        if (iconId > 0) {
            volumeIcon.setImageResource(iconId);
        } else {
            Log.e("Navigation", "iconId is not greater than zero");
        }
        listItem.setTag(path);
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first makes the breadcrumb clickable again before the provider switches
                // to the device root.
                Navigation.this.showDropdownNavigation(false);
                String deviceRootPath = (String) v.getTag();
                Navigation.this.mStorageProvider.providerOnSwitchFolder(deviceRootPath);
            }
        });
        return listItem;
    }
}
