/*
 * Defines shared string constants for intent actions, intent extra keys and one result data key;
 * the class has no state or methods.
 */
package com.miui.gallery.util;

public class GalleryActions {

    public static final String ACTION_RESUME_SYNC = "com.miui.gallery.RESUME_SYNC";
    public static final String ACTION_EMAIL_PICKER = "com.miui.gallery.intent.action.EMAIL_PICKER";
    public static final String ACTION_SEND_BABY_ALBUM_INVITATION_SMS = "com.miui.gallery.SEND_BABY_ALBUM_INVITATION_SMS";
    public static final String ACTION_VIEW_HYBRID = "com.miui.gallery.action.VIEW_WEB";
    public static final String ACTION_VIEW_HYBRID_LOGIN = "com.miui.gallery.action.VIEW_WEB_LOGIN";
    /**
     * Unlike the others, this action sits in the camera's namespace rather than the gallery's.
     */
    public static final String ACTION_CAMERA_REVIEW = "com.android.camera.action.REVIEW";
    public static final String ACTION_CLOUD_ALBUM_VIEW = "com.miui.gallery.intent.action.CLOUD_ALBUM_VIEW";
    /**
     * Intent actions are matched as exact strings, so any sender or filter must use this value
     * exactly as spelled.
     */
    public static final String ACTION_OPEN_INVIATAION = "com.miui.gallery.intent.action.OPEN_INVIATAION";

    /**
     * The extra keys are short names, not namespaced like the actions.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_ERROR = "error_code";
    public static final String CONNECTIVITY_ACTION_IMMEDIATE_ALIAS = "android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE";
    public static final String DATA_EMAIL_LIST = "EMAIL_PICKER_RESULT";
}
