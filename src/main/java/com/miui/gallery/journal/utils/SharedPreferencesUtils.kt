/*
 * Stores journal lists as Gson JSON strings, and boolean flags, in the private JournalPrefs
 * preferences file. Every write goes through apply, so it is asynchronous.
 */
package com.miui.gallery.journal.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miui.gallery.GalleryApp
import com.miui.gallery.journal.model.JournalEntity

object SharedPreferencesUtils {
    /**
     * Opened once, from the application context, when the object is first used.
     */
    var mPrefs: SharedPreferences = GalleryApp.sGetAndroidContext()
        .getSharedPreferences("JournalPrefs", Context.MODE_PRIVATE)

    fun putJournalList(key: String, list: List<JournalEntity>?){
        mPrefs.edit().putString(key,Gson().toJson(list)).apply()
    }

    fun getJournalList(key: String): MutableList<JournalEntity>{
        // A missing key reads as an empty string, which Gson parses to null, so the fallback
        // returns a new empty list.
        return Gson().fromJson(mPrefs.getString(key,""),object :TypeToken<MutableList<JournalEntity>>(){}.type) ?: mutableListOf()
    }

    fun putBooleanData(key: String, value: Boolean){
        mPrefs.edit().putBoolean(key,value).apply()
    }
    fun getBooleanData(key: String): Boolean{
        // A flag that was never stored reads as true.
        return mPrefs.getBoolean(key,true)
    }

}
