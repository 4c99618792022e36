/*
 * Draws a dark translucent backdrop with white breathing dots in one of two modes, chosen by
 * mCurrentState. ANIMING shows a ring of 60 dots around a touch point. FULL_ANIMING shows dots
 * scattered over the whole view, and their number grows with the view's height. A main-looper
 * handler ticks every 10 ms: it advances the active set's counters and invalidates, and onDraw
 * paints the same set. Folme animates the backgroundAlpha value, which scales the backdrop and
 * each dot's alpha and size. A run begins with animStart or animFullScreenStart and ends with
 * animEnd.
 */
package com.miui.gallery.ui.photoPage.ocr.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.miui.gallery.BaseConfig.ScreenConfig
import com.miui.gallery.util.ScreenUtils
import miuix.animation.Folme
import miuix.animation.IStateStyle
import java.util.ArrayList
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

class OCRParticalView : View {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Ring dots. init creates all 60 once, and resetParticalData re-randomizes them on each
     * animStart.
     */
    private val mParticalData = ArrayList<ParticalBean>()
    /**
     * Screen-wide dots. The list stays empty until the first resetFullParticalData, which fills it
     * once; later calls only re-randomize it.
     */
    private val mFullParticalData = ArrayList<ParticalBean>()
    private lateinit var mFolme: IStateStyle
    /**
     * The ring's center in view coordinates. drawParticalPoints translates the canvas to this
     * point.
     */
    private var mTouchX: Float = 0f
    private var mTouchY: Float = 0f
    private var mPointRadius: Int = 0
    /**
     * Tick loop. Each message 1 re-posts itself, so once started it repeats until clearMessages
     * removes it.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                1 -> {
                    mTime += 20

                    // Only the set that matches the current state advances.
                    if (mCurrentState == FULL_ANIMING) {
                        for(particalBean in mFullParticalData){
                            particalBean.fullCount()
                        }
                    } else {
                        for(particalBean in mParticalData){
                            particalBean.count()
                        }
                    }

                    // The next tick is posted before invalidate. The period is 10 ms plus handler
                    // latency, and each tick adds 10 to every active dot's counter.
                    sendEmptyMessageDelayed(1, 10)

                    invalidate()
                }
            }
        }
    }
    /**
     * When this is 0, the backdrop is transparent and every dot gets zero alpha and zero radius,
     * whatever its own values are.
     */
    private var mBackgroundAlpha: Float = 0f
    private var mTime: Int = 0
    private var mInnerRadius: Int = 0
    private var mOuterRadius: Int = 0
    /**
     * Holds IDEL, ANIMING or FULL_ANIMING. The handler and onDraw both branch on it.
     */
    private var mCurrentState: Int = 0

    companion object{
        /**
         * The three sizes are in dp; init converts them to pixels.
         */
        private const val INNER_RADIUS = 72.72f
        private const val OUTER_RADIUS = 109f
        private const val POINT_RADIUS = 5.8f
        const val IDEL = 0
        const val ANIMING = 1
        const val FULL_ANIMING = 2
    }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun setBackgroundAlpha(backgroundAlpha: Float) {
        mBackgroundAlpha = backgroundAlpha
        invalidate()
    }

    private fun getBackgroundAlpha(): Float {
        return mBackgroundAlpha
    }

    fun init() {
        mPointRadius = ScreenUtils.dpToPixel(POINT_RADIUS).roundToInt()
        mInnerRadius = ScreenUtils.dpToPixel(INNER_RADIUS).roundToInt()
        mOuterRadius = ScreenUtils.dpToPixel(OUTER_RADIUS).roundToInt()
        Log.d(
            "OCRParticalView",
            "init: point radius: $mPointRadius, mInnerRadius: $mInnerRadius, mOuterRadius: $mOuterRadius"
        )
        // The animated value starts at 0, so nothing shows until a start call fades it in.
        mFolme = Folme.useValue(this)
        mFolme.setTo("backgroundAlpha", 0f)

        mPaint.style = Paint.Style.FILL
        mPaint.color = Color.BLACK
        for(i in 0 until 60){
            mParticalData.add(ParticalBean())
        }
    }

    /**
     * Gives each ring dot a random angle in [0, 360) and a radius between the inner and outer
     * radius. Its counter is set to a negative value down to -600, which staggers when dots begin
     * to breathe: count() returns early while the counter is negative. Zeroing alpha here is what
     * keeps waiting dots hidden, because count() does not touch alpha before the counter reaches
     * 0.
     */
    fun resetParticalData(){
        for(particalBean in mParticalData){
            particalBean.run {
                angle = (Math.random() * 360).toInt()
                targetRadius = (mInnerRadius + Math.random() * (mOuterRadius - mInnerRadius)).toInt()
                targetAlpha = (0.3f + Math.random() * 0.5f).toFloat()
                loadingWaitTime = 0

                radius = (mInnerRadius + Math.random() * (mOuterRadius - mInnerRadius)).toInt()
                alpha = 0f
                counter = -(Math.random() * 600).toLong()
                initScale = (0.2f + Math.random() * 0.2f).toFloat()
                scale = initScale
                targetScale = initScale + 0.05f
            }
        }
    }

    fun resetFullParticalData() {
        if (mFullParticalData.size <= 0) {
            val fullPointCount = 80
            // The list gets 80 dots per third of the screen height, plus one extra page. For
            // example, a 2400 px tall view on a 2400 px screen gives 2400 / 800 + 1 = 4 pages, or
            // 320 dots. The count is fixed by the height at the first call; a height of 0 at that
            // point yields a single page of 80.
            val pageCount: Int = height / (ScreenConfig.getScreenHeight() / 3) + 1

            for (i in 0 until fullPointCount * pageCount) {
                mFullParticalData.add(ParticalBean())
            }
            Log.d("OCRParticalView", "resetFullParticalData: " + mFullParticalData.size)
        }
        // Dots start transparent at scale 0.1. Their counters go down to -1400, so they appear
        // gradually over up to 140 ticks.
        for (particalBean in mFullParticalData) {
            particalBean.run {
                targetAlpha = (0.3f + Math.random() * 0.6f).toFloat()
                alpha = 0f
                counter = -(Math.random() * 1400).toLong()
                scale = 0.1f
                targetScale = (0.2f + Math.random() * 0.4f).toFloat()
                fullX = (width * Math.random()).toFloat()
                fullY = (height * Math.random()).toFloat()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //绘制背景
        drawBackground(canvas)

        // Only the set that matches the state is drawn, the same choice the handler makes when
        // advancing.
        if (mCurrentState == FULL_ANIMING) {
            drawFullParticalPoints(canvas)
        } else {
            drawParticalPoints(canvas)
        }
    }

    /**
     * 绘制背景
     * @param canvas
     */
    fun drawBackground(canvas: Canvas) {
        mPaint.color = Color.BLACK
        // The backdrop tops out at 15% black. With mBackgroundAlpha at 1, the paint alpha is 0.15
        // × 255 ≈ 38.
        mPaint.alpha = (mBackgroundAlpha * 0.15 * 0xff).toInt()
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), mPaint)
    }

    /**
     * 绘制粒子
     * @param canvas
     */
    fun drawParticalPoints(canvas: Canvas) {
        canvas.save()
        // Ring dots are placed in polar form around the touch point. Canvas y grows downward, so
        // angle 90 with radius 200 puts a dot at (0, 200), 200 px below the touch.
        canvas.translate(mTouchX, mTouchY)
        mPaint.color = Color.WHITE
        for(particalBean in mParticalData){
            mPaint.alpha = (particalBean.alpha * 0xff * mBackgroundAlpha).toInt()
            canvas.drawCircle(
                (particalBean.radius * cos(particalBean.angle * Math.PI / 180.0)).toFloat(),
                (particalBean.radius * sin(particalBean.angle * Math.PI / 180.0)).toFloat(),
                mPointRadius * particalBean.scale * mBackgroundAlpha, mPaint
            )
        }
        canvas.restore()
    }

    /**
     * 绘制粒子（全局）
     * @param canvas
     */
    fun drawFullParticalPoints(canvas: Canvas) {
        // Full-screen dots use absolute view coordinates, so the canvas is not translated.
        mPaint.color = Color.WHITE
        for (particalBean in mFullParticalData) {
            mPaint.alpha = (particalBean.alpha * 0xff * mBackgroundAlpha).toInt()
            canvas.drawCircle(
                particalBean.fullX,
                particalBean.fullY,
                mPointRadius * particalBean.scale * mBackgroundAlpha,
                mPaint
            )
        }
    }

    /**
     * animEnd runs first, so the ticks stop and the state returns to IDEL as the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        animEnd()
        super.onDetachedFromWindow()
    }

    fun animFullScreenStart(firstEnterOCR: Boolean) {
        Log.d("OCRParticalView", "animFullScreenStart: ")
        // Pending ticks are removed first; otherwise a second start would run two tick loops and
        // double the speed.
        clearMessages()

        // The touch point is zeroed because full-screen dots are drawn at absolute positions.
        mTouchY = 0f
        mTouchX = mTouchY
        // Without firstEnterOCR, the background value is not animated. If it is still 0, every dot
        // is drawn with zero alpha and zero size.
        if (firstEnterOCR) {
            mFolme.to("backgroundAlpha", 1f)
        }
        resetFullParticalData()
        mHandler.sendEmptyMessageDelayed(1, 10)
        // The state is set after posting. When called on the main thread, it still comes before
        // the first tick, which is delayed 10 ms on the main looper.
        mCurrentState = FULL_ANIMING
    }

    fun animStart(touchX : Float, touchY : Float, supportAnim : Boolean) {
        Log.d("OCRParticalView", "animStart: $touchX, $touchY")
        clearMessages()

        mTouchX = touchX
        mTouchY = touchY
        if (supportAnim) {
            mFolme.to("backgroundAlpha", 1f)
        }
        resetParticalData()
        mHandler.sendEmptyMessageDelayed(1, 10)
        mCurrentState = ANIMING
    }

    fun animEnd() {
        Log.d("OCRParticalView", "animEnd: ")
        // The fade-out and the mTime reset happen only when a run was active, but pending ticks
        // are cleared in every case.
        if (mCurrentState != IDEL) {
            mFolme.to("backgroundAlpha", 0f)
            mTime = 0
            mCurrentState = IDEL
        }
        clearMessages()
    }

    fun clearMessages(){
        mHandler.removeMessages(1)
    }

    fun getCurrentState(): Int {
        return mCurrentState
    }

    interface OnOCRAnimateStateChangeListener {
    }

    fun setOnOCRStateChangeListener(
        ocrAnimateStateChangeListener: OnOCRAnimateStateChangeListener
    ) {
    }

    /**
     * Declared inner so the tick methods can read the view's width, height and ring radii when
     * re-randomizing.
     */
    inner class ParticalBean{
        var angle = 0
        var alpha = 0f
        var counter : Long = 0
        var initScale : Float = 0f
        var radius : Int = 0
        var scale : Float = 0f
        var targetAlpha= 0f
        var targetRadius = 0
        var targetScale= 0f
        var loadingWaitTime = 0
        var fullX = 0f
        var fullY = 0f

        /**
         * Counter modulo 1200 forms a triangle wave: ratio rises from 0 to 1 over 0–600 and falls
         * back over 600–1200. For example, a counter of 900 gives ratio (1200 − 900) / 600 = 0.5.
         * Alpha follows targetAlpha × ratio, and scale never drops below 0.2.
         */
        fun fullCount() {
            counter += 10
            if (counter <= 0) {
                alpha = 0f
                return
            }
            val time: Int = counter.toInt() % (600 * 2)
            var ratio: Float
            ratio = if (time < 600) {
                time.toFloat()
            } else {
                (600 * 2 - time).toFloat()
            }
            ratio = ratio * 1 / 600f

            alpha = targetAlpha * ratio
            scale = max(targetScale * ratio, 0.2f)

            // Because the counter moves in steps of 10, exactly one tick per 1200 cycle lands in
            // 0..9. That tick falls where ratio is near 0, so the dot jumps to its new position
            // while nearly invisible.
            if (time in 0..9) { //一次呼吸完成，更新一次位置与大小
                fullX = (width * Math.random()).toFloat()
                fullY = (height * Math.random()).toFloat()

                targetScale = (0.2f + Math.random() * 0.4f).toFloat()
            }
        }

        /**
         * Same triangle wave as fullCount, but with a floor of 0.3 on scale. A counter of exactly
         * 0 already counts as started.
         */
        fun count(){
            counter += 10
            if(counter < 0){
                return
            }
            val time = counter.toInt() % (600 * 2)
            val ratio = if (time < 600) {
                time.toFloat()
            } else {
                (600 * 2 - time).toFloat()
            } * 1 / 600f
            alpha = targetAlpha * ratio
            scale = max(targetScale * ratio, 0.3f)
            // At the low point of each breath, the dot moves to a new random angle and radius. Its
            // new targetAlpha is drawn from 0.5–1.0, higher than the 0.3–0.8 range that
            // resetParticalData gives.
            if (time in 0..9) {
                angle = (Math.random() * 360).toInt()
                radius =
                    (mInnerRadius + Math.random() * (mOuterRadius - mInnerRadius)).toInt()
                targetAlpha = (0.5f + Math.random() * 0.5f).toFloat()
                targetScale = (0.2f + Math.random() * 0.4f).toFloat()
            }
        }
    }
}
