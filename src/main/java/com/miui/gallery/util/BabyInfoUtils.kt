/*
 * Validates and formats baby birthdays and writes baby album info into the album table and its
 * cache. saveInfo2Db packs the values into ContentValues and updates the row's extra data and
 * edited-columns marker in one SQL statement. Only if that succeeds does it update the cache and
 * then flag the face group, and SaveBabyInfoJob runs this write on a thread pool.
 */
package com.miui.gallery.util

import android.content.ContentValues

import com.miui.gallery.GalleryApp
import com.miui.gallery.cloud.baby.BabyInfo
import com.miui.gallery.cloud.utils.GalleryCloudUtils
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.provider.FaceManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.provider.deprecated.ThumbnailInfo

import java.util.Calendar

class BabyInfoUtils {
 companion object {

  fun isValidDate(year: Int, month: Int, day: Int): Boolean {
    // Month must be 1..12 and day 1 up to that month's length, with leap years decided by
    // GalleryDateUtils, so a month of 13 or a day of 0 fails at once.
    return year > 0 && month in 1..12 &&
      day > 0 && day <= GalleryDateUtils.daysInMonth(GalleryDateUtils.isLeapYear(year), month)
  }

  fun getCurrentYearMonthDay(time: Long): IntArray {
    val result = IntArray(3)
    val cal = GalleryDateUtils.acquire()
    cal.timeInMillis = time
    result[0] = cal[Calendar.YEAR]
    // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
    result[1] = cal[Calendar.MONTH] + 1
    result[2] = cal[Calendar.DAY_OF_MONTH]
    GalleryDateUtils.release(cal)
    return result
  }

  fun combine2Birthday(year: Int, month: Int, day: Int): String {
    // There is no zero padding: 2024, 3, 5 gives "2024-3-5".
    return "$year-$month-$day"
  }

  fun saveInfo2Db(
    babyInfo: BabyInfo?,
    groupId: String?,
    faceAlbumId: Long?,
    albumLocalId: String,
    thumbnailInfo: ThumbnailInfo?
  ) {
    val editeInfo =
      GalleryCloudUtils.transformToEditedColumnsElement(22)
    val cv = ContentValues(3)
    thumbnailInfo?.let {
      cv.put("thumbnailInfo", thumbnailInfo.toString())
    }
    // A null babyInfo still writes the key, with an empty string as its value.
    cv.put("babyInfoJson", if (babyInfo == null) "" else babyInfo.toJSON())
    groupId?.let {
      cv.put("peopleId", groupId)
    }
    // The editedColumns part removes every copy of the marker and then appends one, so the marker
    // ends up once, at the end. When the column is null, replace and || give null, and coalesce
    // falls back to the marker alone.
    val sql = String.format(
      "update %s set %s=%s, %s=coalesce(replace(%s, '%s', '') || '%s', '%s') where %s=%s",
      "album",
      "extra",
      AlbumDataHelper.genUpdateAlbumExtraInfoSql(cv, false),
      "editedColumns",
      "editedColumns",
      editeInfo, editeInfo, editeInfo,
      "_id",
      albumLocalId
    )

    if (GalleryUtils.safeExec(sql, AlbumDataHelper.genUpdateAlbumExtraInfoArgs(cv))) {
      // The cache update runs only after the SQL succeeds, and the baby flag only when the cache
      // changed at least one row. groupId must be numeric here, since toLong throws otherwise.
      if (AlbumCacheManager.getInstance().update(albumLocalId.toLong(), cv) > 0) {
        if (!groupId.isNullOrEmpty()) {
          FaceManager.safeUpdateBabyAlbumFlagByGroupId(
            arrayListOf(groupId.toLong()), true
          )
        }
      }
    }
    // These change notifications and the sync request run whether or not the write succeeded.
    GalleryApp.sGetAndroidContext().contentResolver.notifyChange(
      GalleryContract.Album.URI_CACHE, null, 32768
    )
    GalleryApp.sGetAndroidContext().contentResolver.notifyChange(
      GalleryContract.Album.URI, null, 32768
    )
    SyncUtil.requestSync(GalleryApp.sGetAndroidContext())
  }

  /**
   * Runs saveInfo2Db with its stored fields, ignoring the job context, and yields null.
   */
  class SaveBabyInfoJob(
    var mPeopleId: String?,
    var mBabyInfo: BabyInfo?,
    var mFaceAlbumId: Long?,
    var mAlbumLocalId: Long?,
    var mThumbnailInfo: ThumbnailInfo?
  ) : ThreadPool.Job<Void> {
    override fun run(jc: ThreadPool.JobContext): Void? {
      saveInfo2Db(
        mBabyInfo, mPeopleId, mFaceAlbumId, mAlbumLocalId.toString(), mThumbnailInfo
      )
      return null
    }
  }

 }
}
