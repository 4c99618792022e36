package com.miui.gallery.search.utils.depend

/**
 * Abstract class defining support status methods for different categories.
 */
abstract class AbsSupportCategory {

    /**
     * Checks if a category supports a specific feature based on the category index.
     *
     * @param index The index of the category to check.
     * @return Boolean indicating whether the category supports the feature.
     */
    fun isSupport(index: Int): Boolean {
        // Return the support status of the category directly from the abstract method
        return getSupportStatus(index)
    }

    /**
     * Abstract method to retrieve the support status for a specific index.
     *
     * @param index The index of the category.
     * @return Boolean indicating whether the specific category supports a feature.
     */
    abstract fun getSupportStatus(index: Int): Boolean
}
