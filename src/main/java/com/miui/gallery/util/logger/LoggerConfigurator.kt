/*
 * Declares what a logging setup must supply: the level, whether to print, and the log file path.
 */
package com.miui.gallery.util.logger

import ch.qos.logback.classic.Level

interface LoggerConfigurator {
    fun determineLogLevel(): Level

    fun isPrintLog(): Boolean

    fun getFileLogPath(): String
}
