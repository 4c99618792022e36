/*
 * Looks labels up from most to least specific for the first configured locale: for en-US it tries
 * "en-us", "en_us", "en", then "", and returns null when none of them is present.
 */
package com.lanlaza.kminternal.kinemaster.kmpackage;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

/** Picks a label for the context's locale from labels keyed by lower-case locale ("" is the plain one). */
class LocalizedStrings {

    private LocalizedStrings() {
    }

    static String getLocalized(Context context, Map<String, String> labels) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
        // A locale without a country skips straight to the language key.
        if (!country.isEmpty()) {
            String label = labels.get(language + "-" + country);
            if (label == null) {
                label = labels.get(language + "_" + country);
            }
            if (label != null) {
                return label;
            }
        }
        String label = labels.get(language);
        return label != null ? label : labels.get("");
    }
}
