/*
 * Runs gallery actions that another app requests over IPC, through call(); the query, insert,
 * update and delete methods do nothing. call() first checks the caller's package and permission.
 * It then either answers a photo-page path request synchronously or hands the request to
 * doAction(), which dispatches on the "type" string in the bundle. Album create, move and match
 * run in any app state. Delete, edit and privacy-watermark need the app in the foreground and a
 * photo page on top; they are posted to the main thread and return 0 at once, and the real outcome
 * is reported later through NotifyResultRunnable or AIAction.asyncNotifyResult. The answer on
 * video-editor support is cached in mSupportVideoEditor after the first query.
 */
package com.miui.gallery.provider.aiaciton;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.ExternalPhotoPageActivity;
import com.miui.gallery.activity.ExternalSplitScreenPhotoPageActivity;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.activity.PhotoPageActivity;
import com.miui.gallery.activity.TranslucentExternalPhotoPageActivity;
import com.miui.gallery.lifecycle.GalleryAppLifecycle;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.aiacton.AIAction;
import com.miui.gallery.util.aiacton.NotifyResultRunnable;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIActionProvider extends ContentProvider {
    /**
     * Provider URI, method and result key that supportVideoEditor() uses to ask whether video
     * editing can be offered to the edit action.
     */
    public final String MEDIA_EDITOR_ACTION_PROVIDER_URI = "content://com.miui.mediaeditor.action.provider";
    public final String MEDIA_EDITOR_METHOD_SUPPORT_QUERY = "check_function_support_for_gallery";
    public final String KEY_SUPPORT_VIDEO_ACTION = "support_video_action";
    /**
     * Tri-state cache values for mSupportVideoEditor: UN_INIT means not yet asked, and after the
     * first query it holds SUPPORT or NOT_SUPPORT for the provider's lifetime.
     */
    public final int STATUS_VIDEO_EDITOR_UN_INIT = -1;
    public final int STATUS_VIDEO_EDITOR_SUPPORT = 0;
    public final int STATUS_VIDEO_EDITOR_NOT_SUPPORT = -2;
    public int mSupportVideoEditor = STATUS_VIDEO_EDITOR_UN_INIT;
    /**
     * Class names that getTopActivity() accepts when it falls back to checking the system's top
     * running task.
     */
    public Set<String> activityList = new HashSet<>(Arrays.asList(InternalPhotoPageActivity.class.getName(),
            ExternalPhotoPageActivity.class.getName(), ExternalSplitScreenPhotoPageActivity.class.getName(),
            TranslucentExternalPhotoPageActivity.class.getName()));

    /**
     * The provider does no setup, and the CRUD stubs below return null or 0, since every request
     * arrives through call().
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * @param method     only "execute_action" is handled
     * @param arg        unused
     * @param bundle     carries the action "type" and its json params in "in"
     * @return           a bundle include error code or out, null if the call is rejected
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle bundle) {
        DefaultLogger.i("AIActionProvider","action call receiver");
        // A rejected call returns null rather than a bundle, so the caller receives no
        // "target_out" at all.
        if (!checkPermissions(getContext())) {
            DefaultLogger.e("AIActionProvider","error: checkPermissions failed");
            return null;
        }
        if (StringUtils.isEmpty(method)) {
            DefaultLogger.e("AIActionProvider","error: method is null");
            return null;
        }

        // Any method other than "execute_action" gets this empty bundle back.
        Bundle doActionRes = new Bundle();
        if ("execute_action".equals(method)) {
            if (!isNeedSyncCall(bundle)){
                // The code is only the immediate outcome, for example 0 once an edit has merely
                // been posted; doAction may already have sent its own result notification.
                int code = doAction(bundle);
                JSONObject jsonOut = new JSONObject();
                try {
                    // Both keys carry the same value; a delete requested while the app is in the
                    // background yields {"status":-3,"target_code":-3}.
                    jsonOut.put("status", code);
                    jsonOut.put("target_code", code);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                doActionRes.putString("target_out", jsonOut.toString());
                // A nonzero immediate code is also sent through asyncNotifyResult with the same
                // bundle. This is in addition to any NotifyResultRunnable that doAction already
                // ran.
                if (code != 0) {
                    AIAction.asyncNotifyResult(47, bundle, code);
                }
            } else {
                // sync get photo page path
                Pair<Integer, String> codeAndPath = handleGetPhotoPathAction();
                JSONObject jsonOut = new JSONObject();
                try {
                    jsonOut.put("status", codeAndPath.getFirst());
                    jsonOut.put("extra_photo_page_uri", codeAndPath.getSecond());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Unlike the async branch, target_code is also stored as an int directly in the
                // result bundle, next to the JSON.
                doActionRes.putInt("target_code",codeAndPath.getFirst());
                doActionRes.putString("target_out", jsonOut.toString());
            }
        }
        return doActionRes;
    }

    public final int doAction(Bundle bundle){
        // Checked before the type is read, so every action type is refused with -5 on this screen.
        if (BaseBuildUtil.isFlipTinyScreen()) {
            DefaultLogger.i("AIActionProvider","action call from flip tiny screen,not support");
            return -5;
        }
        String actionType = bundle.getString("type");
        String actionIn = bundle.getString("in");
        if ("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/album_create]:0:1.0".equals(actionType)) {
            DefaultLogger.d("AIActionProvider","do ACTION_AI_CREATE_ALBUM");
            try {
                // The "in" JSON must hold an int "type" and a string "albumName"; if either key is
                // missing, a JSONException is thrown and -2 is returned.
                JSONObject actionInJson = new JSONObject(actionIn);
                int albumType = actionInJson.getInt("type");
                String albumName = actionInJson.getString("albumName");
                AlbumCreateAction createAction = new AlbumCreateAction(albumType, albumName);
                int code = createAction.execute();
                // AlbumCreateAction.execute() returns only 0 or negative codes, so the else branch
                // is success; it reports the new album id JSON with code 0.
                if (code < 0) {
                    new NotifyResultRunnable(bundle, code).run();
                } else {
                    new NotifyResultRunnable(bundle, createAction.getOutPut(), 0).run();
                }
                DefaultLogger.i("AIActionProvider","ACTION_AI_CREATE_ALBUM done");
                return code;
            } catch (JSONException e) {
                DefaultLogger.e("AIActionProvider","do ACTION_AI_CREATE_ALBUM,json parse exception");
                DefaultLogger.e("AIActionProvider",e);
                return -2;
            }
        } else if ("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/move_medias_to_album]:0:1.0".equals(actionType)) {
            DefaultLogger.d("AIActionProvider","do ACTION_AI_MOVE_MEDIAS_TO_ALBUM");
            try {
                JSONObject actionInJson = new JSONObject(actionIn);
                String albumId = actionInJson.getString("albumId");
                // optJSONArray gives null when "mediaIds" is absent or is not an array;
                // mediaIdsArray then stays null, and the validity check below returns -2.
                JSONArray mediaArray = actionInJson.optJSONArray("mediaIds");

                long[] mediaIdsArray = null;
                if (mediaArray != null) {
                    mediaIdsArray = new long[mediaArray.length()];
                    for (int idx = 0; idx < mediaArray.length(); ++idx) {
                        // Each element is read as a string and then parsed, so both ["12","34"]
                        // and [12,34] become {12,34}; a non-numeric entry throws
                        // NumberFormatException and ends in -2.
                        mediaIdsArray[idx] = Long.parseLong(mediaArray.optString(idx));
                    }
                }

                if (!BaseMiscUtil.isValid(mediaIdsArray) || StringUtils.isEmpty(albumId)) {
                    return -2;
                }

                // albumId arrives as a JSON string and is parsed here, so a non-numeric id also
                // ends in -2.
                MediaMoveAction mediaMoveAction = new MediaMoveAction(Long.parseLong(albumId), mediaIdsArray);
                int code = mediaMoveAction.execute();
                // Here only code 0 counts as success, whereas the create branch treats any
                // non-negative code as success.
                if (code == 0) {
                    new NotifyResultRunnable(bundle, mediaMoveAction.getOutPut(), 0).run();
                } else {
                    new NotifyResultRunnable(bundle, code).run();
                }
                DefaultLogger.i("AIActionProvider","ACTION_AI_MOVE_MEDIAS_TO_ALBUM done");
                return code;
            } catch (JSONException e) {
                DefaultLogger.e("AIActionProvider","do ACTION_AI_MOVE_MEDIAS_TO_ALBUM,json parse exception");
                DefaultLogger.e("AIActionProvider",e);
                return -2;
            } catch (NumberFormatException e) {
                DefaultLogger.e("AIActionProvider","do ACTION_AI_MOVE_MEDIAS_TO_ALBUM,NumberFormatException");
                return -2;
            }
        } else if ("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/album_match]:0:1.0".equals(actionType)) {
            // Album matching, like create and move, runs before the foreground check.
            return handleAlbumMatchAction(actionIn, bundle);
        }

        // The remaining actions act on the visible photo page, so they require the app in the
        // foreground. An unknown type sent while in the background therefore gets -3 here, not the
        // -1 below.
        if (!GalleryAppLifecycle.getInstance().isAppForeground()){
            return -3;
        }

        if ("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/photo_page_delete]:0:1.0".equals(actionType)) {
            return handlePhotoDeleteAction(actionIn, bundle);
        } else if ("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/photo_page_edit]:0:1.0".equals(actionType)) {
            return handlePhotoEditAction(actionIn, bundle);
        } else if ("urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/privacy_watermark]:0:1.0".equals(actionType)) {
            DefaultLogger.d("AIActionProvider","do ACTION_AI_PRIVACY_WATERMARK");
            return handlePrivacyWatermarkAction(actionIn, bundle);
        }

        return -1;
    }

    public final int handlePhotoDeleteAction(String actionIn, Bundle bundle) {
        PhotoPageActivity topActivity = getTopActivity();
        if (topActivity == null) {
            DefaultLogger.w("AIActionProvider","handlePhotoDeleteAction,but topActivity is null");
            return -3;
        }

        // getExtraTypeFromJson returns -1 for malformed JSON or a missing "type", so only an
        // explicit type 0 is accepted; anything else falls through to -3.
        int extraType = getExtraTypeFromJson(actionIn);
        if (extraType == 0){
            WeakReference<PhotoPageActivity> weakReference = new WeakReference<>(topActivity);
            // Deletion runs on the main thread because it acts on the activity. The weak reference
            // keeps the posted task from holding the activity; if the activity has been collected,
            // the reported code is -3.
            ThreadManager.getMainHandler().post(() -> {
                PhotoPageActivity photoPageActivity = weakReference.get();
                int code = photoPageActivity != null ? photoPageActivity.deleteByAIAction() : -3;
                AIAction.asyncNotifyResult(47, bundle, code);
            });
            // 0 means only that the deletion was posted; the real result goes out through
            // asyncNotifyResult.
            return 0;
        }

        DefaultLogger.i("AIActionProvider","handlePhotoDeleteAction,but extra_type isn't ACTION_AI_DELETE_IMAGE");
        return -3;
    }

    public final int handlePhotoEditAction(String actionIn, Bundle bundle) {
        PhotoPageActivity topActivity = getTopActivity();
        if (topActivity == null) {
            DefaultLogger.w("AIActionProvider","handlePhotoEditAction,but topActivity is null");
            return -3;
        }
        // The support check runs on the calling thread before posting, because it may make a
        // cross-process call; only the resulting boolean is captured by the task.
        boolean supportVideoEditor = supportVideoEditor();
        WeakReference<PhotoPageActivity> weakReference = new WeakReference<>(topActivity);
        ThreadManager.getMainHandler().post(() -> {
            PhotoPageActivity photoPageActivity = weakReference.get();
            int code = photoPageActivity != null ? photoPageActivity.editByAIAction(supportVideoEditor) : -3;
            // notify the result after a short delay
            ThreadManager.getMainHandler().postDelayed(new NotifyResultRunnable(bundle, code), 500);
        });
        return 0;
    }

    public final int handlePrivacyWatermarkAction(String actionIn, Bundle bundle) {
        PhotoPageActivity topActivity = getTopActivity();
        if (topActivity == null) {
            DefaultLogger.w("AIActionProvider","handlePrivacyWatermarkAction,but topActivity is null");
            return -3;
        }

        // Same posting pattern as the edit action: the result is computed on the main thread and
        // notified after a 500 ms delay.
        WeakReference<PhotoPageActivity> weakReference = new WeakReference<>(topActivity);
        ThreadManager.getMainHandler().post(() -> {
            PhotoPageActivity photoPageActivity = weakReference.get();
            int code = photoPageActivity != null ? photoPageActivity.privacyWatermarkAIAction() : -3;
            // notify the result after a short delay
            ThreadManager.getMainHandler().postDelayed(new NotifyResultRunnable(bundle, code), 500);
        });
        return 0;
    }

    /**
     * True only for the photo_page_get type; a null bundle or an empty type goes down the async
     * doAction path.
     */
    public final boolean isNeedSyncCall(Bundle bundle) {
        if (bundle == null || StringUtils.isEmpty(bundle.getString("type"))) {
            return false;
        }
        return "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.gallery/gallery/photo_page_get]:0:1.0"
                .equals(bundle.getString("type"));
    }

    /**
     * Runs on the calling thread without posting, so the path is returned directly. The result is
     * (-3, null) when no photo page is on top, (0, path) when the page reports a path, and (-1,
     * null) otherwise.
     */
    public final Pair<Integer, String> handleGetPhotoPathAction() {
        Pair<Integer, String> res = new Pair<>(-3, null);
        PhotoPageActivity topActivity = getTopActivity();
        if (topActivity == null) {
            DefaultLogger.w("AIActionProvider","getPhotoPagePathAction,but topActivity is null");
            return res;
        }

        WeakReference<PhotoPageActivity> weakReference = new WeakReference<>(topActivity);
        PhotoPageActivity photoPageActivity = weakReference.get();
        String path = photoPageActivity != null ? photoPageActivity.getPathByAIAction() : null;
        if (path != null) {
            res = new Pair<>(0, path);
        } else {
            res = new Pair<>(-1, null);
        }
        return res;
    }

    public final int handleAlbumMatchAction(String actionIn, Bundle bundle) {
        DefaultLogger.d("AIActionProvider","do ACTION_AI_MATCH_ALBUM");
        try {
            JSONObject actionInJson = new JSONObject(actionIn);
            // The key here is "album_name", not the "albumName" used by album create; a missing or
            // empty name returns -2.
            String albumName = actionInJson.optString("album_name", "");
            if (albumName.isEmpty()) {
                return -2;
            }
            long hitAlbumId = AlbumDataHelper.queryUnDeletedAlbumIdByName(getContext(), albumName);
            int matchAlbumCode;
            // Any id not greater than 0 counts as a miss. A found album gives code 200, otherwise
            // -200.
            if (hitAlbumId > 0) {
                matchAlbumCode = 200;
            } else {
                matchAlbumCode = -200;
            }
            DefaultLogger.d("AIActionProvider","do ACTION_AI_MATCH_ALBUM, albumName: %s, albumId: %s, matchAlbumCode: %s", albumName, hitAlbumId, matchAlbumCode);
            JSONObject jsonOut = new JSONObject();
            jsonOut.put("albumName", albumName);
            jsonOut.put("albumId", hitAlbumId);
            String actionOut = jsonOut.toString();
            // The match code travels as the notification's result code, with
            // {"albumName","albumId"} as output; the method itself returns 0 whether or not the
            // album matched.
            ThreadManager.execute(47, new NotifyResultRunnable(bundle, actionOut, matchAlbumCode));
            if (matchAlbumCode == 200) {
                DefaultLogger.i("AIActionProvider","do ACTION_AI_MATCH_ALBUM, album name exists");
                Context context = GalleryApp.sGetAndroidContext();
                ToastUtils.makeText(context, context.getString(R.string.album_already_exists_msg, albumName));
            }
            return 0;
        } catch (JSONException e) {
            DefaultLogger.e("AIActionProvider","do ACTION_AI_MATCH_ALBUM, json parse exception");
            return -2;
        } catch (Exception e){
            DefaultLogger.e("AIActionProvider","do ACTION_AI_MATCH_ALBUM, unexpected error");
            return -1;
        }
    }

    /**
     * Returns the int "type" from the JSON, or -1 when parsing fails or the key is missing.
     */
    public final int getExtraTypeFromJson(String json) {
        int extraType = -1;
        try {
            JSONObject actionInJson = new JSONObject(json);
            extraType = actionInJson.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraType;
    }

    /**
     * 校验本地权限，如果当前的请求方不是AI而是其他APP(比如别人做的长按自定义)，则return false
     * @param context not null,if null,will return false
     */
    public final boolean checkPermissions(Context context){
        if (context == null){
            return false;
        }
        // Only the first package registered for the calling UID is compared. The caller must both
        // match that package and hold the named permission; a missing PackageManager also yields
        // false.
        int callingUid = Binder.getCallingUid();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null){
            String[] pkgs = packageManager.getPackagesForUid(callingUid);
            String pkg = (pkgs != null && pkgs.length>0) ? pkgs[0] : null;
            if (!"com.xiaomi.aicr".equals(pkg)
                    || context.checkCallingPermission("hyperos.permission.READ_AIACTION") != PackageManager.PERMISSION_GRANTED){
                return false;
            }
            return true;
        }
        return false;
    }

    public final PhotoPageActivity getTopActivity() {
        // First choice is the app's own top PhotoPageActivity. The fallback photo page is used
        // only when the system reports one of activityList's classes on top of the most recent
        // task. A null class name is never contained in the set, so it yields null.
        PhotoPageActivity topActivity = GalleryApp.getTopActivity(PhotoPageActivity.class);
        if (topActivity == null) {
            topActivity = GalleryApp.getPhotoPageActivity();
            if (topActivity != null && activityList.contains(instanceofPhotoPageActivity(getContext()))) {
                return topActivity;
            }
            return null;
        }
        return topActivity;
    }

    public String instanceofPhotoPageActivity(Context context) {
        String className = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Any failure, such as an empty task list or a null top activity, is caught and leaves
            // className null.
            ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
            className = info.topActivity.getClassName();
        }catch (Exception e){
            e.printStackTrace();
        }

        return className;
    }

    public final boolean supportVideoEditor() {
        // Once cached, the answer is returned without any further IPC.
        if (mSupportVideoEditor != STATUS_VIDEO_EDITOR_UN_INIT) {
            return mSupportVideoEditor == STATUS_VIDEO_EDITOR_SUPPORT ? true : false;
        }
        try {
            // ask the media editor once and cache the answer
            Uri uri = Uri.parse(MEDIA_EDITOR_ACTION_PROVIDER_URI);
            Bundle bundle = GalleryApp.sGetAndroidContext().getContentResolver().call(uri, MEDIA_EDITOR_METHOD_SUPPORT_QUERY, null, null);
            if (bundle != null) {
                boolean supportVideoEditor = bundle.getBoolean(KEY_SUPPORT_VIDEO_ACTION, false);
                mSupportVideoEditor = supportVideoEditor ? STATUS_VIDEO_EDITOR_SUPPORT : STATUS_VIDEO_EDITOR_NOT_SUPPORT;
                return supportVideoEditor;
            }
        } catch (Exception e) {
            DefaultLogger.d("AIActionProvider", "check_function_support_for_gallery error " + e.getMessage());
        }
        // A null reply or an exception is also cached as NOT_SUPPORT, so the query is not retried
        // for this provider instance.
        mSupportVideoEditor = STATUS_VIDEO_EDITOR_NOT_SUPPORT;
        return false;
    }
}
