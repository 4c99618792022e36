/*
 * Carries a thumbnail's facts from a grid to the photo page. A Builder gathers the values, and
 * build() passes it to the private constructor, which reads each Builder property once into its
 * own property, so later changes to the Builder do not reach a built object. writeToParcel and
 * CREATOR.createFromParcel move the same fields in the same order, and the reader fills a fresh
 * Builder, so both ways of making an object go through one constructor. A new field must go into
 * the Builder, into the properties here, and at the same place in both the write and the read
 * sequences.
 */
package com.miui.gallery.model

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.nostra13.universalimageloader.core.assist.ImageSize

/**
 * What the photo page needs to show the tapped thumbnail at once while it opens: the media's key,
 * the file the grid showed and at which size (and region), its place in the list, and the facts the
 * page shows before it has read the media (type, length, size, time, place, favorite, special
 * types). Made with a Builder, or with ImageLoadParams { ... } in Kotlin. It goes to the photo page
 * in its intent, as a Parcelable.
 */
class ImageLoadParams private constructor(builder: Builder) : Parcelable {
    val key: Long = builder.key
    val filePath: String? = builder.filePath
    val targetSize: ImageSize? = builder.targetSize
    val regionRect: RectF? = builder.regionRect
    val initPosition: Int = builder.initPosition
    val mimeType: String? = builder.mimeType
    val fileLength: Long = builder.fileLength
    /**
     * Width and height are the only properties that can be reassigned after build; the parcel
     * carries whatever values they hold when it is written.
     */
    var imageWidth: Int = builder.imageWidth
    var imageHeight: Int = builder.imageHeight
    val createTime: Long = builder.createTime
    val location: String? = builder.location
    val isFavorite: Boolean = builder.isFavorite
    val specialTypeFlags: String? = builder.specialTypeFlags
    val secretKey: ByteArray? = builder.secretKey
    val isFromFace: Boolean = builder.isFromFace
    /** Where a video starts playing, in ms (a search result's matched frame); -1 for none. */
    val seekTime: Long = builder.seekTime

    override fun describeContents(): Int = 0

    /**
     * Parcel values have no names, so the order of these writes is the format: createFromParcel
     * reads the same types in the same order, and moving or dropping one write shifts every later
     * read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(key)
        dest.writeString(filePath)
        // The size always takes three ints: a presence flag, then width and height (0 when
        // absent). The reader therefore consumes a fixed count either way; for example, a 300x200
        // size writes 1, 300, 200 and null writes 0, 0, 0.
        dest.writeInt(if (targetSize != null) 1 else 0)
        dest.writeInt(targetSize?.width ?: 0)
        dest.writeInt(targetSize?.height ?: 0)
        dest.writeParcelable(regionRect, flags)
        dest.writeInt(initPosition)
        dest.writeString(mimeType)
        dest.writeLong(fileLength)
        dest.writeInt(imageWidth)
        dest.writeInt(imageHeight)
        dest.writeLong(createTime)
        dest.writeString(location)
        // Booleans travel as 1 or 0 and come back true only for 1.
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeString(specialTypeFlags)
        // Parcel stores a null array as a length of -1, and createByteArray returns null for it,
        // so a missing key stays missing after the round trip.
        dest.writeByteArray(secretKey)
        dest.writeInt(if (isFromFace) 1 else 0)
        dest.writeLong(seekTime)
    }

    /**
     * Each field is a property, and has a chained setter under its own name (for Kotlin) and under
     * name_2 (for Java, which can't tell the chained setter from the property's).
     */
    class Builder {
        /**
         * These are the values used when a setter is not called: 0 for the numbers, false for the
         * flags, null for the optional texts and objects, and -1 for seekTime.
         */
        var key: Long = 0
        var filePath: String? = null
        var targetSize: ImageSize? = null
        var regionRect: RectF? = null
        var initPosition: Int = 0
        var mimeType: String? = null
        var fileLength: Long = 0
        var imageWidth: Int = 0
        var imageHeight: Int = 0
        var createTime: Long = 0
        var location: String? = null
        var isFavorite: Boolean = false
        var specialTypeFlags: String? = null
        var secretKey: ByteArray? = null
        var isFromFace: Boolean = false
        var seekTime: Long = -1

        /**
         * Each setter assigns the property through apply and returns this same Builder, so calls
         * can be chained before build.
         */
        fun setKey(key: Long): Builder = apply { this.key = key }
        fun setFilePath(filePath: String?): Builder = apply { this.filePath = filePath }
        fun setTargetSize(targetSize: ImageSize?): Builder = apply { this.targetSize = targetSize }
        fun setRegionRect(regionRect: RectF?): Builder = apply { this.regionRect = regionRect }
        fun setInitPosition(initPosition: Int): Builder = apply { this.initPosition = initPosition }
        fun setMimeType(mimeType: String?): Builder = apply { this.mimeType = mimeType }
        fun setFileLength(fileLength: Long): Builder = apply { this.fileLength = fileLength }
        fun setImageWidth(imageWidth: Int): Builder = apply { this.imageWidth = imageWidth }
        fun setImageHeight(imageHeight: Int): Builder = apply { this.imageHeight = imageHeight }
        fun setCreateTime(createTime: Long): Builder = apply { this.createTime = createTime }
        fun setLocation(location: String?): Builder = apply { this.location = location }
        fun setFavorite(isFavorite: Boolean): Builder = apply { this.isFavorite = isFavorite }
        fun setSpecialTypeFlags(specialTypeFlags: String?): Builder = apply { this.specialTypeFlags = specialTypeFlags }
        fun setSecretKey(secretKey: ByteArray?): Builder = apply { this.secretKey = secretKey }
        fun fromFace(isFromFace: Boolean): Builder = apply { this.isFromFace = isFromFace }
        fun setSeekTime(seekTime: Long): Builder = apply { this.seekTime = seekTime }

        fun setKey_2(key: Long): Builder = setKey(key)
        fun setFilePath_2(filePath: String?): Builder = setFilePath(filePath)
        fun setTargetSize_2(targetSize: ImageSize?): Builder = setTargetSize(targetSize)
        fun setRegionRect_2(regionRect: RectF?): Builder = setRegionRect(regionRect)
        fun setInitPosition_2(initPosition: Int): Builder = setInitPosition(initPosition)
        fun setMimeType_2(mimeType: String?): Builder = setMimeType(mimeType)
        fun setFileLength_2(fileLength: Long): Builder = setFileLength(fileLength)
        fun setImageWidth_2(imageWidth: Int): Builder = setImageWidth(imageWidth)
        fun setImageHeight_2(imageHeight: Int): Builder = setImageHeight(imageHeight)
        fun setCreateTime_2(createTime: Long): Builder = setCreateTime(createTime)
        fun setLocation_2(location: String?): Builder = setLocation(location)
        fun setFavorite_2(isFavorite: Boolean): Builder = setFavorite(isFavorite)
        fun setSecretKey_2(secretKey: ByteArray?): Builder = setSecretKey(secretKey)

        /**
         * Each call makes a new ImageLoadParams from the Builder's current values, so one Builder
         * can build several objects.
         */
        fun build(): ImageLoadParams = ImageLoadParams(this)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageLoadParams> = object : Parcelable.Creator<ImageLoadParams> {
            // Reads into a new Builder in exactly the order writeToParcel wrote, then builds
            // through the same constructor as code that uses the Builder directly.
            override fun createFromParcel(source: Parcel): ImageLoadParams = Builder().apply {
                key = source.readLong()
                filePath = source.readString()
                val hasSize = source.readInt() == 1
                val width = source.readInt()
                val height = source.readInt()
                // The width and height are read even when the flag is 0, which keeps the following
                // reads aligned; only then does the flag decide whether to keep or drop the size.
                targetSize = if (hasSize) ImageSize(width, height) else null
                regionRect = source.readParcelable(RectF::class.java.classLoader, RectF::class.java)
                initPosition = source.readInt()
                mimeType = source.readString()
                fileLength = source.readLong()
                imageWidth = source.readInt()
                imageHeight = source.readInt()
                createTime = source.readLong()
                location = source.readString()
                isFavorite = source.readInt() == 1
                specialTypeFlags = source.readString()
                secretKey = source.createByteArray()
                isFromFace = source.readInt() == 1
                seekTime = source.readLong()
            }.build()

            override fun newArray(size: Int): Array<ImageLoadParams?> = arrayOfNulls(size)
        }

        /**
         * Lets Kotlin write ImageLoadParams { key = id; filePath = path }: the block runs with a
         * new Builder as its receiver, and the result is built at once.
         */
        operator fun invoke(block: Builder.() -> Unit): ImageLoadParams = Builder().apply(block).build()
    }
}
