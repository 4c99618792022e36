/*
 * Module contract that reports whether the app is running as the global build.
 */
package com.miui.gallery.analytics

import com.miui.gallery.imodule.base.IModule

interface AnalyticsDependsModule:IModule {
    fun isGlobalBuild(): Boolean
}
