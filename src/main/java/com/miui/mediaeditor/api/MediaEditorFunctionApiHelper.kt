/*
 * Looks up editor function models by fixed string tags in the map returned by
 * MediaEditorApiHelper. Every public getter delegates to getFunctionModelWithTag with its own tag,
 * so all of them share its null rules.
 */
package com.miui.mediaeditor.api

object MediaEditorFunctionApiHelper {
    @JvmStatic
    fun getFunctionModelWithTag(tag: String): FunctionModel? {
        // The !! makes a null map throw; an empty map yields null, as does a tag with no entry, so
        // callers must handle a null model.
        return MediaEditorApiHelper.getFunctionModelMap()!!.takeIf { it.isNotEmpty() }?.let {
            it[tag]
        }
    }

    // 拼图
    @JvmStatic
    fun getCollageFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("collage")
    }

    // 照片电影
    @JvmStatic
    fun getPhotoMovieFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("photoMovie")
    }

    // vlog
    @JvmStatic
    fun getVlogFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("vlog")
    }

    // 魔法剪辑
    @JvmStatic
    fun getAutoFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("auto")
    }

    // 自由编辑
    @JvmStatic
    fun getFreeFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("free")
    }

    // 魔法抠图
    @JvmStatic
    fun getMagicMattingFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("magicMatting")
    }

    // 证件照
    @JvmStatic
    fun getIdPhotoFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("idPhoto")
    }

    // 绘梦成真
    @JvmStatic
    fun getArtStillFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("artStill")
    }

    // 视频后期
    @JvmStatic
    fun getVideoPostFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("videoPost")
    }

    // 灵荡新春
    @JvmStatic
    fun getSpringFestivalFunctionModel(): FunctionModel? {
        return getFunctionModelWithTag("springFestival")
    }
}
