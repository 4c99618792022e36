/*
 * Base class for selection list rows, where type gives the row kind.
 */
package com.miui.gallery.ai.bean

open class AiSelectItem(var type: Int = 0)
