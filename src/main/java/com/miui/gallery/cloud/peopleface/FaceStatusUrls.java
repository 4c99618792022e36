/*
 * Holds the face status, progress, switch and picture-time endpoint URLs, resolved from
 * HostManager once when the class is initialized; the helper uses the first three.
 */
package com.miui.gallery.cloud.peopleface;

import com.miui.gallery.cloud.HostManager;

public class FaceStatusUrls {
    final static String URL_FACE_STATUS = HostManager.FaceStatus.getFaceStatusUrl();
    final static String URL_FACE_PROGRESS = HostManager.FaceStatus.getFaceProgressUrl();
    final static String URL_FACE_FEATURE_SWITCH = HostManager.FaceStatus.getFaceSwitchUrl();
    final static String URL_CALCULATE_PICTURES_TIME = HostManager.FaceStatus.getFacePicTimeUrl();
}
