/*
 * Creates a single T lazily, from the argument of the first getInstance call, using double-checked
 * locking over a volatile field. Arguments passed in later calls are ignored.
 */
package com.xiaomi.taiyi.sdk.base.utils

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val cached = instance
        if (cached != null) {
            return cached
        }

        return synchronized(this) {
            val current = instance
            if (current != null) {
                current
            } else {
                val created = creator!!(arg)
                instance = created
                created
            }
        }
    }
}
