package com.miui.gallery.search.clip

/**
 * Callers should run isSupportClipSearch first. In ClipByTechnology that call creates the instance
 * the init, extract and release methods depend on.
 */
interface ClipInterface {

    /**
     * Return true only when both the model and its native support are usable.
     */
    fun isSupportClipSearch(): Boolean

    /**
     * 视觉模型初始化
     */
    fun initVision(): Int

    /**
     * 文本模型初始化
     */
    fun initText(): Int

    /**
     * 根据文本提取特征向量
     * @param text 提取文本
     * @param features 出参，特征向量
     */
    fun extractTextFeature(text: String?, features: FloatArray?): Int

    /**
     * 根据图像提取特征向量
     * @param bitmap bitmap数据
     * @param width 图片宽度
     * @param height 图片高度
     * @param features 出参，特征向量
     */
    fun extractVisionFeature(
        bitmap: ByteArray?,
        width: Int,
        height: Int,
        stride: Int,
        dataType: Int,
        features: FloatArray?
    ): Int

    /**
     * 视觉模型释放
     */
    fun releaseVision(): Int

    /**
     * 文本模型释放
     */
    fun releaseText(): Int
}
