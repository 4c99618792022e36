/*
 * Carries one engine-detected media row: its file path, scene tag and confidence.
 */
package com.miui.gallery.biz.cardlicense.data.common

data class CardLicenseMediaAlgoInfo(
    val engineRowId:Long, //媒体行号
    val filePath:String,//媒体储存路径
    val sceneTag : String,
    val confidence : String
) {
    companion object
}
