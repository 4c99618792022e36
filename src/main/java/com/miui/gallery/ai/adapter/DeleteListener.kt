/*
 * Declares one no-argument callback, onAllItemDelete, that implementing classes must provide.
 */
package com.miui.gallery.ai.adapter

interface DeleteListener {
    fun onAllItemDelete()
}
