package com.miui.gallery.trackers

/**
 * 约束变化监听器
 *
 * @param T 监听的约束信息
 */
interface ConstraintListener<T> {
    /**
     * Receives the constraint state of type T after it changes.
     */
    fun onConstraintChanged(state: T)
}
