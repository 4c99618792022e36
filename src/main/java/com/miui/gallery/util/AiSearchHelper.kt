/*
 * Picks the AI search server base URL by build region, with preview hosts used when a marker file
 * exists. It then builds the version-check URL from that host, and can clear the cached
 * entrance-state preference.
 */
package com.miui.gallery.util

import com.miui.gallery.preference.PreferenceHelper
import java.io.File
import miuix.os.Build

class AiSearchHelper {
    companion object {
        @JvmField
        val AI_SID: String = "YOUR_SERVICE_ID"

        // A marker file on external storage switches to the preview servers.
        val GLOBAL_HOST: String by lazy {
            if (File("/sdcard/MIUI/aipreview.txt").exists()) "https://preview.internal.engine.intl.vendor-intl.example"
            else "https://internal.engine.intl.vendor-intl.example"
        }

        val CN_HOST: String by lazy {
            if (File("/sdcard/MIUI/aipreview.txt").exists()) "https://preview-avatar-ai.sec.vendor.example"
            else "https://avatar-ai.sec.vendor.example"
        }

        @JvmField
        var HOST: String = if (Build.IS_INTERNATIONAL_BUILD) GLOBAL_HOST else CN_HOST

        /**
         * Computed once, when the companion is first initialized, from the value HOST had then;
         * later assignments to HOST do not change this URL.
         */
        @JvmField
        val HOST_GET_VERSION: String = HOST + if (Build.IS_INTERNATIONAL_BUILD) "/beta/getVersion" else "/avatar/getVersion"

        fun removeEntranceState() {
            PreferenceHelper.removeKey("ai_searchable_cache_key")
        }
    }
}
