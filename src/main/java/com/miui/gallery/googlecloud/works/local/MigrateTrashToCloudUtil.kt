/*
 * Moves trash-bin rows whose files still sit in the global trash folder into the cloud table, once
 * per install on global builds. migrateTrashToCloud queries the trash rows and filters them with
 * existsInGlobalTrash. For each row not already in the cloud (pathExistInCloud), it builds values
 * with toValues and inserts them. toValues resolves album ids through getAlbumLocalIDByAlbumPath,
 * which caches each result in albumPathIDMap. That map lives in this singleton and is never
 * cleared here, so cached ids last across runs for the life of the process.
 */
package com.miui.gallery.googlecloud.works.local

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.BaseColumns
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.scanner.core.model.Entry
import com.miui.gallery.scanner.core.scanner.MediaScannerHelper
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.constants.StorageConstants
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy
import com.miui.gallery.trash.TrashBinItem
import com.miui.gallery.util.BaseFileUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.FileHandleRecordHelper
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

object MigrateTrashToCloudUtil {
	/**
	 * album path to album local id map
	 */
	@JvmField
	val albumPathIDMap: MutableMap<String, Long> =
		LinkedHashMap()

	fun migrateTrashToCloud(): Boolean {
		// Runs only on global builds and only until the done flag is set. Both exit paths below
		// set the flag, the second only when every insert returned a Uri.
		if (BuildUtil.isGlobal() && !GalleryPreferences.Trash.getGlobalMigrateCloudDone()) {
			// Matches rows with a non-empty trashFilePath, status 0 and isOrigin 1; the literals
			// are formatted straight into the SQL text.
			val selection = String.format(
				"%s IS NOT NULL AND  %s != '' AND %s = %s AND %s = %s ",
				"trashFilePath",
				"trashFilePath",
				"status",
				0,
				"isOrigin",
				1
			)
			// Yields null for a null or empty cursor. Otherwise it keeps only rows whose trash
			// file exists under the global trash directory, so the list can be empty even when the
			// cursor had rows.
			var list = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.TrashBin.TRASH_BIN_URI, GalleryContract.TrashBin.PROJECTION, selection, null, null) { cursor->
				if(cursor==null || cursor.count==0){
					null
				}else{
					val list =
						ArrayList<TrashBinItem>(cursor.getCount())
					cursor.moveToFirst()
					do {
						val item: TrashBinItem = TrashBinItem.transFromFullProjectCursor(cursor)
						if (item.trashFilePath != null && existsInGlobalTrash(item.trashFilePath)) {
							list.add(item)
						}
					} while (cursor.moveToNext())
					list
				}
			};

			// Nothing left to move, so every trash-bin row is deleted (null selection) and the
			// migration is marked done.
			if (list == null || !BaseMiscUtil.isValid(list)) {
				DefaultLogger.w("MigrateTrashToCloudUtil", "there is no valid data in trash bin")
				SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(),GalleryContract.TrashBin.TRASH_BIN_URI,null,null)
				GalleryPreferences.Trash.setGlobalMigrateCloudDone(true)
				return true;
			}

			DefaultLogger.d("MigrateTrashToCloudUtil", "begin migrate")
			var insertFailed = false
			for (item in list) {
				if (item == null) continue
				// A row already present in the cloud table by localFile is not inserted again, so
				// reruns do not create duplicates; its trash row is still removed by the final
				// bulk delete.
				if (!pathExistInCloud(item.trashFilePath)) {
					val itemValue: ContentValues = toValues(item)
					val insert: Uri? =
						SafeDBUtil.safeInsert(GalleryApp.sGetAndroidContext(),GalleryContract.Cloud.CLOUD_URI,itemValue)
					if (insert != null) {
						FileHandleRecordHelper.recordFileDelete(item.trashFilePath, "MigrateTrashToCloudUtil")
						// Locale.US keeps the id in ASCII digits, e.g. id 42 gives "_id = '42'".
						val delete =GalleryEntityManager.getInstance().deleteCount(TrashBinItem::class.java, String.format(
							Locale.US,
							"%s = '%s'",
							BaseColumns._ID,
							item.getId()
						), null);
						// A failed delete is only logged and does not set insertFailed, so it does
						// not block completion.
						if (delete <= 0) {
							DefaultLogger.e(
								"MigrateTrashToCloudUtil",
								"delete trashbin items [%s] failed",
								item.id
							)
						}
					} else {
						insertFailed = true
					}
				}
			}

			// The count is the filtered list size, including rows that were skipped or failed to
			// insert.
			DefaultLogger.w("MigrateTrashToCloudUtil","migrate google trash bin success for [%s] items", list.size)
			// Clears every remaining trash row and then marks migration done, but only when every
			// insert returned a Uri; otherwise the rows are kept for the next run.
			if (!insertFailed) {
				SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(),GalleryContract.TrashBin.TRASH_BIN_URI,null,null)
				GalleryPreferences.Trash.setGlobalMigrateCloudDone(true)
			}
		}
		return true;
	}

	/**
	 * True only when the document for the path can be opened with QUERY permission, it exists, and
	 * the path contains the global trash-bin relative directory; use closes the operation.
	 */
	fun existsInGlobalTrash(trashPath: String): Boolean{
		return FileOperation.begin("MigrateTrashToCloudUtil","exists").use { operation ->
			var documentFile =
				operation.getDocumentFile(trashPath, IStoragePermissionStrategy.Permission.QUERY)
			return@use documentFile!=null && documentFile.exists() && trashPath.contains(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM);
		}

	}

	/**
	 * Maps one trash item to a cloud row with localFlag 2. mixedDateTime fills all four date
	 * columns and size fills both size columns. localFile is the trash path, which is the value
	 * pathExistInCloud matches on later.
	 */
	fun toValues(item: TrashBinItem): ContentValues {
		val contentValues = ContentValues()
		contentValues.put("localFlag", 2)
		contentValues.put("size", item.size)
		contentValues.put("dateModified", item.mixedDateTime)
		contentValues.put("dateTaken", item.mixedDateTime)
		contentValues.put("realDateModified", item.mixedDateTime)
		contentValues.put("realSize", item.size)
		contentValues.put("duration", item.duration)
		contentValues.put("mimeType", item.mimeType)
		contentValues.put("mixedDateTime", item.mixedDateTime)
		contentValues.put("delete_time", item.deleteTime)
		contentValues.put("title", BaseFileUtils.getFileTitle(item.fileName))
		contentValues.put("fileName", item.fileName)
		contentValues.put("localFile", item.trashFilePath)
		if (item.sha1 != null) {
			contentValues.put("sha1", item.sha1)
		}
		if (item.secretKey != null) {
			contentValues.put("secretKey", item.secretKey)
		}
		// An album id of -1000 is copied as is. Otherwise the cached id for albumPath is used, or
		// an empty path is resolved as the Pictures directory.
		if (item.albumLocalId == -1000L) {
			contentValues.put("localGroupId", item.albumLocalId)
		} else {
			if (albumPathIDMap.containsKey(item.albumPath)) {
				contentValues.put("localGroupId", albumPathIDMap[item.albumPath])
			} else {
				if (!TextUtils.isEmpty(item.albumPath)) contentValues.put(
					"localGroupId",
					getAlbumLocalIDByAlbumPath(item.albumPath)
				) else contentValues.put(
					"localGroupId",
					getAlbumLocalIDByAlbumPath(Environment.DIRECTORY_PICTURES)
				)
			}
		}
		return contentValues
	}

	/**
	 * Resolves in order: cache, then an Album row whose localPath equals the path, then
	 * queryOrInsertAlbum on the path under primary storage. For example, uncached "DCIM/Camera"
	 * with Album _id 12 caches and returns 12. Returns -1 when every step fails.
	 */
	fun getAlbumLocalIDByAlbumPath(path: String): Long {
		var path = path
		if (TextUtils.isEmpty(path)) path = Environment.DIRECTORY_PICTURES

		if (albumPathIDMap.containsKey(path)) {
			return albumPathIDMap[path]!!
		}
		val selection = "localPath = ?"
		val columns = arrayOf("_id")

		var id: Long= SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),GalleryContract.Album.URI, columns, selection, arrayOf(path), null, fun(it: Cursor?):Long{
			if (it != null && it.moveToFirst()) {
				return it.getLong(0);
			}
			// A null cursor or one with no rows gives -1, which the check below treats as not
			// found.
			return -1;
		}
		)
		if (id > 0) {
			albumPathIDMap[path] = id
			return id
		}
		val album: Entry? = MediaScannerHelper.queryOrInsertAlbum(GalleryApp.sGetAndroidContext(), StorageUtils.getFilePathUnder(
			StorageUtils.getPrimaryStoragePath(), path))
		if (album != null) {
			albumPathIDMap[path] = album.mId
			return album.mId
		}
		return -1
	}

	fun pathExistInCloud(path: String): Boolean {
		val selection = "localFile = ?"
		val columns = arrayOf(
			"localFile"
		)
		// True when at least one cloud row has exactly this localFile; a null cursor gives false.
		return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(),GalleryContract.Cloud.CLOUD_URI, columns, selection, arrayOf(path), null, fun(it: Cursor?):Boolean{
			return if (it != null && (it.getCount() > 0)) true else false
		})
	}
}
