/*
 * Stores, deletes and clears search-history rows through the content resolver at
 * SearchContract.History.URI. Add and remove both build ContentValues from a Suggestion with
 * toContentValues, so the title used to delete a row is derived the same way as the title stored
 * on insert. A null context or suggestion makes add and remove return without doing anything.
 */
package com.miui.gallery.search.history

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.miui.gallery.search.SearchContract
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.util.logger.DefaultLogger

object SearchHistoryUtils {

    private const val TAG = "SearchHistoryUtils"

    /**
     * The single placeholder is bound to the converted title, so every row with that title
     * matches.
     */
    private const val SELECTION_DELETE = "(title= ?)"

    /**
     * 添加搜索历史
     *
     * @param suggestion 搜索建议
     */
    fun addHistory(context: Context?, suggestion: Suggestion?) {
        if (context == null || suggestion == null) {
            return
        }
        val values = SearchHistoryUtils.toContentValues(suggestion)
        context.contentResolver.insert(SearchContract.History.URI, values)
        DefaultLogger.w(TAG, "addHistory: add result finish")
    }

    /**
     * 删除搜索历史
     *
     * @param suggestion 搜索建议
     */
    fun removeHistory(context: Context?, suggestion: Suggestion?) {
        if (context == null || suggestion == null) {
            return
        }
        // Rows are matched by title alone, so all rows sharing the title are deleted whatever
        // their subtitle or action URI.
        val values = SearchHistoryUtils.toContentValues(suggestion)
        context.contentResolver.delete(
            SearchContract.History.URI,
            SELECTION_DELETE,
            arrayOf(values.getAsString("title"))
        )
    }

    /**
     * 清空搜索历史
     */
    fun clearHistory(context: Context) {
        DefaultLogger.w(TAG, "clearHistory")
        // A null selection and null arguments delete every history row.
        context.contentResolver.delete(SearchContract.History.URI, null, null)
    }

    /**
     * Suggestion转ContentValues
     *
     * @param suggestion 搜索建议
     */
    fun toContentValues(suggestion: Suggestion): ContentValues {
        val res = ContentValues()
        var suggestionTitle = suggestion.suggestionTitle
        val intentActionURI = suggestion.intentActionURI
        // A non-empty "title" query parameter in the action URI replaces the suggestion's title.
        // For example, a URI with title=beach stores "beach". If suggestionTitle is null, no title
        // is stored even when the URI has one.
        if (suggestionTitle != null) {
            if (intentActionURI != null) {
                val deltaTitle = Uri.parse(intentActionURI).getQueryParameter("title")
                if (!TextUtils.isEmpty(deltaTitle)) {
                    suggestionTitle = deltaTitle
                }
            }
            res.put("title", suggestionTitle)
        }
        // Each remaining field is added only when non-null, so a missing field is absent from the
        // values instead of being stored as null.
        if (suggestion.suggestionSubTitle != null) {
            res.put("subTitle", suggestion.suggestionSubTitle)
        }
        if (intentActionURI != null) {
            res.put("actionUri", suggestion.intentActionURI)
        }
        if (suggestion.suggestionIcon != null) {
            res.put("icon", suggestion.suggestionIcon)
        }
        if (suggestion.suggestionMediaIds != null) {
            res.put("mediaIds", suggestion.suggestionMediaIds)
        }
        return res
    }
}
