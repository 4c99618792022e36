/*
 * Extends UbifocusInterface with sub images as DBImage entries and two status checks.
 */
package com.miui.gallery.data;

import java.util.List;

public interface CloudUbifocusInterface extends UbifocusInterface {
    List<DBImage> getSubUbiImages();

    boolean isAllSynced();

    boolean recordNotCompleted();
}
