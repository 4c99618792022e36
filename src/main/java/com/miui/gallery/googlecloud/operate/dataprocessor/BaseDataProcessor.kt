/*
 * Base for processors linked one after another. Each subclass does its own work and may pass the
 * same input on to the next processor, getting null back when none is set. Subclasses add the
 * source tag as a prefix to their record tags.
 */
package com.miui.gallery.googlecloud.operate.dataprocessor

abstract class BaseDataProcessor<T, K> : DataProcessor<T, K> {

    var mNextProcessor: DataProcessor<T, K>? = null
    private var mSourceTag = ""

    fun setNextProcessor(nextProcessor: DataProcessor<T, K>) {
        mNextProcessor = nextProcessor
    }

    protected fun processorNext(data: T): K? {
        return mNextProcessor?.process(data)
    }

    fun setSourceTag(sourceTag: String) {
        mSourceTag = sourceTag
    }

    fun getSourceTag(): String = mSourceTag
}
