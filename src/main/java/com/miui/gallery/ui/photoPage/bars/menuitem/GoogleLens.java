package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.content.Intent;
import android.net.Uri;

import com.miui.gallery.GalleryApp;

/**
 * The photo page's lens item (looking the photo up with Google Lens). Written from its caller (the item type
 * filter), which asks how the lens is called: with a uri of the photo that the lens app reads, where an app of
 * the device takes the lens's view intent.
 */
public class GoogleLens {
    static final Uri LENS_URI = Uri.parse("googleapp://lens");

    private GoogleLens() {
    }

    /** Whether the lens is called by the uri of the photo (an app of the device takes the lens's uri). */
    public static boolean isCallGoogleLensByUri() {
        Intent intent = new Intent(Intent.ACTION_VIEW, LENS_URI);
        return intent.resolveActivity(GalleryApp.sGetAndroidContext().getPackageManager()) != null;
    }
}
