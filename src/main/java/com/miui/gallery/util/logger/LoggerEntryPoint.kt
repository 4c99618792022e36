/*
 * Lets code outside Hilt injection fetch the LoggerConfigurator bound in the singleton component.
 */
package com.miui.gallery.util.logger

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@InstallIn(SingletonComponent::class)
@EntryPoint
interface LoggerEntryPoint {
    fun configurator(): LoggerConfigurator
}
