package com.miui.gallery.arch.events

/**
 * 用于在jetpack的llivedata中需要知道数据的变化（需要不一致的时候更新值），但是在外部只需要知道回调这个行为的时候
 * 去传递一个没有值，只有变更的行为，此时可作为一个唯一不变的值传递进[ViewEvent]中,
 * 它内部值始终是不变的，只有在[ViewEvent]中才能感受到，让[ViewEvent]中的值始终需要回调的状态
 */
typealias EventSignal = Signal?
class Signal : ViewEvent()
