/*
 * Supplies fixed ranking scores for suggestions, and guide words always score 1000.
 */
package com.miui.gallery.search.core.suggestion

class SuggestionRankScoreCreator {

    companion object {
        fun createGuideWordScore(): Float {
            return 1000.0f
        }

        /**
         * A positive face score is scaled by 200, so 0.5 gives 100, while zero or a negative score
         * falls back to a flat 200.
         */
        fun createPeopleAiSuggestionScore(faceScore: Float): Float {
            return if (faceScore > 0)
                200.0f * faceScore
            else
                200.0f
        }

    }
}
