/*
 * Builds the local pinned-collection list into one cloud record and pushes it to the server.
 * sync() first checks a preference flag that can skip a single push. It then puts one DBPinned
 * record into either the create list or the update list, based on a need-create preference.
 * request() sends whichever list is non-empty through RetryOperation. On success, the anonymous
 * CreateCollection and UpdateContent subclasses pass the server's reply to
 * PinnedUtils.handlePinnedItem. DBPinned.initFromCursor produces the record's JSON payload, server
 * id and server tag.
 */
package com.miui.gallery.cloud.pinned;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.RetryOperation;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.operation.RequestOperationBase;
import com.miui.gallery.cloud.operation.colltion.CreateCollection;
import com.miui.gallery.cloud.operation.colltion.UpdateContent;
import com.miui.gallery.cloud.pinned.data.PinnedItem;
import com.miui.gallery.data.local.DBCollection;
import com.miui.gallery.data.remote.RequestCollectionItem;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.pinned.model.PinnedCollections;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

public class SyncPinnedInfoFromLocal {
    private static final String TAG = "SyncPinnedInfoFromLocal";

    public Context mContext;
    public Account mAccount;
    public GalleryExtendedAuthToken mExtendedAuthToken;
    /**
     * sync() fills these two lists and request() reads them, so request() must not run before
     * sync() has set them.
     */
    public List<RequestItemBase> mCreateCollectionItems;
    public List<RequestItemBase> mUpdateCollectionItems;

    public SyncPinnedInfoFromLocal(Context context, Account account, GalleryExtendedAuthToken authToken) {
        mContext = context;
        mAccount = account;
        mExtendedAuthToken = authToken;
    }

    public void sync() {
        // A false push tag skips this one push and resets the tag to true, so the next sync() call
        // pushes again.
        if (!GalleryPreferences.PinnedSync.getPinnedCanPushTag()) {
            GalleryPreferences.PinnedSync.setPinnedCanPushTag(true);
            DefaultLogger.e(TAG,"pinned Local data is equals server data");
            return;
        }
        // A null cursor is passed; DBPinned builds its payload from
        // PinnedCollectionsDbUtils.queryAll() in initFromCursor, not from a cursor.
        DBPinned dbPinned =new DBPinned(null);
        mCreateCollectionItems = new ArrayList<>();
        mUpdateCollectionItems = new ArrayList<>();
        // sync() adds exactly one item with id 0, to exactly one of the two lists, so only one of
        // the create or update branches in request() has work.
        if (GalleryPreferences.PinnedSync.getPinnedSyncNeedCreate()) {
            mCreateCollectionItems.add(new RequestCollectionItem(0, dbPinned));
        } else {
            mUpdateCollectionItems.add(new RequestCollectionItem(0, dbPinned));
        }
        request();
    }

    public final void request() {
        GallerySyncResult result;
        try {
            // Create runs before update, and an interrupted create returns before update is tried;
            // any exception from either branch is caught below and only its stack trace is logged.
            if (mCreateCollectionItems.size() > 0) {
                result = doRequest(new CreateCollection(mContext, getType()) {
                    @Override
                    public void handleSuccessValues(JSONObject values, RequestCollectionItem item) {
                        PinnedUtils.INSTANCE.handlePinnedItem(values, true);
                        // Clearing need-create after a successful create makes later calls to
                        // sync() take the update path.
                        GalleryPreferences.PinnedSync.setPinnedSyncNeedCreate(false);
                    }
                }, mCreateCollectionItems);
                if (result != null && result.code == GallerySyncCode.CONDITION_INTERRUPTED) {
                    SyncLogger.e(TAG, "mCreatePeople CONDITION_INTERRUPTED");
                    return;
                }
            }
            if (mUpdateCollectionItems.size() > 0) {
                result = doRequest(new UpdateContent(mContext, getType()) {
                    @Override
                    public void handleSuccessValues(JSONObject values, RequestCollectionItem item) {
                        PinnedUtils.INSTANCE.handlePinnedItem(values, true);
                    }
                }, mUpdateCollectionItems);
                if (result != null && result.code == GallerySyncCode.CONDITION_INTERRUPTED) {
                    SyncLogger.e(TAG, "mCreatePeople CONDITION_INTERRUPTED");
                }
            }
        } catch (Exception e) {
            DefaultLogger.d(TAG, TextUtils.join("\n\t", e.getStackTrace()));
        }
    }

    /**
     * Never throws: any exception from RetryOperation becomes a result with code UNKNOWN carrying
     * the exception. request() only checks that result for CONDITION_INTERRUPTED.
     */
    public final GallerySyncResult doRequest(RequestOperationBase operation, List<RequestItemBase> collectionItems) {
        try {
            return RetryOperation.doOperation(mContext, mAccount, mExtendedAuthToken, collectionItems, operation);
        } catch (Exception e){
            SyncLogger.e(TAG, "error when do request: ", e);
            e.printStackTrace();
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.UNKNOWN).setException(e).build();
        }
    }

    public String getType() {
        return "PINNED";
    }

    /**
     * Collection record whose fields are filled by initFromCursor: mExtra holds the JSON payload,
     * mServerId the account name and mServerTag the stored sync tag.
     */
    public static class DBPinned extends DBCollection {

        public DBPinned(Cursor cursor) {
            super(cursor);
        }

        @Override
        public DBPinned initFromCursor(Cursor cursor) {
            List<PinnedItem> pinnedItems=new ArrayList<>();
            // Only collections whose local flag is 0 are pushed to the server
            PinnedCollectionsDbUtils.queryAll().stream().filter(e->e.getLocalFlag()==0)
                    .forEach(new Consumer<PinnedCollections>() {
                        @Override
                        public void accept(PinnedCollections collections) {
                            // Types other than SYSTEM_ALBUM, NORMAL and VIRTUAL_ALBUM match no
                            // case and are left out.
                            switch (PinnedUtils.INSTANCE.checkType(collections.getType())) {
                                case SYSTEM_ALBUM:
                                case NORMAL:
                                    // A SYSTEM_ALBUM or NORMAL collection is sent only when it has a
                                    // server id and isUnPinnedItem returns true for that id.
                                    if (collections.getServerCollectionId()!=null && PinnedUtils.INSTANCE.isUnPinnedItem(collections.getServerCollectionId())){
                                        pinnedItems.add(new PinnedItem(collections.getType(), collections.getServerCollectionId(), collections.getPinTime(), collections.getName()));
                                    }
                                    break;
                                case VIRTUAL_ALBUM:
                                    // Virtual albums are sent with a null server id, so on the
                                    // wire they carry only type, pin time and name.
                                    pinnedItems.add(new PinnedItem(collections.getType(), null, collections.getPinTime(), collections.getName()));
                                    break;
                            }
                        }
                    });
            // The keys "PINNED" and "update" match ContentJson's serialized names. A single
            // virtual album gives a payload like
            // {"PINNED":[{"type":...,"pin_time":...,"name":"..."}],"update":<current millis>}.
            Map<String,Object> map = new HashMap<>();
            map.put(getType(),pinnedItems);
            map.put("update",System.currentTimeMillis());
            this.mExtra=GsonUtils.toJson(map);
            // The account name is also the "id" parameter that SyncPinnedInfoFromServer sends when
            // it fetches this record.
            this.mServerId = AccountCache.getAccount().name;
            // Long.parseLong throws NumberFormatException if the stored tag is null or not a
            // decimal number, and the exception leaves initFromCursor uncaught.
            this.mServerTag = Long.parseLong(GalleryPreferences.PinnedSync.getPinnedSyncTag());
            return this;
        }

        public String getType() {
            return "PINNED";
        }
    }
}
