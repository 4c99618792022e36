/*
 * Contract for turning coordinates into addresses, one point at a time or as a list of pairs.
 */
package com.miui.gallery.data;

import android.location.Address;
import android.util.Pair;

import java.util.List;

public interface IGalleryGeoClient {
    Address parseFromLatLng(double latitude, double longitude);

    List<Address> batchParseFromLatLngList(List<Pair<Double, Double>> latLngList);
}
