/*
 * Gates reverse geocoding behind a location authorization check and exposes it through one lazily
 * built shared instance. Global builds skip the gate, the SDK download and the refresh; other
 * builds read authorization from preferences. checkToRefreshLocationGeo clears stored locations
 * and starts regenerating them at most once, guarded by a persisted flag.
 */
package com.miui.gallery.data;

import android.location.Address;
import android.util.Pair;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.library.LibraryManager;
import com.miui.gallery.map.location.GalleryGeoClientImpl;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collections;
import java.util.List;

public class GalleryGeoClientManager {
    private static final String TAG = "GalleryGeoClientManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile GalleryGeoClientManager S_INSTANCE;
    public final IGalleryGeoClient mGalleryGeoClient;

    public GalleryGeoClientManager() {
        mGalleryGeoClient = new GalleryGeoClientImpl();
    }

    public static GalleryGeoClientManager getInstance() {
        if (S_INSTANCE == null) {
            synchronized (GalleryGeoClientManager.class) {
                if (S_INSTANCE == null) {
                    S_INSTANCE = new GalleryGeoClientManager();
                }
            }
        }
        return S_INSTANCE;
    }

    public boolean isLocationGeoAuthorized() {
        if (BuildUtil.isGlobal()) {
            return true;
        }
        return GalleryPreferences.LocationMapGeoPref.isLocationGeoAuthorized();
    }

    public boolean ignoreLocationGeoAuthorizeCheck() {
        // True on global builds or when the stored preference says a disagreement may be ignored.
        return BuildUtil.isGlobal() || GalleryPreferences.LocationMapGeoPref.isLocationGeoAuthorizedDisagreeIgnore();
    }

    public void ensureLocationGeoSdkStatus() {
        if (BuildUtil.isGlobal()) {
            return;
        }
        LibraryManager.getInstance().downloadMapAlgorithm();
    }

    public void checkToRefreshLocationGeo() {
        if (BuildUtil.isGlobal()) {
            DefaultLogger.i(TAG, " checkToRefreshLocationGeo -> global rom no need refresh");
            return;
        }
        if (GalleryPreferences.LocationMapGeoPref.isLocationGeoForceRefreshed()) {
            DefaultLogger.i(TAG, "checkToRefreshLocationGeo -> location geo force refreshed, no need refresh");
            return;
        }
        DefaultLogger.i(TAG, "checkToRefreshLocationGeo -> force refresh");
        // The updateFlag preference is true only while clearLocation runs and is reset to false
        // right after.
        PreferenceHelper.putBoolean("updateFlag", true);
        LocationGenerator.Companion.getInstance().clearLocation();
        PreferenceHelper.putBoolean("updateFlag", false);
        // The done flag is saved before the async regeneration starts, so later calls return early
        // even if that regeneration has not finished.
        GalleryPreferences.LocationMapGeoPref.setLocationGeoForceRefreshed();
        LocationGenerator.Companion.getInstance().generateAsync(GalleryApp.sGetAndroidContext());
    }

    public Address parseAddressFromLatLng(double latitude, double longitude) {
        if (isLocationGeoAuthorized()) {
            return mGalleryGeoClient.parseFromLatLng(latitude, longitude);
        }
        // When unauthorized the lookup is skipped and null is returned.
        DefaultLogger.i(TAG, "parseAddressFromLatLng -> location geo not authorized");
        return null;
    }

    public List<Address> batchParseAddressFromLatLngList(List<Pair<Double, Double>> latLngList) {
        if (isLocationGeoAuthorized()) {
            return mGalleryGeoClient.batchParseFromLatLngList(latLngList);
        }
        // An unauthorized batch returns an empty list, not one null per input, so its size does
        // not match the input list.
        DefaultLogger.i(TAG, "batchParseAddressFromLatLngList -> location geo not authorized");
        return Collections.emptyList();
    }
}
