package com.xiaomi.passport.utils;

/** Stand-in for the account SDK's text helper (outside code that no registry serves): left-to-right marks. */
public final class MultiLangTextFormatter {
    private MultiLangTextFormatter() {
    }

    /** The text kept left to right inside right-to-left text (a phone number in Arabic, say). */
    public static String forceLTR(String text) {
        return "\u202A" + text + "\u202C";
    }
}
