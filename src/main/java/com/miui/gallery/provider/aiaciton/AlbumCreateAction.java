/*
 * Creates an album by name for AIActionProvider and maps the outcome onto the provider's integer
 * result codes. execute() checks the name against server-controlled reserved and unmodifiable
 * names and runs share-album preconditions when createType is 1. It then creates the local album
 * through CloudUtils.create, and for the share type it also starts cloud album creation. The new
 * album's id is stored in resultAlbumId, so getOutPut() gives a real id only after execute() has
 * run.
 */
package com.miui.gallery.provider.aiaciton;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.share.AlbumShareOperations;
import com.miui.gallery.util.FeatureUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.VerifyAlbumNameUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumCreateAction {
    /**
     * Only the value 1 selects a share album; any other value creates a plain local album.
     */
    public final int createType;
    public final String albumName;
    /**
     * Set from the creation result bundle during execute(); it stays -1 if the bundle lacks an
     * Album under "album_source".
     */
    public long resultAlbumId;

    public AlbumCreateAction(int createType, String albumName){
        this.createType = createType;
        this.albumName = albumName;
    }

    /**
     * @return  0 on success, otherwise a negative error code
     */
    public int execute(){
        boolean verifyRes = VerifyAlbumNameUtil.verifyAlbumName(albumName,
                CloudControlStrategyHelper.getServerReservedAlbumNamesStrategy(),
                CloudControlStrategyHelper.getServerUnModifyAlbumsStrategy());
        // A rejected name returns -11 before anything is created.
        if(!verifyRes){
            return -11;
        }

        // Share preconditions are checked before local creation, so a failed check leaves no local
        // album behind.
        if (createType == 1){
            int code = preTreatCreateShareAlbum();
            if (code < 0){
                return code;
            }
        }
        Bundle bundle = CloudUtils.create(GalleryApp.sGetAndroidContext(), albumName);
        long resultId = parseResultId(bundle);
        resultAlbumId = parseResultAlbumId(bundle);

        int code = parseCreateAlbumLocalCode(resultId, bundle);
        // The "already exists" toast is shown for every negative code, including the generic -1.
        if (code < 0) {
            Context context = GalleryApp.sGetAndroidContext();
            ToastUtils.makeText(context, context.getString(R.string.album_already_exists_msg, albumName));
            DefaultLogger.i("AlbumCreateAction","createAlbum fail,toast tip");
            return code;
        }

        // Cloud creation starts only after the local album exists, using its local id.
        if (createType == 1){
            createAlbumRemote(resultId);
        }
        return 0;
    }

    public final void createAlbumRemote(long resultId) {
        AlbumShareOperations.tryToCreateCloudAlbum(String.valueOf(resultId));
    }

    public final int preTreatCreateShareAlbum(){
        // Checks run in order and the first failure wins: privacy policy not agreed -103, feature
        // unsupported -7, too many share albums -8.
        if (!GalleryPreferences.ShareAlbum.isShareAlbumPrivacyPolicyAgreed()) {
            return -103;
        }
        if (!FeatureUtil.isSupportShareAlbum(GalleryApp.sGetAndroidContext(), false)) {
            return -7;
        }
        if (ShareAlbumHelper.isTooManyShareAlbums()){
            return -8;
        }

        return 0;
    }

    public final long parseResultAlbumId(Bundle result){
        long resultAlbumId = -1;
        if (result == null){
            return resultAlbumId;
        }
        Object albumObj = result.get("album_source");
        if (albumObj instanceof Album) {
            resultAlbumId = ((Album) albumObj).getAlbumId();
        } else {
            DefaultLogger.i("AlbumCreateAction","get albumObj fail");
        }

        return resultAlbumId;
    }

    public final long parseResultId(Bundle result){
        // A null bundle maps to -101 and a missing key to -1; parseConflictAlbumId below follows
        // the same rule.
        return result == null ? -101L : result.getLong("id", -1);
    }

    public final long parseConflictAlbumId(Bundle result){
        return result == null ? -101L : result.getLong("conflict_album_id", -1);
    }

    public final int parseCreateAlbumLocalCode(long createResult, Bundle result) {
        // With -103 or -105 and a conflict_album_id of 42, the code is -10; with no conflict id
        // (-1), it is -9. Any other negative result, such as -101 from a null bundle, gives -1,
        // and a non-negative result gives 0.
        if (createResult == -103L
                || createResult == -105L) {
            long conflictId = parseConflictAlbumId(result);
            if (conflictId >= 0){
                return -10;
            } else {
                return -9;
            }
        }else if (createResult < 0){
            DefaultLogger.e("AlbumCreateAction","createAlbumLocal unknown error");
            return -1;
        }
        return 0;
    }

    public String getOutPut(){
        JSONObject jsonOut = new JSONObject();
        try {
            // The id is written as a string, for example {"albumId":"17"}, or "-1" if execute()
            // did not find the album.
            jsonOut.put("albumId", String.valueOf(resultAlbumId));
        } catch (JSONException e) {
            DefaultLogger.i("AlbumCreateAction","getOutPut occurs JSONException:" + e);
            return null;
        }
        return jsonOut.toString();
    }
}
