/*
 * Callbacks that rerun a search from text or a guide word, or reset its hint.
 */
package com.miui.gallery.search.navigationpage;

import com.miui.gallery.search.SearchGuideWord;

public interface IReQueryAction {
    void reQueryByText(String query);

    void reQueryByGuideWord(SearchGuideWord guideWord);

    void reSetSearchHintBYGuideWord(SearchGuideWord guideWord);
}
