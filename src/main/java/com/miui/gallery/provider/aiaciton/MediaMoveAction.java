/*
 * Moves a set of media items into a target album and reports the outcome as a toast and a numeric
 * status. execute() hands albumId and mediaIds to CloudUtils.move, then passes the returned
 * per-item codes to outputResult. outputResult tallies the codes and picks a toast, using
 * getFailReason and getSolution for the failure text. getOutPut is independent of the move and
 * describes the target album as a JSON string. All of these read the application context from
 * GalleryApp rather than taking one as a parameter.
 */
package com.miui.gallery.provider.aiaciton;

import android.content.Context;
import android.content.res.Resources;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 媒体移动action
 */
public class MediaMoveAction {

    private static final String TAG = "MediaMoveAction";

    public long albumId;
    public long[] mediaIds;

    public MediaMoveAction(long albumId, long[] mediaId) {
        this.albumId = albumId;
        this.mediaIds = mediaId;
    }

    /**
     * 执行move action
     * @return 执行状态
     */
    public int execute() {
        try {
            DefaultLogger.fd(TAG, "start move action,mediaId size is:" + mediaIds.length);
            // The third argument is passed as true, and the returned array holds one code per
            // moved item, which outputResult interprets.
            long[] longs = CloudUtils.move(GalleryApp.sGetAndroidContext(), albumId, true, mediaIds);
            return outputResult(longs);
        }catch (StoragePermissionMissingException e) {
            return -13;
        }
    }

    //弹框显示结果 返回执行结果
    public final int outputResult(long[] result) {
        Context context = GalleryApp.sGetAndroidContext();
        if (result != null && result.length >= 1) {
            int successCount = 0;
            int existCount = 0;
            int parameterInvalidCount = 0;
            int unSupportClassCount = 0;

            int failCount = 0;
            int errorCode = 0;
            Resources resources = context.getResources();
            for (long aResult : result) {
                if (aResult > 0) {
                    successCount++;
                } else if (aResult == -103L) {
                    existCount++;
                } else if (aResult == -118L) {
                    parameterInvalidCount++;
                } else if (aResult == -121L) {
                    unSupportClassCount++;
                } else {
                    failCount++;
                    // Keeps only the first failing code, so with codes {-111, -115} the reason is
                    // chosen from -111 alone.
                    if (errorCode == 0) {
                        errorCode = (int) aResult;
                    }
                }
            }


            String failReason = "";
            if (failCount > 0) {
                failReason = getFailReason(resources, errorCode, failCount);
            }
            int resultCodeStatus;

            // With several items, any failure wins. For {5, -103, -111}, failCount is 1 and
            // errorCode is -111, so the plural failure toast is shown and -14 returned. A mix of
            // successes and -103 codes with no -121 shows the success toast and returns 0.
            if (result.length > 1) {
                if (failCount != 0) {
                    ToastUtils.makeText(context, resources.getQuantityString(R.plurals.add_to_album_failed_with_reason_and_count, failCount, failReason, failCount) + getSolution(resources, errorCode));
                    resultCodeStatus = -14;
                } else if (result.length == existCount) {
                    ToastUtils.makeText(context, R.string.add_to_album_exist);
                    resultCodeStatus = -14;
                } else if (unSupportClassCount == 0) {
                    ToastUtils.makeText(context, R.string.add_to_album_success);
                    resultCodeStatus = 0;
                } else {
                    resultCodeStatus = 0;
                }
            } else if (successCount == 1 || parameterInvalidCount == 1) {
                ToastUtils.makeText(context, R.string.add_to_album_success);
                resultCodeStatus = 0;
            } else if (existCount == 1) {
                ToastUtils.makeText(context, R.string.add_to_album_exist);
                resultCodeStatus = -14;
            } else if (unSupportClassCount == 0) {
                ToastUtils.makeText(context, resources.getString(R.string.add_to_album_failed_with_reason, failReason) + getSolution(resources, errorCode));
                resultCodeStatus = -14;
            } else {
                resultCodeStatus = 0;
            }
            return resultCodeStatus;
        }
        // A null or empty result array shows the generic failure toast.
        ToastUtils.makeText(context, R.string.add_to_album_failed);
        return -14;
    }

    /**
     * Only -115 and -111 have specific reasons, and every other code falls back to the
     * unknown-reason string. failCount only selects the plural form for -111.
     */
    public final String getFailReason(Resources resources, int errorCode, int failCount) {
        String failReason;
        switch (errorCode) {
            case -115 :
                failReason = resources.getString(R.string.recovery_not_synced_reason);
                break;
            case -111 :
                failReason = resources.getQuantityString(R.plurals.fail_reason_processing_file, failCount);
                break;

            default:
                failReason = resources.getString(R.string.secret_reason_unknow_reasons);
                break;
        }
        return failReason;
    }

    /**
     * Appended directly after the reason text in outputResult, so any code other than -115 adds an
     * empty suffix.
     */
    public final String getSolution(Resources resources, int errorCode) {
        switch (errorCode) {
            case -115 :
                return resources.getString(R.string.recovery_not_synced_solution);
            default:
                return "";
        }
    }

    /**
     * albumId is always written as a string. album_name is added only when the pinned-album query
     * finds the album, and a JSONException yields null instead of partial JSON.
     */
    public String getOutPut() {
        JSONObject outPut = new JSONObject();
        try {
            Album album = AlbumDataHelper.queryAlbumForPinned(GalleryApp.sGetAndroidContext(), String.valueOf(albumId));
            outPut.put("albumId", String.valueOf(albumId));
            if (album != null) {
                DefaultLogger.fd(TAG, "albumId is:" + albumId + " albumName is:" + album.getDisplayedAlbumName());
                outPut.put("album_name", album.getDisplayedAlbumName());
            } else {
                DefaultLogger.fd(TAG, "album info null,albumId is:" + albumId);
            }
        } catch (JSONException e) {
            DefaultLogger.fd(TAG, "getOutPut occurs JSONException:" + e);
            return null;
        }
        return outPut.toString();
    }
}
