/*
 * Gives the push provider base class one watermark per gallery sync tag of the given account, and
 * names the provider's content authority. getWatermarkList builds five SyncTagItem requests and
 * has GalleryCloudSyncTagUtils fill them in for the account. It then maps each returned item's
 * type to a push name, and makes a watermark from that name and the item's current value. Items
 * whose type has no push name are logged and left out. onCreate starts the app entry class before
 * handing over to the base provider.
 */
package com.miui.gallery.provider;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;
import com.miui.gallery.cloud.GalleryCloudSyncTagUtils.SyncTagItem;
import com.miui.gallery.common.Log;

import java.util.ArrayList;
import java.util.List;

import miui.provider.MicloudPushProvider;

public class GalleryCloudPushProvider extends MicloudPushProvider {
    @Override
    protected List<Watermark> getWatermarkList(Context context, Account account) {
        List<Watermark> watermarks = new ArrayList<>();

        ArrayList<SyncTagItem> syncTagItems = new ArrayList<>();
        // The types are requested in the order 1, 2, 4, 3, 5; the watermarks follow the order of
        // the list getSyncTag returns.
        syncTagItems.add(new SyncTagItem(1));
        syncTagItems.add(new SyncTagItem(2));
        syncTagItems.add(new SyncTagItem(4));
        syncTagItems.add(new SyncTagItem(3));
        syncTagItems.add(new SyncTagItem(5));

        List<SyncTagItem> res = GalleryCloudSyncTagUtils.getSyncTag(context, account, syncTagItems);
        for (SyncTagItem syncTagItem : res) {
            String pushName = GalleryCloudSyncTagUtils.getPushName(syncTagItem.syncTagType);
            // A null or empty name skips only that item, so the result may hold fewer than five
            // watermarks, or none.
            if (TextUtils.isEmpty(pushName)) {
                Log.e("GalleryCloudPushProvider", "get push name is null, syncType:"+syncTagItem.syncTagType);
            } else {
                watermarks.add(new Watermark(GalleryCloudSyncTagUtils.getPushName(syncTagItem.syncTagType),
                        syncTagItem.currentValue, "p"));
            }
        }

        return watermarks;
    }

    @Override
    protected String getAuthority() {
        return "com.miui.gallery.cloud.push";
    }

    @Override
    public boolean onCreate() {
        // Runs before super.onCreate(), so setup done by startEntryClass is in place before the
        // base provider initialises.
        AndroidContext.startEntryClass(getContext());
        return super.onCreate();
    }
}
