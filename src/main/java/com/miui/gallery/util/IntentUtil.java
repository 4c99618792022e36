package com.miui.gallery.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import miuix.bottomsheet.BottomSheetModal;

/**
 * Starts the gallery's own pages and the system's and other apps' screens that the gallery hands over to.
 * Each goto/enter/start method builds the intent and starts it; the boolean ones answer whether a screen took it.
 */
public class IntentUtil {
    private static final String TAG = "IntentUtil";

    private static final String PACKAGE_GALLERY = "com.miui.gallery";

    /** How many items around the first checked one a system share hands to the share sheet as its preview list. */
    private static final int SHARE_PREVIEW_RANGE = 100;

    /** The largest count of images that the collage editor takes, when the media editor names no limit. */
    private static final int COLLAGE_MAX_IMAGE_SIZE = 6;

    /** The VIP page's source parameter when the caller names no place. */
    private static final String MICLOUD_VIP_SOURCE_DEFAULT = "gallery";

    /** Set when a bottom sheet that a page opened was dismissed; reset when the page goes away. */
    private static volatile boolean sIsBottomSheetDismissed;

    private IntentUtil() {
    }

    private static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            DefaultLogger.w(TAG, "start %s failed: %s", intent, e.getMessage());
            return false;
        }
    }

    /** The trash bin page; from names the caller for its tracking, view is the clicked view or null. */
    public static void gotoTrashBin(Context context, String from, View view) {
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_TRASH);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra("from", from);
        if (view != null) {
            jumpActivityAnimation(context, view, intent);
        } else {
            startActivity(context, intent);
        }
    }

    /**
     * An album's detail page; enterByCreate tells the page that the album was just made, view is the clicked view
     * or null.
     */
    public static void gotoAlbumDetailPage(Context context, Album album, Boolean enterByCreate, View view) {
        if (album == null) {
            return;
        }
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra("album_id", album.getAlbumId());
        intent.putExtra("album_name", album.getDisplayedAlbumName());
        intent.putExtra("album_server_id", album.getServerId());
        intent.putExtra("attributes", album.getAttributes());
        intent.putExtra("album_local_path", album.getLocalPath());
        intent.putExtra("album_unwriteable", album.isImmutable());
        intent.putExtra("other_share_album", album.isOtherShareAlbum());
        intent.putExtra("owner_share_album", album.isOwnerShareAlbum());
        intent.putExtra("enter_by_create", Boolean.TRUE.equals(enterByCreate));
        Bundle pageArgs = FragmentJumpUtil.createAlbumDetailArguments(context, album, 0,
                Boolean.TRUE.equals(enterByCreate));
        if (pageArgs != null) {
            intent.putExtras(pageArgs);
        }
        jumpActivityAnimation(context, view, intent);
    }

    /**
     * The intent of an album's detail page (as {@link #gotoAlbumDetailPage}), for a page that hands it on; fromType
     * names the page that opens it.
     */
    public static Intent createAlbumDetailJumpIntent(Context context, Album album, int fromType, boolean enterByCreate) {
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra("album_id", album.getAlbumId());
        intent.putExtra("album_name", album.getDisplayedAlbumName());
        intent.putExtra("album_server_id", album.getServerId());
        intent.putExtra("attributes", album.getAttributes());
        intent.putExtra("album_local_path", album.getLocalPath());
        intent.putExtra("album_unwriteable", album.isImmutable());
        intent.putExtra("other_share_album", album.isOtherShareAlbum());
        intent.putExtra("owner_share_album", album.isOwnerShareAlbum());
        intent.putExtra("enter_by_create", enterByCreate);
        intent.putExtra("extra_from_type", fromType);
        return intent;
    }

    /**
     * Takes the baby album's home screen shortcut (its id: the person's id, else the album's id) off the launcher.
     */
    public static void removeShortCutForBabyAlbumByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return;
        }
        List<String> ids = java.util.Collections.singletonList(name);
        androidx.core.content.pm.ShortcutManagerCompat.removeDynamicShortcuts(context, ids);
        androidx.core.content.pm.ShortcutManagerCompat.disableShortcuts(context, ids, null);
    }

    /** The gallery's settings page. */
    public static void enterGallerySetting(Context context) {
        Intent intent = new Intent(context, com.miui.gallery.activity.GallerySettingsActivity.class);
        startActivity(context, intent);
    }

    /** The system's page of this app's permissions. */
    public static void enterGalleryPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startActivity(context, intent);
    }

    /** The Google backup settings page, as a dialog when this page is one; split when the caller forces it. */
    public static void gotoGoogleBackupSettingActivity(Activity activity, boolean forceSplit) {
        startBackupPage(activity, com.miui.gallery.activity.GoogleBackupSettingsActivity.class, forceSplit);
    }

    /** The OneDrive backup page, as a dialog when this page is one; split when the caller forces it. */
    public static void gotoOneDriveBackupActivity(Activity activity, boolean forceSplit) {
        startBackupPage(activity, com.miui.gallery.activity.OneDriveBackupActivity.class, forceSplit);
    }

    private static void startBackupPage(Activity activity, Class<?> page, boolean forceSplit) {
        Intent intent = new Intent(activity, page);
        intent.putExtra("use_dialog", activity.getIntent().getBooleanExtra("use_dialog", false));
        if (forceSplit) {
            SplitUtils.addMiuiFlags(intent, 16);
        }
        startActivity(activity, intent);
    }

    /** The gallery's album access permission page. */
    public static void gotoAlbumPermissionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.miui.gallery.activity.PermissionSettingsActivity");
        startActivity(context, intent);
    }

    /** The system settings; false when no screen took it. */
    public static boolean gotoSettings(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_SETTINGS));
    }

    /** The camera, in still image mode. */
    public static void startCameraActivity(Context context) {
        startActivity(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    /** The security center's deep clean. */
    public static void gotoDeepClean(Context context) {
        Intent intent = new Intent("miui.intent.action.GARBAGE_CLEANUP");
        intent.putExtra("enter_homepage_way", PACKAGE_GALLERY);
        startActivity(context, intent);
    }

    /**
     * The bug report app, with the gallery as the reported app; content is the report's prefilled text, type 1
     * a problem and 2 a suggestion. False when no such app took it.
     */
    public static boolean gotoBugreport(Context context, String content, int type) {
        Intent intent = new Intent("miui.intent.action.BUGREPORT");
        intent.putExtra("packageName", PACKAGE_GALLERY);
        intent.putExtra("appTitle", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        intent.putExtra("feedbackType", type);
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra("content", content);
        }
        return startActivity(context, intent);
    }

    /** The account sync settings, where the gallery's sync switch is turned on. */
    public static void gotoTurnOnSyncSwitch(Context context) {
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[]{"com.miui.gallery.cloud.provider"});
        startActivity(context, intent);
    }

    /**
     * Asks the user to sign in to a Xiaomi account (the system's add-account screen for that account type); the
     * source tells the sign-in flow which gallery page guided the user there.
     */
    public static void guideToLoginXiaomiAccount(Context context, GalleryIntent.CloudGuideSource source) {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.xiaomi"});
        intent.putExtra(GalleryIntent.EXTRA_CLOUD_GUIDE_SOURCE, source);
        startActivity(context, intent);
    }

    /** The gallery's own sync settings page. */
    public static void gotoTurnOnSyncSwitchInner(Context context) {
        Intent intent = new Intent(GalleryIntent.ACTION_SYNC_SETTINGS);
        intent.setPackage(PACKAGE_GALLERY);
        startActivity(context, intent);
    }

    /** Whether the package is installed. */
    public static boolean checkAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app store's page of the package; autoDownload asks the store to install it at once. */
    public static Intent makeMarketIntent(String packageName, boolean autoDownload) {
        Uri.Builder builder = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", packageName)
                .appendQueryParameter("ref", PACKAGE_GALLERY);
        if (autoDownload) {
            builder.appendQueryParameter("startDownload", "true");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The source parameter of the cloud VIP page for the caller's place. */
    public static String getMiCloudVipPageSource(String place) {
        return TextUtils.isEmpty(place) ? MICLOUD_VIP_SOURCE_DEFAULT : place;
    }

    /** The cloud VIP page, with the pairs as its query parameters. */
    @SafeVarargs
    public static void gotoMiCloudVipPage(Context context, Pair<String, String>... params) {
        Uri.Builder builder = Uri.parse("https://i.mi.com/vip").buildUpon();
        if (params != null) {
            for (Pair<String, String> param : params) {
                if (param != null && param.first != null) {
                    builder.appendQueryParameter(param.first, param.second);
                }
            }
        }
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_HYBRID);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra(GalleryIntent.EXTRA_URL, builder.build().toString());
        startActivity(context, intent);
    }

    /**
     * The photo page's watermark: the photo shown goes to the media editor's watermark function (the editor saves
     * the watermarked copy to the gallery), opening from the photo view; a page started over the lock screen
     * asks the editor to show over it too. False when there is no photo or no media editor.
     */
    public static boolean startWatermarkAction(com.miui.gallery.model.BaseDataItem item, Activity activity,
            androidx.fragment.app.Fragment fragment, View bottomContainer, View photoView, boolean isStartWhenLocked) {
        Uri uri = item != null ? item.getContentUriForExternal() : null;
        if (uri == null || activity == null || fragment == null || !fragment.isAdded()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, item.getMimeType())
                .setPackage(MEDIA_EDITOR_PACKAGE)
                .putExtra("function", "watermark")
                .putExtra(GalleryIntent.EXTRA_SHOW_GALLERY_WHEN_LOCK_KEY, isStartWhenLocked)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            DefaultLogger.w(TAG, "no media editor for the watermark");
            return false;
        }
        jumpActivityAnimation(activity, intent, photoView, bottomContainer, null);
        return true;
    }

    private static final String MEDIA_EDITOR_PACKAGE = "com.miui.mediaeditor";

    /**
     * Opens a media editor creation function on the checked media: their uris (the gallery's media uris; the
     * original files for {@code Picker.ImageType.ORIGIN}, as the editor reads them) in the intent's clip data, the
     * function's tag, whether the editor may save over the original, and where it was started from.
     */
    public static void doCreationWithMediaEditorConfig(FragmentActivity activity,
            com.miui.gallery.util.creation.CreationModel creationModel,
            ArrayList<com.miui.gallery.adapter.CheckableAdapter.CheckedItem> checkedItems,
            com.miui.gallery.picker.helper.Picker.ImageType imageType, String from) {
        if (activity == null || creationModel == null || creationModel.functionModel == null || checkedItems == null
                || checkedItems.isEmpty()) {
            return;
        }
        com.miui.mediaeditor.api.FunctionModel function = creationModel.functionModel;
        android.content.ClipData clipData = null;
        for (com.miui.gallery.adapter.CheckableAdapter.CheckedItem item : checkedItems) {
            Uri uri = imageType == com.miui.gallery.picker.helper.Picker.ImageType.ORIGIN
                    && !TextUtils.isEmpty(item.getOriginFile())
                    ? Uri.fromFile(new java.io.File(item.getOriginFile()))
                    : android.content.ContentUris.withAppendedId(com.miui.gallery.provider.GalleryContract.Media.URI, item.getId());
            if (clipData == null) {
                clipData = android.content.ClipData.newRawUri(null, uri);
            } else {
                clipData.addItem(new android.content.ClipData.Item(uri));
            }
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setPackage(MEDIA_EDITOR_PACKAGE)
                .putExtra("function", function.getFunctionTag())
                .putExtra("support_overwrite", function.isSupportOverWrite())
                .putExtra("from", from)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(clipData);
        if (function.getFunctionClassName1() != null) {
            intent.setComponent(new ComponentName(MEDIA_EDITOR_PACKAGE, function.getFunctionClassName1()));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "no media editor for %s", function.getFunctionTag());
        }
    }

    /** The intent starts with the clicked view as its scale-up origin when there is one. */
    public static void jumpActivityAnimation(Context context, View view, Intent intent) {
        if (view != null && context instanceof Activity && view.getWidth() > 0 && view.getHeight() > 0) {
            android.app.ActivityOptions options = android.app.ActivityOptions.makeScaleUpAnimation(view, 0, 0,
                    view.getWidth(), view.getHeight());
            try {
                context.startActivity(intent, options.toBundle());
                return;
            } catch (ActivityNotFoundException e) {
                DefaultLogger.w(TAG, "start %s failed: %s", intent, e.getMessage());
                return;
            }
        }
        startActivity(context, intent);
    }

    /**
     * As {@link #jumpActivityAnimation(Context, View, Intent)} from fromView; endAction then runs on the
     * transition view's (else fromView's) next frame, or at once without either.
     */
    public static void jumpActivityAnimation(Context context, Intent intent, View fromView, View transitionView,
            Runnable endAction) {
        jumpActivityAnimation(context, fromView, intent);
        if (endAction == null) {
            return;
        }
        View view = transitionView != null ? transitionView : fromView;
        if (view != null) {
            view.post(endAction);
        } else {
            endAction.run();
        }
    }

    /** That year today: the paths without media and the path that the card showed last. */
    public static void goToThatYearToday(Context context, List<String> emptyPathList, String currentCarousePath) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.miui.gallery.ui.thatyear.ThatYearTodayActivity");
        ArrayList<CharSequence> emptyPaths = new ArrayList<>();
        if (emptyPathList != null) {
            emptyPaths.addAll(emptyPathList);
        }
        intent.putCharSequenceArrayListExtra("today_of_year_empty_path_list", emptyPaths);
        intent.putExtra("today_of_year_carouse_path", currentCarousePath == null ? "" : currentCarousePath);
        startActivity(context, intent);
    }

    /** The page of the people that the user chose to ignore. */
    public static void gotoIgnorePeopleAlbumPage(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.miui.gallery.activity.facebaby.IgnorePeoplePageActivity");
        startActivity(context, intent);
    }

    /** The page that plays the video item on the connected TV (the cast's video page). */
    public static void goToProjectVideoActivity(Context context, com.miui.gallery.model.BaseDataItem item) {
        Intent intent = new Intent(context, com.miui.gallery.activity.ProjectVideoActivity.class);
        intent.putExtra("video_drariro_target", item);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The map album (the map module's page: the photos that carry a place, on the map). */
    public static void goToMapAlbumDirectly(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.miui.gallery.map.MapAlbumActivity");
        startActivity(context, intent);
    }

    /** A journey's detail page (the journey by its local collection id); view is the clicked view or null. */
    public static void goToJourneyDetailPage(Context context, String journeyCollectionLocalId, View view) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.miui.gallery.biz.journey.ui.detail.JourneyDetailActivity");
        Bundle bundle = new Bundle();
        bundle.putString("journey_collection_id", journeyCollectionLocalId);
        intent.putExtra("journey_collection_bundle", bundle);
        jumpActivityAnimation(context, view, intent);
    }

    /**
     * Whether a video player mode is one of the player's editors (1 slow motion, 2 super slow motion, 3 subtitles)
     * rather than playing (0) or showing tags (4).
     */
    public static boolean isActionVideoEdit(int mode) {
        return mode == 1 || mode == 2 || mode == 3;
    }

    /**
     * Opens the video in the system's video player (VideoPlayerCompat's package) for a result (request 45), with the
     * stream's post data and keys (an online or secret video), the page's orientation and the player's parameters.
     * False when the player is not there.
     */
    public static boolean playViaMiVideo(Activity activity, Uri uri, String postData, byte[] recordKey, byte[] recordIv,
            String mimeType, boolean isSupportNewVideoPlayer, boolean startActivityWhenLocked, int screenOrientation,
            Boolean isOrientationLocked, boolean isSecret, boolean executeMiplayAfterAnim, Bundle playerParams, int mode) {
        if (activity == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(VideoPlayerCompat.getMiuiVideoPackageName());
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "video/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(postData)) {
            intent.putExtra("post_data", postData);
        }
        if (recordKey != null && recordIv != null) {
            intent.putExtra("record_key", recordKey);
            intent.putExtra("record_iv", recordIv);
        }
        intent.putExtra("StartActivityWhenLocked", startActivityWhenLocked);
        intent.putExtra("com.miui.video.extra.screen_orientation", screenOrientation);
        if (isOrientationLocked != null) {
            intent.putExtra("com.miui.video.extra.is.lock", isOrientationLocked.booleanValue());
        }
        intent.putExtra("com.miui.video.extra.is_secret", isSecret);
        intent.putExtra("com.miui.video.extra.miplay_after_anim", executeMiplayAfterAnim);
        intent.putExtra("com.miui.video.extra.new_player", isSupportNewVideoPlayer);
        intent.putExtra("mode", mode);
        if (playerParams != null) {
            intent.putExtras(playerParams);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, 45);
            return true;
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "no video player: " + e);
            return false;
        }
    }

    /** The system's MiPlay control screen for the media that circulates to another device. */
    public static void goToMipalyControlActivity(Context context, com.xiaomi.miplay.phoneclientsdk.info.MediaMetaData metaData) {
        Intent intent = new Intent("miui.intent.action.MIPLAY_CONTROL");
        if (metaData != null) {
            intent.putExtra("title", metaData.getTitle());
            intent.putExtra("artist", metaData.getArtist());
        }
        startActivity(context, intent);
    }

    /** A video, in whatever player answers a view of its uri and type. */
    public static void playVideoViaView(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "video/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, intent);
    }

    /**
     * The range of adapter positions around the first checked one that a system share previews: [start, end]
     * (both inclusive, at most SHARE_PREVIEW_RANGE items, inside 0..total-1) and the checked position's index in it.
     */
    public static int[] calculateStartEndPositions(int totalCount, int position) {
        if (totalCount <= 0) {
            return new int[]{0, -1, 0};
        }
        int pos = Math.max(0, Math.min(position, totalCount - 1));
        int start = Math.max(0, pos - SHARE_PREVIEW_RANGE / 2);
        int end = Math.min(totalCount - 1, start + SHARE_PREVIEW_RANGE - 1);
        start = Math.max(0, Math.min(start, end - SHARE_PREVIEW_RANGE + 1));
        return new int[]{start, end, pos - start};
    }

    /** The largest count of images that a collage takes. */
    public static int getCollageMaxImageSize() {
        return COLLAGE_MAX_IMAGE_SIZE;
    }

    /** Forgets the bottom sheet's dismissal when the page that showed it goes away. */
    public static void resetIsBottomSheetDismissed() {
        sIsBottomSheetDismissed = false;
    }

    /** The privacy settings' private album entry. */
    public static void enterPrivateAlbum(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PACKAGE_GALLERY, "com.miui.gallery.activity.PrivacySettingsActivity"));
        intent.putExtra("enter_private_album", true);
        startActivity(context, intent);
    }

    /**
     * The introduction of pinned items in a bottom sheet: a tap on it runs onTry (the pager goes to the page of
     * the pinned items) and closes it; onDismiss hears any close.
     */
    public static void showPinnedIntroduction(FragmentActivity activity, Function0<Unit> onTry,
                                              BottomSheetModal.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BottomSheetModal modal = new BottomSheetModal(activity);
        modal.setContentView(R.layout.pinned_introduction_layout);
        modal.setOnDismissListener(onDismiss);
        modal.getRootView().setOnClickListener(v -> {
            if (onTry != null) {
                onTry.invoke();
            }
            modal.dismiss();
        });
        modal.show();
    }

    /**
     * The album detail page of an AI album (a tag, a card or document type of the "more" list): the album URI
     * (GalleryContract.Common.URI_ALBUM_PAGE with the album's "query" name, "id" and "extra_from_type") opens the
     * album of the listed media. fromPage is the page that opens it; forceActivityMode opens it as a page of its
     * own. Null for a URI that names no album.
     */
    public static Intent getAIAlbumPageIntent(int fromPage, FragmentActivity activity, Uri uri, String mediaIds,
            boolean forceActivityMode, String moreType) {
        if (activity == null || uri == null || uri.isOpaque() || TextUtils.isEmpty(uri.getQueryParameter("query"))) {
            return null;
        }
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, uri);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra("album_name", uri.getQueryParameter("query"));
        String id = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            intent.putExtra("album_id", Long.parseLong(id));
        }
        String fromType = uri.getQueryParameter("extra_from_type");
        if (!TextUtils.isEmpty(fromType) && TextUtils.isDigitsOnly(fromType)) {
            intent.putExtra("extra_from_type", Integer.parseInt(fromType));
        }
        intent.putExtra("album_media_ids", mediaIds);
        intent.putExtra("from_page", fromPage);
        intent.putExtra("force_activity_mode", forceActivityMode);
        intent.putExtra("more_media_type", moreType);
        return intent;
    }

    /** The people album page's album types: a person, a people group, a pet. */
    private static final int PEOPLE_ALBUM_TYPE_FACE = 1;
    private static final int PEOPLE_ALBUM_TYPE_GROUP = 2;
    private static final int PEOPLE_ALBUM_TYPE_PET = 5;

    /** The people page (all the people and pets that the face analysis found). */
    public static void gotoPeoplePage(Context context) {
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_PEOPLE);
        intent.setPackage(PACKAGE_GALLERY);
        startActivity(context, intent);
    }

    /** A person's album page: localId is the person's local row id (empty when not known). */
    public static void gotoFaceDetailsPage(FragmentActivity activity, String localId, String serverId, String albumName,
            String groupId, String coverId, int requestCode, View view) {
        gotoPeopleAlbumPage(activity, PEOPLE_ALBUM_TYPE_FACE, localId, serverId, albumName, groupId, coverId,
                requestCode, view);
    }

    /** A people group's album page. */
    public static void gotoPeopleGroupDetailsPage(FragmentActivity activity, String localId, String serverId,
            String albumName, String groupId, String coverId, int requestCode, View view) {
        gotoPeopleAlbumPage(activity, PEOPLE_ALBUM_TYPE_GROUP, localId, serverId, albumName, groupId, coverId,
                requestCode, view);
    }

    /** A pet's album page. */
    public static void gotoPetDetailsPage(FragmentActivity activity, String localId, String serverId, String albumName,
            String groupId, String coverId, int requestCode, View view) {
        gotoPeopleAlbumPage(activity, PEOPLE_ALBUM_TYPE_PET, localId, serverId, albumName, groupId, coverId,
                requestCode, view);
    }

    /**
     * The people album page (PeopleAndGroupActivity) with the extras that its fragment reads; started for a result
     * when requestCode is not negative.
     */
    private static void gotoPeopleAlbumPage(FragmentActivity activity, int albumType, String localId, String serverId,
            String albumName, String groupId, String coverId, int requestCode, View view) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupActivity");
        intent.putExtra("album_type", albumType);
        intent.putExtra("album_name", albumName);
        intent.putExtra("album_is_people_group_album", albumType == PEOPLE_ALBUM_TYPE_GROUP);
        intent.putExtra("album_group_id", groupId);
        intent.putExtra("album_group_server_id", serverId);
        if (!TextUtils.isEmpty(localId) && TextUtils.isDigitsOnly(localId)) {
            intent.putExtra(GalleryIntent.EXTRA_LOCAL_ID_OF_ALBUM, Long.parseLong(localId));
        }
        intent.putExtra(GalleryIntent.EXTRA_FACE_ALBUM_COVER, coverId);
        if (requestCode < 0) {
            jumpActivityAnimation(activity, view, intent);
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "start %s failed: %s", intent, e.getMessage());
        }
    }

    /**
     * The page that picks a new cover among a person's (or a pet's) faces; the picked face comes back in the
     * result's "internal_key_updated_selection". fromType names the page that asks.
     */
    public static void gotoPeoplePickCoverPage(Activity activity, String albumName, String groupId, boolean isPet,
            ActivityResultLauncher<Intent> launcher, int fromType) {
        launchPickCover(activity, makePickCoverIntent(activity, albumName, groupId,
                isPet ? PEOPLE_ALBUM_TYPE_PET : PEOPLE_ALBUM_TYPE_FACE, fromType), launcher, -1);
    }

    /** As above, the result coming back to the activity under requestCode. */
    public static void gotoPeoplePickCoverPage(Activity activity, String albumName, String groupId, boolean isPet,
            int requestCode) {
        launchPickCover(activity, makePickCoverIntent(activity, albumName, groupId,
                isPet ? PEOPLE_ALBUM_TYPE_PET : PEOPLE_ALBUM_TYPE_FACE, -1), null, requestCode);
    }

    /** The page that picks a new cover among a people group's photos. */
    public static void gotoGroupPickCoverPage(Activity activity, String groupId, String albumName,
            ActivityResultLauncher<Intent> launcher, int fromType) {
        launchPickCover(activity, makePickCoverIntent(activity, albumName, groupId, PEOPLE_ALBUM_TYPE_GROUP, fromType),
                launcher, -1);
    }

    /** As above, the result coming back to the activity under requestCode. */
    public static void gotoGroupPickCoverPage(Activity activity, String groupId, String albumName, int requestCode) {
        launchPickCover(activity, makePickCoverIntent(activity, albumName, groupId, PEOPLE_ALBUM_TYPE_GROUP, -1),
                null, requestCode);
    }

    /**
     * The page that picks one face of a person (the baby album's avatar): titled title, showing the faces of the
     * person (server id, cluster id, face album's local id), the face chosen so far marked; fromType names the page
     * that asks; the picked face comes back to the activity under GalleryIntent.REQUEST_PICK_FACE, which the asking
     * page reads.
     */
    public static void pickFace(Activity activity, String title, String peopleServerId, String groupId,
            String faceAlbumLocalId, String selectedFaceServerId, int fromType, boolean singlePick) {
        Intent intent = new Intent(GalleryIntent.ACTION_PICK_FACE);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra("pick_face_title", title);
        intent.putExtra("server_id_of_album", peopleServerId);
        intent.putExtra("album_group_id", groupId);
        intent.putExtra("local_id_of_album", faceAlbumLocalId);
        intent.putExtra("selected_face_server_id", selectedFaceServerId);
        intent.putExtra("pick-upper-bound", singlePick ? 1 : Integer.MAX_VALUE);
        intent.putExtra("extra_from_type", fromType);
        launchPickCover(activity, intent, null, GalleryIntent.REQUEST_PICK_FACE);
    }

    /** Opens the page that merges one person into another (the intent names it and the person). */
    public static void peopleFaceMergePage(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "start %s failed: %s", intent, e.getMessage());
        }
    }

    private static Intent makePickCoverIntent(Context context, String albumName, String groupId, int albumType,
            int fromType) {
        Intent intent = new Intent(GalleryIntent.ACTION_PICK_FACE);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra("album_name", albumName);
        intent.putExtra("album_group_id", groupId);
        intent.putExtra("album_type", albumType);
        intent.putExtra("extra_from_type", fromType);
        intent.putExtra("pick-upper-bound", 1);
        return intent;
    }

    private static void launchPickCover(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher,
            int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            if (launcher != null) {
                launcher.launch(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "start %s failed: %s", intent, e.getMessage());
        }
    }

    /** The album page of the other albums (the albums that are shown under "other albums"). */
    public static void gotoOtherAlbumPage(Context context, View view) {
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL);
        intent.setPackage(PACKAGE_GALLERY);
        intent.putExtra("album_id", Album.ALBUM_ID_OTHER_ALBUMS);
        intent.putExtra("album_name", context != null ? context.getString(R.string.other_album) : null);
        jumpActivityAnimation(context, view, intent);
    }

    /**
     * The order of the featured page's sections: the dialog (ui.CustomOrderDialogFragment, made through the
     * activity's fragment factory) lists them, the people section under peopleAndPetTitle; a long press drags one
     * to its place, the last row restores the default order. When the dialog keeps a new order it sets the
     * fragment result CUSTOM_ORDER_RESULT and onDone runs (the page loads again).
     */
    public static void goToCustomOrderDialog(FragmentActivity activity, Function0<Unit> onDone,
            String peopleAndPetTitle) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment fragment = manager.getFragmentFactory().instantiate(activity.getClassLoader(),
                "com.miui.gallery.ui.CustomOrderDialogFragment");
        android.os.Bundle args = new android.os.Bundle();
        args.putString("people_and_pet_title", peopleAndPetTitle);
        fragment.setArguments(args);
        manager.setFragmentResultListener(CUSTOM_ORDER_RESULT, activity, (key, result) -> {
            if (onDone != null) {
                onDone.invoke();
            }
        });
        ((androidx.fragment.app.DialogFragment) fragment).show(manager, "CustomOrderDialogFragment");
    }

    /** The fragment result that the custom order dialog sets when it kept a new order. */
    public static final String CUSTOM_ORDER_RESULT = "custom_order_result";

    /**
     * Shares the items through the system's share sheet: their files as content uris of the open provider, readable
     * by the app that takes them. The sheet previews all the page's items, from the first position on, through
     * {@link com.miui.gallery.provider.ShareSheetAdditionalContentProvider}, which reads them from the chooser.
     */
    public static void startSystemShareActivity(androidx.fragment.app.Fragment fragment,
            ArrayList<com.miui.gallery.dao.ShareItem> shareItems, ArrayList<com.miui.gallery.dao.ShareItem> allItems,
            int firstPosition, int count) {
        Context context = fragment == null ? null : fragment.getContext();
        if (context == null || shareItems == null || shareItems.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        String mimeType = null;
        for (com.miui.gallery.dao.ShareItem item : shareItems) {
            String path = TextUtils.isEmpty(item.getOriginPath()) ? item.getBestDisplayPath() : item.getOriginPath();
            Uri uri = com.miui.gallery.provider.GalleryOpenProvider.translateToContent(path);
            if (uri == null) {
                continue;
            }
            uris.add(uri);
            String type = TextUtils.isEmpty(item.getMimeType()) ? "*/*" : item.getMimeType();
            if (mimeType == null) {
                mimeType = type;
            } else if (!mimeType.equals(type)) {
                mimeType = "*/*";
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (allItems != null && !allItems.isEmpty()) {
            ArrayList<Uri> all = new ArrayList<>();
            for (com.miui.gallery.dao.ShareItem item : allItems) {
                boolean isOrigin = !TextUtils.isEmpty(item.getOriginPath());
                Uri uri = com.miui.gallery.provider.ShareSheetAdditionalContentProvider.translateRawMediaToContent(
                        isOrigin ? item.getOriginPath() : item.getBestDisplayPath(), isOrigin, item.getWidth(),
                        item.getHeight(), item.getDuration(), item.getMimeType(), item.getIsSecret());
                if (uri != null) {
                    all.add(uri);
                }
            }
            chooser.putParcelableArrayListExtra("com.miui.gallery.ADDITIONAL_CONTENT", all);
            chooser.putExtra("com.miui.gallery.CURSOR_START_POS", firstPosition);
            chooser.putExtra(Intent.EXTRA_CHOOSER_ADDITIONAL_CONTENT_URI, Constants.SystemShare.ExtraContentUri);
        }
        try {
            fragment.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w("IntentUtil", "no share target: %s", e.getMessage());
        }
    }

    /**
     * Opens the photo page over the rows of the uri (selection, arguments, order) at the first checked item, in
     * choice mode with the checked items chosen, so the user looks them over and picks what to share.
     */
    public static void gotoPreviewSelectPage(androidx.fragment.app.Fragment fragment, Uri uri, int initPosition,
            int count, String selection, String[] selectionArgs, String orderBy,
            com.miui.gallery.model.ImageLoadParams params, long[] checkedIds, int[] checkedPositions) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        if (checkedIds != null) {
            for (long id : checkedIds) {
                ids.add(id);
            }
        }
        new PhotoPageIntent.Builder(fragment, com.miui.gallery.activity.PhotoPreviewSelectActivity.class)
                .setUri(uri)
                .setSelection(selection)
                .setSelectionArgs(selectionArgs)
                .setOrderBy(orderBy)
                .setInitPosition(initPosition)
                .setCount(count)
                .setImageLoadParams(params)
                .setIsInChoice(true)
                .setCheckedItemIdsWhenMultipleChoice(ids)
                .build()
                .gotoPhotoPage();
    }
}
