/*
 * Callback that receives a position together with its old and new play status.
 */
package com.miui.gallery.carouse.listener

interface PlayStateChangeListener {
    fun onPlayStateChange(position: Int, oldStatus:Int,newStatus:Int);
}
