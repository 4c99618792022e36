/*
 * Guide words are supported only when the build is not international.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.util.BaseBuildUtil

fun isSupportSearchGuideWord(): Boolean {
    return !BaseBuildUtil.isInternational()
}
