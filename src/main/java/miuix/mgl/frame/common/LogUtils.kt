/*
 * Android logging wrappers that prefix every tag with TAG_PRE and skip output unless ON is true.
 */
package miuix.mgl.frame.common

import android.util.Log

/**
 * log util
 */
object LogUtils {

    /**
     * VertexDataItem checks this before its per-frame uniform logs.
     */
    @JvmStatic
    val DrawLogOpen = false
    const val TAG = "MI_OPENGL"
    var TAG_PRE = "KA_"
    val ON = true

    @JvmStatic
    fun d(tag: String, content: String) {
        if (ON) Log.d(TAG_PRE + tag, content)
    }

    @JvmStatic
    fun w(tag: String, content: String) {
        if (ON) Log.w(TAG_PRE + tag, content)
    }

    @JvmStatic
    fun e(tag: String, content: String) {
        if (ON) Log.e(TAG_PRE + tag, content)
    }
}
