/*
 * Creates guide words that pair a person with a location, keeping a pair only if some media item
 * has both. getBasicWords supplies people as first words and locations as second.
 * canCreateGuideWord checks the overlap, and createGuideWord joins the accepted pair. The factory
 * is available only when local people recognition is enabled.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.cloud.peopleface.FaceAlbumUtil
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.guideword.utils.JoinWordsHelper
import com.miui.gallery.search.guideword.utils.LocationGuideWordHelper
import com.miui.gallery.search.guideword.utils.PeopleGuideWordHelper
import com.miui.gallery.search.guideword.utils.WordTypeUtils
import kotlin.Pair

class PeopleLocationWordFactory : BaseWordFactory() {

    override fun getBasicWords(): Pair<List<String>, List<String>?> {
        return Pair(
            PeopleGuideWordHelper.getAllAvailablePeople(),
            LocationGuideWordHelper.getAllAvailableLocation()
        )
    }

    /**
     * A null tag, or a person or tag with no media, rejects the pair early. Otherwise the pair is
     * accepted when the two media lists share an entry. For example, person [a, b, c] and tag [c,
     * d] retain [c], so the pair is accepted.
     */
    override fun canCreateGuideWord(peopleName: String, tag: String?): Boolean {
        if (tag == null) {
            return false
        }
        val mediaListByPeopleName = PeopleGuideWordHelper.getMediaListByPeopleName(peopleName)
        if (mediaListByPeopleName.isNullOrEmpty()) {
            return false
        }
        val mediaListByTag = LocationGuideWordHelper.queryMediasByTag(tag)
        if (mediaListByTag.isNullOrEmpty()) {
            return false
        }
        // Copying into a new list keeps retainAll from changing the lists the helpers returned.
        val listRetain = arrayListOf<String>()
        listRetain.addAll(mediaListByPeopleName)
        listRetain.retainAll(mediaListByTag)
        return listRetain.isNotEmpty()
    }

    /**
     * The name joins person and location, and the type is built from PEOPLE then LOCATION.
     */
    override fun createGuideWord(word1: String, word2: String): SearchGuideWord {
        return SearchGuideWord(
            JoinWordsHelper.joinGuideWord(word1, word2),
            createGuideWordType(WordType.PEOPLE, WordType.LOCATION),
            1,
            System.currentTimeMillis(),
            1
        )
    }

    override fun getWordType(): String {
        return WordTypeUtils.PEOPLE_LOCATION_TYPE
    }

    override fun isAvailable(): Boolean {
        return FaceAlbumUtil.isLocalPeopleIsEnable()
    }

    companion object {
        val JOIN_WORDS = arrayOf("去", "在", "到")
    }
}
