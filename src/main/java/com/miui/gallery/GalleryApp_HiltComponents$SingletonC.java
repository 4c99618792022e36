/*
 * Declares the application-wide Hilt component as an abstract class that combines injection into
 * GalleryApp with the app's module, storage-solution and logger entry points. It also adds Hilt
 * entry points for the fragment getContext flag and for building activity-retained components.
 */
package com.miui.gallery;

import com.miui.gallery.inject.ModuleEntryPoint;
import com.miui.gallery.storage.StorageSolutionEntryPoint;
import com.miui.gallery.util.logger.LoggerEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class GalleryApp_HiltComponents$SingletonC implements
    GalleryApp_GeneratedInjector,
    ModuleEntryPoint,
    StorageSolutionEntryPoint,
    LoggerEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    GeneratedComponent {
}
