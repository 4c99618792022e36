/*
 * Cursor over suggestions that is itself a Suggestion, can be closed quietly, and exposes its
 * current row and originating query info.
 */
package com.miui.gallery.search.core.suggestion;

import android.database.Cursor;
import android.os.Bundle;

import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.QuietlyCloseable;

public interface SuggestionCursor extends Suggestion, QuietlyCloseable, Cursor {
    Suggestion getCurrent();

    SuggestionCursor getSuggestionCursorItems();

    @Override
    void setExtras(Bundle extras);

    QueryInfo getQueryInfo();
}
