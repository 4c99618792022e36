/*
 * Backs up and restores secret-album media through a tar stream read from or written to a
 * ParcelFileDescriptor. Backup loads rows matching SELECTION_TRANSFERABLE_SECRET, keeps those
 * whose file exists, refreshes their sha1 and writes them as JSON in a "secretJson.txt" entry
 * first. It then writes each file, decrypted, as an entry named with a "fileLength#<size>#"
 * prefix. Restore needs that JSON entry before the media entries: it becomes a map keyed by prefix
 * plus target path, pruned against local secret rows, and each matching media entry is
 * re-encrypted to disk and inserted into the database. Both directions poll for thread
 * interruption, which ends the run through a RuntimeException caught and logged by the outer
 * handler.
 */
package com.miui.gallery.secret.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.google.common.reflect.TypeToken;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.secret.SecretDecryptFileInputStreamWrapper;
import com.miui.gallery.secret.SecretFileEncryptWriter;
import com.miui.gallery.secret.SecretTransBufferedInputStream;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ExifUtil;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.mimoverbackup.backup.IMiMoverBackup;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.security.DigestUtils;
import miuix.text.utilities.ExtraTextUtils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONObject;

public class MiMoverSecretBackupImpl implements IMiMoverBackup {
    private static final String TAG = "MiMoverSecretBackupImpl";

    /**
     * Images (serverType 1) qualify when either localFile or thumbnailFile is non-empty, so a
     * thumbnail-only image is still transferable.
     */
    public static final String SELECTION_IMAGE = String.format("(%s = %s AND ((%s IS NOT NULL AND %s != '') OR (%s IS NOT NULL AND %s != '')))",
            "serverType", 1,
            "localFile", "localFile",
            "thumbnailFile", "thumbnailFile");
    /**
     * Videos (serverType 2) have no thumbnail fallback: only a non-empty localFile qualifies them.
     */
    public static final String SELECTION_VIDEO = String.format("(%s = %s AND %s IS NOT NULL AND %s != '')",
            "serverType", 2,
            "localFile", "localFile");
    /**
     * Combines the localGroupId and localFlag/serverStatus conditions with the image-or-video file
     * conditions; handleDupWithLocal reuses the same group and flag part without the file
     * conditions.
     */
    public static final String SELECTION_TRANSFERABLE_SECRET = "localGroupId = -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery'))) AND ("
            + SELECTION_IMAGE + " OR " + SELECTION_VIDEO + ")";

    /**
     * Matches the prefix written by getTarEntryPrefix, and group() returns it whole; for
     * "fileLength#2048#IMG_1.lsa" the match is "fileLength#2048#".
     */
    public static final Pattern TAR_ENTRY_PREFIX_PATTERN = Pattern.compile("^fileLength#(\\d+)#");
    public static final GalleryDBHelper sDbHelper = GalleryDBHelper.getInstance();

    /**
     * Writes the whole archive synchronously into the given descriptor; failures are only logged
     * inside backupSecret.
     */
    @Override
    public void onBackup(Context context, ParcelFileDescriptor parcelFileDescriptor) {
        backupSecret(parcelFileDescriptor);
    }

    @Override
    public void onRestore(Context context, ParcelFileDescriptor parcelFileDescriptor) {
        restoreSecret(parcelFileDescriptor);
    }

    /**
     * Reports the count and total byte length of rows whose path passes CheckAction.run; unlike
     * checkIfSecretIsTransferable it skips the isFile test and the video localFile rule, and an
     * interruption yields the partial totals counted so far.
     */
    @Override
    public void getBackupInfo(Context context, Bundle bundle) {
        DefaultLogger.fi(TAG, "getBackupInfo start");
        long t = SystemClock.elapsedRealtime();
        SecretBackUpInfo secretBackupInfo = queryTransferableSecretInfo();
        bundle.putInt("return_data_count", secretBackupInfo.totalCount);
        bundle.putLong("return_data_size", secretBackupInfo.totalLength);
        DefaultLogger.fi(TAG, "getBackupInfo finish, totalCount[%s], totalSize[%s], cost %sms",
                secretBackupInfo.totalCount, secretBackupInfo.totalLength, SystemClock.elapsedRealtime() - t);
    }

    /**
     * Only logs; a running backup or restore is stopped solely by interrupting its thread, which
     * checkIfThreadInterrupted detects.
     */
    @Override
    public void onCancel() {
        DefaultLogger.fi(TAG, "onCancel");
    }

    /**
     * Uses the same localFile-else-thumbnailFile rule as the rest of the class; this length
     * becomes the tar entry size, which the bytes written for that entry must fill.
     */
    public final long getFileSize(DBImage item) {
        File file = new File(TextUtils.isEmpty(item.getLocalFile()) ? item.getThumbnailFile() : item.getLocalFile());
        return file.length();
    }

    /**
     * Returns a hex SHA-1 or null on any failure. For encrypted images it first tries the sha1
     * stored in the EXIF user comment; otherwise it digests the decrypted content of a freshly
     * opened stream.
     */
    public final String reCalculateSha1ForSecretTransfer(String path) {
        DefaultLogger.fi(TAG, "start reCalculateSha1ForSecretTransfer");
        FileInputStream inputStream = null;
        try {
            inputStream = getInputStreamByPathForSecretTransfer(path);
            if (inputStream == null) {
                DefaultLogger.e(TAG, "getSha1 for [%s] fail => InputStream is null", path);
                return null;
            }

            if (CloudUtils.SecretAlbumUtils.isEncryptedImageByPath(path)) {
                String secretUserCommentSha1 = ExifUtil.getSecretFileUserCommentSha1(inputStream);
                if (!TextUtils.isEmpty(secretUserCommentSha1)) {
                    DefaultLogger.fi(TAG, "get user comment sha1 success");
                    return secretUserCommentSha1;
                }
            }
            DefaultLogger.fi(TAG, "try get user comment sha1 empty");

            // The EXIF read has already consumed part of this stream, so the digest needs a new
            // stream starting from the first byte; the finally block closes whichever stream is
            // current.
            inputStream.close();

            inputStream = getInputStreamByPathForSecretTransfer(path);
            if (inputStream == null) {
                DefaultLogger.e(TAG, "getSha1 for [%s] fail => InputStream is null", path);
                return null;
            }

            DefaultLogger.fi(TAG, "just get original sha1 from file");

            return ExtraTextUtils.toHexReadable(DigestUtils.get(inputStream, "SHA-1"));
        } catch (Exception e) {
            DefaultLogger.e(TAG, e);
            return null;
        } finally {
            BaseMiscUtil.closeSilently(inputStream);
        }
    }

    /**
     * Returns a decrypting stream only when the path exists as a regular file and is recognised as
     * encrypted; both other cases return null, which callers treat as failure.
     */
    public final FileInputStream getInputStreamByPathForSecretTransfer(String filePath) throws IOException {
        try (FileOperation op = FileOperation.begin(TAG, "getInputStreamByPathForSecretTransfer")) {
            CheckAction action = op.checkAction(filePath);
            if (!action.run() || !action.getDocumentFile().isFile()) {
                DefaultLogger.w(TAG, "getInputStreamByPathForSecretTransfer error path[%s] not is file or not exists", filePath);
                return null;
            }
            if (CloudUtils.SecretAlbumUtils.isEncryptedByPath(filePath)) {
                boolean isVideo = CloudUtils.SecretAlbumUtils.isEncryptedVideoByPath(filePath);
                ParcelFileDescriptor pfd = action.openReadFileDescriptor();
                long fileSize = action.getDocumentFile().length();
                // The decryptor gets the on-disk file length, the video flag derived from the path
                // and the local secret key.
                return new SecretDecryptFileInputStreamWrapper.Builder(pfd)
                        .fileSize(fileSize)
                        .isVideo(isVideo)
                        .secretKey(CloudUtils.SecretAlbumUtils.getLocalSecretKey())
                        .build();
            } else {
                DefaultLogger.w(TAG, "%s not encrypted path", filePath);
            }
        }

        return null;
    }

    /**
     * Loads every column of each matching row into a DBCloud; a null cursor gives an empty list
     * rather than an error.
     */
    public final List<DBImage> getSecretItems() {
        List<DBImage> results = new ArrayList<>();

        SupportSQLiteQuery query = SupportSQLiteQueryBuilder
                .builder("cloud")
                .selection(SELECTION_TRANSFERABLE_SECRET, null)
                .create();
        Cursor cursor = sDbHelper.getReadableDatabase().query(query);
        if (cursor == null) {
            return results;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    DBImage item = new DBCloud(cursor);
                    results.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    /**
     * Totals reported by getBackupInfo: number of files found and the sum of their byte lengths.
     */
    public static class SecretBackUpInfo {
        public int totalCount;
        public long totalLength;
    }

    /**
     * Only localFile and thumbnailFile are read, and each row adds to the totals only when its
     * chosen path passes the existence check.
     */
    public final SecretBackUpInfo queryTransferableSecretInfo() {
        Cursor cursor = null;
        SecretBackUpInfo secretBackUpInfo = new SecretBackUpInfo();
        try {
            SupportSQLiteQuery query = SupportSQLiteQueryBuilder
                    .builder("cloud")
                    .selection(SELECTION_TRANSFERABLE_SECRET, null)
                    .columns(new String[] {
                            "localFile",
                            "thumbnailFile"
                    })
                    .create();
            cursor = sDbHelper.getReadableDatabase().query(query);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    checkIfThreadInterrupted();
                    String localFile = cursor.getString(0);
                    String thumbNailFile = cursor.getString(1);
                    String path = StringUtils.isEmpty(localFile) ? thumbNailFile : localFile;
                    try (FileOperation op = FileOperation.begin(TAG)) {
                        checkIfThreadInterrupted();
                        CheckAction ca = op.checkAction(path);
                        if (ca.run()) {
                            secretBackUpInfo.totalCount++;
                            secretBackUpInfo.totalLength += ca.getDocumentFile().length();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DefaultLogger.e(TAG, "queryTransferableSecretInfo fail -> ", e);
        } finally {
            BaseMiscUtil.closeSilently(cursor);
        }
        return secretBackUpInfo;
    }

    /**
     * The returned list comes from Stream.toList and cannot be resized, though its DBImage
     * elements are still updated in place by prepareBackupList.
     */
    public final List<DBImage> queryTransferableSecretFiles() {
        List<DBImage> secretItems = getSecretItems();

        if (!BaseMiscUtil.isValid(secretItems)) {
            DefaultLogger.fi(TAG, "queryTransferableSecretFiles get empty list");
            return Collections.emptyList();
        }

        List<DBImage> transferableItems = secretItems
                .stream()
                .filter(this::checkIfSecretIsTransferable)
                .toList();
        DefaultLogger.fi(TAG, "queryTransferableSecretFiles totalCount[%d], transferableCount[%d]",
                secretItems.size(), transferableItems.size());
        return transferableItems;
    }

    /**
     * Mirrors the SQL rules on the file side: a video needs localFile, an image may fall back to
     * thumbnailFile, and the chosen path must exist and be a regular file.
     */
    public final boolean checkIfSecretIsTransferable(DBImage item) {
        if (item == null) {
            return false;
        }

        if (item.isVideoType() && TextUtils.isEmpty(item.getLocalFile())) {
            return false;
        }

        String path = StringUtils.isEmpty(item.getLocalFile())
                ? item.getThumbnailFile() : item.getLocalFile();

        if (StringUtils.isEmpty(path)) {
            return false;
        }

        try (FileOperation op = FileOperation.begin(TAG)) {
            CheckAction action = op.checkAction(path);
            return action.run() && action.getDocumentFile().isFile();
        } catch (Exception e) {
            DefaultLogger.e(TAG, "checkIfSecretIsTransferable fail for cloudId " + item.getId(), e);
        }
        return false;
    }

    /**
     * Mutates the items in place before they are serialized: thumbnail-only items get mime type
     * image/jpeg, and each sha1 is replaced by the recomputed one so restore compares against the
     * content actually sent.
     */
    public final void prepareBackupList(List<DBImage> items) throws RuntimeException {
        long t = SystemClock.elapsedRealtime();
        try {
            if (!BaseMiscUtil.isValid(items)) {
                return;
            }

            for (DBImage item : items) {
                // An interruption throws out of this loop into backupSecret's outer catch, so
                // nothing has been written to the archive yet.
                checkIfThreadInterrupted();

                if (TextUtils.isEmpty(item.getLocalFile())) {
                    item.setMimeType("image/jpeg");
                }

                String newSha1 = reCalculateSha1ForSecretTransfer(TextUtils.isEmpty(item.getLocalFile()) ? item.getThumbnailFile() : item.getLocalFile());
                // A null or empty recomputed sha1 keeps the database value instead of clearing it.
                if (!TextUtils.isEmpty(newSha1) && !newSha1.equals(item.getSha1())) {
                    DefaultLogger.fi(TAG, "update origin sha1 %s to %s", item.getSha1(), newSha1);
                    item.setSha1(newSha1);
                }
            }
        } finally {
            DefaultLogger.fi(TAG, "prepareBackupList finish, cost %sms", SystemClock.elapsedRealtime() - t);
        }
    }

    /**
     * Uses the size stored on the row, not the on-disk length; size 2048 gives "fileLength#2048#".
     * Backup entry names and restore map keys both use this, so they match only when the JSON
     * keeps the same size.
     */
    public final String getTarEntryPrefix(DBImage item) {
        return String.format("fileLength#%s#", item.getSize());
    }

    /**
     * Entry name is prefix, title and ".lsav" for video or ".lsa" otherwise, such as
     * "fileLength#2048#IMG_1.lsa"; restore strips the prefix and extension to rebuild the target
     * path from the title.
     */
    public final TarArchiveEntry buildTarArchiveEntry(DBImage item) {
        TarArchiveEntry mediaEntry = new TarArchiveEntry(
                getTarEntryPrefix(item) + item.getTitle() + (item.isVideoType() ? ".lsav" : ".lsa"));
        mediaEntry.setSize(getFileSize(item));
        mediaEntry.setModTime(item.getDateModified());
        return mediaEntry;
    }

    /**
     * The fixed name here is what restoreSecret looks for to find the metadata entry.
     */
    public final TarArchiveEntry buildSecretJsonEntry(byte[] jsonBytes) {
        TarArchiveEntry jsonEntry = new TarArchiveEntry("secretJson.txt");
        jsonEntry.setSize(jsonBytes.length);
        return jsonEntry;
    }

    /**
     * Archive layout is the JSON entry first, then one entry per item in list order; restore
     * depends on that order to have its lookup map before any media entry arrives.
     */
    public final void backupSecret(ParcelFileDescriptor parcelFileDescriptor) {
        List<DBImage> secretItems = queryTransferableSecretFiles();
        if (secretItems.isEmpty()) {
            DefaultLogger.fi(TAG, "skip backupLocalSecret because no validate file");
            return;
        }

        DefaultLogger.fi(TAG, "backupLocalSecret start");

        TarArchiveOutputStream taos = null;
        try {
            prepareBackupList(secretItems);
            taos = new TarArchiveOutputStream(new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
            // POSIX long-name mode lets entry names exceed the classic tar name length, since
            // prefix plus title can be long.
            taos.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            final byte[] buffer = new byte[32 * 1024];

            int totalCount = secretItems.size();
            int successCount = 0;

            // Serialized after prepareBackupList so the JSON carries the refreshed sha1 and mime
            // values; the bytes use the platform default charset, as does the string decoding in
            // handleSecretJson.
            byte[] jsonBytes = GsonUtils.toJson(secretItems).getBytes();
            try {
                DefaultLogger.fi(TAG, "backupLocalSecret => prepare to write json : %d", jsonBytes.length);
                taos.putArchiveEntry(buildSecretJsonEntry(jsonBytes));
                taos.write(jsonBytes);
                taos.flush();
            } catch (Exception e) {
                DefaultLogger.e(TAG, "backup secret file json error , stop transfer", e);
                // Without the JSON, restore can match no media entry, so a failure here ends the
                // backup; the finally still closes the entry and the outer finally closes the
                // stream.
                return;
            } finally {
                taos.closeArchiveEntry();
            }
            DefaultLogger.fi(TAG, "backupLocalSecret => write json success");

            for (DBImage item : secretItems) {
                checkIfThreadInterrupted();

                TarArchiveEntry entry = buildTarArchiveEntry(item);
                taos.putArchiveEntry(entry);

                String filePath = TextUtils.isEmpty(item.getLocalFile()) ? item.getThumbnailFile() : item.getLocalFile();
                long written = 0;
                // Each item is read through a decrypting wrapper, so the archive holds plain
                // content that restore re-encrypts.
                try (SecretDecryptFileInputStreamWrapper secretDecryptFileInputStreamWrapper = new SecretDecryptFileInputStreamWrapper.Builder(filePath)
                        .isVideo(item.isVideoType())
                        .build();
                     InputStream is = new BufferedInputStream(secretDecryptFileInputStreamWrapper, 32 * 1024)) {
                    DefaultLogger.d(TAG, "backupLocalSecret => prepare to write taos for %s", filePath);
                    int read;
                    // The 32 KiB buffer is shared across all entries; written tracks how much of
                    // the declared entry size has been filled.
                    while ((read = is.read(buffer)) != -1) {
                        DefaultLogger.d(TAG, "backupLocalSecret => prepare write taos from buffer.size = %s", read);
                        taos.write(buffer, 0, read);
                        written += read;
                    }
                    DefaultLogger.d(TAG, "backupLocalSecret => prepare to flush taos");
                    taos.flush();
                    successCount++;
                    DefaultLogger.i(TAG, "success backup localSecretFile[%s/%s] %s",
                            successCount, totalCount, filePath);
                } catch (Exception e) {
                    DefaultLogger.e(TAG, "backupLocalSecret %s file => ", filePath, e);
                    // Tar requires exactly the declared size per entry, so after a partial copy
                    // the rest is zero-filled; with size 10000 and 4096 written, 5904 zero bytes
                    // keep closeArchiveEntry from failing and later entries aligned.
                    padEntry(taos, entry.getSize() - written);
                } finally {
                    taos.closeArchiveEntry();
                }
            }
        } catch (Exception e) {
            DefaultLogger.e(TAG, "backupLocalSecret fail => ", e);
        } finally {
            BaseMiscUtil.closeSilently(taos);
        }
        DefaultLogger.i(TAG, "backupLocalSecret end");
    }

    /**
     * updateDBList is shared with handleSecretJson and collects keys whose target path already
     * holds different content, which must be restored under a new name.
     */
    public final void restoreSecret(ParcelFileDescriptor parcelFileDescriptor) {
        DefaultLogger.i(TAG, "restoreLocalSecret star");
        TarArchiveInputStream taip = null;
        int total = 0;
        int success = 0;
        try {
            taip = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(parcelFileDescriptor.getFileDescriptor()), 32 * 1024));
            TarArchiveEntry entry;
            List<String> updateDBList = new ArrayList<>();
            HashMap<String, DBImage> secretFilesMap = new HashMap<>();
            // Entries are handled in stream order; media entries seen before the JSON find no key
            // in the empty map and are skipped.
            while ((entry = taip.getNextTarEntry()) != null) {
                checkIfThreadInterrupted();
                if (entry.getName().equals("secretJson.txt")) {
                    secretFilesMap = handleSecretJson(taip, updateDBList);
                    // An empty map ends the restore, including the case where every incoming item
                    // was dropped as a duplicate of local content.
                    if (!BaseMiscUtil.isValid(secretFilesMap)) {
                        DefaultLogger.e(TAG, "secretFilesMap empty , stop transfer");
                        return;
                    }
                    continue;
                }
                DefaultLogger.fi(TAG, "start to restore entry %s", entry.getName());

                // total counts every media entry, including those later skipped for a bad name or
                // missing record.
                total++;

                // For "fileLength#2048#IMG_1.lsa": separator "fileLength#2048#", originalFileName
                // "IMG_1.lsa", fileName "IMG_1". A name with no '.' makes substring throw, which
                // the outer catch turns into the end of the restore.
                Matcher matcher = TAR_ENTRY_PREFIX_PATTERN.matcher(entry.getName());
                if (matcher.find()) {
                    String separator = matcher.group();
                    String originalFileName = entry.getName().substring(separator.length());
                    String fileName = originalFileName.substring(0, originalFileName.lastIndexOf("."));
                    // Keeps the name to a single path component before it is joined into the
                    // target path.
                    if (!isPlainFileName(fileName)) {
                        DefaultLogger.w(TAG, "tar entry name wrong : %s", entry.getName());
                        continue;
                    }

                    // Video or image is decided from the entry's extension, matching the
                    // ".lsav"/".lsa" choice made at backup.
                    boolean isVideo = CloudUtils.SecretAlbumUtils.isLocalEncryptedVideoByPath(originalFileName);
                    String targetFilePath = CloudUtils.SecretAlbumUtils.getTargetSecretFilePathByFileName(
                            fileName,
                            isVideo,
                            true);
                    // Rebuilt exactly as handleSecretJson builds its keys, so a match needs the
                    // same size prefix, title and media type.
                    String originalFileKey = separator + targetFilePath;

                    DBImage secretDBItem = secretFilesMap.get(originalFileKey);
                    if (secretDBItem == null) {
                        // no record for this entry in the secret json, skip
                        DefaultLogger.fi(TAG, "can't find old secret file data with path %s , skip", targetFilePath);
                        continue;
                    }

                    File targetFile = new File(targetFilePath);
                    boolean fileExist = targetFile.exists();
                    // A file already at the target path that handleDupWithLocal did not flag is
                    // compared by content: an equal sha1 means the file is already present, so the
                    // item is dropped and the entry skipped.
                    if (fileExist && !updateDBList.contains(originalFileKey)) {
                        String oldSha1 = secretDBItem.getSha1();
                        String newSha1 = reCalculateSha1ForSecretTransfer(targetFilePath);
                        if (oldSha1.equals(newSha1)) {
                            secretFilesMap.remove(originalFileKey);
                            DefaultLogger.fi(TAG, "local have same file but db no record , skip");
                            continue;
                        }
                        // Same path with different content: flagged so the block below restores it
                        // under a new name instead of overwriting.
                        updateDBList.add(originalFileKey);
                        DefaultLogger.fi(TAG, "have same path but not same sha1 exception file %s , add to update list", targetFilePath);
                    }
                    // Renaming appends "_" and the current milliseconds, so "IMG_1" becomes
                    // "IMG_1_<ms>"; the map entry is re-keyed to the new path and the title and
                    // file name follow, keeping the old extension.
                    if (updateDBList.contains(originalFileKey)) {
                        updateDBList.remove(originalFileKey);
                        secretFilesMap.remove(originalFileKey);
                        String newFileName = fileName + "_" + System.currentTimeMillis();
                        String newTargetFilePath = CloudUtils.SecretAlbumUtils.getTargetSecretFilePathByFileName(
                                newFileName,
                                isVideo,
                                true);
                        targetFile = new File(newTargetFilePath);
                        originalFileKey = separator + newTargetFilePath;
                        secretDBItem.setTitle(newFileName);
                        secretDBItem.setFileName(newFileName + "."
                                + BaseFileUtils.getExtensionWithFileName(secretDBItem.getFileName()));
                        secretFilesMap.put(originalFileKey, secretDBItem);
                        DefaultLogger.w(TAG, "target file already exist, rename fileName %s -> %s", targetFilePath, newTargetFilePath);
                        targetFilePath = newTargetFilePath;
                    }
                    // The entry time comes from the backed-up dateModified set in
                    // buildTarArchiveEntry.
                    long lastModifyMs = entry.getLastModifiedDate().getTime();
                    try {
                        targetFile.getParentFile().mkdirs();
                        // The writer reads the rest of the current tar entry from taip and
                        // encrypts it to the target; a non-empty result counts as success, and
                        // only then is localFile set and the row inserted.
                        if (!TextUtils.isEmpty(new SecretFileEncryptWriter.Builder()
                                .targetFilePath(targetFilePath)
                                .fromInputStream(new SecretTransBufferedInputStream(taip))
                                .isVideo(isVideo)
                                .build()
                                .write())) {
                            DefaultLogger.fi(TAG, "restore %s from MiTransfer success, save in %s", originalFileName, targetFilePath);
                            secretDBItem.setLocalFile(targetFilePath);
                            insertToDb(secretDBItem);
                            success++;
                            // The file time is set after writing, since writing would replace it;
                            // a non-positive time leaves the write time in place.
                            if (lastModifyMs > 0) {
                                boolean result = targetFile.setLastModified(lastModifyMs);
                                DefaultLogger.d(TAG, "set lastModify %s for %s %s", lastModifyMs, targetFilePath, result ? "success" : "fail");
                            } else {
                                DefaultLogger.d(TAG, "param lastModify illegal, use now time instead");
                            }
                        } else {
                            DefaultLogger.e(TAG, "restore %s to %s from MiTransfer fail", originalFileName, targetFilePath);
                            // Failed writes are dropped from the map so the key no longer maps to
                            // an item.
                            secretFilesMap.remove(originalFileKey);
                        }
                    } catch (IOException e) {
                        DefaultLogger.e(TAG, "save file [%s] fail => %s", targetFilePath, e);
                        secretFilesMap.remove(originalFileKey);
                    }
                    DefaultLogger.fi(TAG, "restore entry %s finish", entry.getName());

                } else {
                    // Entries without the size prefix are skipped but still counted in total.
                    DefaultLogger.w(TAG, "tar entry name wrong : %s", entry.getName());
                }
            }
        } catch (Exception e) {
            DefaultLogger.e(TAG, "restoreLocalSecret fail => ", e);
        } finally {
            BaseMiscUtil.closeSilently(taip);
        }
        DefaultLogger.fi(TAG, "restoreLocalSecret end, success restore %s/%s", success, total);
    }

    /**
     * Writes zeros in chunks of up to 32 KiB until remaining reaches zero; 70000 gives 32768,
     * 32768 and 4464, and zero or a negative value writes nothing.
     */
    private static void padEntry(TarArchiveOutputStream taos, long remaining) throws IOException {
        final byte[] zeros = new byte[32 * 1024];
        while (remaining > 0) {
            int n = (int) Math.min(zeros.length, remaining);
            taos.write(zeros, 0, n);
            remaining -= n;
        }
    }

    /**
     * Rejects empty names, either slash, the platform separator, and "." or "..".
     */
    private static boolean isPlainFileName(String fileName) {
        return !TextUtils.isEmpty(fileName)
                && fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && fileName.indexOf(File.separatorChar) < 0
                && !".".equals(fileName)
                && !"..".equals(fileName);
    }

    /**
     * Builds the row from the restored item and inserts it at the item's base URI through
     * GalleryUtils.safeInsert.
     */
    public final void insertToDb(DBImage item) {
        ContentValues values = secretFileDataToContentValues(item);
        GalleryUtils.safeInsert(item.getBaseUri(), values);
    }

    /**
     * The cast holds for restored items because handleSecretJson parses the JSON as DBCloud.
     */
    public final ContentValues secretFileDataToContentValues(DBImage dbImage) {
        DBCloud dbCloud = (DBCloud) dbImage;
        ContentValues cv = new ContentValues();
        cv.put("size", dbCloud.getSize());
        cv.put("dateModified", dbCloud.getDateModified());
        cv.put("mimeType", dbCloud.getMimeType());
        cv.put("title", dbCloud.getTitle());
        cv.put("description", dbCloud.getDescription());
        cv.put("fileName", dbCloud.getFileName());
        cv.put("dateTaken", dbCloud.getDatetaken());
        cv.put("duration", dbCloud.getDuration());
        cv.put("serverType", dbCloud.getServerType());
        JSONObject exifJson = dbCloud.getExifInfo();
        // EXIF columns are written only when exifInfo is present; org.json's optInt and optString
        // give 0 or an empty string for missing keys.
        if (exifJson != null) {
            cv.put("exifImageWidth", exifJson.optInt("imageWidth"));
            cv.put("exifImageLength", exifJson.optInt("imageLength"));
            cv.put("exifOrientation", exifJson.optInt("orientation"));
            cv.put("exifGPSLatitude", exifJson.optString("GPSLatitude"));
            cv.put("exifGPSLongitude", exifJson.optString("GPSLongitude"));
            cv.put("exifMake", exifJson.optString("make"));
            cv.put("exifModel", exifJson.optString("model"));
            cv.put("exifFlash", exifJson.optInt("flash"));
            cv.put("exifGPSLatitudeRef", exifJson.optString("GPSLatitudeRef"));
            cv.put("exifGPSLongitudeRef", exifJson.optString("GPSLongitudeRef"));
            cv.put("exifExposureTime", exifJson.optString("exposureTime"));
            cv.put("exifFNumber", exifJson.optString("FNumber"));
            cv.put("exifISOSpeedRatings", exifJson.optString("ISOSpeedRatings"));
            cv.put("exifGPSAltitude", exifJson.optString("GPSAltitude"));
            cv.put("exifGPSAltitudeRef", exifJson.optInt("GPSAltitudeRef"));
            cv.put("exifGPSTimeStamp", exifJson.optString("GPSTimeStamp"));
            cv.put("exifGPSDateStamp", exifJson.optString("GPSDateStamp"));
            cv.put("exifWhiteBalance", exifJson.optInt("whiteBalance"));
            cv.put("exifFocalLength", exifJson.optString("focalLength"));
            cv.put("exifGPSProcessingMethod", exifJson.optString("GPSProcessingMethod"));
            cv.put("exifDateTime", exifJson.optString("dateTime"));
            cv.put("exifEquivalentFocalLength", exifJson.optString("equivalentFocalLength"));
        }
        // localFlag is set to 7 for every restored row, whatever value the source row had.
        cv.put("localFlag", 7);
        cv.put("localFile", dbCloud.getLocalFile());
        cv.put("sha1", dbCloud.getSha1());
        cv.put("localGroupId", dbCloud.getLocalGroupId());
        cv.put("mixedDateTime", dbCloud.getMixedDateTime());
        cv.put("secretKey", dbCloud.getSecretKey());
        cv.put("appKey", dbCloud.getAppKey());
        cv.put("lables", dbCloud.getLables());
        cv.put("attributes", dbCloud.getAttributes());
        cv.put("extraGPS", dbCloud.getExtraGps());
        cv.put("address", dbCloud.getAddress());
        cv.put("source_pkg", dbCloud.getSourcePkg());
        cv.put("specialTypeFlagsNew", dbCloud.getSpecialTypeFlags());
        return cv;
    }

    /**
     * Reads the JSON entry until the tar stream reports the end of that entry, then maps each
     * item's key (size prefix plus target path from its title) to the item and each sha1 to that
     * key; items sharing a key or sha1 overwrite earlier ones.
     */
    public final HashMap<String, DBImage> handleSecretJson(TarArchiveInputStream tais, List<String> updateDBList) {
        DefaultLogger.fi(TAG, "prepare to parse json");
        HashMap<String, DBImage> secretFilesMap = new HashMap<>();
        HashMap<String, String> sha1Map = new HashMap<>();
        final byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((len = tais.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            String json = baos.toString();
            if (TextUtils.isEmpty(json)) {
                DefaultLogger.fi(TAG, "get json empty");
                return secretFilesMap;
            }
            DefaultLogger.fi(TAG, "get all json length : %d", baos.size());
            List<DBImage> dataList = GsonUtils.fromJson(json, new TypeToken<ArrayList<DBCloud>>() {
            }.getType());
            if (dataList != null && !dataList.isEmpty()) {
                DefaultLogger.fi(TAG, "json to DBImage size : %d", dataList.size());
                for (DBImage item : dataList) {
                    String targetFilePath = CloudUtils.SecretAlbumUtils.getTargetSecretFilePathByFileName(
                            item.getTitle(),
                            item.isVideoType(),
                            true);
                    String fileKey = getTarEntryPrefix(item) + targetFilePath;
                    secretFilesMap.put(fileKey, item);
                    sha1Map.put(item.getSha1(), fileKey);
                }
                DefaultLogger.fi(TAG, "json parse success");
            }
        } catch (IOException e) {
            DefaultLogger.e(TAG, "parse json error", e);
        } finally {
            BaseMiscUtil.closeSilently(baos);
        }

        handleDupWithLocal(updateDBList, secretFilesMap, sha1Map);

        return secretFilesMap;
    }

    /**
     * Prunes incoming items against local secret rows: a matching sha1 drops the incoming item;
     * otherwise an incoming item at the same key is dropped when the local file's recomputed sha1
     * is empty or equal, or else its key is added to updateDBList for renaming.
     */
    public final void handleDupWithLocal(List<String> updateDBList, HashMap<String, DBImage> secretFilesMap, HashMap<String, String> sha1Map) {
        // An empty sha1Map, which follows from empty or unparsed JSON, ends the check with nothing
        // to compare.
        if (secretFilesMap == null || sha1Map.isEmpty()) {
            return;
        }

        List<DBImage> localSecretItems = CloudUtils.getItemsBy(GalleryApp.sGetAndroidContext(),
                "localGroupId = -1000 AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))");
        if (localSecretItems == null || localSecretItems.isEmpty()) {
            return;
        }

        for (DBImage item : localSecretItems) {
            if (item == null) {
                continue;
            }
            // Compares the local row's stored sha1 with the incoming sha1 that prepareBackupList
            // recomputed on the sending side.
            String fileKey = sha1Map.get(item.getSha1());
            if (fileKey != null) {
                // have dup item on local , skip
                secretFilesMap.remove(fileKey);
                sha1Map.remove(item.getSha1());
                DefaultLogger.fi(TAG, "%s sha1 dup with local , remove this item", fileKey);
            } else {
                // maybe have same path file , or local file exist exception
                String targetFilePath = CloudUtils.SecretAlbumUtils.getTargetSecretFilePathByFileName(
                        item.getTitle(),
                        item.isVideoType(),
                        true);
                fileKey = getTarEntryPrefix(item) + targetFilePath;
                DBImage dbItem;
                if ((dbItem = secretFilesMap.get(fileKey)) != null) {
                    String oldSha1 = dbItem.getSha1();
                    // Recomputes from the local file, using thumbnailFile when localFile is empty,
                    // because the path match alone does not show whether the content differs.
                    String newSha1 = reCalculateSha1ForSecretTransfer(TextUtils.isEmpty(item.getLocalFile()) ? item.getThumbnailFile() : item.getLocalFile());
                    if (TextUtils.isEmpty(newSha1) || newSha1.equals(oldSha1)) {
                        // same content or unreadable local file, drop this item
                        DefaultLogger.w(TAG, "have same %s file at local or local file exception , remove this item", item.getFileName());
                        secretFilesMap.remove(fileKey);
                    } else {
                        if (updateDBList != null) {
                            updateDBList.add(fileKey);
                        }
                        DefaultLogger.fi(TAG, "have same path but not same sha1 file %s , add to update list", targetFilePath);
                    }
                }
            }
        }

        if (updateDBList != null) {
            DefaultLogger.fi(TAG, "need update data size : %d", updateDBList.size());
        }
    }

    /**
     * isInterrupted does not clear the flag, so each later check on the same thread throws again;
     * callers' catch blocks log the exception and end their work.
     */
    public final void checkIfThreadInterrupted() throws RuntimeException {
        if (Thread.currentThread().isInterrupted()) {
            throw new RuntimeException("thread is interrupted");
        }
    }
}
