/*
 * Answers whether a named feature category is available, by mapping the queryCategory string from
 * a request bundle to an ISupportCategory and wrapping its isSupport result in a new bundle.
 */
package com.miui.gallery.provider.support

import android.os.Bundle
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil
import com.miui.gallery.util.logger.DefaultLogger

class SupportAbilityManager {
    companion object {

        /**
         * Returns Bundle.EMPTY, which has no isSupport key, when the bundle is null, lacks
         * queryCategory or names an unknown category, so callers can tell an unknown category from
         * an unsupported one.
         */
        fun querySupportAbility(bundle: Bundle?): Bundle {
            if (bundle == null) {
                return Bundle.EMPTY
            }
            val queryCategory = bundle.getString("queryCategory", null)
                ?: return Bundle.EMPTY
            DefaultLogger.w(
                TAG,
                "querySupportAbility: ready query category $queryCategory"
            )
            val supportCategory = buildSupportCategory(queryCategory) ?: return Bundle.EMPTY
            return Bundle().apply {
                putBoolean("isSupport", supportCategory.isSupport())
            }
        }

        /**
         * Creates a new instance on each call; only the exact strings peopleCategory and
         * petCategory match, and null or any other value gives null.
         */
        fun buildSupportCategory(querySupportCategory: String?): ISupportCategory? {
            return when (querySupportCategory) {
                "peopleCategory" -> {
                    PeopleSupportCategory()
                }

                "petCategory" -> {
                    PetSupportCategory()
                }
                else -> null
            }
        }

        class PetSupportCategory : ISupportCategory {
            override fun isSupport(): Boolean {
                return FaceAlbumUtil.isLocalPetEnable()
            }
        }

        class PeopleSupportCategory : ISupportCategory {
            override fun isSupport(): Boolean {
                return FaceAlbumUtil.isLocalPeopleIsEnable()
            }
        }

        private const val TAG = "SupportAbilityManager"
    }
}
