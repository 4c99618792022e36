package com.miui.gallery.util;

import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Locale helpers for the sizes and links that the gallery formats. Written from its callers.
 */
public class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    /** The first locale of the context's configuration; null when the context has none. */
    public static Locale localeFromContext(Context context) {
        if (context == null) {
            return null;
        }
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        return locales.isEmpty() ? null : locales.get(0);
    }
}
