/*
 * Drives on-demand rendering from Choreographer vsync. When the renderer is ready and in
 * RENDERMODE_WHEN_DIRTY, startDoFrame refreshes the frame-rate helper and posts a callback that
 * reposts itself while isStart stays true. On each frame the callback lets the helper recalculate,
 * skips the first couple of frames, and then calls requestRender whenever the helper reports that
 * a render is needed. stopDoFrame clears the flag, removes the callback and resets the skip
 * counter, so the next start begins fresh.
 */
package miuix.mgl.frame.extension

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.Choreographer
import java.lang.ref.WeakReference

class RendererControlImpl(
    val context: Context,
    val getRenderMode: () -> Int,
    val requestRender: () -> Unit,
    val isRendererReady: () -> Boolean
) {

    @Volatile
    var isStart = false

    var frameCallback: FrameCallback? = null

    val dynamicFrameRateHelper: DynamicFrameRateHelper by lazy {
        DynamicFrameRateHelper(context)
    }

    private val MAX_PRESET_EMPTY_FRAME_COUNT = 3
    private var presetEmptyFrameCount = MAX_PRESET_EMPTY_FRAME_COUNT

    fun startDoFrame() {
        // The early return keeps a second call from posting a duplicate callback. It also leaves
        // continuous mode alone, because the view already renders every frame there.
        if (isStart || !isRendererReady() || getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            return
        }
        isStart = true

        if (dynamicFrameRateHelper.getIsDynamic()) {
            dynamicFrameRateHelper.refreshDynamicSystemFrameRate()
        } else {
            dynamicFrameRateHelper.refreshSystemFrameRate()
        }

        presetEmptyFrameCount = MAX_PRESET_EMPTY_FRAME_COUNT
        if (frameCallback == null) {
            frameCallback = FrameCallback(this@RendererControlImpl)
        }
        // Only this one post is needed, since doFrame reposts the callback itself to keep the loop
        // going.
        Choreographer.getInstance().postFrameCallback(frameCallback!!)
    }

    fun stopDoFrame() {
        if (!isStart) {
            return
        }
        isStart = false
        if (frameCallback != null) {
            // Removing the pending callback stops the loop at once. Nulling the field makes the
            // next start create a fresh callback.
            Choreographer.getInstance().removeFrameCallback(frameCallback!!)
        }
        frameCallback = null

        presetEmptyFrameCount = MAX_PRESET_EMPTY_FRAME_COUNT
    }

    fun setTargetFrameRate(rate: Float) {
        dynamicFrameRateHelper.setTargetFrameRate(rate)
    }

    class FrameCallback(control: RendererControlImpl) : Choreographer.FrameCallback {
        /**
         * The weak reference keeps the pending callback from holding the control alive. If the
         * control has been collected, doFrame returns without reposting and the loop ends.
         */
        private val mControl: WeakReference<RendererControlImpl> = WeakReference(control)

        override fun doFrame(frameTimeNanos: Long) {
            val control = mControl.get() ?: return
            control.dynamicFrameRateHelper.calculateFrameRate()

            // With the counter reset to 3, the first two frames only count it down (3 to 2, then 2
            // to 1). From the third frame on, a render may be requested.
            if (control.presetEmptyFrameCount > 1) {
                // skip the first few frames after starting before requesting renders
                control.presetEmptyFrameCount -= 1
            } else {
                if (control.dynamicFrameRateHelper.needRender()) {
                    control.requestRender()
                }
            }

            // isStart is checked after the work is done, so a stopDoFrame call ends the loop by
            // the next frame at the latest.
            if (control.isStart) {
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }
}
