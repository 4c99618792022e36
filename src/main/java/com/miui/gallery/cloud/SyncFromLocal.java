/*
 * Sends local changes still flagged in the cloud table to the server, in batches. syncFromLocal
 * repeatedly queries rows with a non-zero localFlag, newest modified first, capped by a
 * SyncCheckFail limit and skipping the ids it filters out, and passes each cursor to syncOneBatch.
 * syncOneBatch sorts the rows by flag and item type into eight request lists. It then runs each
 * non-empty list through RetryRequest with the matching request class. A result of 2 from any list
 * stops the batch and, through the false return, the whole loop.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;

import com.miui.gallery.app.Log;
import com.miui.gallery.data.DBCloud;

import java.util.ArrayList;

import miui.net.ExtendedAuthToken;

public class SyncFromLocal {

    /**
     * Exceptions from the query, the batch or the request classes propagate, but the finally block
     * still closes the open cursor.
     */
    public static void syncFromLocal(final Context context, final Account account, final ExtendedAuthToken authToken, final SyncStateManager stateManager) throws Exception {
        Cursor cursor = null;
        SyncCheckFail checkFail = new SyncCheckFail();
        long startTime = System.currentTimeMillis();
        Log.d("SyncFromLocal", "sync from local start");
        try {
            do {
                // The filter keeps rows with a pending flag and drops every id that checkFail
                // returns, so checkFail decides which rows already seen are not queried again.
                String localFlag = String.format(" (%s) AND (%s NOT IN (%s)) ", "localFlag != 0", "_id", checkFail.getQueryFilterIds());
                // The limit URI caps how many rows one batch reads. Sorting by dateModified
                // descending sends the most recently changed rows first.
                cursor = context.getContentResolver().query(CloudUtils.getCloudLimitUri(checkFail.getQueryLimit()), CloudUtils.PROJECTION_ALL, localFlag, null, "dateModified DESC ");
                // A null cursor skips the batch and ends the loop at the next check. A false
                // return breaks at once, leaving the cursor to the finally block.
                if (cursor != null && !syncOneBatch(cursor, checkFail, context, account, authToken, stateManager)) {
                    break;
                }
                // Each cursor is closed before the next query, and the finally block closes the
                // last one. The loop ends when a batch is told to exit or checkFail says no further
                // batch is needed.
                if (cursor == null || !checkFail.shouldContinue(cursor)) break;
                // Closed here because the next pass replaces cursor with a fresh query.
                cursor.close();
            } while (true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d("SyncFromLocal", "sync from local finish:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Order matters. Groups are created first because moving an image needs the target group's
     * server id. Deletes run last. Returns false when a request is told to exit, so no further
     * batch is sent.
     */
    private static boolean syncOneBatch(Cursor cursor, SyncCheckFail checkFail, final Context context, Account account, ExtendedAuthToken
            authToken, SyncStateManager stateManager) throws Exception {
        int result;

        if (cursor == null) {
            Log.d("SyncFromLocal", "there is no item in local DB to sync.");
            return true;
        }

        ArrayList<RequestItem> createGroupItems = new ArrayList<RequestItem>();
        ArrayList<RequestItem> manualCreateImageItems = new ArrayList<RequestItem>();
        ArrayList<RequestItem> autoCreateImageItems = new ArrayList<RequestItem>();
        ArrayList<RequestItem> historyCreateImageItems = new ArrayList<RequestItem>();
        ArrayList<RequestItem> copyImageItems = new ArrayList<RequestItem>();
        ArrayList<RequestItem> moveImageItems = new ArrayList<RequestItem>();
        ArrayList<RequestItem> deleteImageItems = new ArrayList<RequestItem>();
        ArrayList<RequestItem> deleteGroupItems = new ArrayList<RequestItem>();


        // Every row, whatever its flag, is handed to checkFail.handleId before it is sorted.
        while (cursor.moveToNext()) {
            DBCloud dbCloud = new DBCloud(cursor);
            checkFail.handleId(dbCloud.getId());
            RequestItem item = new RequestItem(dbCloud);

            // Some rows are not queued: those with flag 7, 4, 5 or 6 that are not item type, and
            // those with any other flag. Their flag stays as it is, so they match the next query
            // again unless checkFail filters them out.
            switch (dbCloud.getLocalFlag()) {
                case 8: // manually created image or group
                    if (dbCloud.isItemType()) {
                        manualCreateImageItems.add(item);
                    } else {
                        createGroupItems.add(item);
                    }
                    break;
                case 7: // automatically created image
                    if (dbCloud.isItemType()) {
                        autoCreateImageItems.add(item);
                    }
                    break;
                case 4: // history created image
                    if (dbCloud.isItemType()) {
                        historyCreateImageItems.add(item);
                    }
                    break;
                case 5: // moved image
                    if (dbCloud.isItemType()) {
                        moveImageItems.add(item);
                    }
                    break;
                case 6: // copied image
                    if (dbCloud.isItemType()) {
                        copyImageItems.add(item);
                    }
                    break;
                case 2: // deleted image or group
                    if (dbCloud.isItemType()) {
                        deleteImageItems.add(item);
                    } else {
                        deleteGroupItems.add(item);
                    }

                    break;
                default:
                    Log.d("SyncFromLocal", "unknown local flag:" + dbCloud.getLocalFlag());
                    break;
            }
        }

        // Each stage returns its result before the next starts, in this order: create albums,
        // manual, auto and history uploads, copies, moves, image deletes, album deletes.
        if (createGroupItems.size() > 0) {
            Log.v("SyncFromLocal", "start create group items");
            SyncCloudBase syncItem = new CreateGroupItem(context, stateManager);
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, createGroupItems, syncItem, 0);
            // A result of 2 ends this batch and the sync at once. The remaining kinds keep their
            // flags and are handled in a later sync.
            if (result == 2) {
                return false;
            }
        }

        if (manualCreateImageItems.size() > 0) {
            Log.v("SyncFromLocal", "start upload manual create items");

            // The shared upload proxy helper is created only when no helper is set yet. Later
            // upload stages and batches reuse it while it stays set.
            if (GallerySyncAdapter.sUploadProxyHelper == null) {
                GallerySyncAdapter.initProxyHelper(1, context, account, authToken);
            }
            SyncCloudBase syncItem = new CreateImageItem(context, stateManager);
            // Manual and auto uploads pass 2 as the last RetryRequest argument and history uploads
            // pass 3, while every other stage passes 0.
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, manualCreateImageItems, syncItem, 2);
            if (result == 2) {
                return false;
            }
        }

        if (autoCreateImageItems.size() > 0) {
            Log.v("SyncFromLocal", "start upload auto create items");

            if (GallerySyncAdapter.sUploadProxyHelper == null) {
                GallerySyncAdapter.initProxyHelper(1, context, account, authToken);
            }
            SyncCloudBase syncItem = new CreateImageItem(context, stateManager);
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, autoCreateImageItems, syncItem, 2);
            if (result == 2) {
                return false;
            }
        }

        if (historyCreateImageItems.size() > 0) {
            Log.v("SyncFromLocal", "start upload history create items");

            if (GallerySyncAdapter.sUploadProxyHelper == null) {
                GallerySyncAdapter.initProxyHelper(1, context, account, authToken);
            }
            SyncCloudBase syncItem = new CreateImageItem(context, stateManager);
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, historyCreateImageItems, syncItem, 3);

            if (result == 2) {
                return false;
            }
        }

        if (copyImageItems.size() > 0) {
            Log.v("SyncFromLocal", "start copy image items");

            SyncCloudBase syncItem = new CopyImageItem(context, stateManager);
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, copyImageItems, syncItem, 0);
            if (result == 2) {
                return false;
            }
        }

        if (moveImageItems.size() > 0) {
            Log.v("SyncFromLocal", "start move image items");

            // MoveImageItem.move sends nothing for rows whose target album still has no server id.
            SyncCloudBase syncItem = new MoveImageItem(context, stateManager);
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, moveImageItems, syncItem, 0);
            if (result == 2) {
                return false;
            }
        }

        if (deleteImageItems.size() > 0) {
            Log.v("SyncFromLocal", "start delete image items");

            // Images and albums both use DeleteCloudItem but in separate lists, so all image
            // deletes of the batch go out before any album delete.
            SyncCloudBase syncItem = new DeleteCloudItem(context, stateManager);
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, deleteImageItems, syncItem, 0);
            if (result == 2) {
                return false;
            }
        }

        if (deleteGroupItems.size() > 0) {
            Log.v("SyncFromLocal", "start delete group items");

            SyncCloudBase syncItem = new DeleteCloudItem(context, stateManager);
            result = RetryRequest.doUpDownDeleteItemsInBackground(context, account, authToken, stateManager, deleteGroupItems, syncItem, 0);
            if (result == 2) {
                return false;
            }
        }
        // True lets syncFromLocal ask checkFail whether another batch is needed.
        return true;
    }
}
