package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.adapter.AbstractSyncAdapter;
import com.miui.gallery.cloud.adapter.PushBabyInfoAdapter;
import com.miui.gallery.cloud.adapter.PushCardAdapter;
import com.miui.gallery.cloud.adapter.PushFaceDataAdapter;
import com.miui.gallery.cloud.adapter.PushOwnerDataAdapter;
import com.miui.gallery.cloud.adapter.PushShareDataAdapter;
import com.miui.gallery.cloud.adapter.pull.PullHomeInfoAdapter;
import com.miui.gallery.cloud.adapter.pull.PullJourneyInfoAdapter;
import com.miui.gallery.cloud.adapter.pull.PullJourneyMappingAdapter;
import com.miui.gallery.cloud.adapter.pull.PullPeopleFaceAdapter;
import com.miui.gallery.cloud.adapter.pull.PullPinnedInfoAdapter;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.util.SyncLogger;

import java.util.Arrays;
import java.util.List;

/**
 * The gallery's sync adapter (written from its callers): the system's sync manager runs it for the Xiaomi account
 * on the gallery provider's authority (GallerySyncService, res/xml/syncadapter_gallery). It takes the account's
 * token for the cloud service and runs the sync steps (the adapters) one by one: every step when the sync carries no
 * reason (SyncRequest's "sync_reason"), else the steps whose binding reason shares a bit with it. A step that asks
 * for a retry counts as an I/O error (the sync manager tries again later); no token counts as an auth error and
 * runs nothing.
 */
public class GallerySyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "GallerySyncAdapter";
    private static final String EXTRA_SYNC_REASON = "sync_reason";

    private final List<AbstractSyncAdapter> mAdapters;

    public GallerySyncAdapter(Context context) {
        super(context, true);
        mAdapters = Arrays.asList(new PushOwnerDataAdapter(context), new PushShareDataAdapter(context),
                new PushCardAdapter(context),
                new PushBabyInfoAdapter(context), new PushFaceDataAdapter(context), new PullPeopleFaceAdapter(context),
                new PullPinnedInfoAdapter(context),
                new PullHomeInfoAdapter(context), new PullJourneyInfoAdapter(context),
                new PullJourneyMappingAdapter(context));
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        GalleryExtendedAuthToken authToken = CloudUtils.getExtToken(getContext(), account);
        if (authToken == null) {
            SyncLogger.w(TAG, "no token for the account, the sync stops");
            syncResult.stats.numAuthExceptions++;
            return;
        }
        long reason = extras != null ? extras.getLong(EXTRA_SYNC_REASON, 0L) : 0L;
        for (AbstractSyncAdapter adapter : mAdapters) {
            if (reason != 0 && (adapter.getBindingReason() & reason) == 0) {
                continue;
            }
            GallerySyncResult result = adapter.performSync(account, extras, authToken);
            SyncLogger.d(TAG, "%s: %s", adapter.getClass().getSimpleName(), result.code);
            if (result.code == GallerySyncCode.CONDITION_INTERRUPTED) {
                return;
            }
            if (result.code == GallerySyncCode.RETRY_ERROR) {
                syncResult.stats.numIoExceptions++;
            } else if (result.code != GallerySyncCode.OK) {
                syncResult.stats.numSkippedEntries++;
            }
        }
    }
}
