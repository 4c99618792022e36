/*
 * Carries a search hint filled by Gson from the keys text, query and durationMs, and uses the hint
 * text as the suggestion title.
 */
package com.miui.gallery.search.hint;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.search.core.suggestion.BaseSuggestion;

public class HintSuggestion extends BaseSuggestion {
    private static final String TAG = "HintSuggestion";

    @SerializedName("text")
    protected String mHintText;

    @SerializedName("query")
    protected String mQueryText;

    @SerializedName("durationMs")
    protected int mDisplayDurationMs;

    @Override
    public String getSuggestionTitle() {
        return getHintText();
    }

    public String getHintText() {
        return mHintText;
    }

    public String getQueryText() {
        return mQueryText;
    }

    public int getDisplayDuration() {
        // Enforce a minimum display duration of 4 seconds
        if (mDisplayDurationMs < 4000) {
            // The clamp is written back into the field, so the getter changes stored state: 2500
            // becomes 4000, and a missing key (0) also becomes 4000.
            mDisplayDurationMs = 4000;
        }
        return mDisplayDurationMs;
    }

}
