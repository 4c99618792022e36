/*
 * Generic writer base whose default writeData ignores its input and returns Bundle.EMPTY.
 */
package com.miui.gallery.search.data

import android.os.Bundle

open class IAlgoDataWriter <T> {
    open fun writeData(data: T) : Bundle {
        return Bundle.EMPTY
    }

    companion object
}
