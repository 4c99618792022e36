package com.miui.gallery.ui.photoPage;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * One of the photo page's managers: it follows the page's lifecycle and gives the page a controller of its work.
 * Written from its callers (PhotoPageOrientationManagerWhenPicker).
 */
public interface IPhotoPageManager {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onConfigurationChanged(Configuration configuration);

    IPhotoPageManagerController getManagerController();

    /** What a manager tells the page. */
    interface IPhotoPageManagerCallback {
    }

    /** What the page asks of a manager. */
    interface IPhotoPageManagerController {
    }
}
