/*
 * Pulls the home-album family user list from the server and stores it locally, on devices that
 * support home albums. It records the account, starts the home-info updater, requests the list for
 * the current account name, and on success writes the raw JSON to the database.
 */
package com.miui.gallery.cloud.adapter.pull;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.adapter.AbstractSyncAdapter;
import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.share.AsyncResult;
import com.miui.gallery.share.HomeShareOperations;
import com.miui.gallery.share.homebean.SharerUserInfos;
import com.miui.gallery.share.utils.AlbumHomeInfoUpdater;
import com.miui.gallery.share.utils.HomeInfoUtils;
import com.miui.gallery.util.FeatureUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.logger.DefaultLogger;

public class PullHomeInfoAdapter extends AbstractSyncAdapter {
    public PullHomeInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken)
            throws Exception {
        if (!FeatureUtil.isSupportHomeAlbum()) {
            return null;
        }
        // This step and startUpdateSync sit outside the try, so their exceptions propagate to the
        // caller instead of being logged.
        GalleryCloudSyncTagUtils.insertAccountToDB(getContext(), account);
        AlbumHomeInfoUpdater.Companion.startUpdateSync();
        try {
            AsyncResult requestForFamilyUserInfo = HomeShareOperations.Companion.requestForFamilyUserInfo(GalleryCloudUtils.getAccountName());
            // An mError of zero is success, and mData is then cast and used as the JSON string of
            // the user list.
            if (requestForFamilyUserInfo.mError == 0) {
                // Parsing and the count lookup run before the database write, so if either throws,
                // the catch below skips the update.
                SharerUserInfos sharerUserInfos = GsonUtils.fromJson((String) requestForFamilyUserInfo.mData, SharerUserInfos.class);
                DefaultLogger.e(TAG, "requestForFamilyUserInfo success, user count: " + sharerUserInfos.getUserInfos().size());
                HomeInfoUtils.Companion.updateFamilyUserInfoToDB(getContext(), (String) requestForFamilyUserInfo.mData);
            } else {
                DefaultLogger.w(TAG, "requestForFamilyUserInfo error: " + requestForFamilyUserInfo.mError + " errorData: " + (String) requestForFamilyUserInfo.mData);
            }
        } catch (Exception e) {
            // Request, parse and write failures are logged and swallowed, so the sync still
            // finishes and returns null.
            DefaultLogger.e(TAG, "requestForFamilyUserInfo error", e);
        }
        return null;
    }

    @Override
    public boolean isAsynchronous() {
        return true;
    }

    @Override
    public long getBindingReason() {
        return 1024L;
    }
}
