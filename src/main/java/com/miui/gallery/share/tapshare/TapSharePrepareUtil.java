/*
 * Turns gallery items into a TapShareData that holds the items to share, each as a MultiFuncItem
 * with a source Uri and a flag: 0 for a local file, 1 for content that must be downloaded first.
 * The photo page passes one BaseDataItem, which getCheckedItems expands and getTapShareData
 * converts. Album selection passes the checked items of an EditableListViewWrapper. For burst
 * groups it also probes numbered frame files on disk, and it re-reads items that need downloading
 * from the cloud table in a second pass. In both paths, items whose file is being processed are
 * skipped and counted unless processing operations are supported.
 */
package com.miui.gallery.share.tapshare;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.provider.processing.ProcessingMediaHelper;
import com.miui.gallery.provider.processing.ProcessingMediaManager;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.ui.share.MultiFuncItem;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.CursorUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.specialtype.SpecialTypeHelper;
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TapSharePrepareUtil {

    private static final String TAG = "TapSharePrepareUtil";

    /**
     * Returns null for a null item; otherwise the burst-expanded list is converted by
     * getTapShareData.
     */
    public static TapShareData getPhotoPagePrepareList(BaseDataItem item) {
        if (item == null) {
            DefaultLogger.fd(TAG, "getTapShareData mItem is null");
            return null;
        }

        List<BaseDataItem> checkedList = getCheckedItems(item);
        return getTapShareData(checkedList);
    }

    /**
     * A burst item is replaced by every member of its burst group, so sharing one frame shares the
     * whole burst.
     */
    public static List<BaseDataItem> getCheckedItems(BaseDataItem item) {
        if (item == null) {
            return null;
        }

        List<BaseDataItem> list = new ArrayList<>();
        if (item.isBurstItem()) {
            list.addAll(item.getBurstGroup());
        } else {
            list.add(item);
        }
        return list;
    }

    /**
     * Returns null when the list is not valid by BaseMiscUtil.isValid; otherwise every item yields
     * one MultiFuncItem or one skip.
     */
    public static TapShareData getTapShareData(List<BaseDataItem> list) {
        if (!BaseMiscUtil.isValid(list)) {
            return null;
        }

        int skipCount = 0;
        boolean mIsDownloadNeeded = false;
        // Set from the list size before any item is skipped, so three items with two skipped still
        // give 1.
        int mFlag = list.size() > 1 ? 1 : 0;
        ArrayList<MultiFuncItem> sourceItems = new ArrayList<>();
        for (BaseDataItem dataItem : list) {
            // An item whose original path matches a processing item is left out and counted in
            // skipCount, unless processing operations are supported.
            if (!TextUtils.isEmpty(dataItem.getOriginalPath()) && ProcessingMediaHelper.getInstance()
                    .getProcessingItemByPath(dataItem.getOriginalPath()) != null
                    && !ProcessingMediaManager.SUPPORT_PROCESSING_OPERATE.get(null)) {
                skipCount++;
                continue;
            }

            MultiFuncItem.Builder builder = new MultiFuncItem.Builder();
            Uri uri;
            int flag;

            // A video, GIF or motion photo with no local original is downloaded in full with
            // ORIGIN_FORCE, and the flag 1 also marks the whole share as needing a download.
            if ((dataItem.isVideo() || dataItem.isGif() || dataItem.isMotionPhoto()) && TextUtils.isEmpty(dataItem.getOriginalPath())) {
                uri = dataItem.getDownloadUri();
                flag = 1;
                mIsDownloadNeeded = true;
                builder.setDownloadType(DownloadType.ORIGIN_FORCE);
            } else {
                uri = dataItem.getContentUriForExternal();

                // Other items use their external content Uri; when there is none, only the
                // thumbnail is downloaded.
                if (uri != null) {
                    flag = 0;
                } else {
                    uri = dataItem.getDownloadUri();
                    flag = 1;
                    mIsDownloadNeeded = true;
                    builder.setDownloadType(DownloadType.THUMBNAIL);
                }
            }

            builder.setSrcUri(uri);
            builder.setFlags(flag);
            MultiFuncItem multiFuncItem = builder.build();
            sourceItems.add(multiFuncItem);
        }

        return new TapShareData(skipCount, mIsDownloadNeeded, mFlag, sourceItems);
    }

    /**
     * Returns null when the wrapper is null or has no valid checked items.
     */
    public static TapShareData getAlbumWrapperPrepareList(EditableListViewWrapper editableWrapper) {
        if (editableWrapper == null) {
            DefaultLogger.fd(TAG, "editableWrapper is null");
            return null;
        }

        List<CheckableAdapter.CheckedItem> checkedDataList = editableWrapper.getCheckedItems();
        if (!BaseMiscUtil.isValid(checkedDataList)) {
            DefaultLogger.fd(TAG, "checkedDataList is null");
            return null;
        }

        ArrayList<MultiFuncItem> sourceItems = new ArrayList<>();
        ArrayList<Long> downloadIds = new ArrayList<>();
        // Only the second pass over downloadIds below can set this.
        boolean mIsDownloadNeeded = false;
        int burstCount = 0;
        int skipCount = 0;
        for (CheckableAdapter.CheckedItem item : checkedDataList) {
            // burstCount counts burst groups, not frames, and is passed as the third TapShareData
            // argument.
            if (item.isBurst()) {
                int realBurstCount = 0;
                burstCount++;
                realBurstCount = item.getBurstCount();
                DefaultLogger.d(TAG, "burstCount: " + realBurstCount);
                String betterPath = getBetterPath(item);
                if (TextUtils.isEmpty(betterPath)) {
                    DefaultLogger.w(TAG, "path is empty");
                    continue;
                }

                // As for plain items, a burst whose path is being processed is skipped whole, and
                // none of its frames are probed.
                if (ProcessingMediaHelper.getInstance().getProcessingItemByPath(betterPath) != null
                        && !ProcessingMediaManager.SUPPORT_PROCESSING_OPERATE.get(null)) {
                    skipCount++;
                    continue;
                }

                // The group's own file goes first and is added only if it exists on disk.
                MultiFuncItem prepareItem = buildBurstPrepareItem(betterPath);
                if (prepareItem != null) {
                    sourceItems.add(prepareItem);
                }

                //BURST1079251911093811537-40.JPG
                //BURST%s%s.%s
                //dist/IMG_20210325_172430_BURST1079251911093811537-1.jpg
                int endIndex = betterPath.lastIndexOf('.');
                // The index starts just after "BURST"; for "IMG_BURST3.jpg", which has no dash,
                // the prefix is "IMG_BURST", countStr is "3" and the suffix is ".jpg".
                int index = betterPath.indexOf("BURST") + 5;
                // For names with an id and a dash, such as "BURST1079251911093811537-1.jpg", the
                // prefix runs up to and including the dash and countStr is the frame number.
                int dashIndex = betterPath.lastIndexOf('-', endIndex);
                if (dashIndex >= index) {
                    index = dashIndex + 1;
                }
                int length = betterPath.length();

                String pathPrefix = betterPath.substring(0, index);
                String pathSubfix = betterPath.substring(endIndex, length);
                String countStr = betterPath.substring(index, endIndex);
                int count;
                try {
                    // A countStr that holds non-digits cannot be parsed, so the group's own count
                    // is used instead.
                    count = Integer.parseInt(countStr);
                } catch (NumberFormatException e) {
                    DefaultLogger.w(TAG, "count not parse " + countStr);
                    count = realBurstCount;
                }

                // With count 12 and realBurstCount 10 this probes frames 12 down to 1; frame 0 is
                // never generated. Frames whose file is missing are dropped.
                int maxCount = Math.max(realBurstCount, count);
                // With countStr "3" and realBurstCount 5, maxCount is 5 and the loop tries frames
                // 5, 4, 2 and 1; frame 3 is the group's own file.
                for (int i = maxCount; i > 0; i--) {
                    String sampleFilePath = pathPrefix + i + pathSubfix;
                    // This keeps the group's own file, already added above, from being added a
                    // second time.
                    if (TextUtils.equals(betterPath, sampleFilePath)) {
                        continue;
                    }
                    MultiFuncItem prepareItemElse = buildBurstPrepareItem(sampleFilePath);
                    if (prepareItemElse != null) {
                        DefaultLogger.w(TAG, "add prepareItem: " + sampleFilePath);
                        sourceItems.add(prepareItemElse);
                    }
                }
            } else if (!TextUtils.isEmpty(item.getOriginFile()) && ProcessingMediaHelper.getInstance()
                    .getProcessingItemByPath(item.getOriginFile()) != null
                    && !ProcessingMediaManager.SUPPORT_PROCESSING_OPERATE.get(null)) {
                // A non-burst item whose original file is being processed is skipped and counted,
                // just as in the burst case.
                skipCount++;
                continue;
            } else if (TextUtils.isEmpty(item.getOriginFile()) && isNeedDownload(item)) {
                // Items with no local original that need a download are not built here; their ids
                // are collected and re-read from the cloud table after the loop.
                downloadIds.add(item.getId());
                continue;
            } else {
                // All other items share their best local path as a file Uri with flag 0; an item
                // with no path at all is dropped and not counted.
                String betterPath = getBetterPath(item);
                if (TextUtils.isEmpty(betterPath)) {
                    continue;
                }

                Uri uri = Uri.fromFile(new File(betterPath));
                int flag = 0;
                MultiFuncItem multiFuncItem = new MultiFuncItem.Builder()
                        .setSrcUri(uri).setFlags(flag).build();

                if (multiFuncItem != null) {
                    sourceItems.add(multiFuncItem);
                }
            }
        }

        if (BaseMiscUtil.isValid(downloadIds)) {
            // All collected ids are read in a single provider query.
            Context context = GalleryApp.sGetAndroidContext();
            List<CheckableAdapter.CheckedItem> downloadItems = queryCheckedItems(context, downloadIds);

            if (BaseMiscUtil.isValid(downloadItems)) {
                // The flag ends true only if some re-read row still has no original file and needs
                // a download.
                mIsDownloadNeeded = false;
                for (CheckableAdapter.CheckedItem item : downloadItems) {
                    Uri uri;
                    int flag;

                    MultiFuncItem.Builder builder = new MultiFuncItem.Builder();
                    // A re-read row that still lacks its original is downloaded in full with flag
                    // 1; otherwise its freshly read path is shared as a local file.
                    if (TextUtils.isEmpty(item.getOriginFile()) && isNeedDownload(item)) {
                        downloadIds.add(item.getId());
                        uri = item.getDownloadUri();
                        flag = 1;
                        mIsDownloadNeeded = true;
                        builder.setDownloadType(DownloadType.ORIGIN_FORCE);
                    } else {
                        String betterPath = getBetterPath(item);
                        if (TextUtils.isEmpty(betterPath)) {
                            continue;
                        }

                        uri = Uri.fromFile(new File(betterPath));
                        flag = 0;
                    }

                    builder.setSrcUri(uri);
                    MultiFuncItem multiFuncItem = builder.setFlags(flag).build();

                    if (multiFuncItem != null) {
                        sourceItems.add(multiFuncItem);
                    }
                }
            } else {
                // When the query returns nothing, the collected items are missing from the result
                // and are not counted in skipCount.
                DefaultLogger.fd(TAG, "downloadItems is null");
            }
        }

        return new TapShareData(skipCount, mIsDownloadNeeded, burstCount, sourceItems);
    }

    /**
     * Returns true for a GIF or video MIME type; otherwise it returns true when the special-flags
     * string contains any of the four codes below as a substring. A null item gives false.
     */
    public static boolean isNeedDownload(CheckableAdapter.CheckedItem item) {
        if (item == null) {
            return false;
        }

        boolean result = false;

        DefaultLogger.i(TAG, "item mimeType: " + item.getMimeType() + ", specialFlag: " + item.getSpecialFlags());

        if (!TextUtils.isEmpty(item.getMimeType())) {
            String mimeType = item.getMimeType();
            if (BaseFileMimeUtil.isGifFromMimeType(mimeType) || BaseFileMimeUtil.isVideoFromMimeType(mimeType)) {
                result = true;
            }
        }

        if (!result && !TextUtils.isEmpty(item.getSpecialFlags())) {
            String flagSni = String.valueOf(1006);
            String flagLive = String.valueOf(1071);
            String flagMicroHighlight = String.valueOf(1073);
            String flagMovingPhoto = String.valueOf(1034);
            String specialFlag = item.getSpecialFlags();
            result = specialFlag.contains(flagSni) || specialFlag.contains(flagLive) || specialFlag.contains(flagMicroHighlight) || specialFlag.contains(flagMovingPhoto);
        }

        return result;
    }

    /**
     * Picks the first non-empty path in the order original, thumbnail, micro thumbnail, or null
     * when all are empty; the item itself must not be null.
     */
    public static String getBetterPath(CheckableAdapter.CheckedItem item) {
        String betterPath;
        if (!TextUtils.isEmpty(item.getOriginFile())) {
            betterPath = item.getOriginFile();
        } else if (!TextUtils.isEmpty(item.getThumbnailFile())) {
            betterPath = item.getThumbnailFile();
        } else if (!TextUtils.isEmpty(item.getMicroThumbnailFile())) {
            betterPath = item.getMicroThumbnailFile();
        } else {
            betterPath = null;
        }
        return betterPath;
    }

    /**
     * Returns null for an empty path or a file that the check action does not confirm; otherwise
     * it returns a file Uri with flag 0.
     */
    public static MultiFuncItem buildBurstPrepareItem(String sampleFilePath) {
        Uri uri;
        int flag;

        if (TextUtils.isEmpty(sampleFilePath)) {
            DefaultLogger.d(TAG, "buildBurstPrepareItem path is null");
            return null;
        }

        if (checkOriginalFileNotExist(sampleFilePath)) {
            DefaultLogger.d(TAG, "buildBurstPrepareItem checkOriginalFileNotExist");
            return null;
        }

        uri = Uri.fromFile(new File(sampleFilePath));
        flag = 0;
        return new MultiFuncItem.Builder().setSrcUri(uri).setFlags(flag).build();
    }

    public static boolean checkOriginalFileNotExist(String sampleFilePath) {
        boolean result = false;
        // The FileOperation is opened in try-with-resources, so it is closed even if the check
        // throws.
        try (FileOperation fo = FileOperation.begin(TAG, "checkOriginalFileExist")) {
            result = fo.checkAction(sampleFilePath).run();
        }
        // Returns the negation of the check result, so a false result from the check counts as
        // "not existing".
        return !result;
    }

    public static List<CheckableAdapter.CheckedItem> queryCheckedItems(Context context, ArrayList<Long> ids) {
        // For ids [4, 9] this builds the selection "_id IN (4,9)".
        String idsStr = TextUtils.join(",", ids);
        String selectionStr = "_id IN (" + idsStr + ")";
        DefaultLogger.d(TAG, "selectionStr: " + selectionStr);
        Uri uri = GalleryCloudUtils.CLOUD_URI;
        Cursor cursor = null;
        List<CheckableAdapter.CheckedItem> checkedItems = null;
        try {
            cursor = context.getContentResolver().query(uri, CloudUtils.getProjectionAll(), selectionStr, null, null);
            // Returns null when there is no cursor or it has no rows; the finally block closes the
            // cursor on every path, including this early return.
            if (cursor == null || !cursor.moveToFirst()) {
                DefaultLogger.d(TAG, "there isn't have any item in local DB for %s", selectionStr);
                return null;
            }
            checkedItems = new ArrayList<>(cursor.getCount());
            do {
                checkedItems.add(createCheckedItemByUri(cursor));
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return checkedItems;
    }

    // Column indices refer to CloudUtils.getProjectionAll()
    public static CheckableAdapter.CheckedItem createCheckedItemByUri(Cursor cursor) {
        // The special type and its flags string are merged into one string, which isNeedDownload
        // later searches for codes.
        long specialType = cursor.getLong(71);
        String specialTypeFlags = cursor.getString(77);
        String mergeSpecialTypeFlags = SpecialTypeHelper.mergeSpecialTypeFlagsStr(specialType, specialTypeFlags);

        CheckableAdapter.CheckedItem checkedItem = new CheckableAdapter.CheckedItem.Builder()
                .setId(Long.parseLong(CursorUtils.getCursorString(cursor, 0)))
                .setMicroThumbnailFile(CursorUtils.getCursorString(cursor, 41))
                .setThumbnailFile(CursorUtils.getCursorString(cursor, 36))
                .setOriginFile(CursorUtils.getCursorString(cursor, 38))
                .setMimeType(CursorUtils.getCursorString(cursor, 4))
                .setSpecialFlags(mergeSpecialTypeFlags)
                .build();
        // The size is not a builder field, so it is set on the built item.
        checkedItem.setSize(cursor.getLong(2));
        return checkedItem;
    }
}
