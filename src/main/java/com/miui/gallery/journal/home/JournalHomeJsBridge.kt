/*
 * Exposes journal data and actions to JavaScript running in a WebView. Read methods turn the list
 * from JournalManager into JSON strings. Mutating methods change that same list, push it back
 * through JournalManager.updateCache and report the action to analytics. Every method reaches the
 * host through mContext. After destroy clears it, the methods that check it log and return early.
 */
package com.miui.gallery.journal.home

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import com.miui.gallery.analytics.JournalOneTrackHelper
import com.miui.gallery.journal.JournalEditActivity
import com.miui.gallery.journal.JournalManager
import com.miui.gallery.journal.db.JournalDBHelper
import com.miui.gallery.journal.model.JournalEntity
import com.miui.gallery.journal.network.JournalAccountManager
import com.miui.gallery.util.MiscUtil
import miuix.appcompat.app.AppCompatActivity
import org.json.JSONArray

class JournalHomeJsBridge(context: Context) {
    companion object {
        private const val TAG = "JournalHomeJsBridge"
    }

    /**
     * Nullable so destroy can drop the reference; the checked methods copy it into a local once,
     * so the null check and the later use see the same value.
     */
    var mContext: Context? = context

    /**
     * 获取所有日签的JSONArray字符串
     */
    @JavascriptInterface
    fun getJournalListStr(): String {
        // A null list yields "[]".
        val journals = JSONArray()
        val journalList = JournalManager.getJournalList()
        journalList?.forEach { item -> journals.put(item.toJSONObject()) }
        return journals.toString()
    }

    @JavascriptInterface
    fun getJournalById(id: Int): String {

        // Returns the first journal whose id matches as a JSON object string, or "" when nothing
        // matches or the list is null.
        val journalList = JournalManager.getJournalList()
        journalList?.forEach { item ->
            if (item.id == id) {
                return item.toJSONObject().toString()
            }
        }

        return ""
    }

    @JavascriptInterface
    fun toEditJournal(id: Int) {
        val intent = Intent(mContext, JournalEditActivity::class.java)
        intent.putExtra("id", id)
        mContext?.startActivity(intent)
    }

    @JavascriptInterface
    fun deleteJournal(id: Int) {
        var entity: JournalEntity? = null
        val context = mContext
        if (context == null) {
            Log.e(TAG, "deleteJournal: mContext = null")
            return
        }

        // The loop does not stop on a match, so the last item with this id is the one removed from
        // the cached list; the database card is then removed by the same id.
        val journalList = JournalManager.getJournalList()
        journalList?.forEach { item ->
            if (item.id == id) {
                entity = item
            }
        }
        journalList?.remove(entity)

        JournalManager.updateCache(journalList)
        JournalDBHelper(context).removeCardById(id)
        // When no item matched, type, id and title are reported as null.
        JournalOneTrackHelper.trackDeleteJournal(
            JournalAccountManager.getUserId(),
            entity?.type,
            entity?.id,
            entity?.title
        )
    }

    @JavascriptInterface
    fun addToFavorite(id: Int) {
        var entity: JournalEntity? = null
        val context = mContext
        if (context == null) {
            Log.e(TAG, "addToFavorite: mContext = null")
            return
        }

        val journalList = JournalManager.getJournalList()
        // Flips isFavorite on each matching item, so two calls with the same id restore the
        // original state.
        journalList?.forEach { item ->
            if (item.id == id) {
                item.isFavorite = !item.isFavorite
                entity = item
            }
        }
        JournalManager.updateCache(journalList)

        JournalOneTrackHelper.trackFavoriteJournal(
            JournalAccountManager.getUserId(),
            entity?.type,
            entity?.id,
            entity?.title,
            entity?.isFavorite
        )
    }

    @JavascriptInterface
    fun toExit() {
        val context = mContext
        if (context == null) {
            Log.e(TAG, "toExit: mContext = null")
            return
        }

        // Only an AppCompatActivity host can be finished; any other context just logs.
        if (context is AppCompatActivity) {
            context.finish()
        } else {
            Log.e(TAG, "exit error!")
        }
    }

    @JavascriptInterface
    fun getStatusBarHeight(): Int {
        val context = mContext
        if (context == null) {
            Log.e(TAG, "getStatusBarHeight: mContext = null")
            return 0
        }

        return MiscUtil.getStatusBarHeight(context)
    }

    fun destroy() {
        mContext = null
    }

}
