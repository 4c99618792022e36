package com.miui.gallery.storage;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/** The singleton component's entry point for the storage solution; nothing is looked up through it yet. */
@EntryPoint
@InstallIn(SingletonComponent.class)
public interface StorageSolutionEntryPoint {
}
