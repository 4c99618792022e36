/*
 * Gallery UI helpers: opening the share-info screen that matches a cloud album's type, and showing
 * toasts. Numeric error codes are mapped to string resources, and every toast goes through the
 * application's toast method.
 */
package com.miui.gallery.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.cloud.CloudMediaSet;
import com.miui.gallery.cloud.CloudSharerMediaSet;
import com.miui.gallery.cloud.NetworkUtils;
import com.miui.gallery.cloud.ShareAlbumOwnerActivity;
import com.miui.gallery.cloud.ShareAlbumSharerActivity;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.Path;

public class UIHelper {
    public static void showAlbumShareInfo(Activity activity, Path path, int requestId) {
        if (path == null) {
            Log.e("UIHelper", "path is empty");
            return;
        }
        // An inactive network only shows a warning toast; the method still goes on to open the
        // share screen.
        if (!NetworkUtils.isActive(activity)) {
            Toast.makeText(activity, 2131362488, Toast.LENGTH_SHORT).show();
        }

        Intent intent = null;
        // The album type picks the screen: CloudMediaSet opens the owner view, CloudSharerMediaSet
        // opens the sharer view, and any other object, or null, opens nothing.
        MediaObject mediaObject = path.getObject();
        if (mediaObject instanceof CloudMediaSet) {
            intent = new Intent(activity, ShareAlbumOwnerActivity.class);
            intent.putExtra("path", path.toString());
        } else if (mediaObject instanceof CloudSharerMediaSet) {
            intent = new Intent(activity, ShareAlbumSharerActivity.class);
            intent.putExtra("path", path.toString());
        }
        if (intent != null) {
            try {
                // The result returns to the caller's onActivityResult with requestId. A missing
                // activity is ignored without a message.
                activity.startActivityForResult(intent, requestId);
            } catch (ActivityNotFoundException e) {
                //do nothing
            }
        }
    }

    /**
     * Maps an error code to a message resource and uses the default resource for any code not
     * listed; -10 and 0 map to the same message.
     */
    public static void toastError(int error) {
        int resource = 2131362608;
        switch (error) {
            case -112:
                resource = 2131362647;
                break;
            case -111:
                resource = 2131362651;
                break;
            case -10:
                resource = 2131362609;
                break;
            case -9:
                resource = 2131362648;
                break;
            case -4:
                resource = 2131362653;
                break;
            case 0:
                resource = 2131362609;
                break;
            case 50012:
                resource = 2131362649;
                break;
            case 50019:
                resource = 2131362650;
                break;
            case 50030:
                resource = 2131362652;
                break;
        }

        toast(resource);
    }

    /**
     * Resolves the resource through the application context, so no Activity is needed.
     */
    public static void toast(int stringResource) {
        toast(GalleryAppImpl.sGetAndroidContext().getString(stringResource));
    }

    public static void toast(CharSequence text) {
        GalleryAppImpl.toast(text);
    }
}
