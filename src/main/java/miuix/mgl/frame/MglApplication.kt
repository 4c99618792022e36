package miuix.mgl.frame

import android.content.Context

/**
 * The context that the GL frame reads its resources (shader sources, textures) through: the
 * application, set once by whoever hosts the frame, and taken from the first view otherwise.
 */
object MglApplication {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getInstance(): Context {
        return context ?: throw IllegalStateException("MglApplication.init was not called")
    }

    @JvmStatic
    fun isInitialized(): Boolean = context != null
}
