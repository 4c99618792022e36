/*
 * Holds a media path with its latitude, longitude and a millisecond date.
 */
package com.miui.gallery.data;

class SmallItem {
    Path path;
    double lat;
    double lng;
    long dateInMs;
}
