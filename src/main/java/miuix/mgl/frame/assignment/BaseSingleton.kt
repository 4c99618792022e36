package miuix.mgl.frame.assignment

import kotlin.reflect.KFunction

/**
 * Companion base of the assigners: one instance each, made on first use by the creator (the
 * assigner's private constructor).
 */
abstract class BaseSingleton {
    abstract val creator: KFunction<Any>

    private var instance: Any? = null

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun getInstance(): Any {
        return instance ?: (creator as () -> Any).invoke().also { instance = it }
    }
}
