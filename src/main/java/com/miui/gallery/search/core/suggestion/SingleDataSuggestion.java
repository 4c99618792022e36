/*
 * Suggestion carrying one typed payload, which stays null when built with the no-argument
 * constructor.
 */
package com.miui.gallery.search.core.suggestion;

public class SingleDataSuggestion<DATA> extends BaseSuggestion {
    public DATA mData;

    public SingleDataSuggestion(){}

    public SingleDataSuggestion(DATA data) {
        mData = data;
    }

    public DATA getData() {
        return mData;
    }
}
