/*
 * Holds fixed Chinese-language text values as named constants, grouped by prefix into sources, a
 * theme type, clicked element names, creation status, record actions and creation failure reasons.
 * Nothing here computes anything; only the values are shared.
 */
package com.miui.gallery.ai.utils

object AiTrackUtils {
    val AI_HOME_PAGE_SOURCE = "AI形象首页"
    val AI_NORMAL_CRATION_SOURCE = "主题创作"
    val AI_FREE_CREATION_SOURCE = "自由创作"
    val AI_THEME_PICKER_SOURCE = "主题详情页"
    val AI_PROGRESS_SOURCE = "进度页"
    val AI_GUIDE_SOUCE = "引导页"
    val AI_PUSH_SOURCE = "push"

    /**
     * This has the same text as AI_FREE_CREATION_SOURCE, so the two cannot be told apart by value
     * alone.
     */
    val AI_THEME_TYPE_FREE_TITLE = "自由创作"

    val AI_CLICK_ELEMENT_NAME_CREATE = "创作图像"
    val AI_CLICK_ELEMENT_NAME_CARD = "卡片"
    val AI_CLICK_ELEMENT_NAME_RECREATE = "重新创作"
    val AI_CLICK_ELEMENT_NAME_RETRY = "重试"
    val AI_CLICK_ELEMENT_NAME_BACK = "返回"
    /**
     * Unlike most of its neighbours, this is declared const, so its value is inlined into callers
     * at compile time and changing it requires recompiling them.
     */
    const val AI_CLICK_ELEMENT_NAME_ENHANCE = "生成高清图"
    val AI_CLICK_ELEMENT_NAME_SAVE = "保存图片"
    val AI_CLICK_ELEMENT_NAME_IMAGE_CHANGE_ENTRY = "形象管理入口"
    val AI_CLICK_ELEMENT_NAME_CHECK_DETAIL = "点击AI形象的创作记录卡片"
    val AI_CLICK_ELEMENT_NAME_DELETE = "点击AI形象右上角设置"
    val AI_CLICK_ELEMENT_NAME_JUMP_PHOTOPAGE = "点击查看AI形象单个图片"
    val AI_CLICK_ELEMENT_NAME_IMAGE_CREATE = "创建AI形象"
    val AI_CLICK_ELEMENT_NAME_PIC_CREATE = "去创作更多写真"
    const val AI_CLICK_ELEMENT_NAME_CONFIRM = "我知道了"

    val AI_TYPE_HOME = "非首个AI-轮播banner页"

    val AI_CREAION_DETAIL_SUCCESS = "成功"
    val AI_CREAION_DETAIL_FAILED = "失败"
    val AI_CREAION_DETAIL_LOADING = "加载中"
    val AI_CREAION_DETAIL_FINISH = "完成"

    val AI_RECORD_DELETE = "删除"
    val AI_RECORD_CANCEL = "取消"

    const val AI_CREATE_FAILE_REASON_TIME_OVER_LIMIT = "AI形象创作次数达到账号上限"
    val AI_CREATE_FAILE_REASON_TEXT_OVER_LIMIT = "自由创作字符数达到上线"
    val AI_CREATE_FAILE_REASON_FREE_TEXT_ILLAGE = "自由创作文字审核不通过"

}
