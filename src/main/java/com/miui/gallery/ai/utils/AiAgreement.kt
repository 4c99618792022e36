/*
 * Builds the agreement and privacy page URLs from the default locale's language and country, e.g.
 * en and US give en_US; an empty country leaves a trailing underscore such as en_.
 */
package com.miui.gallery.ai.utils

import java.util.Locale

class AiAgreement {
    companion object {
        fun getUserAgreementUrl(): String {
            // Locale.US keeps the formatting of the pattern itself from following the device
            // locale.
            return String.format(
                Locale.US,
                "https://terms.vendor.example/doc/aiphoto/%s_%s.html",
                Locale.getDefault().language,
                Locale.getDefault().country
            )
        }

        fun getPrivacyUrl(): String {
            return String.format(
                Locale.US,
                "https://privacy.vendor.example/AIPhoto/%s_%s/",
                Locale.getDefault().language,
                Locale.getDefault().country
            )
        }
    }
}
