/*
 * Pulls the family user list for the signed-in account from the cloud and writes it to the local
 * database, but only when the home album feature is supported. It records the account and starts
 * the home info updater before making the request. Request errors and exceptions are only logged,
 * and every path returns null.
 */
package com.miui.gallery.cloud.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.cloud.base.AbstractSyncAdapter;
import com.miui.gallery.cloud.base.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.base.GallerySyncResult;
import com.miui.gallery.share.AsyncResult;
import com.miui.gallery.share.HomeShareOperations;
import com.miui.gallery.share.homebean.SharerUserInfos;
import com.miui.gallery.share.utils.AlbumHomeInfoUpdater;
import com.miui.gallery.share.utils.HomeInfoUtils;
import com.miui.gallery.util.FeatureUtil;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.logger.DefaultLogger;

public class PullHomeInfoAdapter extends AbstractSyncAdapter{

    public PullHomeInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isAsynchronous() {
        return true;
    }

    @Override
    public long getBindingReason() {
        // A single bit, 1 << 10, distinct from the 32 through 512 that the push adapters return.
        return 1024L;
    }

    @Override
    public GallerySyncResult onPerformSync(Account account, Bundle extras, GalleryExtendedAuthToken authToken) throws Exception {
        if (!FeatureUtil.isSupportHomeAlbum()) {
            return null;
        }

        // This runs before the network request, so it happens even when the request fails.
        GalleryCloudSyncTagUtils.insertAccountToDB(getContext(), account);
        AlbumHomeInfoUpdater.Companion.startUpdateSync();

        try {
            AsyncResult asyncResult = HomeShareOperations.Companion.requestForFamilyUserInfo(
                    GalleryCloudUtils.getAccountName());
            // An mError of 0 means success; mData then holds the JSON string, cast here.
            if (asyncResult.mError == 0) {
                SharerUserInfos sharerUserInfos = GsonUtils.fromJson((String) asyncResult.mData,
                        SharerUserInfos.class);
                // The parsed object only feeds this count. A missing user list throws here, which
                // the catch logs, and the database update below is skipped.
                DefaultLogger.e(TAG, "requestForFamilyUserInfo success, user count: " + sharerUserInfos.getUserInfos().size());

                // This receives the raw JSON string, not the parsed object.
                HomeInfoUtils.Companion.
                        updateFamilyUserInfoToDB(getContext(), (String) asyncResult.mData);
            } else {
                DefaultLogger.w(TAG, "requestForFamilyUserInfo error: " +
                        asyncResult.mError + " errorData: " + (String) asyncResult.mData);
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so the caller gets null just as on success.
            DefaultLogger.e(TAG, "requestForFamilyUserInfo error", e);
        }
        return null;
    }

}
