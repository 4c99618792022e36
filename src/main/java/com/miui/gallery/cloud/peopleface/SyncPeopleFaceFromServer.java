package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.SyncLogger;

import org.json.JSONObject;

/**
 * The people pull: the people (SyncPeopleInfoFromServer), then the groups that name them (SyncGroupInfoFromServer),
 * then the faces of the people's images (SyncPeopleImagesFromServer). A pull stopped by the sync conditions stops
 * the rest.
 */
public class SyncPeopleFaceFromServer {
    private static final String TAG = "SyncPeopleFaceFromServer";

    private final Context mContext;
    private final Account mAccount;
    private final GalleryExtendedAuthToken mToken;

    public SyncPeopleFaceFromServer(Context context, Account account, GalleryExtendedAuthToken token) {
        mContext = context;
        mAccount = account;
        mToken = token;
    }

    public GallerySyncResult<JSONObject> sync() throws Exception {
        GallerySyncResult<JSONObject> result = new SyncPeopleInfoFromServer(mContext, mAccount, mToken).sync();
        if (result.code == GallerySyncCode.CONDITION_INTERRUPTED) {
            return result;
        }
        result = new SyncGroupInfoFromServer(mContext, mAccount, mToken).sync();
        if (result.code == GallerySyncCode.CONDITION_INTERRUPTED) {
            return result;
        }
        return new SyncPeopleImagesFromServer(mContext, mAccount, mToken).sync();
    }

    /** The server's answers that ask the client to start the people pull over. */
    public static class ErrorHandler {
        /**
         * Whether the answer asks for a clean pull (its data carries "needCleanData" true): the account's people,
         * group and image tokens are then dropped, so the next page starts from the beginning.
         */
        public static boolean simpleCheckWhetherNeedCleanTables(JSONObject body, Account account) {
            JSONObject data = body == null ? null : body.optJSONObject("data");
            if (data == null || !data.optBoolean("needCleanData") || account == null) {
                return false;
            }
            SyncLogger.w(TAG, "the server asks for a clean people pull");
            GalleryPreferences.Face.setPeopleSyncToken(account.name, null);
            GalleryPreferences.Face.setGroupSyncToken(account.name, null);
            GalleryPreferences.Face.setPeopleImageSyncToken(account.name, null);
            return true;
        }
    }
}
