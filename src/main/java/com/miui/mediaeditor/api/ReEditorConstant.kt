package com.miui.mediaeditor.api

/** The constants of the media editor's re-edit hand-off. */
object ReEditorConstant {
    /** A photo's burst type as the media editor reads it (0: not a burst shot). */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
    annotation class BurstType
}
