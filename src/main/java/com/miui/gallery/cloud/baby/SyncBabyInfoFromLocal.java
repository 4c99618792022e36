package com.miui.gallery.cloud.baby;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;

import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.SyncLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push of the baby albums' info (written from its caller, PushBabyInfoAdapter): an album on the server whose
 * baby info was changed here (BabyInfoUtils.saveInfo2Db marks column 22 in its editedColumns) sends its info
 * (babyInfoJson of the album's extra) to the album's record; once the server took it, the mark goes. The push ends
 * when the sync conditions stop it.
 */
public class SyncBabyInfoFromLocal {
    private static final String TAG = "SyncBabyInfoFromLocal";
    private static final int PRIORITY = 0;
    private static final String BABY_INFO_ELEMENT = GalleryCloudUtils.transformToEditedColumnsElement(22);
    private static final String QUERY = "SELECT _id, serverId, json_extract(extra, '$.babyInfoJson') FROM album"
            + " WHERE serverId IS NOT NULL AND instr(editedColumns, ?) > 0";

    private final Context mContext;
    private final Account mAccount;
    private final GalleryExtendedAuthToken mAuthToken;

    public SyncBabyInfoFromLocal(Context context, Account account, GalleryExtendedAuthToken authToken) {
        mContext = context;
        mAccount = account;
        mAuthToken = authToken;
    }

    public void sync() throws Exception {
        List<String[]> albums = new ArrayList<>();
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(QUERY,
                new Object[]{BABY_INFO_ELEMENT})) {
            while (cursor.moveToNext()) {
                albums.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        for (String[] album : albums) {
            if (SyncConditionManager.check(PRIORITY) != SyncConditionManager.RESULT_OK) {
                SyncLogger.w(TAG, "sync conditions stop the push");
                return;
            }
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("babyInfoJson", album[2] == null ? "" : album[2]));
            JSONObject response = CloudUtils.postToXiaomi(HostManager.OwnerAlbum.getBabyInfoUpdateUrl(album[1]),
                    params, null, mAccount, mAuthToken, 0, false);
            GallerySyncResult<JSONObject> result = CheckResult.checkXMResultCode(response, null, null);
            SyncLogger.d(TAG, "baby info of album %s: %s", album[1], result.code);
            if (result.code != GallerySyncCode.OK) {
                continue;
            }
            // Only the info that went up loses its mark: a change made meanwhile stays marked for the next push.
            GalleryDBHelper.getInstance().getWritableDatabase().execSQL("UPDATE album SET editedColumns ="
                    + " replace(editedColumns, ?, '') WHERE _id = ? AND json_extract(extra, '$.babyInfoJson') IS ?",
                    new Object[]{BABY_INFO_ELEMENT, album[0], album[2]});
        }
        if (!albums.isEmpty()) {
            mContext.getContentResolver().notifyChange(GalleryContract.Album.URI, null, false);
        }
    }
}
