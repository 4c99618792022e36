/*
 * A lifecycle-aware countdown that calls onFinish with the stored data once mMillisInFuture
 * milliseconds have passed, by posting a message to a main-looper Handler. Time keeps running
 * while the owner is paused, but the message is held back: onPause removes it, and onResume
 * reposts it for what is left, or sends it at once if that has run out. readyStart must come
 * first, since start and pause do nothing until hasReady is set. reset returns every field to its
 * initial state so the timer can run again.
 */
package com.miui.gallery.ai.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.miui.gallery.util.logger.DefaultLogger

abstract class RefreshDataCountDownTimer<DATA>(
    private val mMillisInFuture: Long,
    var mData: DATA? = null
) : DefaultLifecycleObserver {
    private var mStartTime = 0L
    /**
     * Long.MAX_VALUE means no pause has happened yet. On the first start, currentTime minus it is
     * hugely negative, so the delayed branch is taken and no pause gap is subtracted.
     */
    private var mPauseTime = Long.MAX_VALUE
    private var mRemainTime = mMillisInFuture
    private var hasReady = false
    private var hasFinished = false

    companion object {
        private const val TIMER_FLAG = 100
    }

    abstract fun onFinish(data: DATA?)

    fun readyStart(data: DATA?){
        if (!hasReady){
            hasReady = true
            mData = data
            // readyStart only takes effect once until reset; later calls keep the first data and
            // do not restart the timer.
            start()
        }
    }

    fun reset(){
        mHandler.removeCallbacksAndMessages(null)
        mRemainTime = mMillisInFuture
        mPauseTime = Long.MAX_VALUE
        mStartTime = 0L
        hasReady = false
        hasFinished = false
    }

    fun start() {
        if (!hasReady || hasFinished) return
        mHandler.removeMessages(TIMER_FLAG)
        val currentTime = SystemClock.elapsedRealtime()
        // Example with 10000 ms: starting at 1000 and pausing at 4000 leaves 7000. Resuming at
        // 6000 takes off the 2000 ms gap and posts for 5000, finishing at 11000. Resuming at 12000
        // instead is 8000 past the pause, more than the 7000 left, so the message is sent at once.
        if (currentTime - mPauseTime > mRemainTime) {
            mHandler.sendEmptyMessage(TIMER_FLAG)
        } else {
            mStartTime = currentTime
            if (mPauseTime != Long.MAX_VALUE) {
                mRemainTime -= mStartTime - mPauseTime
            }
            mHandler.sendEmptyMessageDelayed(TIMER_FLAG, mRemainTime)
        }
    }

    fun pause() {
        if (!hasReady) return
        // mStartTime stays 0 until start has taken its delayed branch, and pausing before then
        // would subtract from a zero start time.
        if (mStartTime == 0L) {
            DefaultLogger.e("LifecycleCountDownTimer", "pause: please start firstly")
            return
        }
        mPauseTime = SystemClock.elapsedRealtime()
        mRemainTime -= mPauseTime - mStartTime
        mHandler.removeMessages(TIMER_FLAG)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        DefaultLogger.d("LifecycleCountDownTimer", "onResume: resume")
        start()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        DefaultLogger.d("LifecycleCountDownTimer", "onPause: pause")
        pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        mHandler.removeCallbacksAndMessages(null)
        // The observer removes itself on destroy and drops any pending message, so onFinish does
        // not fire after the owner is gone.
        owner.lifecycle.removeObserver(this)
    }

    private val mHandler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == TIMER_FLAG) {
                    // hasFinished is set before onFinish runs, so a later start, such as the next
                    // onResume, does not schedule it again.
                    hasFinished = true
                    onFinish(mData)
                }
            }
        }
}
