package com.miui.gallery.inject;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/** The singleton component's entry point for the app's modules; no module is looked up through it yet. */
@EntryPoint
@InstallIn(SingletonComponent.class)
public interface ModuleEntryPoint {
}
