/*
 * Runs a Renderer on a dedicated thread over this TextureView's SurfaceTexture.
 * onSurfaceTextureAvailable starts a GLThread only if setRenderer came first. That thread owns the
 * EGL display, context and surface, and waits on the shared lock until a render request, resize,
 * continuous mode or exit wakes it. The view thread only changes flags under that lock and
 * notifies. onSurfaceTextureDestroyed sets exit and joins, so the renderer's teardown finishes
 * before it returns.
 */
package miuix.mgl.frame.extension

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.TextureView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10
import miuix.mgl.frame.MglApplication
import miuix.mgl.frame.common.LogUtils

/**
 * A TextureView that renders with OpenGL ES on its own thread, as GLSurfaceView does for a
 * SurfaceView: once the view's surface texture is available, the thread makes an EGL context of the
 * requested client version and config on it, calls the renderer's onSurfaceCreated, onSurfaceChanged
 * on each size change, and onDrawFrame continuously or on each requestRender, swapping buffers after
 * a frame that the renderer drew.
 */
open class GLTextureView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs),
    TextureView.SurfaceTextureListener {

    /**
     * All calls arrive on the GL thread with the context current. onSurfaceCreated runs once,
     * onSurfaceChanged before the next frame after each resize, and onSurfaceDestroyed once when
     * the loop ends.
     */
    interface Renderer {
        fun onSurfaceCreated(gl: GL10, config: EGLConfig)

        fun onSurfaceChanged(gl: GL10, width: Int, height: Int)

        /** Draws one frame; false when nothing was drawn and the buffers are not to be swapped. */
        fun onDrawFrame(gl: GL10, ctx: Any?): Boolean

        fun onSurfaceDestroyed()
    }

    private var eglContextClientVersion = 2
    /**
     * Red, green, blue, alpha, depth and stencil sizes, in the order run places them into the EGL
     * attribute list.
     */
    private var configSpec = intArrayOf(8, 8, 8, 8, 16, 0)
    private var renderer: Renderer? = null
    private var glThread: GLThread? = null
    /**
     * Guards glThread, renderMode and the GL thread's flags and size; the GL thread waits on it.
     */
    private val lock = Object()

    /** GLSurfaceView.RENDERMODE_WHEN_DIRTY (0) or RENDERMODE_CONTINUOUSLY (1). */
    var renderMode: Int = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        set(value) {
            synchronized(lock) {
                field = value
                // Wakes a GL thread sleeping in when-dirty mode so that a switch to continuous
                // takes effect at once.
                lock.notifyAll()
            }
        }

    init {
        if (!MglApplication.isInitialized()) {
            MglApplication.init(context)
        }
        surfaceTextureListener = this
    }

    fun setEGLContextClientVersion(version: Int) {
        // Client version and config are read by the GL thread, which only starts after
        // setRenderer, so later changes are refused.
        check(renderer == null) { "setEGLContextClientVersion must come before setRenderer" }
        eglContextClientVersion = version
    }

    fun getEGLContextClientVersion(): Int = eglContextClientVersion

    fun setEGLConfigChooser(red: Int, green: Int, blue: Int, alpha: Int, depth: Int, stencil: Int) {
        check(renderer == null) { "setEGLConfigChooser must come before setRenderer" }
        configSpec = intArrayOf(red, green, blue, alpha, depth, stencil)
    }

    fun setRenderer(renderer: Renderer) {
        // check throws IllegalStateException on a second call; the renderer is fixed for the
        // view's life.
        check(this.renderer == null) { "setRenderer has already been called" }
        this.renderer = renderer
    }

    fun requestRender() {
        synchronized(lock) {
            // With no thread yet the request is dropped; a new thread starts with requestRender
            // true and draws once anyway.
            glThread?.requestRender = true
            lock.notifyAll()
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Without a renderer no thread starts for this surface, and a later setRenderer does not
        // start one.
        val renderer = renderer ?: return
        synchronized(lock) {
            glThread = GLThread(surface, renderer, width, height).also { it.start() }
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        synchronized(lock) {
            // resize also sets requestRender, so a waiting thread draws once at the new size.
            glThread?.resize(width, height)
            lock.notifyAll()
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        val thread: GLThread?
        synchronized(lock) {
            thread = glThread
            glThread = null
            thread?.exit = true
            lock.notifyAll()
        }
        // join runs outside the lock: the GL thread must reacquire it to see exit, so joining
        // while holding it would deadlock.
        thread?.join()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private inner class GLThread(
        private val surfaceTexture: SurfaceTexture,
        private val renderer: Renderer,
        private var width: Int,
        private var height: Int
    ) : Thread("GLTextureView") {
        /**
         * These fields and the size are read and written only under the view's lock.
         */
        var exit = false
        var requestRender = true
        private var sizeChanged = true

        fun resize(width: Int, height: Int) {
            this.width = width
            this.height = height
            sizeChanged = true
            requestRender = true
        }

        override fun run() {
            val egl = EGLContext.getEGL() as EGL10
            val display: EGLDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            egl.eglInitialize(display, IntArray(2))
            // Requests a config with the given sizes and the ES 2 or ES 3 renderable bit, taking
            // the first match.
            val attribs = intArrayOf(
                EGL10.EGL_RED_SIZE, configSpec[0], EGL10.EGL_GREEN_SIZE, configSpec[1],
                EGL10.EGL_BLUE_SIZE, configSpec[2], EGL10.EGL_ALPHA_SIZE, configSpec[3],
                EGL10.EGL_DEPTH_SIZE, configSpec[4], EGL10.EGL_STENCIL_SIZE, configSpec[5],
                EGL10.EGL_RENDERABLE_TYPE, if (eglContextClientVersion >= 3) EGL_OPENGL_ES3_BIT else EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // With no matching config the thread ends before any renderer call.
            if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                LogUtils.e(TAG, "no EGL config for ${attribs.contentToString()}")
                return
            }
            val config = configs[0]!!
            val context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                intArrayOf(EGL_CONTEXT_CLIENT_VERSION, eglContextClientVersion, EGL10.EGL_NONE))
            val eglSurface: EGLSurface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null)
            egl.eglMakeCurrent(display, eglSurface, eglSurface, context)
            val gl = context.gl as GL10
            try {
                renderer.onSurfaceCreated(gl, config)
                while (true) {
                    var w: Int
                    var h: Int
                    var changed: Boolean
                    synchronized(lock) {
                        // In continuous mode this never waits. In when-dirty mode it sleeps until
                        // requestRender, a resize or exit.
                        while (!exit && !requestRender && renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                            lock.wait()
                        }
                        if (exit) {
                            // Returning here still runs the finally block, so exit always tears
                            // down EGL.
                            return
                        }
                        requestRender = false
                        w = width
                        h = height
                        // Size and flag are copied under the lock so the renderer gets a
                        // consistent pair while the view may resize again.
                        changed = sizeChanged
                        sizeChanged = false
                    }
                    if (changed) {
                        renderer.onSurfaceChanged(gl, w, h)
                    }
                    // Swapping only after a drawn frame keeps the previous frame on screen.
                    if (renderer.onDrawFrame(gl, null)) {
                        egl.eglSwapBuffers(display, eglSurface)
                    }
                }
            } finally {
                // Runs while the context is still current, so the renderer can delete its GL
                // objects before the context goes.
                renderer.onSurfaceDestroyed()
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
                egl.eglDestroySurface(display, eglSurface)
                egl.eglDestroyContext(display, context)
                egl.eglTerminate(display)
            }
        }
    }

    companion object {
        private const val TAG = "GLTextureView"
        /**
         * EGL10 has no names for these standard EGL values, so they are defined here.
         */
        private const val EGL_CONTEXT_CLIENT_VERSION = 0x3098
        private const val EGL_OPENGL_ES2_BIT = 4
        private const val EGL_OPENGL_ES3_BIT = 0x40
    }
}
