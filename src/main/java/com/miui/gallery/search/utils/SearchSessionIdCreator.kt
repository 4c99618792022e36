/*
 * Keeps one search session id for the whole process in a mutable static field. The id is created
 * lazily and cleared when a bound lifecycle owner is destroyed. init registers an observer on the
 * owner: its create event fills the id, and its destroy event empties it and detaches the
 * observer. getSessionId also fills the id on demand, so callers get a value even if init was
 * never called.
 */
package com.miui.gallery.search.utils

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.security.SecureRandom
import java.util.UUID

object SearchSessionIdCreator {
    @JvmField
    var result: String = ""

    /**
     * Each call adds a separate observer to the given owner. Each observer removes itself on
     * destroy, so the owner's lifecycle stops holding it.
     */
    fun init(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                ensureInitSessionId()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Clearing here means the next getSessionId after destroy creates a new id instead
                // of reusing the old one.
                reset()
                owner.lifecycle.removeObserver(this)
            }
        })
    }

    fun ensureInitSessionId() {
        // Only an empty value triggers creation, so repeated calls return the same id until reset
        // runs.
        if (TextUtils.isEmpty(result)) {
            result = createSessionId()
        }
    }

    fun getSessionId(): String {
        ensureInitSessionId()
        return result
    }

    /**
     * The normal path returns the UUID's standard 36-character hyphenated form.
     */
    fun createSessionId(): String {
        val uuid = UUID.randomUUID()
        val string = uuid?.toString()
        if (!string.isNullOrEmpty()) return string
        // Fallback: build a 36-char id from a shuffled alphabet
        val startTime = System.currentTimeMillis()
        val charArrays =
            "ABabcdefCDEpqrsF67GHIuv58wxJOPQRSt2yzTUV01WXYZghijKLMNklmno349".toCharArray()
        charArrays.shuffle()
        val size = charArrays.size
        val secureRandomGenerator = SecureRandom.getInstance("SHA1PRNG")
        val stringBuilder = StringBuilder()
        // Each of the 36 positions is drawn independently from the shuffled alphabet, so
        // characters may repeat.
        for (i in 0 until 36) {
            val codeIndex = secureRandomGenerator.nextInt(size)
            stringBuilder.append(charArrays[codeIndex])
        }
        Log.i(
            "SearchSessionIdCreator",
            "createSessionId: cost time is ${System.currentTimeMillis() - startTime}"
        )
        return stringBuilder.toString()
    }

    fun reset() {
        result = ""
    }
}
