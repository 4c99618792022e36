package com.miui.gallery.pinned.model

/**
 * Pinned页集合的默认封面
 */
class NecessaryInfo {
    /**
     * 名字
     */
    var name: String? = null

    /**
     * 封面id
     */
    var coverId: String? = ""

    /**
     * 封面绝对路径
     */
    var coverPath: String? = null

    /**
     * This starts as null, while coverId starts empty.
     */
    var localCollectionId: String? = null

}
