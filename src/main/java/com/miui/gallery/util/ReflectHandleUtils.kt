/*
 * Caches method handles for static methods so that a repeated lookup skips resolution. The cache
 * key joins the lookup, class name, method name and method type, and the cache holds at most 10
 * entries, evicting the least recently used one.
 */
package com.miui.gallery.util

import androidx.collection.LruCache
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

object ReflectHandleUtils {

    @JvmField
    val map = LruCache<String, MethodHandle>(10)

    /**
     * Appends each part followed by a colon, so ("a", "b") becomes "a:b:".
     */
    fun generateKey(vararg strs: String): String {
        return buildString {
            strs.forEach {
                append(it).append(":")
            }
        }
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchMethodException::class)
    fun findStatic(
        lookup: MethodHandles.Lookup,
        refClass: Class<*>,
        name: String,
        type: MethodType
    ): MethodHandle {
        val key = generateKey(lookup.toString(), refClass.name, name, type.toString())
        var res = map.get(key)
        if (res != null) {
            return res
        }
        // If resolution throws, nothing is cached, and the exception reaches the caller.
        res = lookup.findStatic(refClass, name, type)
        map.put(key, res)
        return res
    }
}
