/*
 * Stages a Resource reports: done, failed, or still loading.
 */
package com.miui.gallery.ai.arch

enum class Status {
    SUCCESS, ERROR, LOADING
}
