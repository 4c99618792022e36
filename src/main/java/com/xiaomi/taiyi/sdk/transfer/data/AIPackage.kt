package com.xiaomi.taiyi.sdk.transfer.data

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.util.Size
import android.util.SizeF
import java.io.Serializable

/**
 * Parcelable wrapper around a Bundle. Only the bundle crosses a parcel. The custom map stays in
 * this process, so anything that must reach the other side has to go through the typed put
 * methods.
 */
open class AIPackage : Parcelable {


    private var bundle: Bundle= Bundle()

    /**
     * Never written to a parcel. Entries are lost when the package is sent, and a package rebuilt
     * from a parcel always starts with this map empty.
     */
    private val customMap = HashMap<String, Any?>()

    constructor()

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    companion object CREATOR : Parcelable.Creator<AIPackage> {
        override fun createFromParcel(parcel: Parcel): AIPackage {
            return AIPackage(parcel)
        }

        override fun newArray(size: Int): Array<AIPackage?> {
            return arrayOfNulls(size)
        }
    }

    open fun readFromParcel(parcel: Parcel) {
        // A parcel with no bundle yields an empty one instead of null, so the getters never have
        // to check for a missing bundle.
        bundle = parcel.readBundle(AIPackage::class.java.classLoader) ?: Bundle()
        // Set again after reading so that later reads of nested Parcelable or Serializable values
        // resolve classes through this SDK's loader.
        bundle.classLoader = AIPackage::class.java.classLoader
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the bundle is written. The order must match readFromParcel, which reads exactly one
        // bundle.
        dest.writeBundle(bundle)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * 设置对象对应的 ClassLoader
     * @param classLoader 对象对应的 ClassLoader
     */
    @Suppress("unused")
    fun setClassLoader(classLoader: ClassLoader) {
        bundle.classLoader = classLoader
    }

    /**
     * 获取客户自定义的对象，减少在parse过程中产生不必要的浪费
     * @param key 对象标识
     * @param defaultValue 默认值
     * @return 获取到的 Object
     */
    fun getCustomData(key: String, defaultValue: Any?): Any? {
        // A key stored with a null value also returns defaultValue. Use hasCustomKey to tell a
        // stored null from a missing key.
        return customMap[key] ?: defaultValue
    }

    /**
     * 删除指定的自定义对象
     * @param key 被删除的对象标识
     */
    fun removeCustomKey(key: String) {
        customMap.remove(key)
    }

    /**
     * 判断是否包含给定 key 值的自定义对象
     * @param key 判断的 key 值
     * @return true - 包含，false - 不包含
     */
    fun hasCustomKey(key: String): Boolean {
        return customMap.containsKey(key)
    }

    /**
     * 设置客户自定义的对象，减少在parse过程中产生不必要的浪费
     * @param key 对象标识
     * @param valueCustom 被设置的对象
     */
    fun putCustomData(key: String, valueCustom: Any?) {
        customMap[key] = valueCustom
    }

    /**
     * 删除 key 值对应的数据
     * @param key 需要删除的 key 值
     */
    fun removeKey(key: String) {
        bundle.remove(key)
    }

    /**
     * 判断是否包含指定 key 值对应的数据
     * @param key 需要判断的 key 值
     * @return 判断结果 true - 包含，false - 不包含
     */
    fun hasKey(key: String): Boolean {
        return bundle.containsKey(key)
    }

    /**
     * add all data from give bundle
     * @param bundle that contains data
     */
    fun putAll(bundle: Bundle) {
        this.bundle.putAll(bundle)
    }

    /**
     * set string to package
     * @param key text key
     * @param value text value
     */
    fun putString(key: String, value: String?) {
        bundle.putString(key, value)
    }

    /**
     *
     * @param key 需要获取的 String 的 Key
     * @param defaultValue 不存在时返回默认值
     * @return 获取到的 String
     */
    fun getString(key: String, defaultValue: String?): String? {
        return bundle.getString(key, defaultValue)
    }

    fun putBinder(key: String, value: IBinder?) {
        bundle.putBinder(key, value)
    }

    fun getBinder(key: String, defaultValue: IBinder?): IBinder? {
        // Returns defaultValue for both a missing key and a stored null binder.
        return bundle.getBinder(key) ?: defaultValue
    }

    /**
     * set bitmap to package
     * @param key bitmap key
     * @param value bitmap value
     */
    fun putBitmap(key: String, value: Bitmap?, asBinder: Boolean = true) {
        // Reader and writer must use the same asBinder value. A binder entry is not a Bitmap
        // entry, so reading it the other way returns the default.
        if (asBinder) {
            // the bitmap is handed over through a binder instead of being copied into the bundle
            putBinder(key, object : IBitmap.Stub() {
                override fun get(): Bitmap? = value
            })
        } else {
            putParcelable(key, value)
        }
    }

    /**
     * 获取 Bitmap
     * @param defaultValue 不存在时返回默认值
     * @return 获取到的 Bitmap
     */
    @Suppress("unused")
    @Throws(RemoteException::class)
    fun getBitmap(key: String, defaultValue: Bitmap?, asBinder: Boolean = true): Bitmap? {
        return if (asBinder) {
            val bitmapBinder = getBinder(key, null)
            // asInterface returns null when the key is missing, which gives defaultValue. get()
            // may be a cross-process call and can throw RemoteException.
            IBitmap.Stub.asInterface(bitmapBinder)?.get() ?: defaultValue
        } else {
            getParcelable(key, Bitmap::class.java, defaultValue)
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        bundle.putBoolean(key, value)
    }

    /**
     * get boolean from package
     * @param key boolean key
     * @param defaultValue boolean value
     * @return boolean value
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return bundle.getBoolean(key, defaultValue)
    }

    fun putBooleanArray(key: String, value: BooleanArray?) {
        bundle.putBooleanArray(key, value)
    }

    /**
     * get boolean array from package
     * @param key boolean list key
     * @param defaultValue boolean list value
     */
    fun getBooleanArray(key: String, defaultValue: BooleanArray?): BooleanArray? {
        return bundle.getBooleanArray(key) ?: defaultValue
    }

    fun putBundle(key: String, value: Bundle?) {
        bundle.putBundle(key, value)
    }

    /**
     * get bundle from package
     * @param key bundle key
     * @param defaultValue bundle value
     * @return bundle value
     */
    fun getBundle(key: String, defaultValue: Bundle?): Bundle? {
        return bundle.getBundle(key) ?: defaultValue
    }

    fun putByte(key: String, value: Byte) {
        bundle.putByte(key, value)
    }

    /**
     * get byte from package
     * @param key byte key
     * @param defaultValue byte value
     * @return byte value
     */
    fun getByte(key: String, defaultValue: Byte): Byte {
        return bundle.getByte(key, defaultValue)
    }

    fun putByteArray(key: String, value: ByteArray?) {
        bundle.putByteArray(key, value)
    }

    /**
     * get byte array from package
     * @param key byte list key
     * @param defaultValue byte list value
     */
    fun getByteArray(key: String, defaultValue: ByteArray?): ByteArray? {
        return bundle.getByteArray(key) ?: defaultValue
    }

    fun putChar(key: String, value: Char) {
        bundle.putChar(key, value)
    }


    /**
     * get char from package
     * @param key char key
     * @param defaultValue char value
     * @return char value
     */
    fun getChar(key: String, defaultValue: Char): Char {
        return bundle.getChar(key, defaultValue)
    }

    fun putCharArray(key: String, value: CharArray?) {
        bundle.putCharArray(key, value)
    }

    /**
     * get char array from package
     * @param key char list key
     * @param defaultValue char list value
     */
    fun getCharArray(key: String, defaultValue: CharArray?): CharArray? {
        return bundle.getCharArray(key) ?: defaultValue
    }

    fun putDouble(key: String, value: Double) {
        bundle.putDouble(key, value)
    }

    /**
     * get double from package
     * @param key double key
     * @param defaultValue double value
     * @return double value
     */
    fun getDouble(key: String, defaultValue: Double): Double {
        return bundle.getDouble(key, defaultValue)
    }


    fun putDoubleArray(key: String, value: DoubleArray?) {
        bundle.putDoubleArray(key, value)
    }

    /**
     * get double list from package
     * @param key double list key
     * @param defaultValue double list value
     */
    fun getDoubleArray(key: String, defaultValue: DoubleArray?): DoubleArray? {
        return bundle.getDoubleArray(key) ?: defaultValue
    }

    fun putFloat(key: String, value: Float) {
        bundle.putFloat(key, value)
    }

    /**
     * get float from package
     * @param key float key
     * @param defaultValue float value
     * @return float value
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        return bundle.getFloat(key, defaultValue)
    }

    fun putFloatArray(key: String, value: FloatArray?) {
        bundle.putFloatArray(key, value)
    }

    /**
     * get float list from package
     * @param key float list key
     * @param defaultValue float list value
     */
    fun getFloatArray(key: String, defaultValue: FloatArray?): FloatArray? {
        return bundle.getFloatArray(key) ?: defaultValue
    }

    fun putInt(key: String, value: Int) {
        bundle.putInt(key, value)
    }

    /**
     * get int from package
     * @param key int key
     * @param defaultValue int value
     * @return int value
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return bundle.getInt(key, defaultValue)
    }

    fun putIntArray(key: String, value: IntArray?) {
        bundle.putIntArray(key, value)
    }

    /**
     * get int list from package
     * @param key int list key
     * @param defaultValue int list value
     */
    fun getIntArray(key: String, defaultValue: IntArray?): IntArray? {
        return bundle.getIntArray(key) ?: defaultValue
    }

    fun getIntArrayList(key: String, defaultValue: ArrayList<Int>?): ArrayList<Int>? {
        return bundle.getIntegerArrayList(key) ?: defaultValue
    }

    fun putIntArrayList(key: String, value: ArrayList<Int>?) {
        bundle.putIntegerArrayList(key, value)
    }

    fun putLong(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    /**
     * get long from package
     * @param key long key
     * @param defaultValue long value
     * @return long value
     */
    fun getLong(key: String, defaultValue: Long): Long {
        return bundle.getLong(key, defaultValue)
    }

    fun putLongArray(key: String, value: LongArray?) {
        bundle.putLongArray(key, value)
    }

    /**
     * get long list from package
     * @param key long list key
     * @param defaultValue long list value
     */
    fun getLongArray(key: String, defaultValue: LongArray?): LongArray? {
        return bundle.getLongArray(key) ?: defaultValue
    }

    fun putParcelable(key: String, value: Parcelable?) {
        bundle.putParcelable(key, value)
    }

    /**
     * get parcelable from package
     * @param key parcelable key
     * @param defaultValue parcelable value
     * @return parcelable value
     */
    fun <T : Parcelable?> getParcelable(key: String, defaultValue: T?): T? {
        return bundle.getParcelable(key) ?: defaultValue
    }


    @Suppress("UNCHECKED_CAST")
    fun <T> getParcelable(key: String, clazz: Class<T>, defaultValue: T?): T? {
        // On API 33 and later the typed getter checks the class. On older APIs the cast is
        // unchecked because T is erased, so a wrong type only fails where the caller uses the
        // result.
        val parcelable: T? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, clazz)
        } else {
            bundle.getParcelable<Parcelable>(key) as T?
        }
        return parcelable ?: defaultValue
    }

    fun putParcelableArray(key: String, value: Array<out Parcelable?>?) {
        bundle.putParcelableArray(key, value)
    }

    /**
     * get parcelable list from package
     * @param key parcelable list key
     * @param defaultValue parcelable list value
     */
    fun getParcelableArray(key: String, defaultValue: Array<Parcelable?>?): Array<Parcelable?>? {
        return bundle.getParcelableArray(key) ?: defaultValue
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getParcelableArray(
        key: String, clazz: Class<T>, defaultValue: Array<T>?
    ): Array<T>? {
        // The typed array getter exists only from API 33. Older releases fall back to the untyped
        // array and an unchecked cast.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelableArray(key, clazz) ?: defaultValue
        } else {
            bundle.getParcelableArray(key) as Array<T>? ?: defaultValue
        }
    }

    fun putSerializable(key: String, value: Serializable?) {
        bundle.putSerializable(key, value)
    }

    /**
     * get serializable from package
     * @param key serializable key
     * @param defaultValue serializable value
     * @return serializable value
     */
    fun getSerializable(key: String, defaultValue: Serializable?): Serializable? {
        return bundle.getSerializable(key) ?: defaultValue
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable?> getSerializable(key: String, clazz: Class<T>, defaultValue: T?): T? {
        // Same split as getParcelable: the class-checked read on API 33 and later, an unchecked
        // cast before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return bundle.getSerializable(key, clazz) ?: defaultValue
        } else {
            return bundle.getSerializable(key) as T? ?: defaultValue
        }
    }

    fun putShort(key: String, value: Short) {
        bundle.putShort(key, value)
    }

    /**
     * get short from package
     * @param key short key
     * @param defaultValue short value
     * @return short value
     */
    fun getShort(key: String, defaultValue: Short): Short {
        return bundle.getShort(key, defaultValue)
    }

    /**
     * Unlike the other array setters, this one does not accept null.
     */
    fun putShortArray(key: String, value: ShortArray) {
        bundle.putShortArray(key, value)
    }

    /**
     * get short list from package
     * @param key short list key
     * @param defaultValue short list value
     */
    fun getShortArray(key: String, defaultValue: ShortArray?): ShortArray? {
        return bundle.getShortArray(key) ?: defaultValue
    }

    fun putSize(key: String, value: Size?) {
        bundle.putSize(key, value)
    }

    /**
     * get size from package
     * @param key size key
     * @param defaultValue size value
     * @return size value
     */
    fun getSize(key: String, defaultValue: Size?): Size? {
        return bundle.getSize(key) ?: defaultValue
    }

    fun putSizeF(key: String, value: SizeF?) {
        bundle.putSizeF(key, value)
    }

    /**
     * get sizeF from package
     * @param key sizeF key
     * @param defaultValue sizeF value
     * @return sizeF value
     */
    fun getSizeF(key: String, defaultValue: SizeF?): SizeF? {
        return bundle.getSizeF(key) ?: defaultValue
    }

    fun putStringArray(key: String, value: Array<String?>?) {
        bundle.putStringArray(key, value)
    }

    /**
     * get string list from package
     * @param key string list key
     * @param defaultValue string list value
     */
    fun getStringArray(key: String, defaultValue: Array<String>?): Array<String>? {
        return bundle.getStringArray(key) ?: defaultValue
    }

    fun putStringArrayList(key: String, value: ArrayList<String?>?) {
        bundle.putStringArrayList(key, value)
    }

    fun getStringArrayList(key: String, defaultValue: ArrayList<String>?): ArrayList<String>? {
        return bundle.getStringArrayList(key) ?: defaultValue
    }

    /**
     * Builds a log-friendly dump of the bundle only. Custom map entries are not shown.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(javaClass.simpleName).append("[\n")
        var i = 0
        for (key in bundle.keySet()) {
            // Keys containing these markers are left out of the dump entirely.
            if (key.contains("ai_app_signature") || key.contains("ai_app_code") ) {
                continue;
            }
            sb.append("\t").append(key).append(" : ")
            // A stored null prints as "null".
            val value = bundle.get(key).toString()
            // Values longer than 45 chars are shortened to the first 20 chars, "***", the chars in
            // [len-20, len-10), then "...". For a 50-char value that keeps chars 0-19 and 30-39.
            if (value.length > 45) {
                sb.append(value.substring(0, 20)).append("***")
                    .append(value.substring(value.length - 20, value.length - 10)).append("...")
            } else {
                sb.append(value)
            }
            sb.append("\n")
            // Only printed entries count, so skipped keys do not use up the limit. After 25
            // entries the rest are replaced by "...".
            if (++i >= 25) {
                sb.append("...\n")
                break
            }
        }
        sb.append("]")
        return sb.toString()
    }
}
