/*
 * Extension functions for a node's media set and for scoring how well a query text matches the
 * node. The media functions create the set lazily and treat a null set as empty. Both matchers
 * check the localized name first, then each description in order. They return the first match with
 * its text, or zero with an empty string.
 */
@file:JvmName("SceneTagNodeKt")

package com.miui.gallery.card.scenario

import com.miui.gallery.search.utils.MatchUtils
import java.util.LinkedHashSet

fun SceneTagNode.putChildMedias(mediaId: Int) {
    if (childMedias == null)
        childMedias = LinkedHashSet()
    childMedias?.add(mediaId)
}

fun SceneTagNode.getChildMedias(): Set<Int>{
    // A null set yields a new empty set, so adding to the result does not change the node.
    return childMedias ?: LinkedHashSet()
}

fun SceneTagNode.removeMedia(mediaId: Int) {
    childMedias?.remove(mediaId)
}

fun SceneTagNode.isSimilarToQuery(targetStr: String, ignoreKnowledgeText: Boolean): Pair<Float, String?>{
    val name = sceneName.getSceneNameByLanguage()
    if (ignoreKnowledgeText) {
        if (targetStr.contains(name)) {
            // Contained text scores 0.9 plus 0.1 times its share of the query length; a
            // 2-character name in a 10-character query gives 0.92, and an exact match gives 1.0.
            return Pair(0.9f + name.length.toFloat() * 0.1f / targetStr.length,name)
        }
        descriptions?.forEach {
            if (targetStr.contains(it))
                // The score uses the matched description's length.
                return Pair(0.9f + it.length.toFloat() * 0.1f / targetStr.length, it)
        }
    } else {
        val similarValue = MatchUtils.getSimilarValue(name, targetStr)
        // In this mode only near-exact similarity of 0.99 or more counts.
        if (similarValue >= 0.99) {
            return Pair(similarValue, name)
        }
        descriptions?.forEach {
            val similarityD = MatchUtils.getSimilarValue(it, targetStr)
            if (similarityD >= 0.99) {
                return Pair(similarityD, it)
            }
        }
    }
    return Pair(0.0f, "")
}

fun SceneTagNode.isSimilarTo(targetStr: String): Pair<Float, String?> {
    val name = sceneName.getSceneNameByLanguage()
    val similarity = MatchUtils.isSimilarStr(name, targetStr)
    // Any positive result from MatchUtils.isSimilarStr is accepted as a match.
    if (similarity > 0){
        return Pair(similarity, name)
    }
    descriptions?.forEach {
        val matchDescription = MatchUtils.isSimilarStr(it, targetStr)
        if (matchDescription > 0){
            return Pair(matchDescription, it)
        }
    }

    return Pair(0.0f,"")
}
