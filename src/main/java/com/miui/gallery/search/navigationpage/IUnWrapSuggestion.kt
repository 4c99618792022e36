/*
 * Implemented by item views that fill themselves from a bound suggestion.
 */
package com.miui.gallery.search.navigationpage

import com.miui.gallery.search.core.suggestion.Suggestion

interface IUnWrapSuggestion {
    fun unwrapSuggestion(suggestion: Suggestion)
}
