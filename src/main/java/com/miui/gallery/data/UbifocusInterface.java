package com.miui.gallery.data;

/**
 * A refocusable (ubifocus) photo: a group of shots of one scene at several focus distances, of which one is shown.
 * State 0 is ready, 1 still being processed, 2 failed; a photo that is not a valid group shows its state instead of
 * refocusing.
 */
public interface UbifocusInterface {
    /** Shows the shot that is sharpest at the point (fractions of the width and height); false if none changed. */
    boolean refocus(float focusX, float focusY);

    /** Keeps the shown shot's index as the photo's focus, from the server's record when asked. */
    void persistentFocusIndex(boolean updateFromServer);

    boolean isValidUbifocus();

    int getUbifocusState();

    boolean isRefocusAllowed();
}
