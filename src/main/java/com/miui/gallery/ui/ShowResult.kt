/*
 * Three outcomes of an attempt to show something.
 */
package com.miui.gallery.ui

enum class ShowResult {
    SHOWN_N_CONTINUE,
    SHOWN_N_WAITING,
    SKIPPED
}
