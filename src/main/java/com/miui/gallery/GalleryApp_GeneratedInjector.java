package com.miui.gallery;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/** Injects the application's members; the singleton component implements it. */
@OriginatingElement(topLevelClass = GalleryApp.class)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface GalleryApp_GeneratedInjector {
    void injectGalleryApp(GalleryApp galleryApp);
}
