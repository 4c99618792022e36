/*
 * Static helpers that decide how to open a page and build the argument Bundles those pages read.
 * navigateByAutoNavInfo asks isNCMode whether the host is a NavigatorActivity whose navigator is
 * in NC mode. If so, it hands the navigator an AutoNavInfo that pairs a detail-fragment target
 * with an activity target; otherwise it starts the Intent as an activity. The create...Args
 * methods fill fresh Bundles with string keys, which receiving pages must read under the same
 * names. The remaining helpers go back through the back-press dispatcher or start the
 * that-year-today activity.
 */
package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.analytics.TimeMonitor;
import com.miui.gallery.card.ui.detail.TodayOfYearActivity;
import com.miui.gallery.glide.util.FaceRegionRectF;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.AlbumCacheManager;

import miuix.appcompat.app.Fragment;
import miuix.navigator.Navigator;
import miuix.navigator.app.NavigatorActivity;
import miuix.navigator.navigatorinfo.ActivityNavInfo;
import miuix.navigator.navigatorinfo.AutoNavInfo;
import miuix.navigator.navigatorinfo.DetailFragmentNavInfo;

public class FragmentJumpUtil {
    /**
     * Goes through the OnBackPressedDispatcher rather than finishing directly, so any enabled back
     * callbacks registered on the activity handle the press first; a null activity is ignored.
     */
    public static void finish(FragmentActivity activity) {
        if (activity != null) {
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * True only when every check holds: the host is a NavigatorActivity, it has a nav host
     * fragment, its navigator exists, and that navigator reports Navigator.Mode.NC. Any missing
     * piece yields false rather than an exception.
     */
    public static boolean isNCMode(Activity activityHost) {
        if (activityHost == null) {
            return false;
        }
        if (activityHost instanceof NavigatorActivity) {
            NavigatorActivity activity = (NavigatorActivity) activityHost;
            if (activity.getNavHostFragment() == null) {
                return false;
            }
            Navigator navigator = activity.getNavigator();
            if (navigator == null) {
                return false;
            }
            return navigator.getNavigationMode() == Navigator.Mode.NC;
        }
        return false;
    }

    public static void navigateByAutoNavInfo(int containerId,
                                             Intent intent,
                                             Bundle argument,
                                             Class<? extends Fragment> fragmentClass,
                                             Context context,
                                             Activity activity) {
        // Passes a null clicked view to the full overload.
        navigateByAutoNavInfo(containerId, intent, argument, fragmentClass, context, activity, null);
    }

    public static void navigateByAutoNavInfo(int containerId,
                                             Intent intent,
                                             Bundle argument,
                                             Class<? extends Fragment> fragmentClass,
                                             Context context,
                                             Activity activity,
                                             View clickedView) {
        // A null intent means nothing is opened on either path.
        if (intent == null) {
            return;
        }
        // The argument Bundle is read only here. When isNCMode is false the && short-circuits and
        // argument is never touched. Its force_activity_mode flag lets a caller skip the navigator
        // and open an activity even in NC mode.
        if (isNCMode(activity) && !argument.getBoolean("force_activity_mode")) {
            ActivityNavInfo activityNavInfo = new ActivityNavInfo(context, containerId, intent);
            DetailFragmentNavInfo detailNavInfo = new DetailFragmentNavInfo(containerId, fragmentClass,
                    argument,
                    true);
            // Both targets share containerId and travel together to the navigator; the cast below
            // holds because isNCMode returns true only for a NavigatorActivity.
            AutoNavInfo info = new AutoNavInfo(containerId, context, detailNavInfo, activityNavInfo);
            ((NavigatorActivity) activity).getNavigator().navigate(info);
        } else {
            // Reached outside NC mode or when forced; clickedView is passed along with the Intent
            // for the activity jump.
            IntentUtil.jumpActivityAnimation(context, clickedView, intent);
        }
    }

    /**
     * Returns null for a null album. The all-photos album gets only a uri_key for the all-photos
     * view page tagged source=album_page. Every other album gets its id, flags, paths and
     * fromType, plus keys specific to its kind. Both branches end with album_name and
     * extra_is_manual_set_cover.
     */
    public static Bundle createAlbumDetailArguments(Context context,
                                                    Album recentAlbum,
                                                    int fromType,
                                                    boolean enterByCreate) {
        if (recentAlbum == null) {
            return null;
        }
        Bundle argument = new Bundle();
        final long albumId = recentAlbum.getAlbumId();
        if (recentAlbum.isAllPhotosAlbum()) {
            // Starts a new TimeMonitor under a fixed key before the all-photos page opens.
            TimeMonitor.createNewTimeMonitor("403.44.0.1.13763");
            argument.putParcelable("uri_key", GalleryContract.RecentAlbum.ALL_PHOTOS_VIEW_PAGE_URI
                    .buildUpon().appendQueryParameter("source", "album_page").build());
        } else {
            boolean isScreenshotMode = recentAlbum.isScreenshotsRecorders();
            // Screenshot-and-recorder groups carry the ids of both member albums, taken from
            // AlbumCacheManager, and their localized names.
            if (isScreenshotMode) {
                argument.putLong("group_first_album_id", AlbumCacheManager.getInstance().getScreenshotsAlbumId());
                argument.putLong("group_second_album_id", AlbumCacheManager.getInstance().getScreenRecordersAlbumId());
                argument.putString("group_first_album_name", context.getString(R.string.album_screenshot_name));
                argument.putString("group_second_album_name", context.getString(R.string.album_screen_record));
            } else if (recentAlbum.isBabyAlbum()) {
                argument.putString("people_id", recentAlbum.getPeopleId());
                argument.putString("baby_info", recentAlbum.getBabyInfo());
                argument.putString("thumbnail_info_of_baby", recentAlbum.getThumbnailInfoOfBaby());
                argument.putString("share_album_cover_path", recentAlbum.getCoverPath());
                argument.putBoolean("extra_is_manual_set_cover", recentAlbum.isManualSetCover());
                argument.putString("baby_sharer_info", recentAlbum.getShareInfo());
                argument.putBoolean("photodetail_is_photo_datetime_editable", false);
            } else if (recentAlbum.isShareAlbum() || recentAlbum.isHomeAlbum() || recentAlbum.isToBeSharedAlbum() || recentAlbum.isShareToDevice()) {
                argument.putString("share_album_cover_path", recentAlbum.getCoverPath());
                argument.putBoolean("extra_is_manual_set_cover", recentAlbum.isManualSetCover());
            }
            // Checked independently of the kind branches above, so a baby album that is also
            // other-share has the date-editable flag written false twice.
            boolean isOtherShareAlbum = recentAlbum.isOtherShareAlbum();
            argument.putBoolean("other_share_album", isOtherShareAlbum);
            if (isOtherShareAlbum) {
                argument.putBoolean("photodetail_is_photo_datetime_editable", false);
            }
            argument.putBoolean("owner_share_album", recentAlbum.isOwnerShareAlbum());
            // Local unless an account exists and the album is auto-uploaded. With no account the
            // result is true whatever the album. With an account and an auto-uploaded album it is
            // false. With an account and a non-uploaded album it is true.
            boolean isLocalAlbum = !SyncUtil.existXiaomiAccount(GalleryApp.sGetAndroidContext()) || !recentAlbum.isAutoUploadedAlbum();
            argument.putBoolean("is_local_album", isLocalAlbum);
            argument.putBoolean("screenshot_album", recentAlbum.isScreenshotsAlbum());
            argument.putBoolean("screenrecorder_album", recentAlbum.isScreenRecorderAlbum());
            argument.putBoolean("screenshot_recorder_album", recentAlbum.isScreenshotsRecorders());
            argument.putBoolean("video_album", recentAlbum.isVideoAlbum());
            argument.putLong("album_id", albumId);
            argument.putString("album_server_id", recentAlbum.getServerId());
            argument.putLong("attributes", recentAlbum.getAttributes());
            argument.putBoolean("album_unwriteable", recentAlbum.isImmutable());
            argument.putString("album_local_path", recentAlbum.getLocalPath());
            argument.putInt("extra_from_type", fromType);
            argument.putBoolean("home_album", recentAlbum.isHomeAlbum());
            argument.putBoolean("to_be_shared_album", recentAlbum.isToBeSharedAlbum());
            argument.putBoolean("enter_by_create", enterByCreate);
        }
        argument.putString("album_name", recentAlbum.getDisplayedAlbumName());
        // Written for every album. It overwrites the copy set in the baby or shared branches with
        // the same value, and it is the only copy for all-photos and other albums.
        argument.putBoolean("extra_is_manual_set_cover", recentAlbum.isManualSetCover());
        return argument;
    }

    public static Bundle createPeopleListAlbumPageArgs() {
        Bundle argument = new Bundle();
        // Only uri_key, pointing at the people list page, is set.
        argument.putParcelable("uri_key", GalleryContract.Common.URI_PEOPLE_LIST_PAGE);
        return argument;
    }

    public static Bundle createPeopleDetailFacePageArgs(String albumId,
                                                        String localId,
                                                        String albumName,
                                                        int relationType,
                                                        String faceCover,
                                                        FaceRegionRectF facePosInOriginImage) {
        Bundle bundle = new Bundle();
        // albumId is stored twice, as server_id_of_album and as album_group_id.
        bundle.putString("server_id_of_album", albumId);
        bundle.putString("local_id_of_album", localId);
        bundle.putString("album_group_id", albumId);
        bundle.putString("album_name", albumName);
        bundle.putInt("relationType", relationType);
        bundle.putString("face_album_cover", faceCover);
        bundle.putParcelable("face_position_rect", facePosInOriginImage);
        return bundle;
    }

    /**
     * Opens the that-year-today page with the ids of today's items in earlier years (comma-joined) and their picture
     * and place counts; through the launcher when there is one, else for a result under requestCode.
     */
    public static void gotoThatYearTodayPageForResult(int requestCode, Fragment fragment,
                                                      ActivityResultLauncher<Intent> launcher, String ids,
                                                      int picCount, int locCount) {
        // The three extras are read by TodayOfYearActivity under these exact keys.
        Intent intent = new Intent(fragment.requireContext(), TodayOfYearActivity.class);
        intent.putExtra("today_of_year_ids", ids);
        intent.putExtra("today_of_year_pic_count", picCount);
        intent.putExtra("today_of_year_loc_count", locCount);
        if (launcher != null) {
            launcher.launch(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
