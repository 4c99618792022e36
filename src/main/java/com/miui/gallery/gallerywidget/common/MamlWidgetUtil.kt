/*
 * Serves image queries for three widget kinds: recommended cards, custom image lists and album
 * collections. For each kind, a find step looks up the database row by mamlId, or migrates it to
 * that id. A next-image step then picks the image to show, updates the row and returns a one-row
 * cursor holding a content Uri. A file-descriptor step reads that Uri's collection_id, image_id,
 * index, w, h and showTitle parameters, renders the image into a WEBP file in one shared cache
 * folder and opens it read-only. Cache file names come from generateCacheKey, and a row's
 * updateTime together with isQueryFrequent holds the current image while queries repeat within 30
 * seconds.
 */
package com.miui.gallery.gallerywidget.common

import android.content.res.AssetFileDescriptor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Size
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBEntity
import com.miui.gallery.gallerywidget.db.CustomAlbumWidgetDBManager
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBEntity
import com.miui.gallery.gallerywidget.db.RecommendWidgetDBManager
import com.miui.gallery.gallerywidget.recommend.template.TemplateFactory
import com.miui.gallery.gallerywidget.recommend.template.TemplateType
import com.miui.gallery.gallerywidget.recommend.util.RecommendCardFinder
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract.WidgetFontColorEnum
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract.WidgetFontTypeEnum
import com.miui.gallery.gallerywidget.ui.editor.contract.IWidgetEditorContract.WidgetTextPositionEnum
import com.miui.gallery.gallerywidget.ui.editor.entity.EditorParam
import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity
import com.miui.gallery.model.dto.Album
import com.miui.gallery.provider.GalleryWidgetOpenProvider
import com.miui.gallery.provider.ShareAlbumHelper
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import java.io.FileOutputStream

object MamlWidgetUtil {

    /**
     * Looks for the row under the exact id first, then under the id's last comma-separated part,
     * then under its first part. A row found by either part is migrated to the full id. For
     * example, id "a,b" with no exact row tries rows ending in "b", then rows ending in "a", and
     * inserts a fresh row for "a,b" only when neither exists. An id with no comma inserts a fresh
     * row only when widgetChanged is true. Being synchronized, two lookups for the same id cannot
     * both insert or both migrate.
     */
    @Synchronized
    fun findRecommendWidgetEntity(id: String, canMigrate: Boolean, widgetChanged: Boolean): RecommendWidgetDBEntity? {
        var entity: RecommendWidgetDBEntity? = RecommendWidgetDBManager.getInstance().findWidgetEntityByMamlId(id)
        if (entity != null) {
            return entity
        }

        if (!canMigrate) {
            DefaultLogger.e("MamlWidgetUtil", "findRecommendWidgetEntity -- have no data for mamlId[$id], and no need to migrate")
            return null
        }

        // Splitting "a,b" gives ["a", "b"]; an id without a comma gives a one-element list, so
        // first and last are the same string.
        val componentsKey = id.split(Regex(","))
        entity = RecommendWidgetDBManager.getInstance().findWidgetEntityByMamlIdEnd(componentsKey.last())
        if (entity != null) {
            // A match on the last part still falls through to the migrate step below, so the row
            // is moved to the full id.
            DefaultLogger.w("MamlWidgetUtil", "findRecommendWidgetEntity -- maybe reboot after changing host")
        } else {
            var migrateId: String? = null
            if (componentsKey.size > 1) {
                migrateId = componentsKey.first()
            }
            if (migrateId == null) {
                // Without a change there is nothing to keep, so no row is created and the caller
                // gets null.
                if (!widgetChanged) {
                    DefaultLogger.e("MamlWidgetUtil", "findRecommendWidgetEntity -- in the personal assistant picker and unedited, skip")
                    return null
                }
                // The new row holds only mamlId and updateTime; its usedCardIdList is empty, so
                // getNextRecommendImage treats it as having no history and asks
                // RecommendCardFinder for a card.
                entity = RecommendWidgetDBEntity.Builder()
                    .setMamlId(id)
                    .setUpdateTime(System.currentTimeMillis())
                    .build()
                val insert = RecommendWidgetDBManager.getInstance().add(entity)
                DefaultLogger.w("MamlWidgetUtil", "findRecommendWidgetEntity -- widget changed, insert db for mamlId $id is $insert")
                return entity
            }
            entity = RecommendWidgetDBManager.getInstance().findWidgetEntityByMamlIdEnd(migrateId)
            if (entity == null) {
                entity = RecommendWidgetDBEntity.Builder()
                    .setMamlId(id)
                    .setUpdateTime(System.currentTimeMillis())
                    .build()
                val insert = RecommendWidgetDBManager.getInstance().add(entity)
                DefaultLogger.w("MamlWidgetUtil", "findRecommendWidgetEntity -- first insert db for mamlId $id is $insert")
                return entity
            }
        }

        // A false result from migrate yields null rather than the stale row, so callers never
        // receive a row still filed under the old id.
        val resultEntity = entity
        val oldMamlId = resultEntity.mamlId
        val migrate = RecommendWidgetDBManager.getInstance().migrate(resultEntity, id)
        DefaultLogger.w("MamlWidgetUtil", "findRecommendWidgetEntity -- migrate data from $oldMamlId to $id, result is $migrate")
        if (!migrate) {
            DefaultLogger.e("MamlWidgetUtil", "findRecommendWidgetEntity -- error occurred while migrate")
            return null
        }

        return resultEntity
    }

    /**
     * Either repeats the card and picture already stored in the row or asks RecommendCardFinder
     * for a new one and records it. The result is a cursor with one row: the image Uri, which
     * getRecommendImageFileDescriptor later parses, and the caller's queryId echoed back.
     */
    fun getNextRecommendImage(
        entity: RecommendWidgetDBEntity,
        inPicker: Boolean,
        isNotify: Boolean,
        widgetSize: IWidgetProviderConfig.WidgetSize,
        queryId: String?
    ): MatrixCursor? {
        // When no card exists, a notify request also resets the row, so the next query starts
        // without a stale image.
        if (!RecommendCardFinder.hasCard()) {
            DefaultLogger.e("MamlWidgetUtil", "getNextRecommendImage -- has no card for mamlId[${entity.mamlId}], isNotify[$isNotify]")
            if (isNotify) {
                RecommendWidgetDBManager.getInstance().reset(entity.mamlId, System.currentTimeMillis())
            }
            return null
        }

        // The stored card history is a string; getDataList parses it, and a null or empty result
        // counts as invalid.
        val usedCardIdList = GalleryWidgetUtils.getDataList(entity.usedCardIdList)
        val invalid = usedCardIdList.isNullOrEmpty()
        // Inside the picker, a widget with no card history shows nothing rather than consuming a
        // new card.
        if (inPicker && invalid) {
            DefaultLogger.e("MamlWidgetUtil", "getNextRecommendImage -- in the personal assistant picker and no data, skip")
            return null
        }
        // Example: not in the picker, isNotify false, history ["5","9"], last update 10 s ago
        // gives keepCurrent true, so the Uri reuses card 9 and entity.picId. The same widget
        // updated 45 s ago, or any notify request outside the picker, gives false and picks a new
        // card.
        val keepCurrent = inPicker || (!isNotify && !invalid && isQueryFrequent(entity.updateTime))
        DefaultLogger.d("MamlWidgetUtil", "getNextRecommendImage -- infer next data, inPicker[$inPicker], isNotify[$isNotify], keepCurrent[$keepCurrent]")

        val imageUri = if (keepCurrent) {
            // The !! cannot fail here: in the picker an empty history already returned above, and
            // outside it keepCurrent needs !invalid.
            val cardId = usedCardIdList!!.last()
            DefaultLogger.d("MamlWidgetUtil", "getNextRecommendImage -- next data card[$cardId] image[${entity.picId}]")
            widgetImageUriBuilder()
                .appendQueryParameter("collection_id", cardId)
                .appendQueryParameter("image_id", entity.picId.toString())
                .build()
        } else {
            // findForMaml returns the chosen image and the updated used-card and used-picture id
            // arrays, which are stored so later picks can take them into account.
            val param = RecommendCardFinder.findForMaml(widgetSize, entity)
            val cardImage = param.cardImage
            // A null image clears the row through reset before returning, as in the no-card case
            // above.
            if (cardImage == null) {
                DefaultLogger.e("MamlWidgetUtil", "getNextRecommendImage -- recommend image data invalid for mamlId ${entity.mamlId}")
                RecommendWidgetDBManager.getInstance().reset(entity.mamlId, System.currentTimeMillis())
                return null
            }
            DefaultLogger.d("MamlWidgetUtil", "getNextRecommendImage -- next data card[${cardImage.cardId}] image[${cardImage.imageId}]")
            // This builder is not seeded with setEntity, so only the fields set here are passed to
            // it; cacheKey is carried over explicitly so getRecommendImageFileDescriptor can still
            // find and delete the previous cache file.
            val newEntity = RecommendWidgetDBEntity.Builder()
                .setMamlId(entity.mamlId)
                .setUsedCardIdList(GalleryWidgetUtils.convertArrayToString(param.usedCardIds))
                .setUsedPicIdList(GalleryWidgetUtils.convertArrayToString(param.usedPicIds))
                .setPicId(cardImage.imageId)
                .setPicWidth(cardImage.width)
                .setPicHeight(cardImage.height)
                .setPicRotation(cardImage.orientation)
                .setTitle(cardImage.title)
                .setDescription(cardImage.description)
                .setCacheKey(entity.cacheKey)
                .setUpdateTime(System.currentTimeMillis())
                .build()
            // The update is keyed by the row's current mamlId, which this method never changes.
            val update = RecommendWidgetDBManager.getInstance().update(newEntity, entity.mamlId)
            DefaultLogger.d("MamlWidgetUtil", "getNextRecommendImage -- update db for mamlId ${entity.mamlId} imageId[${cardImage.imageId}] is $update")

            widgetImageUriBuilder()
                .appendQueryParameter("collection_id", cardImage.cardId.toString())
                .appendQueryParameter("image_id", cardImage.imageId.toString())
                .build()
        }
        val uriStr = imageUri.toString()
        // The column names widgetImageInfo and queryId are what the querying side reads; each
        // other next-image method uses the same two columns.
        val result = MatrixCursor(arrayOf("widgetImageInfo", "queryId"))
        DefaultLogger.w("MamlWidgetUtil", "getNextRecommendImage -- recommend image uri = $uriStr")
        result.addRow(arrayOf(uriStr, queryId))

        return result
    }

    /**
     * Renders the recommended image named by the Uri from getNextRecommendImage, or reuses an
     * earlier render with the same cache key. It records the key and the template's corner type in
     * the row and deletes files left from the row's previous key.
     */
    fun getRecommendImageFileDescriptor(
        entity: RecommendWidgetDBEntity,
        isThumbnail: Boolean,
        widgetSize: IWidgetProviderConfig.WidgetSize,
        uri: Uri
    ): AssetFileDescriptor? {
        // A missing or non-numeric parameter becomes 0; the card and image lookups below then
        // decide whether that id is valid.
        val recommendCardId = uri.getQueryParameter("collection_id")?.toLongOrNull() ?: 0L
        val imageDBId = uri.getQueryParameter("image_id")?.toLongOrNull() ?: 0L
        // Only the exact string "1" turns titles on; showTitle becomes part of the cache key, so
        // titled and untitled renders are separate files.
        val showTitle = ("1" == uri.getQueryParameter("showTitle"))
        var w = uri.getQueryParameter("w")?.toIntOrNull() ?: 0
        var h = uri.getQueryParameter("h")?.toIntOrNull() ?: 0

        val card = RecommendCardFinder.queryCard(recommendCardId)
        if (card == null) {
            DefaultLogger.e("MamlWidgetUtil", "getRecommendImageFileDescriptor -- recommend card[$recommendCardId] invalid for mamlId[${entity.mamlId}]")
            return null
        }
        val image = RecommendCardFinder.queryCardImage(imageDBId, widgetSize)
        if (image == null) {
            DefaultLogger.e("MamlWidgetUtil", "getRecommendImageFileDescriptor -- recommend card[$recommendCardId] image[$imageDBId] invalid for mamlId[${entity.mamlId}]")
            return null
        }
        // The preferred crop must be set before template.apply below, which renders from this
        // image object.
        image.cropRegion = WidgetCropUtil.queryPreferCropRect(
            image.imageId,
            image.imageSha1,
            image.width,
            image.height,
            image.orientation,
            widgetSize
        )
        val mamlId = entity.mamlId
        // Attaches the card's data to the image for this mamlId before rendering.
        image.fillCardDataForMaml(mamlId, card)

        // Thumbnail requests reuse the size stored in the row's cacheKey when it was made for the
        // same picture. For example, cacheKey "abc_400x300" with image sha1 "abc" sets w=400 and
        // h=300, whatever the Uri asked for.
        if (isThumbnail) {
            val cacheKey = entity.cacheKey
            // The limit of 2 keeps everything after the first underscore together, which matches
            // the "<sha1>_<w>x<h>" form built below.
            val tokens = cacheKey?.split("_", limit = 2)
            if (tokens != null && tokens.size == 2 && image.imageSha1 == tokens[0]) {
                val tokens1 = tokens[1].split("x")
                if (tokens1.size == 2 && tokens1.all { TextUtils.isDigitsOnly(it) }) {
                    w = tokens1[0].toInt()
                    h = tokens1[1].toInt()
                    DefaultLogger.w("MamlWidgetUtil", "getRecommendImageFileDescriptor -- reset target size[$w, $h] from cache for mamlId ${entity.mamlId}")
                }
            }
        }

        // With w=400 and h=300 this is "400x300", and tempKey becomes "<sha1>_400x300", the form
        // parsed back in the thumbnail branch above.
        val cacheInfo = "${w}x$h"
        val tempKey = "${image.imageSha1}_$cacheInfo"
        // Example: rowId 7 with showTitle on gives "7_RECOMMEND_<size value>_<sha1>_400x300_1".
        // The same key means the same row, size, picture, target size and title flag, which is
        // what makes reusing an existing file valid.
        val targetKey = generateCacheKey(entity.rowId, WidgetType.RECOMMEND, widgetSize, tempKey, if (showTitle) "1" else "0")
        // Any exception from folder creation, rendering, writing or opening turns into a null
        // descriptor here instead of propagating to the caller.
        val fd = try {
            DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- start process image")
            val folderPath = getMamlImageFileFolderPath()
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val imagePath = folderPath + File.separator + targetKey
            // The bitmap is written to a ".tmp" sibling and renamed afterwards, so the final name
            // only ever refers to a completed file. A leftover temp file from an interrupted write
            // is removed first.
            val tempFile = File("$imagePath.tmp")
            if (tempFile.exists()) {
                tempFile.delete()
                DefaultLogger.w("MamlWidgetUtil", "getImageFileDescriptor -- delete residual tmp file: ${imagePath}.tmp")
            }
            val file = File(imagePath)
            // A file under the final name is returned as-is without rendering; UNKNOWN_LENGTH
            // makes the descriptor cover the whole file.
            if (file.exists()) {
                DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- end process image, reuse image file: $imagePath, size=${file.length()}")
                AssetFileDescriptor(
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0,
                    AssetFileDescriptor.UNKNOWN_LENGTH
                )
            } else {
                val prepareCostTime = System.currentTimeMillis()

                // A zero width or height from the Uri means no target size, and null is passed to
                // TemplateFactory.create instead.
                val targetSize = if (w == 0 || h == 0) {
                    DefaultLogger.w("MamlWidgetUtil", "getRecommendImageFileDescriptor -- recommend image target size invalid for mamlId ${entity.mamlId}")
                    null
                } else {
                    DefaultLogger.d("MamlWidgetUtil", "getRecommendImageFileDescriptor -- recommend image target size[$w, $h] for mamlId ${entity.mamlId}")
                    Size(w, h)
                }
                val scenarioIndex = image.scenarioId
                // The template type is chosen from the image's scenario id, so different card
                // scenarios render through different templates.
                val templateType = TemplateType.matched(scenarioIndex)
                val template = TemplateFactory.create(templateType, widgetSize, targetSize)
                val applyResult = template.apply(image, showTitle, entity.cornerType)
                if (applyResult == null) {
                    DefaultLogger.e("MamlWidgetUtil", "getRecommendImageFileDescriptor -- recommend card[$recommendCardId] image[$imageDBId] applyResult invalid for mamlId[${entity.mamlId}]")
                    // This return leaves the whole method, skipping the cache cleanup below.
                    return null
                }
                DefaultLogger.d("MamlWidgetUtil", "getRecommendImageFileDescriptor -- apply recommend card[$recommendCardId] image[$imageDBId], templateType[$templateType], showTitle[$showTitle]")

                // save cornerType to database
                val tempEntity = RecommendWidgetDBEntity.Builder()
                    .setEntity(entity)
                    .setCacheKey(tempKey)
                // setCornerType is called only when the template's corner type name differs from
                // the stored one; a null corner type with a non-null stored value writes null.
                if (applyResult.cornerType?.name != entity.cornerType) {
                    tempEntity.setCornerType(applyResult.cornerType?.name)
                }
                // The row's cacheKey becomes tempKey here, before the bitmap is checked and for
                // thumbnail requests too, so the thumbnail branch above reads this value on the
                // next call.
                val newEntity = tempEntity.build()
                val update = RecommendWidgetDBManager.getInstance().update(newEntity, entity.mamlId)
                DefaultLogger.d("MamlWidgetUtil", "showMamlWidgetImage -- update cornerType[${applyResult.cornerType?.name}] in db for mamlId ${entity.mamlId} is $update")

                // A template result without a bitmap gives a null descriptor, which is logged as a
                // save error below.
                val bitmap = applyResult.originalImage
                if (bitmap == null) {
                    DefaultLogger.e("MamlWidgetUtil", "getImageFileDescriptor -- image bitmap invalid")
                    null
                } else {
                    DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- process bitmap[${bitmap.width},${bitmap.height}] cost ${System.currentTimeMillis() - prepareCostTime}ms")
                    val saveCostTime = System.currentTimeMillis()
                    // Quality 80 lossy WEBP. flush and fd.sync push the bytes to storage before
                    // the rename below makes the file visible under its final name.
                    FileOutputStream(tempFile).use {
                        bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, it)
                        it.flush()
                        it.fd.sync()
                    }
                    // The rename from the temp file to the final name runs inside this log
                    // message's string template, so this line cannot be removed or reduced without
                    // moving the renameTo call out first.
                    DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- end process image, compress and save image file: $imagePath, rename=${tempFile.renameTo(file)}, cost ${System.currentTimeMillis() - saveCostTime}ms")
                    // Opening reads the final name; if the rename failed,
                    // ParcelFileDescriptor.open throws FileNotFoundException, which the catch
                    // turns into null.
                    AssetFileDescriptor(
                        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                        0,
                        AssetFileDescriptor.UNKNOWN_LENGTH
                    )
                }
            }
        } catch (e: Exception) {
            DefaultLogger.e("MamlWidgetUtil", "getImageFileDescriptor exception: $e")
            null
        }

        if (fd == null) {
            DefaultLogger.e("MamlWidgetUtil", "getRecommendImageFileDescriptor -- save image error for mamlId ${entity.mamlId}")
            return null
        }
        // entity still holds the cacheKey read before this call, so a changed key means the
        // previous render is no longer wanted.
        val cacheKey = entity.cacheKey
        if (cacheKey != null && tempKey != cacheKey) {
            // Both title variants of the old key are deleted, since the previous render may have
            // been made with either showTitle value.
            deleteCache(generateCacheKey(entity.rowId, WidgetType.RECOMMEND, widgetSize, cacheKey, "0"))
            deleteCache(generateCacheKey(entity.rowId, WidgetType.RECOMMEND, widgetSize, cacheKey, "1"))
        }
        return fd
    }

    /**
     * Same lookup and migration order as findRecommendWidgetEntity, except that it never inserts a
     * row: an id without a comma, or one whose first part matches nothing, yields null.
     */
    @Synchronized
    fun findCustomWidgetEntity(id: String, canMigrate: Boolean): CustomWidgetDBEntity? {
        var entity: CustomWidgetDBEntity? = CustomWidgetDBManager.getInstance().findWidgetEntityByMamlId(id)
        if (entity != null) {
            return entity
        }

        if (!canMigrate) {
            DefaultLogger.e("MamlWidgetUtil", "findCustomWidgetEntity -- have no data for mamlId[$id], and no need to migrate")
            return null
        }

        val componentsKey = id.split(Regex(","))
        entity = CustomWidgetDBManager.getInstance().findWidgetEntityByMamlIdEnd(componentsKey.last())
        if (entity != null) {
            DefaultLogger.w("MamlWidgetUtil", "findCustomWidgetEntity -- maybe reboot after changing host")
        } else {
            var migrateId: String? = null
            if (componentsKey.size > 1) {
                migrateId = componentsKey.first()
            }
            if (migrateId == null) {
                DefaultLogger.e("MamlWidgetUtil", "findCustomWidgetEntity -- in the personal assistant picker and unedited, skip")
                return null
            }
            entity = CustomWidgetDBManager.getInstance().findWidgetEntityByMamlIdEnd(migrateId)
            if (entity == null) {
                DefaultLogger.e("MamlWidgetUtil", "findCustomWidgetEntity -- mamlId $migrateId have no data")
                return null
            }
        }

        val resultEntity = entity
        val oldMamlId = resultEntity.mamlId
        val migrate = CustomWidgetDBManager.getInstance().migrate(resultEntity, id)
        DefaultLogger.w("MamlWidgetUtil", "findCustomWidgetEntity -- migrate data from $oldMamlId to $id result is $migrate")
        if (!migrate) {
            DefaultLogger.e("MamlWidgetUtil", "findCustomWidgetEntity -- error occurred while migrate")
            return null
        }

        return resultEntity
    }

    /**
     * Moves round-robin through the widget's stored image list and skips images whose files are
     * gone. It writes the chosen index back to the row and returns a one-row cursor whose Uri
     * carries the index, the image id and the encoded path.
     */
    fun getNextCustomImage(
        entity: CustomWidgetDBEntity,
        inPicker: Boolean,
        isNotify: Boolean,
        queryId: String?
    ): MatrixCursor? {
        // A row whose image list cannot be built or is empty yields null without touching the
        // database.
        val dataList = CustomWidgetUtil.getImageEntityList(entity)
        if (dataList.isNullOrEmpty()) {
            DefaultLogger.e("MamlWidgetUtil", "getNextCustomImage -- custom image data invalid for mamlId ${entity.mamlId}")
            return null
        }
        var currentIndex = entity.currentIndex
        DefaultLogger.d("MamlWidgetUtil", "getNextCustomImage -- infer next data, inPicker[$inPicker], currentIndex[$currentIndex]")
        val updateTime = entity.updateTime
        // Inside the picker, or for a row never stamped (updateTime 0), the query never counts as
        // frequent.
        val isQueryFrequent = !inPicker && updateTime != 0L && isQueryFrequent(updateTime)
        // The index advances only outside the picker, after the first stamped query, on non-notify
        // requests more than 30 s after the last stamp. Example: 3 images, currentIndex 2, last
        // stamp 45 s ago gives (2+1)%3 = 0.
        if (!inPicker && updateTime != 0L) {
            if (!isNotify && !isQueryFrequent) {
                currentIndex += 1
                currentIndex %= dataList.size
            }
        }
        DefaultLogger.d("MamlWidgetUtil", "getNextCustomImage -- next data index[$currentIndex], isQueryFrequent[$isQueryFrequent], isNotify[$isNotify]")
        // Precondition: currentIndex must lie within dataList; it does when the stored index does,
        // since the modulo keeps an advanced value in range.
        val (availableDataList, nextIndex) = findValidCustomImageData(dataList, currentIndex)
        // No image file left at all means the widget cannot show anything, so its row is deleted.
        if (availableDataList.isEmpty() || nextIndex == -1) {
            DefaultLogger.e("MamlWidgetUtil", "getNextCustomImage -- custom image data index invalid for mamlId ${entity.mamlId}, isNotify[$isNotify]")
            CustomWidgetDBManager.getInstance().delete(entity.mamlId)
            return null
        }
        // nextIndex indexes availableDataList, which differs from dataList when files were
        // dropped.
        val nextData = availableDataList[nextIndex]
        DefaultLogger.d("MamlWidgetUtil", "getNextCustomImage -- next data index[$nextIndex], isQueryFrequent[$isQueryFrequent]")

        // A shorter list means missing files were filtered out. The id, path, crop and
        // edit-parameter lists are rewritten from the survivors, the index is set to its position
        // among them, and updateTime is not changed. This branch runs inside the picker too.
        if (availableDataList.size != dataList.size) {
            val data2IdList = ArrayList<String?>()
            val data2PathList = ArrayList<String?>()
            val data2CropInfoList = ArrayList<String?>()
            val data2EditParamList = ArrayList<Any?>()
            availableDataList.forEach {
                data2IdList.add(it.id)
                data2PathList.add(it.picPath)
                data2CropInfoList.add(GalleryWidgetUtils.getCropInfoString(it.cropInfo))
                data2EditParamList.add(it.editParam)
            }
            val newEntity = CustomWidgetDBEntity.Builder()
                .setEntity(entity)
                .setCurrentIndex(nextIndex)
                .setPicPath(nextData.picPath)
                .setPicCropList(GalleryWidgetUtils.getDataListString(data2CropInfoList))
                .setPicPathList(GalleryWidgetUtils.getDataListString(data2PathList))
                .setPicIDList(GalleryWidgetUtils.getDataListString(data2IdList))
                .setEditParam(GsonUtils.toJson(data2EditParamList))
                .build()
            val update = CustomWidgetDBManager.getInstance().update(newEntity, entity.mamlId)
            DefaultLogger.d("MamlWidgetUtil", "getNextCustomImage -- content changed, update db for mamlId ${entity.mamlId} imageId[${nextData.id}] is $update")
        } else if (!inPicker) {
            val newEntityBuilder = CustomWidgetDBEntity.Builder().setEntity(entity).setCurrentIndex(currentIndex).setPicPath(nextData.picPath)
            // Refreshing updateTime only on the first or a non-frequent query means repeated
            // queries within 30 s of the last stamp keep showing the same image.
            if (updateTime == 0L || !isQueryFrequent) {
                newEntityBuilder.setUpdateTime(System.currentTimeMillis())
            }
            val newEntity = newEntityBuilder.build()
            val update = CustomWidgetDBManager.getInstance().update(newEntity, entity.mamlId)
            DefaultLogger.d("MamlWidgetUtil", "getNextCustomImage -- update db for mamlId ${entity.mamlId} imageId[${nextData.id}] is $update")
        }

        // getCustomImageFileDescriptor reads the index parameter back to choose the image; the
        // file path is passed under pre.
        val uri = widgetImageUriBuilder()
            .appendQueryParameter("index", nextIndex.toString())
            .appendQueryParameter("image_id", nextData.id)
            .appendQueryParameter("pre", Uri.encode(nextData.picPath))
            .build()
        val uriStr = uri.toString()
        val result = MatrixCursor(arrayOf("widgetImageInfo", "queryId"))
        DefaultLogger.w("MamlWidgetUtil", "getNextCustomImage -- custom image uri = $uriStr")
        result.addRow(arrayOf(uriStr, queryId))

        return result
    }

    /**
     * Keeps only the images whose files still exist and picks the first existing one after [nextIndex],
     * falling back to the first available image.
     */
    fun findValidCustomImageData(dataList: List<ImageEntity>, nextIndex: Int): Pair<List<ImageEntity>, Int> {
        // Fast path: if the file at nextIndex exists, the list and index come back unchanged.
        // nextIndex must be a valid index into dataList.
        val nextData = dataList[nextIndex]
        if (File(nextData.picPath).exists()) {
            return dataList to nextIndex
        }

        DefaultLogger.w("MamlWidgetUtil", "findValidCustomImageData -- start find valid index")
        val availableDataList = mutableListOf<ImageEntity>()
        var firstAfterNextIndex = -1
        // In this path the entry at nextIndex is always dropped, since its file was just found
        // missing. Example: 4 images, nextIndex 1, only files 0 and 3 exist gives [e0, e3] and
        // index 1.
        dataList.forEachIndexed { i, imageEntity ->
            val exists = if (nextIndex != i) {
                File(imageEntity.picPath).exists().apply {
                    // Only the first existing entry after nextIndex is recorded; entries before it
                    // count only toward the fallback.
                    if (this && firstAfterNextIndex == -1 && i > nextIndex) {
                        firstAfterNextIndex = i
                    }
                }
            } else {
                false
            }
            if (exists) {
                availableDataList.add(imageEntity)
            }
        }
        // An empty result returns -1, which getNextCustomImage treats as no valid data and deletes
        // the row for.
        val availableNextDataIndex = if (availableDataList.isEmpty()) {
            -1
        } else {
            if (firstAfterNextIndex != -1) {
                // Example: with only file 0 existing, nothing follows nextIndex, so the fallback
                // index 0 selects e0.
                availableDataList.indexOf(dataList[firstAfterNextIndex])
            } else 0
        }
        return availableDataList to availableNextDataIndex
    }

    /**
     * Renders the custom image at the Uri's index, or reuses an earlier render whose key hashes
     * the same path, crop and edit parameters. Non-thumbnail requests record that hash as the
     * row's cacheKey.
     */
    fun getCustomImageFileDescriptor(
        entity: CustomWidgetDBEntity,
        isThumbnail: Boolean,
        widgetSize: IWidgetProviderConfig.WidgetSize,
        uri: Uri
    ): AssetFileDescriptor? {
        // Zero width or height selects the widget-size preview below instead of an exact-size
        // render.
        val w = uri.getQueryParameter("w")?.toIntOrNull() ?: 0
        val h = uri.getQueryParameter("h")?.toIntOrNull() ?: 0

        val customDataList = CustomWidgetUtil.getImageEntityList(entity)
        if (customDataList.isNullOrEmpty()) {
            DefaultLogger.e("MamlWidgetUtil", "getCustomImageFileDescriptor -- custom image data invalid for mamlId ${entity.mamlId}")
            return null
        }
        // A missing index parameter falls back to the first image.
        val index = uri.getQueryParameter("index")?.toIntOrNull() ?: 0
        val data = customDataList[index]!!

        // The key depends on the image's content settings rather than its position, so reordering
        // the list keeps matching cache files.
        val imageInfo = getCustomEditorHash(data)
        // Example: rowId 7 and hash "-1234" give "7_CUSTOM_<size value>_-1234".
        val targetKey = generateCacheKey(entity.rowId, WidgetType.CUSTOM, widgetSize, imageInfo)
        val fd = try {
            DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- start process image")
            val folderPath = getMamlImageFileFolderPath()
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val imagePath = folderPath + File.separator + targetKey
            // Same temp-file-then-rename scheme as the recommend path, with the same removal of a
            // leftover temp file.
            val tempFile = File("$imagePath.tmp")
            if (tempFile.exists()) {
                tempFile.delete()
                DefaultLogger.w("MamlWidgetUtil", "getImageFileDescriptor -- delete residual tmp file: ${imagePath}.tmp")
            }
            val file = File(imagePath)
            if (file.exists()) {
                DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- end process image, reuse image file: $imagePath, size=${file.length()}")
                AssetFileDescriptor(
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0,
                    AssetFileDescriptor.UNKNOWN_LENGTH
                )
            } else {
                val prepareCostTime = System.currentTimeMillis()

                // getWidgetPreviewBitmap sizes by the widget size; getMamlPreviewBitmap renders to
                // exactly w by h.
                val bitmap = if (w == 0 || h == 0) {
                    DefaultLogger.w("MamlWidgetUtil", "getCustomImageFileDescriptor -- custom image target size invalid for mamlId ${entity.mamlId}")
                    CustomWidgetUtil.getWidgetPreviewBitmap(data, widgetSize)
                } else {
                    DefaultLogger.d("MamlWidgetUtil", "getCustomImageFileDescriptor -- custom image target size[$w, $h] for mamlId ${entity.mamlId}")
                    CustomWidgetUtil.getMamlPreviewBitmap(data, Size(w, h))
                }
                if (bitmap == null) {
                    DefaultLogger.e("MamlWidgetUtil", "getImageFileDescriptor -- image bitmap invalid")
                    null
                } else {
                    DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- process bitmap[${bitmap.width},${bitmap.height}] cost ${System.currentTimeMillis() - prepareCostTime}ms")
                    val saveCostTime = System.currentTimeMillis()
                    // Quality 80 lossy WEBP, flushed and synced before the rename.
                    FileOutputStream(tempFile).use {
                        bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, it)
                        it.flush()
                        it.fd.sync()
                    }
                    // The renameTo call lives inside this log message, so editing the log text
                    // must keep that call.
                    DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- end process image, compress and save image file: $imagePath, rename=${tempFile.renameTo(file)}, cost ${System.currentTimeMillis() - saveCostTime}ms")
                    AssetFileDescriptor(
                        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                        0,
                        AssetFileDescriptor.UNKNOWN_LENGTH
                    )
                }
            }
        } catch (e: Exception) {
            DefaultLogger.e("MamlWidgetUtil", "getImageFileDescriptor exception: $e")
            null
        }

        if (fd == null) {
            DefaultLogger.e("MamlWidgetUtil", "getCustomImageFileDescriptor -- save image error for mamlId ${entity.mamlId}")
            return null
        } else {
            val cacheKey = entity.cacheKey
            // The render for the previous key is deleted once a different image or edit is served.
            if (cacheKey != null && imageInfo != cacheKey) {
                deleteCache(generateCacheKey(entity.rowId, WidgetType.CUSTOM, widgetSize, cacheKey))
            }
            // Thumbnail renders do not change the stored cacheKey, so only the full-size render
            // counts as the row's current file.
            if (!isThumbnail) {
                val update = CustomWidgetDBManager.getInstance().updateCacheKey(entity.mamlId, imageInfo)
                DefaultLogger.d("MamlWidgetUtil", "getCustomImageFileDescriptor -- update db for mamlId ${entity.mamlId} is $update")
            }
        }
        return fd
    }

    /**
     * Same lookup and migration order as findCustomWidgetEntity, including never inserting a row;
     * it works on the collection table.
     */
    @Synchronized
    fun findCollectionWidgetEntity(id: String, canMigrate: Boolean): CustomAlbumWidgetDBEntity? {
        var entity: CustomAlbumWidgetDBEntity? = CustomAlbumWidgetDBManager.getInstance().findWidgetEntityByMamlId(id)
        if (entity != null) {
            return entity
        }

        if (!canMigrate) {
            DefaultLogger.e("MamlWidgetUtil", "findCollectionWidgetEntity -- have no data for mamlId[$id], and no need to migrate")
            return null
        }

        val componentsKey = id.split(Regex(","))
        entity = CustomAlbumWidgetDBManager.getInstance().findWidgetEntityByMamlIdEnd(componentsKey.last())
        if (entity != null) {
            DefaultLogger.w("MamlWidgetUtil", "findCollectionWidgetEntity -- maybe reboot after changing host")
        } else {
            var migrateId: String? = null
            if (componentsKey.size > 1) {
                migrateId = componentsKey.first()
            }
            if (migrateId == null) {
                DefaultLogger.e("MamlWidgetUtil", "findCollectionWidgetEntity -- in the personal assistant picker and unedited, skip")
                return null
            }
            entity = CustomAlbumWidgetDBManager.getInstance().findWidgetEntityByMamlIdEnd(migrateId)
            if (entity == null) {
                DefaultLogger.e("MamlWidgetUtil", "findCollectionWidgetEntity -- mamlId $migrateId have no data")
                return null
            }
        }

        val resultEntity = entity
        val oldMamlId = resultEntity.mamlId
        val migrate = CustomAlbumWidgetDBManager.getInstance().migrate(resultEntity, id)
        DefaultLogger.w("MamlWidgetUtil", "findCollectionWidgetEntity -- migrate data from $oldMamlId to $id result is $migrate")
        if (!migrate) {
            DefaultLogger.e("MamlWidgetUtil", "findCollectionWidgetEntity -- error occurred while migrate")
            return null
        }

        return resultEntity
    }

    /**
     * Picks either the stored cover or the collection's next image through
     * CollectionWidgetDataHelper and stores the choice outside the picker. The cursor returned
     * carries the image Uri, the title and subtitle text from the edit parameters, and the
     * queryId.
     */
    fun getNextCollectionImage(
        entity: CustomAlbumWidgetDBEntity,
        inPicker: Boolean,
        isNotify: Boolean,
        queryId: String?
    ): MatrixCursor? {
        // Rows saved by saveCollectionToDB always have positive ids, so a non-positive album or
        // picture id means the row cannot be displayed.
        if (entity.albumId <= 0 || entity.picId <= 0) {
            DefaultLogger.e("MamlWidgetUtil", "getNextCollectionImage -- collection data invalid for mamlId ${entity.mamlId}")
            return null
        }
        DefaultLogger.d("MamlWidgetUtil", "getNextCollectionImage -- infer next data, inPicker[$inPicker], currentImage[${entity.picId}]")
        val updateTime = entity.updateTime
        // updateTime 0 marks a row just saved by saveCollectionToDB. A non-notify query on such a
        // row is flagged so that it neither advances nor stamps the time.
        val inconsistent = if (updateTime == 0L && !isNotify) {
            DefaultLogger.w("MamlWidgetUtil", "getNextCollectionImage -- inconsistent state, query invalid for mamlId ${entity.mamlId}")
            true
        } else {
            false
        }
        val isQueryFrequent = !inPicker && updateTime != 0L && isQueryFrequent(updateTime)
        // Example: a fresh row (updateTime 0) keeps its cover on every query. The first notify
        // stamps updateTime (inconsistent is false then), and from then on non-notify queries more
        // than 30 s after the stamp move to the next image.
        val keepCurrent = inPicker || updateTime == 0L || (!isNotify && isQueryFrequent)
        DefaultLogger.d("MamlWidgetUtil", "getNextCollectionImage -- next data keepCurrent[$keepCurrent], isQueryFrequent[$isQueryFrequent], isNotify[$isNotify]")
        // keepCurrent true asks the helper for the stored image; false lets it choose the next
        // one.
        val data = CollectionWidgetDataHelper.queryCollectionData(
            entity,
            keepCurrent
        )
        if (data == null) {
            DefaultLogger.e("MamlWidgetUtil", "getNextCollectionImage -- collection[${entity.albumId}] image[${entity.picId}] invalid for mamlId[${entity.mamlId}], isNotify[$isNotify]")
            // Only a notify request deletes the row when its image cannot be found; ordinary
            // queries just return null.
            if (isNotify) {
                CustomAlbumWidgetDBManager.getInstance().delete(entity.mamlId)
            }
            return null
        }
        // Inside the picker nothing is written, so previewing never changes the shown image or the
        // timestamp.
        if (!inPicker) {
            val newEntityBuilder = CustomAlbumWidgetDBEntity.Builder()
                .setEntity(entity)
                .setPicId(data.id.toLong())
                .setPicPath(data.picPath)
            // The timestamp is left alone on inconsistent queries and within the 30 s window, so a
            // fresh row stays at updateTime 0 until a notify arrives.
            if (!inconsistent && (updateTime == 0L || !isQueryFrequent)) {
                newEntityBuilder.setUpdateTime(System.currentTimeMillis())
            }
            val newEntity = newEntityBuilder.build()
            val update = CustomAlbumWidgetDBManager.getInstance().update(newEntity, entity.mamlId)
            DefaultLogger.d("MamlWidgetUtil", "getNextCollectionImage -- update db for mamlId ${entity.mamlId} is $update")
        }
        DefaultLogger.d("MamlWidgetUtil", "getNextCollectionImage -- albumId[${entity.albumId}], imageId[${data.id}]")
        val uri = widgetImageUriBuilder()
            .appendQueryParameter("collection_id", entity.albumId.toString())
            .appendQueryParameter("image_id", data.id.toString())
            .appendQueryParameter("pre", Uri.encode(data.picPath))
            .build()
        // Unlike the other next-image methods, this cursor has title and subtitle columns; null
        // texts become empty strings.
        val result = MatrixCursor(arrayOf("widgetImageInfo", "title", "subtitle", "queryId"))
        val uriStr = uri.toString()
        DefaultLogger.w("MamlWidgetUtil", "getNextCollectionImage -- collection image uri = $uriStr")
        result.addRow(arrayOf(uriStr, data.editParam.text ?: "", data.editParam.extraText ?: "", queryId))

        return result
    }

    /**
     * Renders the collection image named by image_id, with the row's editor parameters and
     * preferred crop applied, or reuses an earlier render for the same picture. Non-thumbnail
     * requests record the picture's sha1 as the row's cacheKey.
     */
    fun getCollectionImageFileDescriptor(
        entity: CustomAlbumWidgetDBEntity,
        isThumbnail: Boolean,
        widgetSize: IWidgetProviderConfig.WidgetSize,
        uri: Uri
    ): AssetFileDescriptor? {
        val imageDBId = uri.getQueryParameter("image_id")?.toLongOrNull() ?: 0L
        val showTitle = ("1" == uri.getQueryParameter("showTitle"))
        val w = uri.getQueryParameter("w")?.toIntOrNull() ?: 0
        val h = uri.getQueryParameter("h")?.toIntOrNull() ?: 0
        // Shared-album rows are read through the share-image query; every other album type uses
        // the ordinary image query.
        val data = if (entity.albumType == "SHARE_ALBUM") {
            CollectionWidgetDataHelper.querySpecificShareImage(imageDBId)
        } else {
            CollectionWidgetDataHelper.querySpecificImage(imageDBId)
        }?.apply {
            // The editor parameters and crop are applied to the loaded data before rendering; a
            // null query result skips this and is caught below.
            setEditorParam(CustomWidgetUtil.getEditorParam(entity))
            cropInfo = WidgetCropUtil.queryPreferCropInfo(
                id?.toLongOrNull() ?: 0L,
                sha1,
                picWidth,
                picHeight,
                picOrientation,
                widgetSize,
                WidgetAlbumType.valueOfIgnoreCase(entity.albumType)
            )
        }
        if (data == null) {
            DefaultLogger.e("MamlWidgetUtil", "getCollectionImageFileDescriptor -- collection[${entity.albumId}] image[$imageDBId] invalid for mamlId[${entity.mamlId}]")
            return null
        }

        // The key is built from the row id, type, widget size and the picture's sha1 only.
        val targetKey = generateCacheKey(entity.rowId, WidgetType.COLLECTION, widgetSize, data.sha1)
        val fd = try {
            DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- start process image")
            val folderPath = getMamlImageFileFolderPath()
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val imagePath = folderPath + File.separator + targetKey
            val tempFile = File("$imagePath.tmp")
            if (tempFile.exists()) {
                tempFile.delete()
                DefaultLogger.w("MamlWidgetUtil", "getImageFileDescriptor -- delete residual tmp file: ${imagePath}.tmp")
            }
            val file = File(imagePath)
            if (file.exists()) {
                DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- end process image, reuse image file: $imagePath, size=${file.length()}")
                AssetFileDescriptor(
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                    0,
                    AssetFileDescriptor.UNKNOWN_LENGTH
                )
            } else {
                val prepareCostTime = System.currentTimeMillis()

                // The two "Original" preview variants mirror the custom path: widget-size preview
                // when no w or h is given, exact size otherwise.
                val bitmap = if (w == 0 || h == 0) {
                    DefaultLogger.w("MamlWidgetUtil", "getCollectionImageFileDescriptor -- collection image target size invalid for mamlId ${entity.mamlId}")
                    CustomWidgetUtil.getWidgetPreviewOriginalBitmap(data, widgetSize)
                } else {
                    DefaultLogger.d("MamlWidgetUtil", "getCollectionImageFileDescriptor -- collection image target size[$w, $h] for mamlId ${entity.mamlId}")
                    CustomWidgetUtil.getMamlPreviewOriginalBitmap(data, Size(w, h))
                }
                if (bitmap == null) {
                    DefaultLogger.e("MamlWidgetUtil", "getImageFileDescriptor -- image bitmap invalid")
                    null
                } else {
                    DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- process bitmap[${bitmap.width},${bitmap.height}] cost ${System.currentTimeMillis() - prepareCostTime}ms")
                    val saveCostTime = System.currentTimeMillis()
                    // Quality 80 lossy WEBP, flushed and synced before the rename.
                    FileOutputStream(tempFile).use {
                        bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, it)
                        it.flush()
                        it.fd.sync()
                    }
                    // As in the other two renderers, the rename is executed inside this log
                    // message.
                    DefaultLogger.d("MamlWidgetUtil", "getImageFileDescriptor -- end process image, compress and save image file: $imagePath, rename=${tempFile.renameTo(file)}, cost ${System.currentTimeMillis() - saveCostTime}ms")
                    AssetFileDescriptor(
                        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                        0,
                        AssetFileDescriptor.UNKNOWN_LENGTH
                    )
                }
            }
        } catch (e: Exception) {
            DefaultLogger.e("MamlWidgetUtil", "getImageFileDescriptor exception: $e")
            null
        }

        if (fd == null) {
            DefaultLogger.e("MamlWidgetUtil", "getCollectionImageFileDescriptor -- save image error for mamlId ${entity.mamlId}")
            return null
        } else {
            val cacheKey = entity.cacheKey
            // A changed sha1 means the cover changed, so the previous picture's render is deleted.
            if (cacheKey != null && data.sha1 != cacheKey) {
                deleteCache(generateCacheKey(entity.rowId, WidgetType.COLLECTION, widgetSize, cacheKey))
            }
            if (!isThumbnail) {
                val update = CustomAlbumWidgetDBManager.getInstance().updateCacheKey(entity.mamlId, data.sha1)
                DefaultLogger.d("MamlWidgetUtil", "getCollectionImageFileDescriptor -- update db for mamlId ${entity.mamlId} is $update")
            }
        }
        return fd
    }

    /**
     * Stores the album and cover picked in the editor for a mamlId and then asks the widget to
     * refresh. Invalid or unsupported input returns without any write or refresh.
     */
    fun saveCollectionToDB(mamlId: String?, widgetSize: IWidgetProviderConfig.WidgetSize, albumType: WidgetAlbumType?, albumId: String?, coverId: Long, coverPath: String?) {
        if (mamlId.isNullOrEmpty() || albumType == null || albumId.isNullOrEmpty() || coverId <= 0 || coverPath.isNullOrEmpty()) {
            DefaultLogger.e("MamlWidgetUtil", "saveCollectionToDB -- params is invalid, mamlID[$mamlId], albumId[$albumId], coverId[$coverId], coverPath[$coverPath]")
            return
        }
        // For plain albums, the virtual, camera and screenshots albums are refused; this check
        // needs albumId to be numeric.
        if (albumType == WidgetAlbumType.ALBUM && (Album.isVirtualAlbum(albumId.toLong()) || Album.isCameraAlbum(albumId) || Album.isScreenshotsAlbum(albumId))) {
            DefaultLogger.e("MamlWidgetUtil", "saveCollectionToDB -- album is unsupported, mamlID[$mamlId], albumId[$albumId]")
            return
        }
        val oriEntity = CustomAlbumWidgetDBManager.getInstance().findWidgetEntityByMamlId(mamlId)
        // Existing editor settings are kept when the widget is re-edited; a new widget gets
        // default font color and type with text at the left bottom.
        val oriEditorParam = if (oriEntity != null) {
            CustomWidgetUtil.getEditorParam(oriEntity)
        } else {
            EditorParam().apply {
                widgetFontColorEnum = WidgetFontColorEnum.getDefault()
                widgetFontTypeEnum = WidgetFontTypeEnum.getDefault()
                widgetTextPositionEnum = WidgetTextPositionEnum.LEFT_BOTTOM
            }
        }
        val tempEntity = CustomAlbumWidgetDBEntity.Builder()
            .setMamlId(mamlId)
            .setWidgetSize(widgetSize.value)
            .setAlbumType(albumType.name)
            .setPicPath(coverPath)
            .setEditParam(GsonUtils.toJson(oriEditorParam))
            .setUpdateTime(0L)
        if (albumType == WidgetAlbumType.SHARE_ALBUM) {
            // Shared-album ids are mapped to their original album and media ids before storing;
            // the original ids are what the row keeps.
            val originalAlbumId = ShareAlbumHelper.getOriginalAlbumId(albumId.toLong())
            val originalPicId = ShareMediaManager.getOriginalMediaId(coverId)
            tempEntity.setAlbumId(originalAlbumId).setPicId(originalPicId)
        } else {
            tempEntity.setAlbumId(albumId.toLong()).setPicId(coverId)
        }

        val manager = CustomAlbumWidgetDBManager.getInstance()
        val dbEntity = manager.findWidgetEntityByMamlId(mamlId)
        if (dbEntity == null) {
            val newEntity = tempEntity.build()
            manager.add(newEntity)
        } else {
            // An existing row keeps its cacheKey, so the file-descriptor step can still delete the
            // old render once the new cover is served.
            val newEntity = tempEntity.setCacheKey(dbEntity.cacheKey).build()
            manager.update(newEntity, mamlId)
        }

        DefaultLogger.w("MamlWidgetUtil", "saveCollectionToDB -- save finish and send refresh broadcast, mamlId[$mamlId], albumType[$albumType], albumId[$albumId], coverId[$coverId]")
        // The refresh runs only after the row is written, so the widget's next query reads the new
        // album and cover.
        MamlWidgetUpdater.refreshWidget(mamlId, "edit_collection_save")
    }

    /**
     * Combines path, crop contents and edit parameters with the usual 31-multiplier scheme into
     * one int, returned as a decimal string that may be negative. For example, "-1234" is a valid
     * result and becomes the tail of a cache key. Any change to one of the three inputs normally
     * changes the key.
     */
    fun getCustomEditorHash(imageEntity: ImageEntity): String {
        var result = imageEntity.picPath.hashCode()
        result = 31 * result + imageEntity.cropInfo.contentHashCode()
        result = 31 * result + imageEntity.editParam.hashCode()
        return result.toString()
    }

    /**
     * The window is strictly under 30 s: an update 20 s ago is frequent, while one exactly 30 s
     * ago is not.
     */
    fun isQueryFrequent(updateTime: Long): Boolean {
        val timeElapsed = System.currentTimeMillis() - updateTime
        return timeElapsed < 30 * DateUtils.SECOND_IN_MILLIS
    }

    /**
     * Every image Uri produced here starts with the provider's base Uri plus the maml/showImage
     * path; callers append the query parameters.
     */
    fun widgetImageUriBuilder(): Uri.Builder {
        return GalleryWidgetOpenProvider.BASE_URI.buildUpon()
            .appendPath("maml")
            .appendPath("showImage")
    }

    /**
     * The render cache sits in the app's external files directory under mamlImageFiles, shared by
     * all three widget kinds.
     */
    fun getMamlImageFileFolderPath(): String {
        return StaticContext.sGetAndroidContext().getExternalFilesDir(null).toString() + File.separator + "mamlImageFiles"
    }

    /**
     * The extras are joined with underscores after the id, type name and size value. For example,
     * (7, COLLECTION, size, sha1) gives "7_COLLECTION_<size value>_<sha1>". Because the row id
     * leads the key, different widgets never share a cache file.
     */
    fun generateCacheKey(id: Long, type: WidgetType, widgetSize: IWidgetProviderConfig.WidgetSize, vararg extras: String): String {
        val otherInfoStr = TextUtils.join("_", extras)
        return "${id}_${type.name}_${widgetSize.value}_$otherInfoStr"
    }

    /**
     * The argument is a bare file name from generateCacheKey; a missing file is silently skipped.
     */
    fun deleteCache(fileName: String) {
        val path = getMamlImageFileFolderPath() + File.separator + fileName
        val file = File(path)
        if (file.exists()) {
            DefaultLogger.d("MamlWidgetUtil", "deleteCache -- delete cache image file: $path is ${file.delete()}")
        }
    }
}
