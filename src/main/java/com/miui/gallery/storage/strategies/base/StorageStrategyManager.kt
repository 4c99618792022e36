/*
 * Joins the file path resolver strategy holder and the extended storage operations into one
 * interface.
 */
package com.miui.gallery.storage.strategies.base

import com.miui.gallery.storage.strategies.IFilePathResolverStorageStrategyHolder

interface StorageStrategyManager : IFilePathResolverStorageStrategyHolder, IExtendedStorageOperator
