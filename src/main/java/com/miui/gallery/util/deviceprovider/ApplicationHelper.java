package com.miui.gallery.util.deviceprovider;

/**
 * Hands out the device providers. The static getters ask one helper instance for the provider of
 * the device variant; the phone variant (PhoneApplicationHelper's providers) is the one that this
 * build holds, so the helper itself answers with the phone providers. A variant overrides the
 * *Internal methods.
 */
public class ApplicationHelper {
    private static ApplicationHelper sInstance;

    private static synchronized ApplicationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationHelper();
        }
        return sInstance;
    }

    public static IntentProviderInterface getIntentProvider() {
        return getInstance().getIntentProviderInternal();
    }

    public static ActionModeProviderInterface getActionModeProvider() {
        return getInstance().getActionModeProviderInternal();
    }

    public static boolean isTimeLineFeatureOpen() {
        return getInstance().isTimeLineFeatureOpenInternal();
    }

    /** The phone keeps baby albums. */
    public static boolean isBabyAlbumFeatureOpen() {
        return getInstance().isBabyAlbumFeatureOpenInternal();
    }

    /** The phone keeps the story cards. */
    public static boolean isStoryAlbumFeatureOpen() {
        return getInstance().isStoryAlbumFeatureOpenInternal();
    }

    /** True on the big-screen variant; the phone is not one. */
    public static boolean isBig() {
        return getInstance().isBigInternal();
    }

    /** Whether the space slim (originals of backed-up photos replaced by thumbnails) is offered: on the phone. */
    public static boolean isSlimFeatureOpen() {
        return getInstance().isSlimFeatureOpenInternal();
    }

    /** Whether the cloud guide may offer the space slim (its notification): on the phone. */
    public static boolean isGuideOpenSlim() {
        return getInstance().isGuideOpenSlimInternal();
    }

    /** Whether the shared albums (their sync, downloads and pages) are offered: on the phone. */
    public static boolean supportShare() {
        return getInstance().supportShareInternal();
    }

    /** Whether a content wrapper takes horizontal gestures from its children: not on the phone. */
    public static boolean needInterceptTouchEvent() {
        return getInstance().needInterceptTouchEventInternal();
    }

    protected boolean needInterceptTouchEventInternal() {
        return false;
    }

    protected boolean supportShareInternal() {
        return true;
    }

    protected boolean isSlimFeatureOpenInternal() {
        return true;
    }

    protected boolean isGuideOpenSlimInternal() {
        return true;
    }

    protected IntentProviderInterface getIntentProviderInternal() {
        return new PhoneIntentProvider();
    }

    protected ActionModeProviderInterface getActionModeProviderInternal() {
        return new PhoneActionModeProvider();
    }

    protected boolean isTimeLineFeatureOpenInternal() {
        return false;
    }

    protected boolean isBabyAlbumFeatureOpenInternal() {
        return true;
    }

    protected boolean isStoryAlbumFeatureOpenInternal() {
        return true;
    }

    protected boolean isBigInternal() {
        return false;
    }
}
