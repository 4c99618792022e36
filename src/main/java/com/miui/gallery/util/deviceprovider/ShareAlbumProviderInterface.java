/*
 * Declares how a device builds add-sharer dialog items, maps share types, and shares by SMS.
 */
package com.miui.gallery.util.deviceprovider;

import android.app.Activity;
import android.content.Context;

public interface ShareAlbumProviderInterface {
    String[] getAddSharerDialogItems(Context context);

    int getCheckedAddSharerType(int shareType);

    void shareBySms(String msg, Activity activity);
}
