package com.miui.gallery.share.utils

import com.miui.gallery.R

enum class TIP_OFF_CATE(val value:Int,val reportValue:String){
    /**
     * value is a string resource id for the visible label; reportValue is the code paired with it.
     */
    TYPE_SEX(R.string.share_album_risk_control_tip_off_cate_sex,"dirty"), //色情低俗
    TYPE_VIOLENCE(R.string.share_album_risk_control_tip_off_cate_violence,"violent"), //暴力恐怖
    TYPE_POLITICAL(R.string.share_album_risk_control_tip_off_cate_political,"political"), //政治敏感
    TYPE_ILLEGAL(R.string.share_album_risk_control_tip_off_cate_illegal,"illegal"),  //违规内容
    TYPE_OTHER(R.string.share_album_risk_control_tip_off_cate_other,"other"),  //其他
}
