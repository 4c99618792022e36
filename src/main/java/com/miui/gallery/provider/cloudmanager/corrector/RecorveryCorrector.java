/*
 * Finds cloud rows with localFlag -3 and drops those whose ids already carry a recovery remark
 * (method type 8). For each remaining row it works out the old path and a target path under the
 * album folder, or under the secret album folder. It then sends the resulting remark infos to
 * RemarkManager in a single call. check() always returns false, so all of this work is done inside
 * preparData. correct() therefore stops there, and doCorrect and postCorrect never run.
 */
package com.miui.gallery.provider.cloudmanager.corrector;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.provider.cloudmanager.remark.RemarkManager;
import com.miui.gallery.provider.cloudmanager.remark.info.RemarkInfoFactory;
import com.miui.gallery.trash.TrashManager;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class RecorveryCorrector extends AbsCorrector {

    /**
     * Holds one queried row; its fields follow the column order of PROJECTION.
     */
    public static class RecorveryItem {
        public long id;
        public String localFile;
        public String thumbnailFile;
        public String fileName;
        public long albumId;
        public long localGroupId;

        /**
         * fromCursor reads these columns by position, so changing their order would put values
         * into the wrong fields.
         */
        public static final String[] PROJECTION = new String[] {
                "_id",
                "localFile",
                "thumbnailFile",
                "fileName",
                "albumId",
                "localGroupId",
        };

        /**
         * Reads columns 0 to 5 in PROJECTION order and advances the index after each read.
         */
        public static RecorveryItem fromCursor(Cursor cursor) {
            RecorveryItem item = new RecorveryItem();

            int index = 0;
            item.id = cursor.getLong(index++);
            item.localFile = cursor.getString(index++);
            item.thumbnailFile = cursor.getString(index++);
            item.fileName = cursor.getString(index++);
            item.albumId = cursor.getLong(index++);
            item.localGroupId = cursor.getLong(index++);

            return item;
        }
    }

    @Override
    public void preparData() {
        // The handler returns null for a null or empty cursor; otherwise it returns a list with
        // one item per row.
        List<RecorveryItem> queryItems = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                RecorveryItem.PROJECTION,
                "localFlag" + "=?",
                new String[] {String.valueOf(-3)},
                null,
                new SafeDBUtil.QueryHandler<List<RecorveryItem>>() {
                    @Override
                    public List<RecorveryItem> handle(Cursor cursor) {
                        if (cursor != null && cursor.getCount() > 0) {
                            List<RecorveryItem> queryResult = new ArrayList<>(cursor.getCount());
                            while(cursor.moveToNext()) {
                                queryResult.add(RecorveryItem.fromCursor(cursor));
                            }
                            return queryResult;
                        }
                        return null;
                    }
                });
        // Stops when the result is rejected, as with the null returned when no rows match.
        if (!BaseMiscUtil.isValid(queryItems)) {
            return;
        }

        // Ids that already hold a method-type-8 remark are left out, so those items are not
        // remarked again.
        Set<Long> recoverRemarkCloudIds = RemarkManager.getInstance().getRemarkCloudIdsByMethodType(8);
        List<RecorveryItem> recorveryItemsNeedRemark = new ArrayList<>(queryItems.size());
        // A null or empty id set means every queried item needs a remark.
        if (recoverRemarkCloudIds == null || recoverRemarkCloudIds.size() == 0) {
            recorveryItemsNeedRemark.addAll(queryItems);
        } else {
            queryItems.forEach(new Consumer<RecorveryItem>() {
                @Override
                public void accept(RecorveryItem recorveryItem) {
                    if (!recoverRemarkCloudIds.contains(recorveryItem.id)) {
                        recorveryItemsNeedRemark.add(recorveryItem);
                    }
                }
            });
        }

        if (recorveryItemsNeedRemark.size() > 0) {
            List remarkInfos = new ArrayList<>(recorveryItemsNeedRemark.size());
            // Caches the target directory for each albumId during this pass. It is filled only
            // when both the relative path and fileName are non-empty, so a failed lookup is
            // repeated for the next item in the same album.
            Map<Long, String> albumIdPathMap = new HashMap<>();
            recorveryItemsNeedRemark.forEach(new Consumer<RecorveryItem>() {
                @Override
                public void accept(RecorveryItem recorveryItem) {
                    // Prefers localFile and falls back to thumbnailFile; the fallback may itself
                    // be null or empty.
                    String oldPath = null;
                    if (!TextUtils.isEmpty(recorveryItem.localFile)) {
                        oldPath = recorveryItem.localFile;
                    } else {
                        oldPath = recorveryItem.thumbnailFile;
                    }

                    // -1000 is the secret album group
                    final boolean isSecret = recorveryItem.localGroupId == -1000L;
                    String filePath = null;
                    // The cache key is albumId alone, so the cached path is the one chosen with
                    // the secret flag of the first item seen in that album.
                    String targetPath = albumIdPathMap.get(recorveryItem.albumId);
                    if (TextUtils.isEmpty(targetPath)) {
                        // Share-media ids send queryAlbumInfo to the other-share album table
                        // instead of the album table.
                        boolean isOtherShareMediaId = ShareMediaManager.isOtherShareMediaId(recorveryItem.id);
                        String relativePath = queryAlbumInfo(GalleryApp.sGetAndroidContext().getContentResolver(),
                                isOtherShareMediaId,
                                recorveryItem.albumId);
                        // Both the relative path and fileName are needed; otherwise targetPath
                        // stays empty and filePath stays null.
                        if (!TextUtils.isEmpty(relativePath) && !TextUtils.isEmpty(recorveryItem.fileName)) {
                            if (!isSecret) {
                                targetPath = StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(), relativePath);
                            } else {
                                // Secret items go to a fixed secret album folder in prior storage,
                                // but a non-empty relative path is still required to get here.
                                targetPath = StorageUtils.getPathInPriorStorage("MIUI/Gallery/cloud/secretAlbum");
                            }
                            albumIdPathMap.put(recorveryItem.albumId, targetPath);
                        }
                    }

                    if (!TextUtils.isEmpty(targetPath)) {
                        String correctFileName = TrashManager.getTargetFileName(oldPath, recorveryItem.fileName, isSecret);
                        // For example, a target of "/sdcard/DCIM/Camera" and a corrected name
                        // "a.jpg" give "/sdcard/DCIM/Camera/a.jpg".
                        filePath = targetPath + File.separator + correctFileName;
                    }

                    // A remark is added for every item, even when filePath is still null.
                    remarkInfos.add(RemarkInfoFactory.createRecoveryRemarkInfo(recorveryItem.id, oldPath, filePath));
                }
            });
            RemarkManager.getInstance().remarkMediaIdWithCallback(remarkInfos, null,
                    null, false);
        }
    }

    /**
     * Returns a relative album path. Share albums get genRelativePath(null, true); normal albums
     * read the first column of the matching row and fall back to genRelativePath of the second
     * column when the first is empty. The method returns null when no album row matches.
     */
    public final String queryAlbumInfo(ContentResolver cr, boolean isShare, long albumId) {
        Cursor cursor = null;
        try {
            if (isShare) {
                cursor = cr.query(GalleryContract.ShareAlbum.OTHER_SHARE_URI, new String[]{"albumId"},
                        "_id" + "=?", new String[]{String.valueOf(albumId)}, null);
                // This return does not read the cursor, so the share query never changes the
                // result.
                return Util.genRelativePath(null, true);
            } else {
                cursor = cr.query(GalleryContract.Album.URI, TrashManager.TRASH_ITEM_ALBUM_PROJECTION_INFO,
                        "_id" + "=?", new String[]{String.valueOf(albumId)}, null);
                // When no album row matches, the method falls through to the null return at the
                // end.
                if (cursor != null && cursor.moveToFirst()) {
                    String cloudIdRelativePath = cursor.getString(0);
                    if (TextUtils.isEmpty(cloudIdRelativePath)) {
                        cloudIdRelativePath = Util.genRelativePath(cursor.getString(1), false);
                    }
                    return cloudIdRelativePath;
                }
            }
        } finally {
            // The finally block closes the cursor on every return path, including the early
            // returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Because this always returns false, correct() logs "no need to correct" and returns true
     * right after preparData.
     */
    @Override
    public boolean check() {
        return false;
    }

    /**
     * Does nothing; correct() reaches it only when check passes, which never happens here.
     */
    @Override
    public boolean doCorrect() {
        return true;
    }
}
