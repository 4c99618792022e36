package com.miui.gallery.job

/**
 * Marks an {@link IPeriodicWorkerProvider}: uniqueName is the name that the periodic work is
 * enqueued under, unique whether only one such work may be pending at a time.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class PeriodicWorkerProvider(val unique: Boolean = false, val uniqueName: String = "")
