package com.miui.gallery.util.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.cloud.baby.BabyInfo;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.provider.deprecated.ThumbnailInfo;
import com.miui.gallery.util.BabyInfoUtils;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.concurrent.ThreadManager;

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

    /**
     * Makes the baby album (a local album named after the baby) for the person and saves the baby info, the
     * person and the cover face in it; the settings screen then closes with the new album's local id. A name that
     * an album has already leaves the screen open with a message. Runs off the main thread.
     *
     * @return the new album's local id, negative when it was not made
     */
    public static long createBabyAlbumAndSaveBabyInfo(String nickName, BabyInfo babyInfo,
            NormalPeopleFaceMediaSet mediaSet, Activity activity, String coverFaceServerId) {
        Bundle result = CloudUtils.create(activity, nickName);
        long albumId = result.getLong("id", -1L);
        if (albumId < 0) {
            ThreadManager.runOnMainThread(() -> ToastUtils.makeText(activity,
                    activity.getString(R.string.album_already_exists_msg, nickName)));
            return albumId;
        }
        ThumbnailInfo thumbnailInfo = new ThumbnailInfo(albumId, false, null);
        if (!TextUtils.isEmpty(coverFaceServerId)) {
            thumbnailInfo.setFaceId(coverFaceServerId);
        }
        BabyInfoUtils.Companion.saveInfo2Db(babyInfo, mediaSet.getServerId(), mediaSet.getBucketId(),
                String.valueOf(albumId), thumbnailInfo);
        ThreadManager.runOnMainThread(() -> {
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra(GalleryIntent.EXTRA_BABY_BABY_ALBUM_LOCAL_ID, albumId));
            activity.finish();
        });
        return albumId;
    }
}
