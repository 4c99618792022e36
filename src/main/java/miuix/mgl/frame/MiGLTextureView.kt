/*
 * A GL texture view that renders on demand. When its class extends a parameterized type, it
 * creates its renderer by reflection from the first type argument. Frame start, stop and rate are
 * handed to RendererControlImpl, which reads the view's render mode and renderer state through
 * lambdas.
 */
package miuix.mgl.frame

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.miui.gallery.util.logger.DefaultLogger
import java.lang.reflect.ParameterizedType
import miuix.mgl.frame.extension.GLTextureView
import miuix.mgl.frame.extension.RendererControlImpl
import miuix.mgl.frame.mirender.AbsMiRenderer

open class MiGLTextureView<R : AbsMiRenderer<*>> : GLTextureView, DefaultLifecycleObserver {

    companion object {
        @JvmField
        val TAG = "MiGLTextureView"
    }

    protected var renderer: R? = null

    /**
     * These lambdas read live values, so RendererControlImpl always sees the current render mode
     * and renderer.
     */
    private val renderModeGetter: () -> Int = { renderMode }

    private val requestRenderCallback: () -> Unit = { requestRender() }

    private val rendererReadyCheck: () -> Boolean = { renderer != null }

    /**
     * Lazy, so it is built on the first startDoFrame, stopDoFrame or setTargetFrameRate call.
     */
    private val rendererControlImpl: RendererControlImpl by lazy {
        RendererControlImpl(context, renderModeGetter, requestRenderCallback, rendererReadyCheck)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    @Suppress("UNCHECKED_CAST")
    open fun initView() {
        setEGLContextClientVersion(3)
        // For a class declared as Foo : MiGLTextureView<BarRenderer>, BarRenderer is built with
        // its no-arg constructor. If the type argument is not a plain Class, the cast throws.
        val superClassType = javaClass.genericSuperclass
        if (superClassType is ParameterizedType) {
            val type  = superClassType.actualTypeArguments[0]
            val renderer: R = (type as Class<*>).newInstance() as R
            setMiRenderer(renderer)
        }
    }

    fun setSupportAlpha() {
        setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        // Lets transparent pixels show what is behind the view.
        isOpaque = false
    }

    fun setMiRenderer(renderer: R) {
        // The first renderer wins, so a later call, including one after initView set a renderer by
        // reflection, is ignored.
        if (this.renderer != null) return
        this.renderer = renderer
        setRenderer(renderer)
        // 0：按需渲染
        renderMode = 0
    }

    val miRenderer: R?
        get() = renderer

    override fun onResume(owner: LifecycleOwner) {
        // Only logs; rendering is not paused or resumed here.
        DefaultLogger.d(TAG, "onResume: ")
    }

    override fun onPause(owner: LifecycleOwner) {
        DefaultLogger.d(TAG, "onPause: ")
    }

    open fun startDoFrame() {
        DefaultLogger.w(TAG, "start do frame")
        rendererControlImpl.startDoFrame()
    }

    open fun stopDoFrame() {
        DefaultLogger.w(TAG, "stop do frame")
        rendererControlImpl.stopDoFrame()
    }

    open fun setTargetFrameRate(frameRate: Float) {
        rendererControlImpl.setTargetFrameRate(frameRate)
    }
}
