package com.miui.gallery.cloud.peopleface;

import com.miui.gallery.assistant.manager.AlgoProgressManager;

/**
 * Whether the people album is made on the device: faces are found and clustered by the gallery's
 * own face analysis (AlgoProgressManager.isGalleryFaceSupport), not taken from the cloud. Pets are
 * found by the same analysis (faces of type PET); no file gives them a switch of their own.
 */
public class FaceAlbumUtil {

    public static boolean isLocalPeopleIsEnable() {
        return AlgoProgressManager.isGalleryFaceSupport();
    }

    public static boolean isLocalPetEnable() {
        return isLocalPeopleIsEnable();
    }
}
