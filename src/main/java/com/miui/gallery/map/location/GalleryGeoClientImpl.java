package com.miui.gallery.map.location;

import com.miui.gallery.data.GalleryDefaultGeoClientImpl;

/**
 * The map's reverse geocoder that GalleryGeoClientManager asks for place names. The map SDK is not in this
 * build, so its lookups go to the platform Geocoder as the default client does them.
 */
public class GalleryGeoClientImpl extends GalleryDefaultGeoClientImpl {
}
