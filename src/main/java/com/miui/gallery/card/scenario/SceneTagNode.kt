/*
 * A node in the scene tag tree, linked to its parent and children by knowledge id, carrying match
 * texts, a threshold and its attached media ids.
 */
package com.miui.gallery.card.scenario

data class SceneTagNode(
    val tagId: Int,
    val knowledgeId : String,
    var tagLevel:Int,
    val sceneName: SceneName,
    var parentNodeKnowledgeId: String?,
    var childNodeKnowledgeIds: MutableList<String>?,
    var descriptions: Set<String>?,
    var childMedias: MutableSet<Int>?, var searchable: Boolean, var showable: Boolean,
    var threshold: Float){
}
