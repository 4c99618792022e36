package com.miui.gallery.util.baby;

import android.app.Activity;
import android.content.Intent;

import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;

/**
 * Makes a baby album from a person's face album: opens the baby album settings in create mode with the person's
 * album (local id, server id, cluster id, name) and the face that becomes the cover; the settings screen asks for
 * the baby's name and birthday and creates the album. Written from its callers.
 */
public class FindFace2CreateBabyAlbum {

    private static final String BABY_ALBUM_SETTING_ACTIVITY =
            "com.miui.gallery.activity.facebaby.BabyAlbumSettingActivity";

    private FindFace2CreateBabyAlbum() {
    }

    public static void gotoFillBabyAlbumInfo(Activity activity, NormalPeopleFaceMediaSet mediaSet,
            String coverFaceServerId) {
        if (activity == null || mediaSet == null) {
            return;
        }
        // The settings screen is named by class name: it comes into the build with the baby album screens.
        Intent intent = new Intent().setClassName(activity, BABY_ALBUM_SETTING_ACTIVITY);
        intent.putExtra("faceAlbumLocalId", mediaSet.getBucketId());
        intent.putExtra("faceAlbumServerId", mediaSet.getServerId());
        intent.putExtra("faceAlbumClusterId", mediaSet.getGroupId());
        intent.putExtra("album_name", mediaSet.getName());
        intent.putExtra("name", mediaSet.getName());
        intent.putExtra("faceAlbumCoverFaceServerId", coverFaceServerId);
        activity.startActivity(intent);
    }
}
