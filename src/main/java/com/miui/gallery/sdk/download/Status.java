/*
 * Status codes carried by download items; the origin executor renumbers them before persisting.
 */
package com.miui.gallery.sdk.download;

interface Status {
    int STATUS_NORMAL = 0;
    int STATUS_CANCELLED = 1;
    int STATUS_INTERRUPT = 2;
    int STATUS_SUCCESS = 3;
}
