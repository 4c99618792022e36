/*
 * Implements the analytics dependency check; isGlobalBuild compares a literal with itself, so it
 * always returns true.
 */
package com.miui.gallery.track

import com.miui.gallery.analytics.AnalyticsDependsModule
import com.miui.gallery.imodule.base.IModule

class AnalyticsDependsImpl : AnalyticsDependsModule, IModule {
    override fun isGlobalBuild(): Boolean {
        return "global".equals("global", true)
    }
}
