/*
 * Resolves a list of content URIs to SystemShareItem rows by file name.
 * querySystemShareItemsByUris takes the last path segment of each URI and queries the cloud table
 * for rows whose thumbnail, micro-thumbnail or local file column matches one of those names,
 * ignoring case. It indexes the results by item.getFile() in a case-insensitive map. If some names
 * are still missing, only those are queried against the share-image table and merged into the same
 * map. The final list is rebuilt by walking the requested names in order, so it follows URI order
 * rather than query order.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import ch.qos.logback.core.util.CloseUtil;

import com.miui.gallery.model.SystemShareItem;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

public class SystemShareDBUtil {

    public static List<SystemShareItem> querySystemShareItemsByUris(Context context, ArrayList<Uri> uriList) {
        List<String> queryFileNameList = extractPathSegments(uriList);
        DefaultLogger.d("ShareDBUtil", "querySystemShareItemsByUris uriCount = %d, queryFileCount = %d",
                uriList.size(), queryFileNameList.size());

        List<SystemShareItem> cloudItems = getSystemShareItemList(context, queryFileNameList, true);
        DefaultLogger.d("ShareDBUtil", "querySystemShareItemsByUris cloudItems size = %d", cloudItems.size());
        Map<String, SystemShareItem> resultMap = buildResultMap(cloudItems);
        // The map keys use case-insensitive order, so containsAll ignores case; the second query
        // runs only when some requested name has no entry.
        if (resultMap.keySet().containsAll(queryFileNameList)) {
            return buildFinalItems(queryFileNameList, resultMap);
        }
        DefaultLogger.d("ShareDBUtil", "mSystemShareItems not all in cloudItems = %d", cloudItems.size());
        queryMissingItems(context, queryFileNameList, resultMap);
        List<SystemShareItem> finalItems = buildFinalItems(queryFileNameList, resultMap);
        DefaultLogger.d("ShareDBUtil", "querySystemShareItemsByUris finalItems size = %d", finalItems.size());

        return finalItems;
    }

    /**
     * Keeps only non-empty last path segments, so the result can be shorter than uriList and may
     * hold duplicates.
     */
    public static List<String> extractPathSegments(ArrayList<Uri> uriList) {
        List<String> queryFileNameList = new ArrayList<>();
        if (uriList == null || uriList.isEmpty()) {
            return queryFileNameList;
        }
        for (Uri uri : uriList) {
            String fileName = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(fileName)) {
                queryFileNameList.add(fileName);
            }
        }

        return queryFileNameList;
    }

    public static Map<String, SystemShareItem> buildResultMap(List<SystemShareItem> cloudItems) {
        // CASE_INSENSITIVE_ORDER makes get and containsKey ignore case, in line with the COLLATE
        // NOCASE used in the query. When two items share a key ignoring case, the later one
        // replaces the earlier. Null items, which createSystemShareItemByCursor returns for a
        // closed cursor, are skipped.
        Map<String, SystemShareItem> resultMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (cloudItems == null || cloudItems.isEmpty()) {
            return resultMap;
        }
        for (SystemShareItem item : cloudItems) {
            if (item == null || TextUtils.isEmpty(item.getFile())) continue;
            resultMap.put(item.getFile(), item);
        }
        return resultMap;
    }

    public static void queryMissingItems(Context context, List<String> queryFileNameList, Map<String, SystemShareItem> resultMap) {
        List<String> missingFiles = new ArrayList<>();
        for (String fileName : queryFileNameList) {
            // Only names with no entry yet are sent to the share-image query.
            if (!TextUtils.isEmpty(fileName) && !resultMap.containsKey(fileName)) {
                missingFiles.add(fileName);
            }
        }
        DefaultLogger.d("ShareDBUtil", "queryMissingItems count = %d", missingFiles.size());
        if (missingFiles.isEmpty()) {
            return;
        }

        List<SystemShareItem> shareImageItems = getSystemShareItemList(context, missingFiles, false);
        DefaultLogger.d("ShareDBUtil", "queryMissingItems shareImageItems size = %d", shareImageItems.size());
        for (SystemShareItem item : shareImageItems) {
            if (item != null && !TextUtils.isEmpty(item.getFile())) {
                // put replaces any existing entry whose key is equal ignoring case.
                resultMap.put(item.getFile(), item);
            }
        }
    }

    public static List<SystemShareItem> buildFinalItems(List<String> queryFileNameList, Map<String, SystemShareItem> resultMap) {
        List<SystemShareItem> finalItems = new ArrayList<>();
        if (queryFileNameList == null || queryFileNameList.isEmpty() || resultMap == null || resultMap.isEmpty()) {
            return finalItems;
        }
        // A repeated name yields the same item again, and names with no match are left out.
        for (String fileName : queryFileNameList) {
            if (fileName == null) continue;
            SystemShareItem item = resultMap.get(fileName);
            if (item != null) {
                finalItems.add(item);
            }
        }
        return finalItems;
    }

    public static List<SystemShareItem> getSystemShareItemList(Context context, List<String> queryFileNameList, boolean isCloud) {
        if (queryFileNameList == null || queryFileNameList.isEmpty()) {
            return new ArrayList<>();
        }
        // Each of the three IN lists needs its own placeholders, so the names are passed three
        // times in column order. Example: names [a, b] give "?,?" in each list and selectionArgs
        // [a, b, a, b, a, b]. A row matches when any of its three file columns equals a requested
        // name, ignoring case.
        String placeholders = TextUtils.join(",", Collections.nCopies(queryFileNameList.size(), "?"));
        String selectionStr = "(" + "thumbnailFile" + " COLLATE NOCASE IN (" + placeholders + ")"
                + " OR " + "microthumbfile" + " COLLATE NOCASE IN (" + placeholders + ")"
                + " OR " + "localFile" + " COLLATE NOCASE IN (" + placeholders + "))";
        String[] selectionArgs = Stream.of(queryFileNameList, queryFileNameList, queryFileNameList)
                .flatMap(Collection::stream)
                .toArray(String[]::new);
        DefaultLogger.d("ShareDBUtil", "getSystemShareItemList isCloud = %b, fileCount = %d",
                isCloud, queryFileNameList.size());
        List<SystemShareItem> systemShareItemList = getSystemShareItemsBySelectionStr(context, selectionStr, selectionArgs, isCloud);
        DefaultLogger.d("ShareDBUtil", "getSystemShareItemList isCloud = %b, resultCount = %d",
                isCloud, systemShareItemList.size());
        return systemShareItemList;
    }

    public static List<SystemShareItem> getSystemShareItemsBySelectionStr(Context context, String selectionStr, String[] selectionArgs, boolean isCloud) {
        // Both URIs are queried with the same selection and read with the same columns, so both
        // must expose every column named below.
        Uri uri = isCloud ? GalleryContract.Cloud.CLOUD_URI : GalleryContract.ShareImage.SHARE_URI;

        // Filled from inside the handler, so it is a final local captured by the anonymous class.
        final List<SystemShareItem> mSystemShareItems = new ArrayList<>();;
        SafeDBUtil.safeQuery(context, uri, null, selectionStr, selectionArgs, null, new SafeDBUtil.QueryHandler<Cursor>() {
            @Override
            public Cursor handle(Cursor cursor) {
                try {
                    // moveToFirst is also false for a result with no rows, so this log line covers
                    // an empty query as well as a null cursor.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Column indexes are resolved once before the loop. getColumnIndexOrThrow
                        // throws IllegalArgumentException for an absent column; the finally block
                        // still closes the cursor.
                        int idIndex = cursor.getColumnIndexOrThrow("_id");
                        int thumbnailFileIndex = cursor.getColumnIndexOrThrow("thumbnailFile");
                        int localFileIndex = cursor.getColumnIndexOrThrow("localFile");
                        int microThumbFileIndex = cursor.getColumnIndexOrThrow("microthumbfile");
                        int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
                        int mimeTypeIndex = cursor.getColumnIndexOrThrow("mimeType");
                        int durationIndex = cursor.getColumnIndexOrThrow("duration");
                        int secretKeyIndex = cursor.getColumnIndexOrThrow("secretKey");
                        int titleIndex = cursor.getColumnIndexOrThrow("title");
                        int specialTypeFlagsIndex = cursor.getColumnIndexOrThrow("specialTypeFlagsNew");
                        int sha1Index = cursor.getColumnIndexOrThrow("sha1");

                        do {
                            // The index arguments are positional and must stay in the order of
                            // createSystemShareItemByCursor's parameters.
                            SystemShareItem item = createSystemShareItemByCursor(cursor,
                                    idIndex, thumbnailFileIndex, localFileIndex, microThumbFileIndex, groupIdIndex,
                                    mimeTypeIndex, durationIndex, secretKeyIndex, titleIndex, specialTypeFlagsIndex, sha1Index);
                            mSystemShareItems.add(item);
                        } while (cursor.moveToNext());
                    } else {
                        DefaultLogger.d("ShareDBUtil", "cursor is null");
                    }
                } finally {
                    // The handler closes the cursor itself. Its return value is not read here; the
                    // results travel through mSystemShareItems.
                    CloseUtil.closeQuietly(cursor);
                }
                return null;
            }
        });

        return mSystemShareItems;
    }

    public static SystemShareItem createSystemShareItemByCursor(
            Cursor cursor,
            int idIndex, int thumbnailFileIndex, int localFileIndex, int microThumbFileIndex, int groupIdIndex,
            int mimeTypeIndex, int durationIndex, int secretKeyIndex, int titleIndex, int specialTypeFlagsIndex, int sha1Index
    ) {
        // Returns null for a null or closed cursor; buildResultMap and queryMissingItems skip null
        // items.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        long id = cursor.getLong(idIndex);
        // The three file columns go through safeGetString, so they are never null; mimeType and
        // title are read directly and may be null.
        String thumbnailFile = safeGetString(cursor, thumbnailFileIndex);
        String localFile = safeGetString(cursor, localFileIndex);
        String microThumbFile = safeGetString(cursor, microThumbFileIndex);
        long groupId = cursor.getLong(groupIdIndex);
        String mimeType = cursor.getString(mimeTypeIndex);
        int duration = cursor.getInt(durationIndex);
        byte[] secretKey = cursor.getBlob(secretKeyIndex);
        String title = cursor.getString(titleIndex);
        Set<Integer> specialTypeFlags = parseSpecialTypeFlags(cursor.getString(specialTypeFlagsIndex));

        String sha1 = "";
        // sha1 is read only for rows whose groupId is 1000; every other row gets an empty string.
        if (groupId == 1000L) {
            sha1 = cursor.getString(sha1Index);
        }
        return new SystemShareItem(id, thumbnailFile, localFile, microThumbFile, groupId, mimeType,
                duration, secretKey, title, specialTypeFlags, sha1);
    }


    public static String safeGetString(Cursor cursor, int columnIndex) {
        String value = cursor.getString(columnIndex);
        return value != null ? value : "";
    }

    public static Set<Integer> parseSpecialTypeFlags(String flagsStr) {
        Set<Integer> flagsSet = new HashSet<>();
        // Null or whitespace-only input gives an empty set. Example: ":3:12::x:" loses one leading
        // and one trailing colon and becomes "3:12::x". It splits into 3, 12, an empty part and x,
        // and yields {3, 12}: the empty part is skipped and x is dropped by the
        // NumberFormatException catch.
        if (flagsStr == null || flagsStr.isBlank()) {
            return flagsSet;
        }

        String flagsString = flagsStr;
        if (flagsString.startsWith(":")) {
            flagsString = flagsString.substring(1);
        }
        if (flagsString.endsWith(":")) {
            flagsString = flagsString.substring(0, flagsString.length() - 1);
        }

        String[] parts = flagsString.split(":");

        for (String part : parts) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            try {
                flagsSet.add(Integer.parseInt(part));
            } catch (NumberFormatException ignored) {
            }
        }

        return flagsSet;
    }

}
