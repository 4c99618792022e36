/*
 * Holds one observable flag for whether a paste point exists, combining a stored preference with
 * MediaEditorApiHelper's re-edit support check. The flag is loaded lazily from the
 * "have_paste_cache" preference on first access and changed by the two updatePointsStatus
 * overloads. It is written back to that preference when a lifecycle owner passed to observer is
 * destroyed. Every write and the hasPastePoint read are gated by canSupportReEditFunction, so the
 * flag reads false whenever re-edit is unsupported.
 */
package com.miui.mediaeditor.api

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.util.logger.DefaultLogger

object ReEditorFunctionCache: BaseGalleryPreferences() {
    val cachedValue: MutableLiveData<Boolean> by lazy {
        // Computed once, on the first access to cachedValue; the preference defaults to false when
        // never written.
        var hasCache = MediaEditorApiHelper.canSupportReEditFunction() && PreferenceHelper.getBoolean("have_paste_cache", false)
        DefaultLogger.d("ReEditorFunctionCache", "hasPastePoint = $hasCache")
        MutableLiveData(hasCache)
    }

    fun updatePointsStatus(value: Boolean) {
        // setValue delivers to observers synchronously, so this overload must be called on the
        // main thread.
        cachedValue.value = MediaEditorApiHelper.canSupportReEditFunction() && value
        DefaultLogger.d("ReEditorFunctionCache", "updatePointsStatus by value = ${cachedValue.value}")
    }

    fun updatePointsStatus() {
        // Re-applies the support check to the current value; e.g. a true flag becomes false if
        // support is now reported as false.
        val status = MediaEditorApiHelper.canSupportReEditFunction() && cachedValue.value == true
        // postValue can be called from any thread; the new value is set later on the main thread.
        cachedValue.postValue(status)
        DefaultLogger.d("ReEditorFunctionCache", "updatePointsStatus by state = ${cachedValue.value}")
    }

    fun observer(owner: LifecycleOwner, observer: Observer<Boolean>) {
        cachedValue.observe(owner, observer)
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Persists the flag so the next lazy load of cachedValue starts from it, then
                // detaches so this hook runs once per call to observer.
                PreferenceHelper.putBoolean("have_paste_cache", cachedValue.value == true)
                owner.lifecycle.removeObserver(this)
            }
        })
    }

    fun hasPastePoint(): Boolean = MediaEditorApiHelper.canSupportReEditFunction() && cachedValue.value == true
}
