package com.miui.gallery.search.core.suggestion;

import java.util.Collection;

/**
 * Extra named values that a suggestion carries beside its title, icon and media.
 */
public interface SuggestionExtras {
    Collection<String> getExtraColumnNames();

    String getExtra(String columnName);
}
