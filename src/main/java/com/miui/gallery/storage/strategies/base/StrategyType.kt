package com.miui.gallery.storage.strategies.base

/**
 * 用于标记StorageStrategy类型的注解
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class StrategyType(val type: Int = -1)
