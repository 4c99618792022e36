/*
 * Times the carousel on a looper through three message codes. The next-play message advances only
 * while the view's play state is 1 and it holds at least canStartCount images, and it waits out
 * the scale animation by re-posting itself. The start message starts auto-play, and the replay
 * message chooses the next message from the displaying image's inValid flag.
 */
package com.miui.gallery.carouse.view

import android.os.Handler
import android.os.Looper
import android.os.Message

import kotlin.math.abs

/***
 * 处理动画上屏下屏的切换逻辑
 */
class GalleryCarouseHandler(val galleryView: GalleryCarouseView, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when(msg.what) {
            NEXTPLAY_MSG -> {
                if (galleryView.currentPlayState == 1) {
                    val imageSize: Int = galleryView.mImagePreferInfos.size
                    if (imageSize < GalleryCarouseView.canStartCount) {
                        return
                    }
                    val currentMillis: Long = System.currentTimeMillis()
                    val timeInterval = abs(
                        currentMillis - galleryView.lastLoopTimeMillis
                    )
                    // 由于动画时长因素,如果动画未完成,就延迟剩余时长重新发送message,
                    //这里加个允许的误差,保证上滑的动画完成就进行下一个图片的播放
                    if (timeInterval < GalleryCarouseView.SCALE_DURATION - GalleryCarouseView.ALLOWDEVIATIONTIME.toLong()) {
                        if (this.hasMessages(NEXTPLAY_MSG)) {
                            this.removeMessages(NEXTPLAY_MSG)
                        }
                        this.sendEmptyMessageDelayed(NEXTPLAY_MSG, GalleryCarouseView.SCALE_DURATION - timeInterval)
                        return
                    }
                    // Stamped before the two view calls, so the next message measures from this
                    // step.
                    galleryView.lastLoopTimeMillis = currentMillis
                    //图片消失下滑
                    galleryView.doBackToFrontChange()
                    //准备下一张图片
                    galleryView.doLoopNextPlay()
                }

            }
            START_PALY_MSG -> galleryView.startAutoPlay()
            RE_PLAY_MSG -> { //bindData加载完就开始上滑动画(滚动动画加载要能替代)
                // A null displaying image goes straight to sendLoopMsg.
                galleryView.mDisplayingImage?.let { displayImage ->
                    if(displayImage.inValid) {
                        galleryView.sendNextPlayMsg()
                    } else {
                        galleryView.sendLoopMsg()
                    }
                } ?: (galleryView.sendLoopMsg())
            }
            else -> {}
        }
    }

    companion object {
        private const val NEXTPLAY_MSG = 100
        private const val START_PALY_MSG = 101
        private const val RE_PLAY_MSG = 102
    }
}
