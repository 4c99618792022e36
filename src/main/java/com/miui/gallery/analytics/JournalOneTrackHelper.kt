/*
 * Collects journal-related analytics events and passes them to a single OneTrack client held by
 * this object. init must run first: it builds the client with a fixed configuration and sets
 * whether OneTrack may use the network, based on the CTA preference. Each track method then builds
 * a fresh map with the caller's user id, the current wall-clock time in milliseconds and
 * event-specific fields. It hands that map to the client under a fixed event name. Until init has
 * run the client is null, and every track call silently does nothing.
 */
package com.miui.gallery.analytics

import android.content.Context
import com.miui.gallery.preference.BaseGalleryPreferences
import com.xiaomi.onetrack.Configuration
import com.xiaomi.onetrack.OneTrack

object JournalOneTrackHelper {
    @JvmField
    val TAG: String = JournalOneTrackHelper::class.java.simpleName
    @JvmField
    var mOneTrack: OneTrack? = null
    fun init(context: Context) {
        // Calling init again replaces the held client with a newly created instance instead of
        // reusing the previous one.
        mOneTrack = OneTrack.createInstance(
            context,
            Configuration.Builder().setAppId("YOUR_ONETRACK_APP_ID")
                .setChannel("xiaomi")
                .setMode(OneTrack.Mode.PLUGIN)
                .setExceptionCatcherEnable(true)
                .setUseCustomPrivacyPolicy(false)
                .build()
        )
        // The network permission is read from the preference only when init runs; this object
        // never updates it afterwards.
        OneTrack.setAccessNetworkEnable(context, BaseGalleryPreferences.CTA.canConnectNetwork())
    }

    fun trackDeleteJournal(userId: String, journalType: Int?, journalId: Int?, journalTitle: String?) {
        // Nullable arguments are stored as null entries rather than omitted, so every key is still
        // present in the map passed to track.
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()
        event["journal_type"] = journalType
        event["journal_id"] = journalId
        event["journal_title"] = journalTitle

        mOneTrack?.track("delete_journal", event)

    }

    fun trackFavoriteJournal(
        userId: String,
        journalType: Int?,
        journalId: Int?,
        journalTitle: String?,
        isFavorite: Boolean?
    ) {
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()
        event["journal_type"] = journalType
        event["journal_id"] = journalId
        event["journal_title"] = journalTitle
        event["is_favorite"] = isFavorite

        mOneTrack?.track("favorite_journal", event)
    }


    fun trackUpdateJournal(
        userId: String,
        journalType: Int?,
        journalId: Int?,
        journalTitle: String?,
        updateType: Int
    ) {
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()
        event["journal_type"] = journalType
        event["journal_id"] = journalId
        event["journal_title"] = journalTitle
        event["update_type"] = updateType

        mOneTrack?.track("update_journal", event)
    }
    fun trackHomeActivityExpose(
        userId: String,
        journalCount: Int
    ) {
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()
        event["journal_count"] = journalCount

        mOneTrack?.track("journal_home_expose", event)
    }

    fun trackEditingActivityExpose(
        userId: String,
        journalType: Int?
    ) {
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()
        event["journal_type"] = journalType

        mOneTrack?.track("journal_edit_expose", event)
    }

    /**
     * Unlike the other journal events, journalId is non-nullable here, and the old and new strings
     * are sent in full together with the regeneration count.
     */
    fun trackAIGCResultUsed(
        userId: String,
        journalType: Int?,
        journalId: Int,
        journalTitle: String?,
        oldStr: String,
        newStr: String,
        reGenerateCount: Int
    ) {
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()
        event["journal_type"] = journalType
        event["journal_id"] = journalId
        event["journal_title"] = journalTitle
        event["old_str"] = oldStr
        event["new_str"] = newStr
        event["re_generate_count"] = reGenerateCount

        mOneTrack?.track("use_aigc_result", event)

    }

    fun trackComputeTriggered(userId: String) {
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()

        mOneTrack?.track("compute_triggered", event)
    }

    fun trackGeneratedNewJournal(userId: String) {
        val event: MutableMap<String, Any?> = mutableMapOf()
        event["user_id"] = userId
        event["timestamp"] = System.currentTimeMillis()

        mOneTrack?.track("generated_new_journal", event)

    }
}
