/*
 * Turns coordinates into addresses with the platform Geocoder; the batch method runs the
 * single-point lookup on each pair in turn.
 */
package com.miui.gallery.data;

import android.location.Address;
import android.location.Geocoder;
import android.util.Pair;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryDefaultGeoClientImpl implements IGalleryGeoClient {
    private static final String TAG = "GalleryDefaultGeoClientImpl";

    public final Geocoder mGeocoder = new Geocoder(GalleryApp.sGetAndroidContext());

    @Override
    public Address parseFromLatLng(double latitude, double longitude) {
        try {
            // Asks for one match only; the first is returned.
            List<Address> addressList = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (BaseMiscUtil.isValid(addressList)) {
                return addressList.get(0);
            }
        } catch (IOException e) {
            // Failures are logged and end in null, like finding no address.
            DefaultLogger.w(TAG, "parseFromLatLng failed", e);
        }
        return null;
    }

    @Override
    public List<Address> batchParseFromLatLngList(List<Pair<Double, Double>> latLngList) {
        if (!BaseMiscUtil.isValid(latLngList)) {
            return Collections.emptyList();
        }

        List<Address> addressList = new ArrayList<>();
        for (Pair<Double, Double> item : latLngList) {
            Double latitude = item.first;
            Double longitude = item.second;
            // A pair missing a coordinate adds null instead of being skipped, keeping output index
            // equal to input index: three pairs with the middle one incomplete give [address,
            // null, address].
            if (latitude == null || longitude == null) {
                addressList.add(null);
                continue;
            }

            addressList.add(parseFromLatLng(latitude, longitude));
        }
        return addressList;
    }
}
